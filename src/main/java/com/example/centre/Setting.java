/*
 * Settings screen whose rows open password change and the common questions page, with a back
 * button that finishes it.
 */
package com.example.centre;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.example.jhf.ChangePassword;

import zalvoza.zonuo.R;

/**
 * 设置：修改密码、常见问题
 */
public class Setting extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);

		findViewById(R.id.shooll_GK).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_setting_change_pwd).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 登录时保存的手机号
				String phone = getSharedPreferences("userInfo", MODE_PRIVATE)
						.getString("username", "");
				Intent intent = new Intent(Setting.this, ChangePassword.class);
				// Uses the same phoneNum_back extra key that ResetPassword uses when it opens
				// ChangePassword; an empty string is passed if no username was saved.
				intent.putExtra("phoneNum_back", phone);
				startActivity(intent);
			}
		});
		findViewById(R.id.tv_setting_question).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Setting.this, CommonQuestion.class));
			}
		});
	}
}
