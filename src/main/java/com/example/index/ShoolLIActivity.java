/*
 * Shows one school history entry. A background thread sends the stored uid, the db name and the id
 * extra from the starting intent to historyMsg, then posts the outcome to a Handler on the UI
 * thread. On code 200 the Handler loads the note field of the reply's data object into the WebView
 * as HTML; otherwise it shows a toast. The back image finishes the activity.
 */
package com.example.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.global.Constant;
import com.imooc.baseadapter.utils.Tools;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalvoza.zonuo.R;

public class ShoolLIActivity extends Activity {
	private WebView wvContent;

	private ImageView shooll_GK;
	private String hstr;
	/** 返回的状态码 */
	private String code;
	/** 返回列表json数组的名字 */
	private String history;
	private ObjectMapper om = new ObjectMapper();
	/*for 循环使用*/
	private JSONArray jsonArray;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shoolliactivity);
		init();
		back();
		getShoolLI();
	}
	/*
	 * 初始化
	 */
	private void init() {
		shooll_GK=(ImageView)findViewById(R.id.shooll_GK);
		wvContent = (WebView) findViewById(R.id.shoolLI_id);
	}

	private void back() {
		shooll_GK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getShoolLI() {
		// Bound to the main looper because getShoolLI is called from onCreate. The what values
		// mean: 6 a non-200 code, 7 success with the raw reply, 9 no reply, and 10 a parsing
		// exception. There is no case for 9, so it shows nothing.
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 6:
						Toast.makeText(ShoolLIActivity.this, "帐号或密码错误", Toast.LENGTH_SHORT)
								.show();
						break;
					case 7:
						String result = msg.obj.toString();
						try {
							JSONObject jsonObject1 = new JSONObject(result);
							String jsondata = jsonObject1.get("data").toString();
							JSONObject jsonObject2 = new JSONObject(jsondata);
							String note = jsonObject2.get("note").toString();
							// note is loaded unwrapped, without the font styling that ShoolJS
							// adds, and with no base URL.
							wvContent.loadDataWithBaseURL(null, note, "text/html", "UTF-8", null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 10:
						Toast.makeText(ShoolLIActivity.this, "忘了联网了吧", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		};

		new Thread(){
			@Override
			public void run() {
				SharedPreferences sharedPreferences=getSharedPreferences(
						"UserId", Context.MODE_PRIVATE);
				String	uid=sharedPreferences.getString("uid", "0");
				Intent intent=getIntent();
				// id is the extra that ShoolLI puts under "id"; getStringExtra returns null if it
				// is absent or not a String.
				String id=intent.getStringExtra("id");
				List<BasicNameValuePair> params=new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("db",Constant.db ));
				params.add(new BasicNameValuePair("history_id", id));
				String result = Tools.sendGet(Constant.historyMsg, params);
				Message msg = new Message();
				try {
					if (result != null) {
						JsonNode jsonNode = om.readTree(result);
						// If the reply lacks code, get returns null, so asText throws and the
						// catch reports 10.
						if (jsonNode.get("code").asText().equals("200")) {
							msg.what = 7;
							msg.obj = result;
						} else {
							msg.what = 6;
						}
					} else {
						msg.what = 9;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 10;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}
}
