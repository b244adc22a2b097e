/*
 * Lists two school overview titles in a plain ListView and opens the page for the tapped row, with
 * a back button that finishes the screen.
 */
package com.example.index;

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
 * 学校概况：学校简介、校园历程
 */
public class ShoolBroad extends Activity {
	/**
	 * titles and pages are parallel arrays: row 0 opens ShoolJS and row 1 opens ShoolLI, so both
	 * must change together.
	 */
	private String[] titles = { "学校简介", "校园历程" };
	private Class<?>[] pages = { ShoolJS.class, ShoolLI.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shool_broad);

		ImageView shooll_GK = (ImageView) findViewById(R.id.shooll_GK);
		shooll_GK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ListView mListView = (ListView) findViewById(R.id.lv_shool_broad);
		mListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, titles));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row position and indexes pages directly.
				startActivity(new Intent(ShoolBroad.this, pages[arg2]));
			}
		});
	}
}
