/*
 * Shows the class's teachers as a two-line list and opens a detail page with a teacher's
 * introduction on tap. onCreate reads the uid, binds a SimpleAdapter to datas, then calls
 * getJsonText. Its worker thread fetches the members, and its handler appends them on the main
 * thread. showTeacher sends the id stored in a row's map as a second request and launches
 * MyContentDetailActivity with name, note and subject.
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
import com.example.jhf.MyContentDetailActivity;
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
 * 教师成员：列出班级老师（姓名+科目），点一行取老师介绍并打开详情
 */
public class ClassNumber extends Activity {
	/**
	 * Each map holds id, name and subject; only name and subject are displayed, and id is kept for
	 * showTeacher.
	 */
	private ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter adapter;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.class_number);
		// Read once here and reused by both requests; "0" when no login id was saved.
		uid = getSharedPreferences("UserId", MODE_PRIVATE).getString("uid", "0");
		//返回
		findViewById(R.id.shooll_GK).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.lv_class_number);
		// name fills the title view and subject fills the time view of item_single.
		adapter = new SimpleAdapter(this, datas, R.layout.item_single,
				new String[] { "name", "subject" },
				new int[] { R.id.tv_item_general_title, R.id.tv_notice_time });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes datas directly because no header rows are added to this
				// ListView.
				showTeacher(datas.get(position));
			}
		});
		getJsonText();
	}

	@SuppressLint("HandlerLeak")
	private void getJsonText() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// A null body is treated as no network connection.
				if (msg.obj == null) {
					Toast.makeText(ClassNumber.this, "忘了联网了吧", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// getString throws when a row lacks id or name, which ends parsing at that
					// row; subject uses optString and becomes empty when absent.
					JSONArray jsonArray = new JSONObject(msg.obj.toString()).getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", obj.getString("id"));
						map.put("name", obj.getString("name"));
						map.put("subject", obj.optString("subject"));
						// Rows are appended, not replaced; getJsonText is called only once, from
						// onCreate.
						datas.add(map);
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
				Message message = new Message();
				message.obj = Tools.sendGet(Constant.memberClass, params);
				handler.sendMessage(message);
			}
		}.start();
	}

	/** 在子线程取老师介绍，再打开详情页 */
	private void showTeacher(final HashMap<String, String> teacher) {
		// The request runs off the main thread, and startActivity is called from the same worker
		// once the reply is handled.
		new Thread() {
			public void run() {
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("member_id", teacher.get("id")));
				String result = Tools.sendGet(Constant.teacherMsg, params);
				// note stays empty if the request fails or the reply has no data.note, so the
				// detail page still opens, only without text.
				String note = "";
				try {
					note = new JSONObject(result).getJSONObject("data").getString("note");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(ClassNumber.this, MyContentDetailActivity.class);
				intent.putExtra("title", teacher.get("name"));
				intent.putExtra("note", note);
				// The teacher's subject is passed under the "date" key.
				intent.putExtra("date", teacher.get("subject"));
				startActivity(intent);
			}
		}.start();
	}
}
