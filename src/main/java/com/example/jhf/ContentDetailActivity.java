/*
 * Shows one text item: its title from the "onedaycontenid" extra, an optional date, and an HTML
 * body fetched from the server. onCreate chooses the fetch. A "sta_line_id" extra calls
 * getJsonText; otherwise getStudentJSON runs. Each fetch reads the stored uid and sends a GET on a
 * worker thread. It then reports through a main-thread Handler with message.what: 7 with the raw
 * response on code "200", 6 for any other code, 9 for no response, 10 on an exception. On 7, the
 * handler takes data.note, wraps it in a small HTML page and loads it into the WebView.
 */
package com.example.jhf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.global.Constant;
import com.example.monthstar.OneDayAdper;
import com.imooc.baseadapter.utils.Tools;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalvoza.zonuo.R;

public class ContentDetailActivity extends Activity {
	private ImageView ivBack;
	private TextView tvTitle, tvTitle2, tvDate;
	private WebView webView;
	private JSONArray jsonArray;
	private JSONObject jsonObject;
	private String str;
	/**
	 * Written by whichever worker thread last parsed a response.
	 */
	private String code;
	private String textStr;
	private ObjectMapper om = new ObjectMapper();

	private OneDayAdper shoolDAdater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.content_detail);

		ivBack = (ImageView) findViewById(R.id.shooll_GK);
		tvTitle = (TextView) findViewById(R.id.tv_content_title);
		tvTitle2 = (TextView) findViewById(R.id.tv_content_detail);
		tvDate = (TextView) findViewById(R.id.tv_content_detail_time);
		String title = getIntent().getStringExtra("onedaycontenid");

		// A missing or empty date leaves tvDate as laid out. Otherwise only the first 10
		// characters are shown, so a 19-character value is cut to 10. The value must have at least
		// 10 characters for substring to succeed.
		if (TextUtils.isEmpty(getIntent().getStringExtra("date"))) {

		} else {
			String date = getIntent().getStringExtra("date");
			String dateOne = date.substring(0, 10);

			tvDate.setText(dateOne);
		}

		tvTitle.setText(title);
		tvTitle2.setText(title);
		back();

		// 每月百星传 sta_line_id，学生作品传 id
		if (getIntent().getStringExtra("sta_line_id") != null) {
			// getJsonText also overwrites tvDate with the date from its response, so that value
			// replaces any "date" extra.
			getJsonText();
		} else {
			getStudentJSON();
		}

	}

	private void back() {

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void getJsonText() {

		// The handler is created on the UI thread, so view updates in handleMessage happen there.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 7) {
					String result = msg.obj.toString();
					JSONObject jObject;
					try {
						// The response must carry a "data" object holding "note" and "date". A
						// missing key throws JSONException, which is printed and leaves the
						// WebView empty.
						String dataJson = new JSONObject(result).get("data")
								.toString();
						JSONObject jsonObject2 = new JSONObject(dataJson);
						String note = jsonObject2.get("note").toString();
						String date = jsonObject2.getString("date");
						// The date must be at least 10 characters long. Only a JSONException is
						// caught around this call.
						String dateOne = date.substring(0, 10);

						tvDate.setText(dateOne);
						webView = (WebView) findViewById(R.id.wv_content);

						String data;
						int fontSize = 14;
						// Builds a page with justified text. fontSize 14 becomes "font-size:
						// 14px", with 20px line height. note.getBytes() encodes with the platform
						// default charset and decodes as UTF-8, which leaves the text unchanged
						// when the default is UTF-8.
						data = "<html> \n"
								+ "<head> \n"
								+ "<style type=\"text/css\"> \n"
								+ "body {text-align:justify; font-size: " + fontSize
								+ "px; line-height: 20px}\n" + "</style> \n"
								+ "</head> \n" + "<body>"
								+ EncodingUtils.getString(note.getBytes(), "UTF-8")
								+ "</body> \n"
								+ " </html>";

						// A null base URL and explicit text/html with UTF-8 make the WebView
						// render the string as a page.
						webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
						jObject = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				else if (msg.what == 6) {
					Toast.makeText(ContentDetailActivity.this, "帐号或密码错误",
							Toast.LENGTH_SHORT).show();

				} else if (msg.what == 9 || msg.what == 10) {
					Toast.makeText(ContentDetailActivity.this, "忘了联网了吧",
							Toast.LENGTH_SHORT).show();
				}

			}

		};

		new Thread() {
			public void run() {

				SharedPreferences prefs = getSharedPreferences("UserId",
						Context.MODE_PRIVATE);
				// Falls back to "0" when no uid has been stored under "UserId".
				String uid = prefs.getString("uid", "0");

				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				String sta_line_id = getIntent().getStringExtra("sta_line_id");
				// onCreate only calls this method when sta_line_id is non-null.
				params.add(new BasicNameValuePair("note_id", sta_line_id));
				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("uid", uid));
				String result = Tools.sendGet(
						Constant.startMsg, params);

				Message message = new Message();
				try {
					if (result != null) {
						JsonNode jn = om.readTree(result);
						code = jn.get("code").asText();

						if (code.equals("200")) {
							message.what = 7;
							message.obj = result;

						} else {
							// Any non-"200" code takes this path, which the handler shows as the
							// account-or-password toast.
							message.what = 6;
						}
					} else {
						message.what = 9;
					}
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					// Malformed JSON or a missing "code" ends here. The user then sees the same
					// network toast as for a null response.
					message.what = 10;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	private void getStudentJSON() {
		/**
		 * 作业动态
		 */
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Unlike getJsonText, this leaves tvDate as onCreate set it and only fills the
				// WebView.
				if (msg.what == 7) {
					String result = msg.obj.toString();
					try {
						String dataJson = new JSONObject(result).get("data")
								.toString();
						JSONObject jsonObject2 = new JSONObject(dataJson);
						String note = jsonObject2.get("note").toString();
						webView = (WebView) findViewById(R.id.wv_content);

						String data;
						int fontSize = 14;
						data = "<html> \n"
								+ "<head> \n"
								+ "<style type=\"text/css\"> \n"
								+ "body {text-align:justify; font-size: " + fontSize
								+ "px; line-height: 20px}\n" + "</style> \n"
								+ "</head> \n" + "<body>"
								+ EncodingUtils.getString(note.getBytes(), "UTF-8")
								+ "</body> \n"
								+ " </html>";

						webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (msg.what == 6) {
					Toast.makeText(ContentDetailActivity.this, "帐号或密码错误",
							Toast.LENGTH_SHORT).show();

				} else if (msg.what == 9 || msg.what == 10) {
					Toast.makeText(ContentDetailActivity.this, "忘了联网了吧",
							Toast.LENGTH_SHORT).show();
				}

			}

		};

		new Thread() {
			public void run() {

				SharedPreferences prefs = getSharedPreferences("UserId",
						Context.MODE_PRIVATE);
				String uid = prefs.getString("uid", "0");

				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				// The item is identified by the "id" extra, which is sent as work_line_id.
				String work_id = getIntent().getStringExtra("id");

				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("work_line_id", work_id));

				String result = Tools.sendGet(
						Constant.workLineMsg, params);
				Message message = new Message();
				try {
					if (result != null) {
						JsonNode jn = om.readTree(result);
						code = jn.get("code").asText();

						if (code.equals("200")) {
							message.what = 7;
							message.obj = result;

						} else {
							message.what = 6;
						}
					} else {
						message.what = 9;
					}
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 10;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Performs the same request and rendering as getStudentJSON: the "id" extra goes out as
	 * work_line_id to workLineMsg, and the returned note fills the WebView without touching
	 * tvDate.
	 */
	private void getDayStudentJSON() {

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 7) {
					String result = msg.obj.toString();
					try {
						String dataJson = new JSONObject(result).get("data")
								.toString();
						JSONObject jsonObject2 = new JSONObject(dataJson);
						String note = jsonObject2.get("note").toString();
						webView = (WebView) findViewById(R.id.wv_content);

						String data;
						int fontSize = 14;
						data = "<html> \n"
								+ "<head> \n"
								+ "<style type=\"text/css\"> \n"
								+ "body {text-align:justify; font-size: " + fontSize
								+ "px; line-height: 20px}\n" + "</style> \n"
								+ "</head> \n" + "<body>"
								+ EncodingUtils.getString(note.getBytes(), "UTF-8")
								+ "</body> \n"
								+ " </html>";

						webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				else if (msg.what == 6) {
					Toast.makeText(ContentDetailActivity.this, "帐号或密码错误",
							Toast.LENGTH_SHORT).show();

				} else if (msg.what == 9 || msg.what == 10) {
					Toast.makeText(ContentDetailActivity.this, "忘了联网了吧",
							Toast.LENGTH_SHORT).show();
				}

			}

		};

		new Thread() {
			public void run() {

				SharedPreferences prefs = getSharedPreferences("UserId",
						Context.MODE_PRIVATE);
				// The uid falls back to "0", as in the other fetches.
				String uid = prefs.getString("uid", "0");

				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				String work_id = getIntent().getStringExtra("id");

				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("work_line_id", work_id));

				String result = Tools.sendGet(
						Constant.workLineMsg, params);
				Message message = new Message();
				try {
					if (result != null) {
						JsonNode jn = om.readTree(result);
						code = jn.get("code").asText();

						if (code.equals("200")) {
							message.what = 7;
							message.obj = result;

						} else {
							// Every non-"200" code is reported as 6.
							message.what = 6;
						}
					} else {
						message.what = 9;
					}
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 10;
					handler.sendMessage(message);
				}
			}
		}.start();
	}
}
