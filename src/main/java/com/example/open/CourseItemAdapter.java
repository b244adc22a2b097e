/*
 * Adapts CourseBean items to weenkend_item rows that show each course name; the id is not
 * displayed.
 */
package com.example.open;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.imooc.baseadapter.utils.CommonAdapter;
import com.example.bean.CourseBean;

import java.util.List;

import zalvoza.zonuo.R;

/**
 * 某门课程的条目列表: 每行显示一个标题
 */
public class CourseItemAdapter extends CommonAdapter<CourseBean> {

	private LayoutInflater layoutInflater;
	
	public CourseItemAdapter(Context context, List<CourseBean> data) {
		super(context, data);
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when none is recycled, and its TextView is kept in a ViewHolder
		// tag so scrolling reuses views without repeated findViewById.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.weenkend_item, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.TV_tiemoneday_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(mDatas.get(position).name);
		return convertView;
	}

	static class ViewHolder {
		TextView tvTitle;
	}
}
