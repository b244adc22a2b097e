/*
 * Shows the detail text of one carousel item in a WebView. onCreate reads the item position from
 * the launching intent and calls getJsonText. Its worker thread sends a GET with the stored user
 * id and that position. A main-thread Handler then wraps the returned note in a small HTML page
 * and loads it, or shows a toast on failure.
 */
package com.example.jhf;

import android.app.Activity;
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

public class FlashViewDetail extends Activity {
	private WebView mWebView;
	private int position;
	private ImageView ivBack;
	private ObjectMapper om = new ObjectMapper();
	private JSONObject jsonObject;
	private String note;
	private String code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.flash_view_detail);
		mWebView=(WebView)findViewById(R.id.wv_flash_view);
		ivBack=(ImageView)findViewById(R.id.iv_flash_view_back);
		// Falls back to 1 when the intent carries no position extra.
		position = getIntent().getIntExtra("position", 1);
		getJsonText();
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void getJsonText(){
		// Built on the main thread so the WebView update in handleMessage happens there.
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				if (msg.what==0x07) {
					String json=msg.obj.toString();
					try {
						jsonObject = new JSONObject(json);
						JSONObject newjObject=jsonObject.getJSONObject("data");
						note = (String) newjObject.get("note");
						// The note is inserted as raw HTML inside a body styled to 14px justified
						// text with 20px line height.
						int fontSize = 14;
						String html = "<html> \n"+ "<head> \n"
						 + "<style type=\"text/css\"> \n"
						 + "body {text-align:justify; font-size: " + fontSize +"px; line-height: 20px}\n"
						 + "</style> \n" + "</head> \n" + "<body>"
						 + EncodingUtils.getString(note.getBytes(), "UTF-8")
						 + "</body> \n </html>";
						// With a null base URL, relative links or images in the note have no base
						// to resolve against.
						mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
				}else if (msg.what==0x06) {
					// Any server code other than 200 lands here.
					Toast.makeText(FlashViewDetail.this, "帐号或密码错误", Toast.LENGTH_SHORT).show();
				}else if (msg.what==0x0a) {
					Toast.makeText(FlashViewDetail.this, "忘了联网了吧", Toast.LENGTH_SHORT).show();
				}
				
			}
		};
		new Thread(){
			private String result;
			public void run() {
				// The user id comes from the UserId preferences, defaulting to "0" when no uid is
				// stored.
				SharedPreferences preferences = getSharedPreferences("UserId", MODE_PRIVATE);
				// 取出数据
				String userId = preferences.getString("uid", "0");
				// 准备访问的路径
				List<BasicNameValuePair> params=new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("uid", userId));
				System.out.println("pos"+position);
				// The position is sent as the carousel_id parameter, so position 3 becomes "3".
				params.add(new BasicNameValuePair("carousel_id", position+""));
				result=Tools.sendGet(Constant.flashViewMsg, params);
				System.out.println("reslut"+result);
				Message message = new Message();
				try {
					if (result != null) {
						JsonNode node= om.readTree(result);
						code = node.get("code").asText();
						if (code.equals("200")) {
							message.what = 0x07;
							message.obj = result;
						} else {
							message.what = 0x06;
						}

					} else {
						// The handler has no branch for 9, so a null response shows nothing.
						message.what = 9;
					}
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 0x0a;
					handler.sendMessage(message);
				}
			};
		}.start();
	}

}
