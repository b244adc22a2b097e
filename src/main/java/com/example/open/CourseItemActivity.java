/*
 * Lists the lines of one course, chosen by an int extra, as a paged pull-to-refresh list and opens
 * a line's note and date in a detail screen when a row is tapped. getDataFromNet does the GET on a
 * worker thread, checks the reply's "code" there with Jackson, and sends a status code to a
 * Handler on the main thread. For code 7 the handler parses the rows with org.json and appends
 * them to datas, which the adapter shares. After every reply the handler also moves nextPage back
 * when a page failed or lay past the last one. Pull-down reloads page 1, and pull-up loads
 * nextPage.
 */
package com.example.open;

import android.app.Activity;
import android.content.Context;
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

import com.example.bean.CourseBean;
import com.example.global.Constant;
import com.example.jhf.MyContentDetailActivity;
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

public class CourseItemActivity extends Activity {

	private ArrayList<CourseBean> datas;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * The page the next pull-up asks for. The handler in getDataFromNet can move it back.
	 */
	private int nextPage = 2;
	private CourseItemAdapter adapter;
	private ImageView ivBack;
	/**
	 * Used only on the worker thread to read "code" from list replies, while the rows are parsed
	 * with org.json on the main thread.
	 */
	private ObjectMapper om = new ObjectMapper();
	private TextView tvTitle;
	private int itemId;
	private int courseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.openjjr);
		datas = new ArrayList<CourseBean>();

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		ListViewIndicatorUtil.initIndicator(mPullRefreshListView);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						Log.e("TAG", "onPullDownToRefresh");

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {

								// Emptying the list and notifying at once clears the screen, and
								// the page-1 reply refills it.
								datas.clear();
								adapter.notifyDataSetChanged();
								getDataFromNet(1);
								// Set after the request starts. If page 1 then fails, the handler
								// lowers it to 1.
								nextPage = 2;
								mPullRefreshListView.onRefreshComplete();
							}
						}, 3000);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.e("TAG", "onPullUpToRefresh");

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {

								getDataFromNet(nextPage);
								nextPage++;
								mPullRefreshListView.onRefreshComplete();
							}
						}, 3000);
					}
				});

		tvTitle = (TextView) findViewById(R.id.tv_everyyear);
		tvTitle.setText("课程");
		itemId = getIntent().getIntExtra("title", 1);

		// Read from the "datas" extra, defaulting to 1, and sent as course_id with every page
		// request.
		courseId = getIntent().getIntExtra("datas", 1);

		ivBack = (ImageView) findViewById(R.id.shooll_GK);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CourseItemActivity.this.finish();
			}
		});
		// The adapter is created at the end of onCreate, and the reply is handled on this main
		// thread only after onCreate returns, so adapter is set by then.
		getDataFromNet(1);

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The bean is taken before the thread starts, so the worker uses the tapped row
				// even if datas changes meanwhile.
				final CourseBean item = datas.get(position - 1);
				Thread thread = new Thread() {
					public void run() {

						SharedPreferences sharedPreferences = getSharedPreferences(
								"UserId", Context.MODE_PRIVATE);
						// "1" is used as the uid when none is stored.
						String uid = sharedPreferences.getString("uid", "1");

						List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
						params.add(new BasicNameValuePair("db", Constant.db));
						params.add(new BasicNameValuePair("uid", uid));
						params.add(new BasicNameValuePair("course_line_id",
								item.id + ""));
						String detailReply = Tools
								.sendGet(
										Constant.courseMsg,
										params);
						if (detailReply == null) {
							return;
						}
						if (!processDetailData(detailReply)) {
							return;
						}
						Intent intent = new Intent(CourseItemActivity.this,
								MyContentDetailActivity.class);
						intent.putExtra("title", item.name);
						intent.putExtra("note", note);
						// note and mDate come from processDetailData; a reply it cannot read
						// opens nothing.
						intent.putExtra("date", mDate);
						startActivity(intent);
					}
				};
				thread.start();

			}
		});

		// The adapter is given datas itself, so appends in the handler show after
		// notifyDataSetChanged.
		adapter = new CourseItemAdapter(this, datas);
		mPullRefreshListView.setAdapter(adapter);

	}

	private String note;
	private String mDate;

	/**
	 * Returns false when the reply is not JSON or lacks data.note or data.date. If note is read
	 * but date is missing, note keeps its new value.
	 */
	private boolean processDetailData(String detailText) {
		try {
			JSONObject jsonObject = new JSONObject(detailText);
			JSONObject dataObject = jsonObject.getJSONObject("data");
			note = (String) dataObject.get("note");
			mDate = dataObject.getString("date");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The last "page_count" from a good list reply. It stays 0 until one arrives, which also makes
	 * every page count as past the end.
	 */
	private int pageCount;

	private void getDataFromNet(final int page) {

		// Built on the calling thread, which is main from onCreate and from the delayed runnables.
		final Handler handler = new Handler() {

			private JSONArray jsonArray;
			private JSONObject jsonObject;
			private JSONObject jsonObject2;

			public void handleMessage(Message msg) {

				// Only 7 carries the reply body. Codes 6, 9 and 10 skip parsing and go straight to
				// the nextPage check.
				if (msg.what == 7) {
					String result = msg.obj.toString();
					try {
						jsonObject = new JSONObject(result);
						jsonArray = jsonObject.getJSONArray("data");
						// Updated before the check below, so that check uses this reply's page
						// count.
						pageCount = jsonObject.getInt("page_count");

						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject2 = (JSONObject) jsonArray.opt(i);
							String name = (String) jsonObject2.get("title");
							int id = jsonObject2.getInt("id");
							datas.add(new CourseBean(id, name));
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A page that did not come, or lies past the last one, is asked for again by the
				// next pull-up.
				if ((msg.what != 7 || page > pageCount) && nextPage == page + 1) {
					// A pull-up at nextPage 3 asks for page 3 and sets nextPage to 4. If the reply
					// says page_count 2, then 3 > 2 and 4 == 3 + 1, so nextPage goes back to 3. If
					// another request has already moved the counter, the equality fails and the
					// counter is left alone.
					nextPage = page;
				}
			}
		};
		Thread thread = new Thread() {
			public void run() {

				SharedPreferences sharedPreferences = getSharedPreferences(
						"UserId", Context.MODE_PRIVATE);
				String uid = sharedPreferences.getString("uid", "1");

				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("course_id", courseId + ""));
				params.add(new BasicNameValuePair("page", page + ""));
				// The count from the previous good reply, or 0 before any.
				params.add(new BasicNameValuePair("page_count", pageCount + ""));
				String result = Tools
						.sendGet(
								Constant.courseLine,
								params);
				Message message = new Message();

				try {
					if (result != null) {
						// Jackson checks the code on the worker thread. A missing "code" field
						// makes codeNode null, and the catch turns that into message 10.
						JsonNode codeNode = om.readTree(result).get("code");
						// asText gives "200" both for the number 200 and for the string "200".
						if (codeNode.asText().equals("200")) {
							message.what = 7;
							message.obj = result;
						} else {
							// Any other code means the reply body is not passed on.
							message.what = 6;
						}

					} else {
						// A null reply from sendGet becomes code 9.
						message.what = 9;
					}
					handler.sendMessage(message);

				} catch (Exception e) {
					e.printStackTrace();
					message.what = 10;
					handler.sendMessage(message);
				}
			}

		};
		thread.start();
	}

}
