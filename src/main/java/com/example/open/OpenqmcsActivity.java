/*
 * Shows a paged list from the Constant.finalInspection endpoint in a pull-to-refresh list, and
 * opens a detail screen for a tapped row. getJsonText sends the GET on a new thread and checks the
 * reply's code with Jackson. It then passes the raw JSON to a main-thread Handler, which parses it
 * with org.json and appends rows to datas, the list the adapter shows. Pulling down clears datas
 * and reloads page 1; pulling up loads nextPage and then advances it. A row tap fetches that
 * item's detail on another thread, fills note and mDate through processDetailData, and starts
 * MyContentDetailActivity with them.
 */
package com.example.open;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.global.Constant;
import com.example.index.ShoolLITools;
import com.example.jhf.MyContentDetailActivity;
import com.example.notice.Notices;
import com.example.view.ListViewIndicatorUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.imooc.baseadapter.utils.Tools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalvoza.zonuo.R;

public class OpenqmcsActivity extends ListActivity {
	private Handler handler = new Handler();
	private PullToRefreshListView mPullRefreshListView;
	private OpenksActivityAdapter adapter;
	private ImageView shooll_GK;
	private ArrayList<ShoolLITools> data;
	private ShoolLITools shoolk;
	private ImageView iView;
	/**
	 * Backing list shared with the adapter; loaded pages are appended to it, and it is cleared
	 * only on pull-down.
	 */
	private ArrayList<Notices> datas;
	/**
	 * Read once in onCreate from the "UserId" preferences, defaulting to "0", and sent as uid on
	 * each request.
	 */
	private String uid;
	private ObjectMapper om;
	private String result;
	/**
	 * Holds 0 until a reply is parsed, so the first request sends page_count=0; after that it
	 * holds the last reply's page_count, which the next request sends back.
	 */
	private int pageCount;

	// JSON解析需要的变量
	private JSONArray jsonArray;
	private String contentName;
	private JSONObject jsonObject;
	private int contentId;
	private String code;
	/**
	 * Page 1 comes from onCreate or pull-down, so the first pull-up asks for page 2.
	 */
	private int nextPage=2;
	private String mDate;
	private String note;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.openqmcs);
		om = new ObjectMapper();
		this.uid = getSharedPreferences("UserId", MODE_PRIVATE).getString("uid", "0");
		datas = new ArrayList<Notices>();
		// Starts loading before the adapter exists. This works because the reply is handled on the
		// main thread's queue, which cannot run until onCreate has returned and the adapter has
		// been set.
		getJsonText(1);
		shooll_GK = (ImageView) findViewById(R.id.shooll_GK);
		shooll_GK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		ListViewIndicatorUtil.initIndicator(mPullRefreshListView);
		adapter = new OpenksActivityAdapter(this, datas);
		mPullRefreshListView.setAdapter(adapter);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.e("TAG", "onPullDownToRefresh");

						// Do work to refresh the list here.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								// Clearing before reloading page 1 stops the first page from being
								// appended twice; the next pull-up asks for page 2 again.
								datas.clear();
								adapter.notifyDataSetChanged();
								getJsonText(1);
								nextPage = 2;
								mPullRefreshListView.onRefreshComplete();
							}
						}, 3000); // 3秒后执行
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.e("TAG", "onPullUpToRefresh");

						// Do work to refresh the list here.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								getJsonText(nextPage);
								// nextPage advances as soon as the request starts, not when rows
								// arrive, so successive pulls ask for page 2, then 3, and so on.
								nextPage = nextPage +1;
								mPullRefreshListView.onRefreshComplete();
							}
						}, 3000); // 3秒后执行
					}
				});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Positions count the list's header row, so position 1 maps to datas.get(0).
				final Notices item = datas.get(position - 1);
				new Thread() {

					private String detailReply;

					@Override
					public void run() {
						List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
						params.add(new BasicNameValuePair("db", Constant.db));
						params.add(new BasicNameValuePair("uid", uid));
						params.add(new BasicNameValuePair("inspection_id",item.id
								+""));
						detailReply = Tools.sendGet(Constant.finalInspectionMsg,
								params);
						// With no reply, no detail screen opens and nothing is shown.
						if (detailReply == null) {
							return;
						}
						// Must run before the intent is built, because it fills the note and mDate
						// fields read below.
						processDetailData(detailReply);
						Intent intent = new Intent(OpenqmcsActivity.this,MyContentDetailActivity.class);
						intent.putExtra("title", item.name);
						intent.putExtra("note", note);
						intent.putExtra("date", mDate);
						startActivity(intent);
					}

				}.start();
			}
		});
	}

	//详情页的解析数据
		protected void processDetailData(String data) {
			// Copies note and date from the reply's inner data object into fields; on a
			// JSONException it only logs, so both keep the values from an earlier tap.
			try {
				JSONObject jsonObj = new JSONObject(data);
				int code = jsonObj.getInt("code");
				//内层的data对象
				JSONObject dataObject = jsonObj.getJSONObject("data");
				note = dataObject.getString("note");
				mDate = dataObject.getString("date");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	private void getJsonText(final int page) {
		// Created on the calling thread, so its messages are handled on the main thread, where
		// datas and the adapter can be touched. The what codes are 7 for success with the JSON in
		// obj, 6 for a non-200 code, and 10 for an exception; 9 means no reply, and no branch
		// handles it, so nothing is shown.
		final Handler handler = new Handler() {
			private JSONObject jsonObject2;

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 7) {
					String result = msg.obj.toString();
					// JSON解析取得需要的数据,绑定到适配器上
					// 解析json
					try {
						jsonObject = new JSONObject(result);
						// Parses the reply a second time, after the worker's check; pageCount
						// saved here goes out with the next request.
						pageCount = jsonObject.getInt("page_count");
						jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject2 = (JSONObject) jsonArray.opt(i);
							contentName = (String) jsonObject2.get("name");
							contentId = (Integer) jsonObject2.get("id");
							datas.add(new Notices(contentName, contentId));
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.what == 6) {
					Toast.makeText(OpenqmcsActivity.this, "帐号或密码错误", Toast.LENGTH_SHORT).show();
				} else if (msg.what == 10) {
					Toast.makeText(OpenqmcsActivity.this, "忘了联网了吧", Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("page", page + ""));
				params.add(new BasicNameValuePair("page_count", pageCount + ""));
				result = Tools.sendGet(Constant.finalInspection, params);
				Message message = new Message();
				//解析json
				try {
					if (result != null) {
						// Jackson is used here only to read code. asText lets both 200 and "200"
						// match. If code is missing, get returns null, the call throws, and the
						// catch sends what 10.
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
}
