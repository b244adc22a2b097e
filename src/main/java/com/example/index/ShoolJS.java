/*
 * Shows the school synopsis. A background thread fetches it with the stored uid and the db name,
 * turns the reply into a status number and posts it to a Handler on the UI thread. The Handler
 * either wraps the note field of the reply's data object in a small HTML page and loads it into
 * the WebView, or shows a toast. The back image just finishes the activity.
 */
package com.example.index;

import android.app.Activity;
import android.content.Context;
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
import org.apache.http.util.EncodingUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

import zalvoza.zonuo.R;

public class ShoolJS extends Activity {
	private String dataStr;
	/** 返回的状态码 */
	private String code;

	private ImageView shooll_GK;
	private WebView wvContent;
	private ObjectMapper om = new ObjectMapper();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shooljs);

		shooll_GK=(ImageView)findViewById(R.id.shooll_GK);
		wvContent = (WebView) findViewById(R.id.tv_schooljs);

		shooll_GK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getJsonText();
	}
	private void getJsonText(){
		// This Handler is created during onCreate, so it binds to the main thread's looper and
		// handleMessage can touch the views. The what values mean: 6 a non-200 code, 7 success
		// with the raw reply in obj, 9 no reply, and 10 an exception while parsing.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 6:
						Toast.makeText(ShoolJS.this, "帐号或密码错误", Toast.LENGTH_SHORT)
								.show();
						break;
					case 7:
						String result = msg.obj.toString();
						try {
							JSONObject jsonObject1 = new JSONObject(result);
							String dataJson = jsonObject1.get("data").toString();

							JSONObject jsonObject3 = new JSONObject(dataJson);
							String note = jsonObject3.get("note").toString();

							/**
							 * 设置字体
							 */
							int baseFont = 14;

							// Body text is justified at 14px with a 20px line height; note is
							// inserted as raw HTML, not escaped.
							String pageHtml = "<html> \n" + "<head> \n"
									+ "<style type=\"text/css\"> \n"
									+ "body {text-align:justify; font-size: "
									+ baseFont + "px; line-height: 20px}\n"
									+ "</style> \n" + "</head> \n"
									+ "<body>" + EncodingUtils.getString(note.getBytes(), "UTF-8") + "</body> \n "
									+ "</html>";

							wvContent.loadDataWithBaseURL(null, pageHtml, "text/html", "UTF-8", null);

						} catch (JSONException e) {
							e.printStackTrace();
						}

						break;
					case 9:
					case 10:
						Toast.makeText(ShoolJS.this, "忘了联网了吧", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		};
		new Thread(){
			@Override
			public void run() {
				SharedPreferences sharedPreferences=getSharedPreferences(
						"UserId", Context.MODE_PRIVATE);
				// Falls back to uid "1" when no user id has been stored under "UserId".
				String uid=sharedPreferences.getString("uid", "1");
				List<BasicNameValuePair> params=new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("db", Constant.db));
				String result = Tools.sendGet(Constant.synopsis, params);
				Message msg = new Message();

				try {
					if (result != null) {
						JsonNode jsonNode = om.readTree(result);
						// If the reply lacks code or data, get returns null, so asText throws and
						// the catch reports 10.
						code = jsonNode.get("code").asText();
						dataStr = jsonNode.get("data").asText();
						if (code.equals("200")) {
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
			}

		}.start();


	}
}
