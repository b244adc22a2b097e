/*
 * Checks the SMS code the user types against the code passed in by the previous screen. On a match
 * it opens ChangePassword with the phone number and finishes. This screen sends no request.
 */
package com.example.jhf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import zalvoza.zonuo.R;

/**
 * 找回密码：核对短信验证码
 */
public class ResetPassword extends Activity {
	private EditText etCode;
	private String verCodeStr; // 服务器发送的验证码
	private String phoneNumStr; // 手机号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.reset_password);

		// Both values arrive under the extra keys ihone_idback and ihone_Nab; a missing code is
		// null, so no input can match it.
		verCodeStr = getIntent().getStringExtra("ihone_idback");
		phoneNumStr = getIntent().getStringExtra("ihone_Nab");

		etCode = (EditText) findViewById(R.id.et_reset_code);
		TextView tvPhone = (TextView) findViewById(R.id.tv_reset_phone);
		tvPhone.setText("验证码已发送至 " + phoneNumStr);

		ImageView ivBack = (ImageView) findViewById(R.id.ver_mesBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnNext = (Button) findViewById(R.id.btn_reset_next);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = etCode.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					// Trimmed input is compared, so spaces around the code are ignored, and blank
					// input only shows a prompt.
					Toolss.disInfo(getApplicationContext(), "请输入验证码");
				} else if (code.equals(verCodeStr)) {
					// 验证码正确，去设置新密码
					Intent intent = new Intent(ResetPassword.this, ChangePassword.class);
					intent.putExtra("phoneNum_back", phoneNumStr);
					startActivity(intent);
					// finish removes this screen so that back from ChangePassword skips the code
					// step.
					finish();
				} else {
					Toolss.disInfo(getApplicationContext(), "验证码错误");
				}
			}
		});
	}
}
