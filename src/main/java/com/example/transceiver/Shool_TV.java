/*
 * Shows a list of campus TV items fetched from a server and opens a detail screen for the tapped
 * item. onCreate wires the back image and the list, then getJsonText starts a worker thread that
 * reads the stored uid, sends a GET with uid and db to Constant.station, checks the JSON "code"
 * field and posts a numbered Message to a Handler. The handler parses the "data" array into
 * Shool_TVPer rows, binds them through Shool_TVAdapter and keeps the array in jsonArray. The item
 * click listener reads url, note and title from that same array by position, so list rows and
 * jsonArray entries must share indexes.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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

public class Shool_TV extends Activity{
	private ListView mListView;
	/**
	 * Paired by index with name in initSampleData, whose loop is bounded by title.length, so name
	 * needs at least as many entries.
	 */
	private String[] title={"五年级二班","三年级四班","二年级一班","五年级一班"};
	private String[] name={"小明和小芳今天开展演讲活动","李红播报我的祖国","黎明主持献爱心活动","学校陈丽20周年纪念日"};
	/**
	 * Rows shown by the list; the handler appends to it and never clears it.
	 */
	private ArrayList<Shool_TVPer> data;
	private Shool_TVPer shoolpe;
	private ImageView shooll_GK;
	private ObjectMapper om=new ObjectMapper();
	private String code;
	private String titleStr;
	private String noteStr;
	private JSONObject jsonObject;
	/**
	 * Set by the handler on a successful response; the item click listener reads it by list
	 * position.
	 */
	private JSONArray jsonArray;
	private String imageStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置无标题方法
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shool_tv);
		mListView=(ListView) findViewById(R.id.listView_vt);
		shooll_GK=(ImageView) findViewById(R.id.shooll_GK);
		shooll_GK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Shool_TV.this.finish();
			}
		});
		data=new ArrayList<Shool_TVPer>();
		// Returns at once; the list fills only when the handler later receives message 7.
		getJsonText();
		//给item 注册监听事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				//跳转到另一个Activity里随便页面 (想要传值 先要把值 添加到intent里面 然后在子页面中得到值)
				try {
					Intent intent=new Intent(Shool_TV.this, Shool_TV_msg.class);
					// Rows were appended in the array's order, so list position arg2 selects the
					// matching JSON entry.
					JSONObject jsonObject=(JSONObject) jsonArray.opt(arg2);
					// get throws JSONException when "url" is absent, which the catch below logs,
					// and then no screen is opened.
					String	startURL= jsonObject.get("url").toString();
					String   school_noteStr=jsonObject.get("note").toString();
					String  contenttitle=jsonObject.getString("title");
					intent.putExtra("school_title", "校园电视台");
					intent.putExtra("startURL", startURL);
					intent.putExtra("school_noteStr", school_noteStr);
					intent.putExtra("contenttitle", contenttitle);
					Shool_TV.this.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	private void initSampleData(){
		shoolpe=new Shool_TVPer();
		for(int i=0;i<title.length;i++){
			shoolpe.setTitleStr(title[i]);
			shoolpe.setContentStr(name[i]);
			data.add(shoolpe);
		}
		Shool_TVAdapter shool_TVAdapter=new Shool_TVAdapter(Shool_TV.this, data);
		mListView.setAdapter(shool_TVAdapter);
	}
	@SuppressLint("HandlerLeak")
	private void getJsonText(){
		// Created on the thread running onCreate, so handleMessage runs there and may touch views,
		// unlike the worker thread below.
		final Handler handler=new Handler(){
			private JSONObject jsonObject2;

			public void handleMessage(android.os.Message msg) {
				// 7 carries the raw JSON in obj, 6 means a non-200 code, 10 means the request or
				// parse threw.
				if(msg.what==7){
					String result=msg.obj.toString();
					try {
						jsonObject=new JSONObject(result);
						jsonArray=jsonObject.getJSONArray("data");
						for(int i=0;i<jsonArray.length();i++){
							jsonObject2=(JSONObject) jsonArray.opt(i);
							titleStr=(String) jsonObject2.get("title");
							noteStr=jsonObject2.getString("note");
							imageStr=jsonObject2.getString("image");
							// A fresh object per entry, so each row keeps its own title, note and
							// image.
							shoolpe = new Shool_TVPer();
							
							shoolpe.setTitleStr(titleStr);
							shoolpe.setContentStr(noteStr);
							shoolpe.setHeadStr(imageStr);
						
							data.add(shoolpe);	
						}
						// A new adapter is bound on every successful response, showing all of
						// data.
						Shool_TVAdapter shool_TVAdapter=new Shool_TVAdapter(Shool_TV.this, data);
						mListView.setAdapter(shool_TVAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(msg.what==6){
					Toast.makeText(Shool_TV.this, "帐号或密码错误", Toast.LENGTH_SHORT).show();
				}else if(msg.what==10){
					Toast.makeText(Shool_TV.this, "忘了联网了吧", Toast.LENGTH_SHORT).show();
				}
			}
		};	
		new Thread(){
			public void run(){
				// uid falls back to "0" when none was saved.
				SharedPreferences p=getSharedPreferences("UserId", MODE_PRIVATE);
				String uid =p.getString("uid", "0");
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("db", Constant.db));
				String result = Tools.sendGet(Constant.station,params);
				Message message = new Message();
				try {
					if (result != null) {
						// 转成JSONnode对象
						JsonNode jsonNode = om.readTree(result);
						code = jsonNode.get("code").asText();
						// asText yields "200" whether the field is the number 200 or the string
						// "200".
						if (code.equals("200")) {
							message.what = 7;
							message.obj = result;
						} else {
							message.what = 6;
						}
					} else {
						// handleMessage has no branch for 9, so a null response shows nothing.
						message.what = 9;
					}
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					// A body without "code" makes jsonNode.get return null and the asText call
					// throw, which also lands here as 10.
					message.what = 10;
					handler.sendMessage(message);
				}
				
				
			}
		}.start();
		
		
	}
	//stringtoBitmap方法
		private Bitmap stringtoBitmap(String string) {
			//加载图片
			Bitmap bitmap = null;
			try {
				//转换成字节
				byte[] bitmapArray;
				//解码
				bitmapArray = Base64.decode(string, Base64.DEFAULT);
				// Base64 errors are caught below and decodeByteArray gives null for bytes that are
				// not an image, so callers get null in either case.
				bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

}
