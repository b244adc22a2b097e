/*
 * Shows a paged list of names fetched from Constant.starTitle for the star_id in the launching
 * Intent, with pull-to-refresh at both ends. getJsonText runs the GET on a background thread and
 * sorts the response into a Message code. Its Handler then parses the rows into OneDatyPerson
 * items and keeps a parallel jsonArray of the raw rows. Pull-down reloads page 1 and resets
 * nextPage; pull-up fetches nextPage and advances it. Tapping a row opens OneDayStudent with that
 * row's line_id.
 */
package com.example.day.event;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.global.Constant;
import com.example.index.RefreshableView;
import com.example.monthstar.OneDatyPerson;
import com.example.monthstar.OneDayAdpterChange;
import com.example.monthstar.OneDayStudent;
import com.example.view.ListViewIndicatorUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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

public class ItemEveryYearEvent extends Activity {
	private TextView tv;
	private TextView title;
	private Handler handler = new Handler();
	private String code;
	private ObjectMapper om = new ObjectMapper();
	private ListView lv;
	/**
	 * Raw row objects kept in the same order as data, so a list position maps back to its line_id.
	 */
	private JSONArray jsonArray;
	private JSONObject jsonObject;
	private ArrayList<OneDatyPerson> data;
	private OneDayAdpterChange shoolDAdater;
	private PullToRefreshListView lvAnswer;
	/**
	 * Set from each successful response and sent back as page_count on the next request; it is 0
	 * for the first request.
	 */
	private int pageCount = 0;
	private int nextPage = 2;
	private RefreshableView refreshableView;
	private ImageView ivBack;
	private String onedayconten;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_item_everyyear);
		init();
		// Page 1 is requested only after init has found the views, because the response handler
		// writes into lvAnswer.
		getJsonText(1);
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 初始化控件
	 */
	private void init() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		title = (TextView) findViewById(R.id.tv_everyyear);
		lvAnswer = (PullToRefreshListView)findViewById(
				R.id.lv_everyyearup);
		ListViewIndicatorUtil.initIndicator(lvAnswer);
		// Both directions wait 3000 ms before acting. onRefreshComplete runs as soon as the
		// request is started, not when it finishes, because getJsonText returns immediately.
		lvAnswer.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullDownToRefresh");
				// 延迟3000毫秒
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// 刷新
						if (data != null) {
							// data stays null until the first response arrives, hence the check.
							// Clearing and notifying empties the visible list while page 1 is
							// fetched again.
							data.clear();
							shoolDAdater.notifyDataSetChanged();
						}
						getJsonText(1);
						nextPage = 2;
						lvAnswer.onRefreshComplete();// 刷新完成
					}
				}, 3000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// nextPage starts at 2 because onCreate and a pull-down load page 1.
						getJsonText(nextPage);
						nextPage++;// 加载下一页
						lvAnswer.onRefreshComplete();
					}
				}, 3000);
			}
		});

	}

	private void getJsonText(final int page) {
		// Created on the calling thread, which here is always the main thread (onCreate or the
		// refresh Runnables), so handleMessage runs on the UI thread.
		final Handler handler = new Handler() {
			private JSONObject jsonObject2;

			public void handleMessage(Message msg) {
				// Message codes: 7 = code "200" with the raw body in obj, 6 = any other code, 9 = no
				// response, 10 = request or parse exception.
				if (msg.what == 7) {
					String result = msg.obj.toString();
					try {
						// Page 1 starts the list anew; later pages are appended to it.
						if (data == null || page == 1) {
							data = new ArrayList<OneDatyPerson>();
							jsonArray = new JSONArray();
						}
						// For example, a page-2 response with three rows appends three entries to
						// both data and jsonArray, keeping their indices aligned.
						jsonObject = new JSONObject(result);
						JSONArray rows = jsonObject.getJSONArray("data");
						pageCount = jsonObject.getInt("page_count");
						for (int i = 0; i < rows.length(); i++) {
							jsonObject2 = (JSONObject) rows.opt(i);
							jsonArray.put(jsonObject2);
							onedayconten = (String) jsonObject2.get("name");
							OneDatyPerson person = new OneDatyPerson();
							person.setStrriqi(onedayconten);
							data.add(person);
						}
						// A new adapter over the whole accumulated list is set on every response.
						shoolDAdater = new OneDayAdpterChange(
								ItemEveryYearEvent.this, data);
						lvAnswer.setAdapter(shoolDAdater);
						lvAnswer.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								try {
									Intent intent = new Intent(ItemEveryYearEvent.this, OneDayStudent.class);
								
									// the list has a refresh header, so item positions start at 1
									Integer lineId = ((JSONObject) jsonArray
											.opt(arg2-1)).getInt("line_id");
									String str_id = lineId.toString();
									intent.putExtra("sta_line_id", str_id);
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.what == 6) {
					Toast.makeText(ItemEveryYearEvent.this, "帐号或密码错误", Toast.LENGTH_SHORT)
							.show();
				} else if (msg.what == 9 || msg.what == 10) {
					Toast.makeText(ItemEveryYearEvent.this, "忘了联网了吧", Toast.LENGTH_SHORT).show();
				}

			};
		};
		new Thread() {
			public void run() {

				// uid falls back to "0" when no user id has been stored.
				SharedPreferences sp = getSharedPreferences("UserId", MODE_PRIVATE);
				String uid = sp.getString("uid", "0");

				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				// Read from the launching Intent; it is null if that extra was not supplied.
				String star_id = getIntent().getStringExtra("star_id");
				params.add(new BasicNameValuePair("page", page + ""));
				params.add(new BasicNameValuePair("page_count", pageCount + ""));
				params.add(new BasicNameValuePair("star_id", star_id));
				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("uid", uid));
				String result = Tools
						.sendGet(
								Constant.starTitle,
								params);
				Message message = new Message();
				try {
					// A null result counts as no response and gets code 9.
					if (result != null) {
						// The body is parsed here only to read code. The full text travels in
						// message.obj and is parsed again with org.json on the main thread.
						JsonNode tree = om.readTree(result);
						code = tree.get("code").asText();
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
}
