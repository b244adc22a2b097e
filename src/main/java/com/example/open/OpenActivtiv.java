/*
 * Lists five open-column titles and opens the matching activity for the tapped row, with a back
 * button that finishes the screen.
 */
package com.example.open;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import zalvoza.zonuo.R;

/**
 * 五公开专栏
 */
public class OpenActivtiv extends Activity {
	/**
	 * titles and pages are parallel: row 0 节假日 opens OpenjjrActivity and row 4 作业 opens
	 * OpenzygkActivity, so both arrays must grow together.
	 */
	private String[] titles = { "节假日", "课程", "课时", "期末测试", "作业" };
	private Class<?>[] pages = { OpenjjrActivity.class, OpenkcActivity.class,
			OpenksActivity.class, OpenqmcsActivity.class, OpenzygkActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.open_activtiv);

		ImageView shooll_GK = (ImageView) findViewById(R.id.shooll_GK);
		shooll_GK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ListView mListView = (ListView) findViewById(R.id.lv_open);
		mListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, titles));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position and indexes pages directly.
				startActivity(new Intent(OpenActivtiv.this, pages[arg2]));
			}
		});
	}
}
