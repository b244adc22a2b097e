/*
 * Shows a paged list of parent messages in a pull-to-refresh list and posts new ones. onCreate
 * reads the user id, binds `data` to a SimpleAdapter and loads page 1. Pulling down reloads page 1
 * and pulling up asks for `nextPage`. Each load or post runs its HTTP call on a new thread, and
 * `request` turns the raw reply into a Message code. That Message goes to a Handler created on the
 * main thread, which updates the list or shows a toast. `data`, `pageCount` and `nextPage` are
 * shared by these steps and are changed only inside the handlers, so only on the main thread.
 */
package com.yuan.cfycomment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.example.global.Constant;
import com.example.view.ListViewIndicatorUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.imooc.baseadapter.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalvoza.zonuo.R;

/**
 * 家长留言：留言列表和发送留言
 */
@SuppressLint("HandlerLeak")
public class Leave_word extends Activity {

	private PullToRefreshListView lvLeaveWord;
	private EditText etLeaveWord;
	/** 总页数 */
	private int pageCount = 0;
	/** 下一次上拉加载的页码 */
	private int nextPage = 2;
	private String uid;
	/**
	 * Used only by `request`, to read the reply's `code` field.
	 */
	private ObjectMapper om = new ObjectMapper();
	/**
	 * Rows behind the adapter, each with the keys user_name, date and note. The handlers mutate
	 * this same list and then call notifyDataSetChanged.
	 */
	private ArrayList<Map<String, String>> data;
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.leave_word);
		// Falls back to "0" when no uid has been saved in the "UserId" preferences.
		uid = getSharedPreferences("UserId", Context.MODE_PRIVATE).getString("uid", "0");

		ImageView shooll_GK = (ImageView) findViewById(R.id.shooll_GK);
		shooll_GK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		data = new ArrayList<Map<String, String>>();
		// The key array and the id array pair up by position, so user_name fills
		// tv_leave_word_user, date fills tv_leave_word_date and note fills tv_leave_word_note.
		adapter = new SimpleAdapter(this, data, R.layout.leave_word_item,
				new String[] { "user_name", "date", "note" }, new int[] {
						R.id.tv_leave_word_user, R.id.tv_leave_word_date,
						R.id.tv_leave_word_note });
		lvLeaveWord = (PullToRefreshListView) findViewById(R.id.lv_leave_word);
		lvLeaveWord.setAdapter(adapter);
		ListViewIndicatorUtil.initIndicator(lvLeaveWord);
		// OnRefreshListener2 gives separate callbacks for the two gestures: a pull down starts
		// over from page 1, and a pull up continues from `nextPage`.
		lvLeaveWord.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getJsonText(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getJsonText(nextPage);
			}
		});

		etLeaveWord = (EditText) findViewById(R.id.et_leave_word);
		Button btnSend = (Button) findViewById(R.id.btn_leave_word_send);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming first means a note of only spaces counts as empty and is never sent.
				String note = etLeaveWord.getText().toString().trim();
				if (TextUtils.isEmpty(note)) {
					Toast.makeText(Leave_word.this, "留言内容不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					sendMessage(note);
				}
			}
		});

		getJsonText(1);
	}

	/**
	 * 留言列表的加载
	 * @param page 页码
	 */
	private void getJsonText(final int page) {
		// A new Handler is made on each call and bound to the caller's looper. Every caller
		// (onCreate, the refresh listeners and sendMessage's handler) runs on the main thread, so
		// the list is touched only there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Called before the branches so the refresh spinner stops on success, on a failure
				// code and on a parse error alike.
				lvLeaveWord.onRefreshComplete();
				if (msg.what == 7) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// Saved so the next request can send it back as page_count. Before the
						// first successful load it is 0.
						pageCount = jsonObject.getInt("page_count");
						// Page 1 replaces the rows, and any later page is appended. A pull down
						// therefore never duplicates rows.
						if (page == 1) {
							data.clear();
						}
						for (int k = 0; k < jsonArray.length(); k++) {
							JSONObject obj = (JSONObject) jsonArray.opt(k);
							Map<String, String> map = new HashMap<String, String>();
							map.put("user_name", obj.getString("user_name"));
							map.put("note", obj.getString("note"));
							String date = obj.getString("date");
							// A longer timestamp keeps only its first 10 characters, so a
							// 19-character value shows just its date part. Strings of 10
							// characters or fewer are kept whole.
							map.put("date", date.length() > 10 ? date.substring(0, 10) : date);
							data.add(map);
						}
						// Advances only after a page was parsed. For example, loading page 2 sets
						// nextPage to 3, while a failed pull up leaves it alone so the next pull
						// asks for the same page again.
						nextPage = page + 1;
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.what == 6) {
					Toast.makeText(Leave_word.this, "获取留言失败", Toast.LENGTH_SHORT).show();
				} else {
					// Reached for code 9 (no response) and code 10 (parse failure), since
					// `request` produces no other codes.
					Toast.makeText(Leave_word.this, "忘了联网了吧", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// The HTTP call runs off the main thread, and its result only comes back through
		// `handler`.
		new Thread() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("page", page + ""));
				params.add(new BasicNameValuePair("page_count", pageCount + ""));
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("db", Constant.db));
				// `request` never returns null, so the handler always gets a message and always
				// ends the refresh.
				handler.sendMessage(request(Tools.sendGet(Constant.parentMsg, params)));
			}
		}.start();
	}

	/** 发送留言，成功后重新加载第一页 */
	private void sendMessage(final String note) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 7) {
					Toast.makeText(Leave_word.this, "留言成功", Toast.LENGTH_SHORT).show();
					etLeaveWord.setText("");
					// On success the input is cleared and page 1 is reloaded, which rebuilds the
					// list from scratch.
					getJsonText(1);
				} else if (msg.what == 6) {
					Toast.makeText(Leave_word.this, "留言失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(Leave_word.this, "忘了联网了吧", Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("note", note));
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("db", Constant.db));
				handler.sendMessage(request(Tools.sendPost(Constant.publishComment, params)));
			}
		}.start();
	}

	/** 7 成功，6 其它状态码，9 网络异常，10 解析异常 */
	private Message request(String result) {
		Message msg = new Message();
		try {
			if (result != null) {
				JsonNode jsonNode = om.readTree(result);
				// asText lets a numeric 200 and a string "200" match alike. A missing `code` field
				// makes `get` return null, so the call throws and the catch below turns it into
				// code 10.
				if (jsonNode.get("code").asText().equals("200")) {
					msg.what = 7;
					// Only a successful reply carries the body in `obj`. Both handlers read `obj`
					// only when `what` is 7.
					msg.obj = result;
				} else {
					msg.what = 6;
				}
			} else {
				msg.what = 9;
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 10;
		}
		return msg;
	}
}
