/*
 * Login screen that checks the phone and password fields, posts them to Constant.login on a worker
 * thread, and turns the server reply into a message code. A Handler on the main thread reads that
 * code. On success it saves the credentials, the uid, the role flags and profile fields into
 * several SharedPreferences files, then opens IndexActivity and finishes. Buttons also open the
 * sign-up and password-recovery screens. The back key clears the stored login data and sends the
 * user to the home launcher.
 */
package com.example.jhf;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.global.Constant;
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
 * 登录，跳转注册
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends ActionBarActivity {

	private Button indexButton; // 登录按钮
	private Button btnSignUp; // 注册按钮
	private TextView tvForgetPassword;
	private EditText etPhone; // 手机号
	private EditText etPassword; // 密码
	/**
	 * Set on the worker thread before the message is posted, so the success branch of the handler
	 * writes this response's uid to the UserId preferences.
	 */
	private String uid; // userId
	private ObjectMapper om = new ObjectMapper();
	/**
	 * Server status text from the last login reply: "200" is success, "300" is not registered, and
	 * any other value is a failure.
	 */
	public String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		btnSignUp = (Button) findViewById(R.id.log_signUp);
		indexButton = (Button) findViewById(R.id.login);

		tvForgetPassword = (TextView) findViewById(R.id.forgetPassword);
		etPhone = (EditText) findViewById(R.id.log_phone);
		etPassword = (EditText) findViewById(R.id.log_password);

		// 下划线
		tvForgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// 监听跳转注册界面
		btnSignUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), yanzheng1.class);
				startActivity(intent);
			}
		});
		indexButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Shown before the empty-field check, so the else branch must dismiss it. The last
				// argument lets the back key cancel it, while the next line stops taps outside
				// from closing it.
				final ProgressDialog progressDialog = ProgressDialog.show(
						MainActivity.this, "请稍等...", "正在登录...", true, true);
				progressDialog.setCanceledOnTouchOutside(false);
				// 非空判断
				if (!TextUtils.isEmpty(etPhone.getText().toString())
						&& !TextUtils.isEmpty(etPassword.getText().toString())) {
					@SuppressLint("HandlerLeak")
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {

							// Codes come from the worker thread below: 7 is success with the raw
							// reply in obj, 8 is code "300", 6 is any other code, 9 is no reply,
							// and 10 is an exception while parsing.
							if (msg.what == 7) { // 成功
								final String result = msg.obj.toString();
								Toast.makeText(MainActivity.this, "登陆成功",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.setClass(MainActivity.this,
										IndexActivity.class);
								// 保存密码
								SharedPreferences myshare = getSharedPreferences(
										"userInfo", MODE_PRIVATE);
								Editor editorRember = myshare.edit();
								editorRember.putString("username", etPhone
										.getText().toString());
								editorRember.putString("password", etPassword
										.getText().toString());
								editorRember.commit();

								// 缓存中存储userId
								SharedPreferences sp = getSharedPreferences(
										"UserId", MODE_PRIVATE);
								Editor editor2 = sp.edit();
								editor2.putString("uid", uid);
								editor2.commit();

								// 记录是由什么用户登录
								try {
									JSONObject obj = new JSONObject(result);
									SharedPreferences spChmod = getSharedPreferences(
											"chmod", MODE_PRIVATE);
									Editor chmodEdit = spChmod.edit();
									chmodEdit.putBoolean("isOrdinary",
											obj.getBoolean("is_ordinary"));
									chmodEdit.putBoolean("isDirector",
											obj.getBoolean("is_director"));
									chmodEdit.putBoolean("isOffice",
											obj.getBoolean("is_office"));
									chmodEdit.putBoolean("isParent",
											obj.getBoolean("is_parent"));
									chmodEdit.putBoolean("isPresident",
											obj.getBoolean("is_president"));
									chmodEdit.putBoolean("isStudent",
											obj.getBoolean("is_student"));
									chmodEdit.putBoolean("isTeacher",
											obj.getBoolean("is_teacher"));
									chmodEdit.commit();

									// 添加专门用于记录user信息的user存放位置
									SharedPreferences sp2 = getSharedPreferences(
											"user", MODE_PRIVATE);
									Editor editor21 = sp2.edit();
									editor21.putString("isConfirm",
											obj.getString("is_confirm"));
									editor21.putString("userName",
											obj.getString("user_name"));
									editor21.putString("portrait",
											obj.getString("user_portrait"));
									editor21.commit();

								} catch (JSONException e) {
									e.printStackTrace();
								}

								startActivity(intent);
								finish();

							} else if (msg.what == 6) {
								Toast.makeText(MainActivity.this, "登录失败",
										Toast.LENGTH_SHORT).show();
							} else if (msg.what == 8) {
								Toast.makeText(MainActivity.this, "您未注册！",
										Toast.LENGTH_SHORT).show();
							} else if (msg.what == 9) {
								Toast.makeText(MainActivity.this, "网络中断",
										Toast.LENGTH_SHORT).show();
							} else if (msg.what == 10) {
								Toast.makeText(MainActivity.this, "登录异常，请联系校方",
										Toast.LENGTH_SHORT).show();
							}
							// Runs after every branch, including unknown codes, so the dialog
							// closes once any reply is handled.
							progressDialog.dismiss();
						}
					};
					new Thread() {
						@Override
						public void run() {
							List<BasicNameValuePair> mList = new LinkedList<BasicNameValuePair>();
							mList.add(new BasicNameValuePair("login", etPhone
									.getText().toString()));
							mList.add(new BasicNameValuePair("password",
									etPassword.getText().toString().toLowerCase()));
							mList.add(new BasicNameValuePair("db", Constant.db));
							String result = Tools.sendPost(
									Constant.login,
									mList);

							Message message = new Message();
							try {
								if (result != null) {
									// A missing "code" or "uid" field makes get return null and
									// asText throw, which lands in the catch with code 10.
									JsonNode jsonNode = om.readTree(result);
									code = jsonNode.get("code").asText();
									uid = jsonNode.get("uid").asText();
									if (code.equals("200")) { // 登录成功
										message.what = 7;
										message.obj = result;
									} else if (code.equals("300")) { // 未注册
										message.what = 8;
									} else { // 登录失败
										message.what = 6;
									}
								} else {
									// 网络异常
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

				} else {
					progressDialog.dismiss();
					// 提示不能为空
					Toast.makeText(MainActivity.this, "亲，忘了填写帐号密码了哦",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		// 忘记密码
		tvForgetPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						FindPasswordActivity.class);
				startActivity(intent);
			}
		});
	}

	// 监听按键处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here; every other key keeps its default behavior.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// 清除缓存
		SharedPreferences userInfo = getSharedPreferences("userInfo",
				MODE_PRIVATE);
		Editor editorRember = userInfo.edit();
		editorRember.clear().commit();
		SharedPreferences userIdPrefs = getSharedPreferences("UserId", MODE_PRIVATE);
		Editor userIdEditor = userIdPrefs.edit();
		userIdEditor.clear().commit();
		SharedPreferences chmod = getSharedPreferences("chmod", MODE_PRIVATE);
		Editor chmodEditor = chmod.edit();
		chmodEditor.clear().commit();

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Sends the user to the launcher instead of finishing this activity; returning true
			// consumes the key event.
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(home);
			break;
		}
		return true;
	}
}
