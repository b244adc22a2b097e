/*
 * Shows a fixed "my answer" screen with three taps: the answer area opens QuestionDetail2, the
 * quick-question text opens QuickQuestion, and the back image finishes.
 */
package com.example.space;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zalvoza.zonuo.R;

/**
 * 我的答案
 */
public class MyAnswer extends Activity {
	private ImageView ivBack;
	private LinearLayout llAnswer;
	private LinearLayout llGone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_answer);
		
		ivBack = (ImageView) findViewById(R.id.shooll_GK);
		llAnswer = (LinearLayout) findViewById(R.id.ll_my_answer);
		llGone = (LinearLayout) findViewById(R.id.ll_my_answer_gone);
		llAnswer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No extras are put on this Intent, so QuestionDetail2 receives nothing that names
				// a question or answer.
				Intent intent = new Intent(MyAnswer.this,QuestionDetail2.class);
				startActivity(intent);
			}
		});
		ivBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvQuick = (TextView) findViewById(R.id.tv_quick_question);
		tvQuick.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAnswer.this,QuickQuestion.class);
				startActivity(intent);
			}
		});
	}
}
