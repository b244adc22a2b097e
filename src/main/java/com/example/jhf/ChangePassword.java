/*
 * Lets a user set a new password for the phone number passed in the "phoneNum_back" extra. A click
 * on the finish button first checks the format of the first field, then checks agreement with the
 * second field. If both pass, getJsonText sends the request on a worker thread. The worker stores
 * the server's status in the shared code field, and a main-thread Handler reads it. On "200" the
 * handler opens MainActivity and closes this screen.
 */
package com.example.jhf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.global.Constant;
import com.imooc.baseadapter.utils.Tools;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import zalvoza.zonuo.R;

public class ChangePassword extends Activity{
	
	private EditText  signPassword ,surePassword;
	private Button btnFinish;
	
	/**
	 * Both hold trimmed, lowercased input; isPasswordAgr compares against the signPasswordStr that
	 * isPasswordRight sets, so the two must run in that order.
	 */
	private String signPasswordStr ="",surePasswordStr  ="";

	private ObjectMapper om = new ObjectMapper();
	
	/**
	 * Written by the worker thread in getJsonText and read by the handler.
	 */
	private String code;
	
	private String phoneNumStr;
	private ImageView ivBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
		setContentView(R.layout.change_password);
		
		phoneNumStr = getIntent().getStringExtra("phoneNum_back");
		
		initView();
		
		btnFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				
				// The && short-circuits, so isPasswordAgr runs only after isPasswordRight has
				// succeeded and refreshed signPasswordStr.
				if(isPasswordRight() && isPasswordAgr())
				{
					//得到两次输入的密码
					String signP = signPassword.getText().toString().trim();
					String sureP = surePassword.getText().toString().trim();
					// This comparison is case-sensitive, unlike isPasswordAgr. For example,
					// "Abc123" and "abc123" pass isPasswordAgr but fail here, which shows the
					// mismatch toast.
					if(signP.equals(sureP))
					{
						getJsonText();
					}
					else
						Toast.makeText(getApplicationContext(), "两次密码输入不一致",
					       Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	
	@SuppressLint("DefaultLocale")
	private boolean isPasswordAgr() {

		surePasswordStr = surePassword.getEditableText().toString().trim().toLowerCase();

		if (!signPasswordStr.equalsIgnoreCase(surePasswordStr)) {
			surePassword.setError("两次输入的密码不一致！");
			return false;
		}

		return true;
	}
	
	@SuppressLint("DefaultLocale")
	private boolean isPasswordRight() {

		signPasswordStr = signPassword.getEditableText().toString().trim()
				.toLowerCase();
		// The input is already lowercased, so the check is length plus allowed characters.
		// "abc_12" (6 characters) matches, while "abc12" (5) and "abc-123" (hyphen) do not.
		Pattern patternPass = Pattern.compile("^[0-9A-Za-z_]{6,16}$");
		Matcher matcherPass = patternPass.matcher(signPasswordStr);

		// Empty input gets the "enter a password" error instead of the length error.
		if ("".equalsIgnoreCase(signPasswordStr)) {
			signPassword.setError("请输入密码");
			return false;
		} else if (!matcherPass.matches()) {
			signPassword.setError("密码必须为6-16位字母、数字、下划线组成");
			return false;
		}

		return true;
	}
	
	private void initView() {
		signPassword = (EditText) this.findViewById(R.id.et_new_pwd);
		surePassword = (EditText) this.findViewById(R.id.et_new_pwd2);
		btnFinish = (Button) this.findViewById(R.id.btn_finish);
		
		ivBack = (ImageView) this.findViewById(R.id.ver_mesBack);
	}
	
	@SuppressLint("HandlerLeak")
	private void getJsonText() {
		// The handler is created on the UI thread, so handleMessage runs there. It branches on the
		// shared code field, not on msg.what. A null response leaves code unchanged, so the
		// outcome then depends on whatever value code already held.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if ("200".equals(code)) {

					Intent loginIntent = new Intent(ChangePassword.this,
							MainActivity.class);
					startActivity(loginIntent);
					Toast.makeText(ChangePassword.this, "修改成功",
							Toast.LENGTH_SHORT).show();

					finish();
				} else if ("300".equals(code)) {
					Toolss.disInfo(getApplicationContext(), "未注册");
				} else {
					Toolss.disInfo(getApplicationContext(), "修改失败");
				}
			}
		};

		new Thread() {
			public void run() {

				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("db", Constant.db));

				params.add(new BasicNameValuePair("login", phoneNumStr));
				// The value sent is the lowercased form of the second field.
				params.add(new BasicNameValuePair("password", surePasswordStr));

				String result = Tools
						.sendGet(
								Constant.changePasspword,
								params);
				Message message = new Message();
				try {
					if (result != null) {
						JsonNode jn = om.readTree(result);
						// A response without "code" makes get return null, and asText then throws.
						// The catch block reports that case with what = 10.
						code = jn.get("code").asText();

						if (code.equals("200")) {
							message.what = 7;
							message.obj = result;

						} else if (code.equals("300")) {
							message.what = 11;
						}
					} else {
						message.what = 9;
					}
					// Codes other than "200" and "300" leave message.what at 0. The handler still
					// shows the failure toast because it only looks at code.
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
