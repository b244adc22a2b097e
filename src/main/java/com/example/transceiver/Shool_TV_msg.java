package com.example.transceiver;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import zalvoza.zonuo.R;

/**
 * 电视台节目详情：标题、介绍和视频
 */
public class Shool_TV_msg extends Activity {
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置无标题方法
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shool_tv_msg);

		ImageView shooll_GK = (ImageView) findViewById(R.id.shooll_GK);
		shooll_GK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 校园电视台 或 班级电视台
		((TextView) findViewById(R.id.tv_tv_msg_school)).setText(getIntent()
				.getStringExtra("school_title"));
		((TextView) findViewById(R.id.tv_tv_msg_title)).setText(getIntent()
				.getStringExtra("contenttitle"));
		((TextView) findViewById(R.id.tv_tv_msg_note)).setText(getIntent()
				.getStringExtra("school_noteStr"));

		// 播放视频
		videoView = (VideoView) findViewById(R.id.vv_tv_msg);
		String startURL = getIntent().getStringExtra("startURL");
		if (!TextUtils.isEmpty(startURL)) {
			videoView.setMediaController(new MediaController(this));
			videoView.setVideoURI(Uri.parse(startURL));
			videoView.start();
		}
	}

	@Override
	protected void onDestroy() {
		videoView.stopPlayback();
		super.onDestroy();
	}
}
