/*
 * Shows a paged list of questions in a pull-to-refresh list, with buttons to one's own answers and
 * to posting a new question. Pulling down or returning to the screen loads page 1 and replaces the
 * rows; pulling up loads nextPage and appends. getJsonText fetches on a worker thread. Its
 * main-thread handler ends the refresh animation, parses the rows and advances nextPage. Tapping a
 * row opens QuestionDetail2 with that row's id.
 */
package com.example.space;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.example.global.Constant;
import com.example.view.ListViewIndicatorUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.imooc.baseadapter.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import zalvoza.zonuo.R;

/**
 * 知识回答：问题列表，下拉重载，上拉加载下一页
 */
public class ClassQuestionActivity extends Activity {
	private PullToRefreshListView lvQuestion;
	/**
	 * Each map holds id, title and info, where info is the author name, two spaces and at most ten
	 * characters of the date.
	 */
	private ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter adapter;
	//上拉时要加载的页数
	private int nextPage = 2;
	/**
	 * page_count from the last reply, sent back with the next request; 0 before the first reply
	 * arrives.
	 */
	private int pageCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.class_question_activity);
		findViewById(R.id.shooll_GK).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//我的回答
		findViewById(R.id.tv_my_answer).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ClassQuestionActivity.this, MyAnswer.class));
			}
		});
		//快速提问
		findViewById(R.id.tv_quick_question).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ClassQuestionActivity.this, QuickQuestion.class));
			}
		});
		lvQuestion = (PullToRefreshListView) findViewById(R.id.lv_class_question);
		// BOTH enables both pull directions, which reach onPullDownToRefresh and onPullUpToRefresh
		// below.
		lvQuestion.setMode(Mode.BOTH);
		ListViewIndicatorUtil.initIndicator(lvQuestion);
		adapter = new SimpleAdapter(this, datas, R.layout.item_single,
				new String[] { "title", "info" },
				new int[] { R.id.tv_item_general_title, R.id.tv_notice_time });
		lvQuestion.setAdapter(adapter);
		lvQuestion.setOnItemClickListener(new OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带刷新头，按位置取条目
				Map<String, String> item = (Map<String, String>) parent.getItemAtPosition(position);
				// Taps that yield no map are ignored.
				if (item != null) {
					Intent intent = new Intent(ClassQuestionActivity.this, QuestionDetail2.class);
					intent.putExtra("answer_id", item.get("id"));
					startActivity(intent);
				}
			}
		});
		lvQuestion.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Page 1 makes the handler clear datas before adding, so a pull-down replaces the
				// list.
				getJsonText(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// nextPage changes only after a reply parses, so after a failed load the same page
				// is requested again.
				getJsonText(nextPage);
			}
		});
	}

	/**
	 * Also runs right after onCreate, which is why onCreate starts no load of its own.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本页都从第一页重载，新提的问题排在最前
		getJsonText(1);
	}

	@SuppressLint("HandlerLeak")
	private void getJsonText(final int page) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Stopped before any early return so a failed or empty reply does not leave the
				// indicator spinning.
				lvQuestion.onRefreshComplete();
				if (msg.obj == null) {
					Toast.makeText(ClassQuestionActivity.this, "忘了联网了吧", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					pageCount = jsonObject.optInt("page_count");
					// Clearing happens only after the data array was read, so a failed refresh
					// keeps the old rows.
					if (page == 1) {
						datas.clear();
					}
					for (int k = 0; k < jsonArray.length(); k++) {
						JSONObject obj = jsonArray.getJSONObject(k);
						String date = obj.optString("date");
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", obj.getString("id"));
						map.put("title", obj.getString("title"));
						// Dates longer than ten characters are cut; a 19-character date shows only
						// its first 10.
						map.put("info", obj.optString("user_name") + "  "
								+ (date.length() > 10 ? date.substring(0, 10) : date));
						datas.add(map);
					}
					// Example: loading page 3 sets nextPage to 4; a later pull-down loads page 1
					// and sets it back to 2.
					nextPage = page + 1;
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		new Thread() {
			public void run() {
				String uid = getSharedPreferences("UserId", MODE_PRIVATE).getString("uid", "0");
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("uid", uid));
				// page_count echoes the previous reply, 0 on the very first request.
				params.add(new BasicNameValuePair("page", page + ""));
				params.add(new BasicNameValuePair("page_count", pageCount + ""));
				Message message = new Message();
				message.obj = Tools.sendGet(Constant.answerList, params);
				handler.sendMessage(message);
			}
		}.start();
	}
}
