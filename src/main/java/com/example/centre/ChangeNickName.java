/*
 * Lets the user edit a nickname kept under key "save" in the private "savePick" preferences.
 * onCreate fills the field from that value; the save button writes the edited text back, shows a
 * toast, closes this screen and opens Personal. The back image only closes the screen.
 */
package com.example.centre;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import zalvoza.zonuo.R;

public class ChangeNickName extends Activity {

	private EditText etNickName;
	private ImageView ivBack;
	private Button btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.change_nickname);

		etNickName = (EditText) findViewById(R.id.et_change_nickname);

		// The empty-string default leaves the field blank until a nickname has been saved.
		SharedPreferences sp = this.getSharedPreferences("savePick", MODE_PRIVATE);
		String nickName = sp.getString("save", "");
		etNickName.setText(nickName);

		btnSave = (Button) findViewById(R.id.btn_save_nick);
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences sp =getSharedPreferences("savePick", MODE_PRIVATE); 
				Editor editor = sp.edit(); 
				editor.putString("save", etNickName.getText().toString());
				// commit writes synchronously, so the value is stored before this screen closes.
				editor.commit();

				Toast.makeText(ChangeNickName.this, "保存成功", Toast.LENGTH_SHORT).show();
				// finish only schedules the close, so the startActivity call after it still runs
				// and Personal is shown in this screen's place.
				finish();
				Intent intent = new Intent(ChangeNickName.this, Personal.class);
				startActivity(intent);
			}
		});

		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
