package com.example.space;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.imooc.baseadapter.utils.CommonAdapter;
import com.example.monthstar.OneDatyPerson;

import java.util.List;

import zalvoza.zonuo.R;

/**
 * 班级作业列表: 标题(strriqi) + 日期(studentytiem)
 */
public class SchoolWorkAdapter extends CommonAdapter<OneDatyPerson> {

	private LayoutInflater layoutInflater;
	
	public SchoolWorkAdapter(Context context, List<OneDatyPerson> data) {
		super(context, data);
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_single, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_general_title);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_notice_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OneDatyPerson work = mDatas.get(position);
		holder.tvTitle.setText(work.getStrriqi());
		// 只显示年月日
		String date = work.getStudentytiem();
		if (date != null && date.length() > 10) {
			date = date.substring(0, 10);
		}
		holder.tvDate.setText(date);
		return convertView;
	}

	static class ViewHolder {
		TextView tvTitle;
		TextView tvDate;
	}
}
