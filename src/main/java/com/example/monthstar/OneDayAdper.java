package com.example.monthstar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import zalvoza.zonuo.R;

/**
 * 每月之星列表: 每行显示一个名称(OneDatyPerson 的 strriqi)
 */
public class OneDayAdper extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<OneDatyPerson> data;

	public OneDayAdper(Context context, List<OneDatyPerson> data) {
		this.layoutInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.weenkend_item, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.TV_tiemoneday_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(data.get(position).getStrriqi());
		return convertView;
	}

	static class ViewHolder {
		TextView tvName;
	}
}
