/*
 * Shows a detail page built only from intent extras: the title in two views, the date cut to its
 * first ten characters, and the note HTML wrapped in a styled page inside a WebView. This screen
 * makes no network request.
 */
package com.example.jhf;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import zalvoza.zonuo.R;

/**
 * 详情页：标题、日期和列表页已取到的正文(HTML)
 */
public class MyContentDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.content_detail);

		ImageView ivBack = (ImageView) findViewById(R.id.shooll_GK);
		TextView tvTitle = (TextView) findViewById(R.id.tv_content_title);
		TextView tvTitle2 = (TextView) findViewById(R.id.tv_content_detail);
		TextView tvDate = (TextView) findViewById(R.id.tv_content_detail_time);
		WebView webView = (WebView) findViewById(R.id.wv_content);

		CharSequence title = getIntent().getCharSequenceExtra("title");
		tvTitle.setText(title);
		tvTitle2.setText(title);

		String date = getIntent().getStringExtra("date");
		if (!TextUtils.isEmpty(date)) {
			// A 19-character date keeps characters 0 to 9 only; a date of 10 characters or fewer
			// shows whole.
			tvDate.setText(date.length() > 10 ? date.substring(0, 10) : date);
		}

		String note = getIntent().getStringExtra("note");
		// A missing note leaves the WebView empty.
		if (note != null) {
			int fontSize = 14;
			String data = "<html> \n"
					+ "<head> \n"
					+ "<style type=\"text/css\"> \n"
					+ "body {text-align:justify; font-size: " + fontSize
					+ "px; line-height: 20px}\n" + "</style> \n"
					+ "</head> \n" + "<body>"
					+ note
					+ "</body> \n"
					+ " </html>";
			// The note is inserted raw into the body, so its own tags render as HTML; the base URL
			// is null, so relative links have no base.
			webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
		}

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
