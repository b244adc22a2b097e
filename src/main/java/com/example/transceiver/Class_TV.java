/*
 * Shows a list of class TV items fetched from the server, and opens a detail screen for a tapped
 * row. onCreate binds the views and calls getJsonText. Its worker thread sends a GET with the
 * saved uid and the db constant, checks the JSON code field, and posts a numbered message to a
 * handler on the main thread. On message 7 the handler fills data from the response's data array
 * and sets the adapter. The row click listener later reads the same jsonArray by position to build
 * the intent extras.
 */
package com.example.transceiver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.global.Constant;
import com.imooc.baseadapter.utils.Tools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalvoza.zonuo.R;

/**
 *   班级电视台
 */
public class Class_TV extends Activity {

	private TextView  tvTitle;
	private ImageView shooll_GK;
	private ListView mListView;
	private String code;

	private JSONObject jsonObject;
	/**
	 * Holds the response's data array; the handler sets it and the row click listener reads it, so
	 * its order must match the rows in data.
	 */
	private JSONArray jsonArray;
	private Shool_TVPer shoolpe;
	private String titleStr;
	private String noteStr;
	private String imageStr;
	
	/**
	 * Rows for the adapter, one per element of jsonArray in the same order, so a list position
	 * indexes both.
	 */
	private ArrayList<Shool_TVPer> data;
	
	private String[]title = {"五年级二班","三年级四班","二年级一班","五年级一班"};
	private String[]name = {"小明和小芳今天开展演讲活动","李红播报我的祖国","黎明主持献爱心活动","学校陈丽20周年纪念日"};
	private ObjectMapper om = new ObjectMapper();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.class_tv);
		 mListView=(ListView)findViewById(R.id.class_vt);
		 shooll_GK = (ImageView)findViewById(R.id.shooll_GK);
		 tvTitle=(TextView)findViewById(R.id.teTV);
		 shooll_GK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			      finish();
			}
		});
		 
		 // The request starts before data is assigned below. This works because the handler runs
		 // on the main thread and cannot process its message until onCreate returns.
		 getJsonText();
		 data= new ArrayList<Shool_TVPer>();
		 mListView.setOnItemClickListener(new OnItemClickListener() {
				@SuppressLint("ShowToast")
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try{
						Intent intent =new Intent(Class_TV.this,Shool_TV_msg.class);
						// The position matches the array index because data was built in array
						// order. Clicks can only arrive after the adapter is set, so jsonArray is
						// loaded by then. A missing url, note or title key throws JSONException,
						// which is logged, and no screen opens.
						JSONObject jsonObject=(JSONObject) jsonArray.opt(position);
						String startURL=jsonObject.get("url").toString();
						String school_noteStr=jsonObject.get("note").toString();
						String contenttitle=jsonObject.getString("title");
						intent.putExtra("school_title","班级电视台");
						intent.putExtra("startURL", startURL);
						intent.putExtra("school_noteStr",school_noteStr);
						intent.putExtra("contenttitle", contenttitle);
						startActivity(intent);
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
	}
	@SuppressLint("HandlerLeak")
	private void getJsonText(){
		final Handler handler = new Handler(){				
			private JSONObject jsonObject2;
			public void handleMessage(Message msg) {
				// Message 7 carries the raw response body when code was 200, message 6 means
				// another code, and message 10 means the request or parsing threw.
				if (msg.what==7) {
					String result=msg.obj.toString();
					try {
						jsonObject = new JSONObject(result);
						jsonArray = jsonObject.getJSONArray("data");
						// Each element needs title, note and image. A missing key throws
						// JSONException, which ends the loop and skips setting the adapter.
						for (int i = 0; i < jsonArray.length(); i++) {
								jsonObject2=(JSONObject) jsonArray.opt(i);
								titleStr=(String) jsonObject2.get("title");
								noteStr = jsonObject2.getString("note");
								imageStr = jsonObject2.getString("image");
								shoolpe = new Shool_TVPer();
								shoolpe.setTitleStr(titleStr);
								shoolpe.setContentStr(noteStr);
								shoolpe.setHeadStr(imageStr);
								data.add(shoolpe);
							}
						Shool_TVAdapter shool_TVAdapter=new Shool_TVAdapter(Class_TV.this, data);
						mListView.setAdapter(shool_TVAdapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}else if (msg.what==6) {
					Toast.makeText(Class_TV.this, "帐号或密码错误", Toast.LENGTH_SHORT).show();			
				}else if (msg.what==10) {
					Toast.makeText(Class_TV.this, "忘了联网了吧", Toast.LENGTH_SHORT).show();	
				}
				}
		};
		new Thread() {
			public void run() {
				SharedPreferences  shared=getSharedPreferences("UserId", MODE_PRIVATE);
				// Falls back to "0" when no uid has been saved.
				String uid=	shared.getString("uid", "0");
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("db", Constant.db));
				String result = Tools.sendGet(Constant.classstation,params);
				Message message = new Message();
				try {
					// A null result from sendGet becomes message 9. A body without a code field
					// makes get return null, so asText throws and the catch sends 10.
					if (result!=null) {
						JsonNode jsonNode = om.readTree(result);
						code = jsonNode.get("code").asText();
						if (code.equals("200")) {
							message.what = 7;
							message.obj = result;
						} else {
							message.what = 6;
						}				
					} else {
						message.what = 9;
					}
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 10;
					handler.sendMessage(message);
				}
			}
		}.start();
	}
	
	/**
	 * Decodes a Base64 string into a Bitmap. It returns null when Base64.decode rejects the input
	 * (the exception is caught) or when BitmapFactory cannot decode the bytes.
	 */
	private Bitmap stringtoBitmap(String string) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
