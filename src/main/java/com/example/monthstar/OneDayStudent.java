/*
 * Activity that lists, page by page, the entries for the line id passed in its launching intent as
 * "sta_line_id". Each load runs a GET against Constant.starClass on a background thread with page,
 * page_count, line_id, db and uid. The result is posted as a message code to a handler on the main
 * thread. Page 1 replaces the lists and later pages append to them. Pull-down reloads page 1 after
 * a delay; pull-up fetches nextPage. Tapping a row opens ContentDetailActivity with that row's
 * note id and name.
 */
package com.example.monthstar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.global.Constant;
import com.example.index.RefreshableView;
import com.example.jhf.ContentDetailActivity;
import com.example.view.ListViewIndicatorUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

public class OneDayStudent extends Activity {
private ImageView ivBack;
private TextView title;
private ListView lv;
private RefreshableView refreshableView;
private OneDayAdpterChange shoolDAdater;
private ArrayList<OneDatyPerson> data;
private Handler handler=new Handler();
private ObjectMapper om = new ObjectMapper();
private JSONObject jsonObject;
/**
 * Last page_count returned by the server, sent back with the following request; it is 0 before any
 * response.
 */
private int pageCount=0;
private String str;
/**
 * Page the next pull-up asks for: onCreate loads page 1, so this starts at 2 and is reset to 2 by
 * pull-down.
 */
private int nextPage =2;
private String code;
private String onedayconten;
private PullToRefreshListView lvAnswer;
private JSONArray jsonArray;
private TextView tv;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.update_item_everyyear);
        init();
		// data stays null until this first response is handled; the handler creates it.
		getJsonText(1);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				OneDayStudent.this.finish();
			}
		});
    }
    private void init() {
		ivBack =(ImageView) findViewById(R.id.iv_back);
		title = (TextView) findViewById(R.id.tv_everyyear);
		lvAnswer = (PullToRefreshListView) findViewById(R.id.lv_everyyearup);
       ListViewIndicatorUtil.initIndicator(lvAnswer);
		lvAnswer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullDownToRefresh");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// data is still null if no response has arrived yet. The adapter is
						// assigned in the same handler pass that fills data, so it is non-null
						// whenever data is.
						if (data != null) {
							data.clear();
							shoolDAdater.notifyDataSetChanged();
						}
						getJsonText(1);
						nextPage = 2;
						lvAnswer.onRefreshComplete();
					}
				}, 3000);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Fetches the current nextPage and then advances it, e.g. page 2 then
						// nextPage 3.
						getJsonText(nextPage);
						nextPage++;
						lvAnswer.onRefreshComplete();
					}
				}, 3000);
			}
		});
    }
	private void getJsonText(final int  page) {
			// Built on the main thread for each request, so its handleMessage can update the list
			// views.
			final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 7) {
					String result = msg.obj.toString();
					try {
						// 第一页重新开始，后面的页接在后面
						if (data == null || page == 1) {
							data = new ArrayList<OneDatyPerson>();
							jsonArray = new JSONArray();
						}
						jsonObject = new JSONObject(result);
						JSONArray rows = jsonObject.getJSONArray("data");
						// The whole body is parsed here with org.json; the worker thread only
						// checked its "code".
						pageCount = jsonObject.getInt("page_count");
						for (int i = 0; i < rows.length(); i++) {
							JSONObject jsonObject	= (JSONObject) rows.opt(i);
							jsonArray.put(jsonObject);
							onedayconten = (String) jsonObject.get("name");
							OneDatyPerson shoolk = new OneDatyPerson();
							shoolk.setStrriqi(onedayconten);
							data.add(shoolk);
						}
						// A new adapter wraps the full accumulated list after every page, and the
						// item click listener is set again each time.
						shoolDAdater = new OneDayAdpterChange(OneDayStudent.this, data);
						lvAnswer.setAdapter(shoolDAdater);
	                    lvAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								try {
									Intent intent = new Intent(OneDayStudent.this, ContentDetailActivity.class);
								    // Subtracts one for the list's header row, so position 1 reads
								    // jsonArray index 0; exceptions in this block are swallowed.
								    JSONObject jsonObject= (JSONObject) jsonArray.opt(position-1);
									String name = (String) jsonObject.get("name");
									// The integer note_id is sent as a string under the key
									// "sta_line_id", alongside the row's name under
									// "onedaycontenid".
									Integer note_id = jsonObject.getInt("note_id");
									String noteId=note_id.toString();
									intent.putExtra("sta_line_id", noteId);
								    intent.putExtra("onedaycontenid", name);
									startActivity(intent);
								} catch (Exception e) {
								}
							}
		                   });
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
				}else if(msg.what == 6) {
					// Code 6: a response arrived whose "code" was not "200".
					Toast.makeText(OneDayStudent.this, 
							"帐号或密码错误", Toast.LENGTH_SHORT).show();
				}
				else if(msg.what ==10) {
					// Code 10: the fetch or the Jackson parse threw on the worker thread.
					Toast.makeText(OneDayStudent.this,
							"忘了联网了吧", Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread(){
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				// Uses uid "0" when none has been saved under "UserId".
				SharedPreferences sp = getSharedPreferences("UserId", MODE_PRIVATE);
				String uid = sp.getString("uid", "0");
				List<BasicNameValuePair> params=new LinkedList<BasicNameValuePair>();
				Intent intent=getIntent();
				// Read from the launching intent on every request, so later pages use the same
				// line id as the first.
				String lineId = intent.getStringExtra("sta_line_id");
				Log.v("sta_line_id", lineId);
				params.add(new BasicNameValuePair("page", ""+page));
				params.add(new BasicNameValuePair("page_count", ""+pageCount));
				params.add(new BasicNameValuePair("line_id", lineId));
				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("uid", uid));
				// Blocking GET on this worker thread; a null result is mapped to code 9 below.
				String result=Tools.sendGet(Constant.starClass, params);
				Message message=new Message();
				try {
					if (result!=null) {
						JsonNode jsonnode = om.readTree(result);
						// Only the "code" field decides the message: "200" sends the body as code
						// 7, anything else sends code 6.
						code = jsonnode.get("code").asText();
						if (code.equals("200")) {
							message.what = 7;
							message.obj = result;
						}else {
						message.what = 6;
						}
					}else {
						// Code 9 marks a null response; the handler has no branch for it, so
						// nothing is shown.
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
}
