package com.example.space;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
 * 新建相册（老师）：输入相册名，成功后通知相册列表刷新
 */
public class FoundMainActivitypoth extends Activity {
	private EditText etTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.found_main_activitypoth);
		etTitle = (EditText) findViewById(R.id.et_album_title);
		findViewById(R.id.shooll_GK).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_album_create).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed, so a name of only spaces is rejected and the sent title has no outer
				// whitespace.
				String title = etTitle.getText().toString().trim();
				if (TextUtils.isEmpty(title)) {
					Toast.makeText(FoundMainActivitypoth.this, "请输入相册名称", Toast.LENGTH_SHORT).show();
				} else {
					create(title);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void create(final String title) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// 7 only when the reply's code is "200"; 6 and 10 (missing or unparseable reply)
				// report failure and keep the page open for another try. The broadcast action must
				// match the action the album list listens for.
				if (msg.what == 7) {
					Toast.makeText(FoundMainActivitypoth.this, "相册创建成功", Toast.LENGTH_SHORT).show();
					// 通知ClassAlbum刷新
					sendBroadcast(new Intent("action.refreshGridView"));
					finish();
				} else {
					Toast.makeText(FoundMainActivitypoth.this, "创建失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			public void run() {
				// Falls back to "0" when no user id was saved.
				String uid = getSharedPreferences("UserId", MODE_PRIVATE).getString("uid", "0");
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("title", title));
				String result = Tools.sendPost(Constant.createImage, params);
				Message message = new Message();
				try {
					message.what = "200".equals(new JSONObject(result).optString("code")) ? 7 : 6;
				} catch (Exception e) {
					message.what = 10;
				}
				handler.sendMessage(message);
			}
		}.start();
	}
}
