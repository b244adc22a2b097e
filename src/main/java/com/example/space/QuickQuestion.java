/*
 * Collects a question title and body, requires both to be non-blank after trimming, and posts them
 * with the saved uid. The post runs on a worker thread that maps the server reply to a message
 * code. The main-thread handler shows the result and closes the screen on success.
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
import android.widget.Toast;

import com.example.global.Constant;
import com.imooc.baseadapter.utils.Tools;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import zalvoza.zonuo.R;

/**
 * 快速提问：标题+内容，提交到知识回答
 */
public class QuickQuestion extends Activity {
	private EditText etTitle;
	private EditText etNote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quick_question);
		etTitle = (EditText) findViewById(R.id.et_quick_title);
		etNote = (EditText) findViewById(R.id.et_quick_note);
		findViewById(R.id.shooll_GK).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_quick_submit).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = etTitle.getText().toString().trim();
				String note = etNote.getText().toString().trim();
				// Either field being empty after trimming blocks submission; the trimmed values
				// are what get sent.
				if (TextUtils.isEmpty(title) || TextUtils.isEmpty(note)) {
					Toast.makeText(QuickQuestion.this, "标题和内容都不能为空", Toast.LENGTH_SHORT).show();
				} else {
					submit(title, note);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void submit(final String title, final String note) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Only 7 closes the screen; on 6 or 10 it stays open with both fields intact for a
				// retry.
				if (msg.what == 7) {
					Toast.makeText(QuickQuestion.this, "提问成功", Toast.LENGTH_SHORT).show();
					// When this screen was opened from the question list, returning there runs its
					// onResume, which reloads page 1 so the new question shows.
					finish();
				} else {
					Toast.makeText(QuickQuestion.this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			public void run() {
				// uid falls back to "0" when none is stored.
				String uid = getSharedPreferences("UserId", MODE_PRIVATE).getString("uid", "0");
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("title", title));
				params.add(new BasicNameValuePair("note", note));
				String result = Tools.sendPost(Constant.answerCreate, params);
				Message message = new Message();
				try {
					// Any exception while parsing, such as a reply that is not JSON, is reported
					// as 10.
					message.what = "200".equals(new JSONObject(result).optString("code")) ? 7 : 6;
				} catch (Exception e) {
					message.what = 10;
				}
				handler.sendMessage(message);
			}
		}.start();
	}
}
