/*
 * Shows a pull-to-refresh grid of class albums that the server returns one page at a time.
 * onCreate registers a refresh broadcast, requests page 1 and binds cAdapter to the shared data
 * list. getJsonText sends the GET request on a background thread and passes a status code and the
 * body to a Handler on the main thread. That Handler turns the "data" array into ClassAlbumPer
 * rows appended to data. A pull-down or the broadcast clears the list and reloads page 1, and
 * bumps reloads so older replies are dropped. A pull-up fetches nextPage, and tapping a cell opens
 * ClassAlbumMSG for that album.
 */
package com.example.space;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.global.Constant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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

public class ClassAlbum extends Activity implements
		OnRefreshListener2<GridView> {

	private ClassAlbumAdapter cAdapter;
	/**
	 * The same list instance is handed to cAdapter, so changes here appear after
	 * notifyDataSetChanged. A pull-down clears it and each successful reply appends to it.
	 */
	private ArrayList<ClassAlbumPer> data;
	private ClassAlbumPer per;
	private PullToRefreshGridView gridView;
	private ImageView shooll_GK;
	/**
	 * Page 1 always comes from onCreate or a pull-down, so paging by pull-up starts at 2.
	 */
	private int nextPage = 2;
    private ImageView ivCreateAlbum;
    private JSONArray jsonArray;
    private JSONObject jsonObject;
    private JSONObject jsonObject2;
    private ObjectMapper om = new ObjectMapper();
    /**
     * Sent as page_count on every request; nothing in this class changes it from 0.
     */
    private int pageCount = 0;
    /**
     * Counts pull-down reloads. A reply to a request made before the latest reload is dropped.
     */
    private int reloads;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.classalbum);
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("action.refreshGridView");
		// Paired with unregisterReceiver in onDestroy. A matching broadcast runs the same reload
		// as a pull-down.
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		
		data = new ArrayList<ClassAlbumPer>();
		

		gridView = (PullToRefreshGridView) findViewById(R.id.classgv_id);
		gridView.setOnRefreshListener(this);
		// The reply is handled on the main thread only after onCreate returns, so cAdapter,
		// created below, exists before the first page is parsed.
		getJsonText(1);
		ivCreateAlbum = (ImageView) this.findViewById(R.id.cr_id);
		SharedPreferences sp_cmod =getSharedPreferences("chmod", Context.MODE_PRIVATE);
		// The create-album button is shown only if one of the four role flags in "chmod" is true.
		// Otherwise it keeps its layout visibility and gets no click listener.
		if(sp_cmod.getBoolean("isOffice", false)||sp_cmod.getBoolean("isPresident", false)||sp_cmod.getBoolean("isTeacher", false)||sp_cmod.getBoolean("isDirector", false)){
			ivCreateAlbum.setVisibility(View.VISIBLE);
			ivCreateAlbum.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClassAlbum.this,
							FoundMainActivitypoth.class);
					startActivity(intent);
				}
			});
		}
	
		cAdapter = new ClassAlbumAdapter(this, data);
		gridView.setAdapter(cAdapter);
		shooll_GK = (ImageView) findViewById(R.id.shooll_GK);
		shooll_GK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@SuppressWarnings("boxing")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				try {
					Intent intent = new Intent(ClassAlbum.this,
							ClassAlbumMSG.class);
					// position indexes data directly because the grid shows data in list order.
					// Any exception while building the intent is printed and no screen opens.
					String albumId = data.get(position).getId();
					// ClassAlbumMSG reads both extras: it sends the id as photo_id and shows the
					// title in its header.
					intent.putExtra("class_albume_id_UP",albumId);
					Log.v("OneDay", "start_id" + albumId);
				
					String title = data.get(position).getClasstutiem();
					intent.putExtra("titleName_id",title);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void getJsonText(final int page) {
		
		// Snapshot of the reload counter taken when the request starts; handleMessage compares it
		// with the current value.
		final int reload = reloads;
		// Every caller runs on the main thread, so this Handler is bound to it and handleMessage
		// may touch data and the adapter directly.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (reload != reloads) {
					return;
				}
				// A page that did not come is asked for again by the next pull-up.
				if (msg.what != 7) {
					nextPage = page;
				}
				// 7 carries the response body, 6 means the server code was not "200", 9 means no
				// response, and 10 means an exception in the thread, including a body with no code
				// field.
				if (msg.what == 7) {
					String result = msg.obj.toString();
					try {
						jsonObject = new JSONObject(result);
						jsonArray = jsonObject.getJSONArray("data");
						String s;
						String imageUrl;
						String title;
						// Each item needs user_name, image, title, read_count and id. A missing
						// key throws JSONException, which ends the loop, keeps the rows already
						// added and skips the notify call.
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject2 = (JSONObject) jsonArray.opt(i);
							per = new ClassAlbumPer();
							s = (String) jsonObject2.get("user_name"); 

							imageUrl = (String) jsonObject2.get("image"); 
				
							title = (String) jsonObject2.get("title"); 
							
							String readCount=jsonObject2.getString("read_count");
							
							String userName=(String) jsonObject2.get("user_name"); 						
							
							String strId = jsonObject2.getString("id");
							
							per.setClasstuNum(readCount);
							per.setClasszhuozhe(userName);
							per.setClasstutiem(title);
							per.setUrlStr(imageUrl);
							per.setId(strId);
							per.setClasstubiao(title);
							data.add(per);
						}
						cAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.what == 6) {
					Toast.makeText(ClassAlbum.this,"帐号或密码错误",Toast.LENGTH_SHORT).show();
				} else if (msg.what == 9 || msg.what == 10) {
					Toast.makeText(ClassAlbum.this, "忘了联网了吧",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		// The network call and the code check run off the main thread, and only the code and raw
		// body come back through the message. The body is parsed twice: here only for code, and
		// again in handleMessage for the rows.
		new Thread() {
			public void run() {
				SharedPreferences sharedPreferences = getSharedPreferences(
						"UserId", Context.MODE_PRIVATE);
				// uid falls back to "0" when none is stored.
				String uid = sharedPreferences.getString("uid", "0");
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("page", page+""));
				params.add(new BasicNameValuePair("page_count", pageCount+""));
				String result = Tools.sendGet(
						Constant.photos, params);
				Message message = new Message();
				try {
					if (result != null) {
						JsonNode rootNode = om.readTree(result);
						String code = rootNode.get("code").asText();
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
			};
		}.start();
	}
	
	private BroadcastReceiver mRefreshBroadcastReceiver= new BroadcastReceiver() {
		  
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (action.equals("action.refreshGridView")) {
	        	
			// The listener ignores its argument; gridView is passed only to match the signature.
			onPullDownToRefresh(gridView);
	        	
	        }
	    }
	};
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRefreshBroadcastReceiver);
}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// After 3000 ms the list is emptied and reloads is bumped before page 1 is requested, so
		// the new request captures the new value while pending replies are dropped.
		// onRefreshComplete runs when the request starts, not when its reply arrives.
		new Handler().postDelayed(new Runnable() {

			@SuppressWarnings("boxing")
			@Override
			public void run() {
				data.clear();
				cAdapter.notifyDataSetChanged();
				reloads++;
				getJsonText(1);
				nextPage=2;
				gridView.onRefreshComplete();
			}
		}, 3000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// The page number is read before it is incremented. Starting from nextPage=2, the first pull-up
		// requests page 2, the next one page 3.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getJsonText(nextPage);
				nextPage+=1;
				gridView.onRefreshComplete();
			}
		}, 3000);
	}
	
}
