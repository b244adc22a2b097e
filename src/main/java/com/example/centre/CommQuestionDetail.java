/*
 * Shows the common-question detail layout; its only behaviour in code is that the shooll_GK image
 * closes the screen.
 */
package com.example.centre;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import zalvoza.zonuo.R;

public class CommQuestionDetail extends Activity {

	private ImageView ivBack; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.common_question_detail);

		// CommonQuestion's layout uses the same back-image id.
		ivBack = (ImageView) findViewById(R.id.shooll_GK);
		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
