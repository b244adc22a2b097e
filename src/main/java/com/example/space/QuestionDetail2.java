/*
 * Shows one question with its comments and lets the user add a comment. onCreate reads the uid and
 * the answer_id extra, using an empty id when the extra is missing. getJsonText then fetches the
 * question on a worker thread, and its handler fills the header and rebuilds the comment list.
 * postComment posts text for the current answerId and, on success, clears the input and calls
 * getJsonText again so the new comment appears. answerId is shared state: the fetch may overwrite
 * it with the id the server returns, and later comments use that value.
 */
package com.example.space;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.global.Constant;
import com.example.view.DropHtml;
import com.imooc.baseadapter.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import zalvoza.zonuo.R;

/**
 * 回答详情：问题内容、评论列表和发表评论（extra "answer_id"；没有时是自己最新的提问）
 */
public class QuestionDetail2 extends Activity {
	private TextView tvTitle;
	private TextView tvUser;
	private TextView tvNote;
	private EditText etComment;
	/**
	 * Each map holds note (commenter plus stripped comment text) and date.
	 */
	private ArrayList<HashMap<String, String>> comments = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter adapter;
	private String uid;
	private String answerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.question_detail2);
		uid = getSharedPreferences("UserId", MODE_PRIVATE).getString("uid", "0");
		answerId = getIntent().getStringExtra("answer_id");
		if (answerId == null) {
			// With no extra, an empty answer_id is sent.
			answerId = "";
		}
		tvTitle = (TextView) findViewById(R.id.tv_question_title);
		tvUser = (TextView) findViewById(R.id.tv_question_user);
		tvNote = (TextView) findViewById(R.id.tv_question_note);
		etComment = (EditText) findViewById(R.id.et_question_comment);
		ListView lvComment = (ListView) findViewById(R.id.lv_question_comment);
		adapter = new SimpleAdapter(this, comments, R.layout.item_question_comment,
				new String[] { "note", "date" },
				new int[] { R.id.tv_item_general_title, R.id.tv_notice_time });
		lvComment.setAdapter(adapter);
		findViewById(R.id.shooll_GK).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_question_send).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String note = etComment.getText().toString();
				// Trimmed only for the check; the untrimmed text is what gets posted.
				if (TextUtils.isEmpty(note.trim())) {
					Toast.makeText(getApplicationContext(), "亲，先输点内容吧", Toast.LENGTH_SHORT).show();
				} else {
					postComment(note);
				}
			}
		});
		getJsonText();
	}

	@SuppressLint("HandlerLeak")
	private void getJsonText() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.obj == null) {
					Toast.makeText(QuestionDetail2.this, "忘了联网了吧", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					// Any other code shows a placeholder title and leaves the current comments
					// untouched.
					if (!"200".equals(json.optString("code"))) {
						tvTitle.setText("暂无提问");
						return;
					}
					JSONObject data = json.getJSONObject("data");
					// 没有 answer_id 时(我的提问)服务器给出自己最新的问题和它的 id，评论发到这个问题
					answerId = data.optString("id", answerId);
					tvTitle.setText(data.optString("title"));
					tvUser.setText(data.optString("user_name") + "  " + data.optString("date"));
					tvNote.setText(DropHtml.drop(data.optString("note")));
					// Cleared before refilling so a reload after posting replaces the comments
					// instead of duplicating them.
					comments.clear();
					JSONArray jsonArray = data.optJSONArray("data_comment");
					// A missing data_comment array gives an empty list instead of an exception.
					for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						// Commenter name and comment text are joined by a full-width colon.
						map.put("note", obj.optString("comment_user") + "：" + DropHtml.drop(obj.optString("comment_note")));
						map.put("date", obj.optString("comment_date"));
						comments.add(map);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		new Thread() {
			public void run() {
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("answer_id", answerId));
				Message message = new Message();
				message.obj = Tools.sendGet(Constant.answerMsg, params);
				handler.sendMessage(message);
			}
		}.start();
	}

	/** 发表评论，成功后重新加载详情 */
	@SuppressLint("HandlerLeak")
	private void postComment(final String note) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 7) {
					Toast.makeText(getApplicationContext(), "评论成功！", Toast.LENGTH_SHORT).show();
					// Cleared only on success, so a failed post keeps the text for another try.
					etComment.setText(null);
					// Reloads the whole detail so the list includes the new comment.
					getJsonText();
				} else {
					Toast.makeText(getApplicationContext(), "评论消失在二次元", Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			public void run() {
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("uid", uid));
				// Uses answerId as last set by getJsonText, so a comment sent before the first
				// reply arrives goes to the id from the extra, which may be empty.
				params.add(new BasicNameValuePair("answer_id", answerId));
				params.add(new BasicNameValuePair("note", note));
				String result = Tools.sendPost(Constant.answerComment, params);
				Message message = new Message();
				try {
					// 7 only for code "200"; 6 and 10 (unparseable reply) both show the failure
					// toast.
					message.what = "200".equals(new JSONObject(result).optString("code")) ? 7 : 6;
				} catch (Exception e) {
					message.what = 10;
				}
				handler.sendMessage(message);
			}
		}.start();
	}
}
