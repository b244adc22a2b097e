/*
 * Shows the signed-in user's profile and lets a parent confirm themselves as a student's guardian.
 * Each onResume starts a worker thread that fetches the profile and posts a coded Message to a
 * main-thread Handler, which fills the views. The confirm button runs a two-request chain on
 * another thread: it looks up the student id by name and then sends the confirmation. Both flows
 * share the uid read in onCreate and the same what codes: 7 success, 6 server refusal, 8 student
 * not found, 9 null response, 10 exception.
 */
package com.example.centre;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.global.Constant;
import com.facebook.drawee.view.SimpleDraweeView;
import com.imooc.baseadapter.utils.Tools;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

import zalvoza.zonuo.R;

/**
 * 个人资料：头像、昵称、手机号，家长认证
 */
@SuppressLint("HandlerLeak")
public class Personal extends Activity {

	private SimpleDraweeView ivPortrait;
	private TextView tvNickName, tvPhone, tvConfirm;
	private LinearLayout llConfirm;
	private EditText etStudentName;
	/**
	 * Read once in onCreate from the UserId preferences; when no id was saved, the default "0" is
	 * sent as is.
	 */
	private String uid;
	/**
	 * Shared by both worker threads to parse response bodies into a JsonNode tree.
	 */
	private ObjectMapper om = new ObjectMapper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal);
		uid = getSharedPreferences("UserId", Context.MODE_PRIVATE).getString("uid", "0");

		ivPortrait = (SimpleDraweeView) findViewById(R.id.civ_personal_portrait);
		tvNickName = (TextView) findViewById(R.id.tv_personal_nickname);
		tvPhone = (TextView) findViewById(R.id.tv_personal_phone);
		tvConfirm = (TextView) findViewById(R.id.tv_personal_confirm);
		llConfirm = (LinearLayout) findViewById(R.id.ll_personal_confirm);
		etStudentName = (EditText) findViewById(R.id.et_personal_student_name);

		findViewById(R.id.shooll_GK).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 修改昵称
		findViewById(R.id.rl_personal_nickname).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Personal.this, ChangeNickName.class));
			}
		});
		// 家长认证
		findViewById(R.id.btn_personal_confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming means input of only spaces counts as empty, shows the prompt and sends
				// no request.
				String name = etStudentName.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(Personal.this, "请输入孩子的姓名", Toast.LENGTH_SHORT).show();
				} else {
					sendAccreditation(name);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so this reload is the first load too.
		super.onResume();
		// 每次回到本页都重新加载，显示新昵称
		getProfile();
	}

	/** 个人信息 */
	private void getProfile() {
		// Created on the main thread, so handleMessage runs there and may touch views; the worker
		// thread below only builds and posts the Message.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 7) {
					try {
						// The body is parsed again here with org.json; a missing data key throws
						// JSONException, which is printed and leaves the views unchanged.
						JSONObject data = new JSONObject(msg.obj.toString())
								.getJSONObject("data");
						// 本地改过的昵称优先
						String nickName = getSharedPreferences("savePick", MODE_PRIVATE)
								.getString("save", "");
						tvNickName.setText(TextUtils.isEmpty(nickName) ? data
								.optString("user_name") : nickName);
						tvPhone.setText(data.optString("phone"));
						String portrait = data.optString("portrait");
						// An empty portrait keeps whatever image the view already shows.
						if (!TextUtils.isEmpty(portrait)) {
							ivPortrait.setImageURI(Uri.parse(portrait));
						}
						// Only the exact string "true" counts as confirmed; a missing key gives an
						// empty string and reads as unconfirmed.
						showConfirm("true".equals(data.optString("is_confirm")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.what == 6) {
					Toast.makeText(Personal.this, "获取个人信息失败", Toast.LENGTH_SHORT).show();
				} else {
					// Codes 9 and 10, a null response or a thrown exception, both end here.
					Toast.makeText(Personal.this, "忘了联网了吧", Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("uid", uid));
				String result = Tools.sendGet(Constant.getProfile, params);
				Message msg = new Message();
				try {
					if (result != null) {
						// A body without a code key makes get return null; the resulting
						// NullPointerException is caught below as code 10.
						JsonNode jsonNode = om.readTree(result);
						if (jsonNode.get("code").asText().equals("200")) {
							msg.what = 7;
							// The raw body is passed as a string so the main thread can parse the
							// fields it needs.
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
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 认证状态；未认证的家长显示认证栏 */
	private void showConfirm(boolean confirmed) {
		// Sets the status text and shows the confirm row only for a parent not yet confirmed:
		// isParent true with confirmed false gives VISIBLE, and every other pair gives GONE.
		// isParent is false when the chmod preferences lack it.
		tvConfirm.setText(confirmed ? "已认证" : "未认证");
		boolean isParent = getSharedPreferences("chmod", MODE_PRIVATE).getBoolean(
				"isParent", false);
		llConfirm.setVisibility(isParent && !confirmed ? View.VISIBLE : View.GONE);
	}

	/** 按孩子姓名取学生id，再认证家长 */
	private void sendAccreditation(final String name) {
		// sendAccreditation handles results from the two-step chain below; on code 7 it stores
		// isConfirm "true" in the confirm preferences before hiding the row, so the flag persists
		// after this screen closes.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 7) {
					SharedPreferences.Editor editor = getSharedPreferences("confirm",
							MODE_PRIVATE).edit();
					editor.putString("isConfirm", "true");
					editor.commit();
					Toast.makeText(Personal.this, "认证成功", Toast.LENGTH_SHORT).show();
					showConfirm(true);
				} else if (msg.what == 8) {
					Toast.makeText(Personal.this, "没有找到该学生", Toast.LENGTH_SHORT).show();
				} else if (msg.what == 6) {
					Toast.makeText(Personal.this, "认证失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(Personal.this, "忘了联网了吧", Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("db", Constant.db));
					params.add(new BasicNameValuePair("uid", uid));
					params.add(new BasicNameValuePair("name", name));
					// First request looks the student up by name; code 300 means no such student,
					// and any other non-200 code counts as failure.
					String result = Tools.sendGet(Constant.getRole, params);
					if (result == null) {
						msg.what = 9;
					} else {
						JsonNode jsonNode = om.readTree(result);
						String code = jsonNode.get("code").asText();
						if (code.equals("300")) { // 没有该学生
							msg.what = 8;
						} else if (!code.equals("200")) {
							msg.what = 6;
						} else {
							// Only a 200 answer reaches the second request, which sends the
							// student_id read from data; a missing data or student_id throws and
							// is reported as code 10.
							String studentId = jsonNode.get("data").get("student_id").asText();
							List<BasicNameValuePair> params2 = new LinkedList<BasicNameValuePair>();
							params2.add(new BasicNameValuePair("db", Constant.db));
							params2.add(new BasicNameValuePair("uid", uid));
							params2.add(new BasicNameValuePair("student_id", studentId));
							String result2 = Tools.sendGet(Constant.sendAccreditation, params2);
							if (result2 == null) {
								msg.what = 9;
							} else if (om.readTree(result2).get("code").asText().equals("200")) {
								msg.what = 7;
							} else {
								msg.what = 6;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 10;
				}
				// Exactly one message is posted per attempt, whichever branch set its code.
				handler.sendMessage(msg);
			}
		}.start();
	}
}
