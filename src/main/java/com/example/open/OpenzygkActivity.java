/*
 * Shows a paged list from Constant.homeworkofFiveOpen in a pull-to-refresh list and opens a detail
 * screen for a tapped row. getJsonText sends the GET on a new thread and checks the reply's code
 * with Jackson. It then passes the raw JSON to a main-thread Handler, which parses it with
 * org.json and appends rows to noticeList, the list the adapter shows. Pull-down clears the list
 * and reloads page 1; pull-up loads nextPage and then advances it. The activity is its own
 * item-click listener: onItemClick fetches the item's detail from Constant.detailofHomework and
 * opens MyContentDetailActivity with its note and date.
 */
package com.example.open;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import com.example.global.Constant;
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

public class OpenzygkActivity extends Activity implements AdapterView.OnItemClickListener{
	private ImageView shooll_GK;
	private OpenzygkAdapter adapter;
	/**
	 * Shared with the adapter; pages are appended to it, and it is cleared only on pull-down.
	 */
	private ArrayList<Notices> noticeList;
	private TextView tvTitle;
	private PullToRefreshListView mPullRefreshListView;
	private ObjectMapper om;
	private String uid;
	private String code;
	private JSONObject jsonObject;
	private JSONArray jsonArray;
	private String contentName;
	/**
	 * Holds 0 until a reply is parsed, so page 1 is first requested with page_count=0; later
	 * requests send the last reply's page_count.
	 */
	private int pageCount;
	private int contentId;
	/**
	 * Page 1 comes from onCreate or pull-down, so the first pull-up asks for page 2.
	 */
	private int nextPage = 2;
	/**
	 * Activity field written by onItemClick's thread, so its value carries over from one tap to
	 * the next.
	 */
	private String note;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.openzygk);
		om = new ObjectMapper();
		uid = getSharedPreferences("UserId", MODE_PRIVATE).getString("uid", "0");
		noticeList = new ArrayList<Notices>();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		ListViewIndicatorUtil.initIndicator(mPullRefreshListView);
		// Runs before the adapter is created. The reply is handled on the main thread's queue only
		// after onCreate returns, and by then adapter is set.
		getJsonText(1);
		shooll_GK = (ImageView) findViewById(R.id.shooll_GK);
		tvTitle = (TextView) findViewById(R.id.tv_open_title);
		shooll_GK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//列表
		adapter = new OpenzygkAdapter(this, noticeList);
		mPullRefreshListView.setAdapter(adapter);
		// Taps are routed to this activity's own onItemClick.
		mPullRefreshListView.setOnItemClickListener(this);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								// Clears the list first so reloading page 1 replaces the rows
								// instead of adding a copy of them; the next pull-up asks for page 2.
								noticeList.clear();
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
								// Advances when the request starts, whether or not rows come back,
								// so pulls ask for pages 2, 3, 4 in turn.
								nextPage = nextPage +1;
								mPullRefreshListView.onRefreshComplete();
							}
						}, 3000); // 3秒后执行
					}
				});
	}
	private void getJsonText(final int page ) {
		// Handled on the main thread, where noticeList and the adapter may change. Code 7 carries
		// the JSON in obj, 6 means a non-200 code and 10 an exception; 9, for no reply, matches no
		// branch, so nothing is shown.
		final Handler handler = new Handler() {
			private JSONObject jsonObject2;
			private String result;

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 7) {
					result = msg.obj.toString();
					// JSON解析取得需要的数据,绑定到适配器上
					// 解析json
					try {
						jsonObject = new JSONObject(result);
						// Saved for the next request's page_count parameter.
						pageCount = jsonObject.getInt("page_count");
						jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject2 = (JSONObject) jsonArray.opt(i);
							contentName = (String) jsonObject2.get("name");
							contentId = (Integer) jsonObject2.get("id");
							// Appended rather than replaced, so each loaded page adds rows to the
							// end.
							noticeList.add(new Notices(contentName, contentId));
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.what == 6) {
					Toast.makeText(OpenzygkActivity.this, "帐号或密码错误", Toast.LENGTH_SHORT).show();
				} else if (msg.what == 10) {
					Toast.makeText(OpenzygkActivity.this, "忘了联网了吧", Toast.LENGTH_SHORT).show();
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
				// Local to the worker, separate from the handler's own result field.
				String result = Tools.sendGet(Constant.homeworkofFiveOpen, params);
				Message message = new Message();
				//解析json
				try {
					if (result != null) {
						JsonNode jsonNode = om.readTree(result);
						// asText lets both 200 and "200" match; a missing code makes get return
						// null, which throws and ends in what 10.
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Positions include the list's header row, so position 1 maps to noticeList.get(0).
		final Notices item = noticeList.get(position - 1);
		new Thread() {

			private String homeworkDetail;
			// A field of this thread object, so each tap starts with it null.
			private String mDate;

			@Override
			public void run() {
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("home_id", item.id + ""));
				homeworkDetail = Tools.sendGet(Constant.detailofHomework,
						params);
				// With no reply, nothing opens and the user sees no message.
				if (homeworkDetail == null) {
					return;
				}
				// If the request returns bad JSON, the catch skips it and the detail
				// screen opens anyway. mDate is then null and note keeps the value from the last
				// good tap.
				try {
					JSONObject jsonObj = new JSONObject(homeworkDetail);
					int code = jsonObj.getInt("code");
					//内层的data对象
					JSONObject dataObject = jsonObj.getJSONObject("data");
					note = dataObject.getString("note");
					mDate = dataObject.getString("date");
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Built on the worker thread right after parsing, so the extras carry the values
				// just read, or the fallback values noted above.
				Intent intent = new Intent(OpenzygkActivity.this,MyContentDetailActivity.class);
				intent.putExtra("title", item.name);
				intent.putExtra("note", note);
				intent.putExtra("date", mDate);
				startActivity(intent);
			}

		}.start();
	}

}
