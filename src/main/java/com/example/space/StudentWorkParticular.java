package com.example.space;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.example.global.Constant;
import com.example.view.DropHtml;
import com.imooc.baseadapter.utils.Tools;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import zalvoza.zonuo.R;

/**
 * 班级作业详情（extras "id_studentwork", "title_HomeWork"）
 */
public class StudentWorkParticular extends Activity {
	private TextView tvNote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.student_work_particular);
		((TextView) findViewById(R.id.tv_work_title)).setText(getIntent().getStringExtra("title_HomeWork"));
		tvNote = (TextView) findViewById(R.id.tv_work_note);
		findViewById(R.id.shooll_GK).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getJsonText();
	}

	@SuppressLint("HandlerLeak")
	private void getJsonText() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.obj == null) {
					Toast.makeText(StudentWorkParticular.this, "忘了联网了吧", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					String note = new JSONObject(msg.obj.toString()).getJSONObject("data").getString("note");
					tvNote.setText(DropHtml.drop(note));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		new Thread() {
			public void run() {
				String uid = getSharedPreferences("UserId", MODE_PRIVATE).getString("uid", "0");
				String id = getIntent().getStringExtra("id_studentwork");
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("id", id == null ? "" : id));
				Message message = new Message();
				message.obj = Tools.sendGet(Constant.homeworkMsg, params);
				handler.sendMessage(message);
			}
		}.start();
	}
}
