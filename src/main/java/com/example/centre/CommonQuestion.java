/*
 * Lists five fixed help topics, held as CourseBean entries in datas and drawn by the inner
 * MyAdapter. Tapping any row opens CommQuestionDetail without passing the chosen position, so
 * every row leads to the same detail screen. The back image finishes the activity.
 */
package com.example.centre;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bean.CourseBean;

import java.util.ArrayList;

import zalvoza.zonuo.R;

public class CommonQuestion extends Activity {

	private ArrayList<CourseBean> datas;
	private ListView mListView;
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.common_question);

		// datas is filled before MyAdapter is attached, because getCount and getView read it
		// directly.
		datas = new ArrayList<CourseBean>();
		datas.add(new CourseBean(0, "怎样上传图片"));
		datas.add(new CourseBean(1, "怎样查看微博全文"));
		datas.add(new CourseBean(2, "快速提问的使用方法"));
		datas.add(new CourseBean(3, "修改个人信息说明"));
		datas.add(new CourseBean(4, "班级认证步骤说明"));

		ivBack = (ImageView) findViewById(R.id.shooll_GK);
		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView = (ListView) findViewById(R.id.lv_common_question);
		MyAdapter adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				Intent intent = new Intent(CommonQuestion.this, CommQuestionDetail.class);
				startActivity(intent);
			}
		});
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int arg0) {
			return datas.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position doubles as the id, so ids run from 0 to 4 here.
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			// Each call inflates a new row view and does not reuse the passed-in arg1. The row
			// shows only the topic's name field.
			View inflate = View.inflate(getApplicationContext(),
					R.layout.common_question_item, null);
			TextView tvName = (TextView) inflate
					.findViewById(R.id.tv_comm_question_item);

			CourseBean courseBean = datas.get(arg0);
			tvName.setText(courseBean.name);
			return inflate;
		}

	}

}
