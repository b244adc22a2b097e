/*
 * Adapts ShoolLITools items to weenkend_item rows that show only each item's name; the id is not
 * displayed.
 */
package com.example.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.imooc.baseadapter.utils.CommonAdapter;

import java.util.List;

import zalvoza.zonuo.R;

/**
 * 校园历程列表: 每行显示一个名称
 */
public class ShoolLIAdpter extends CommonAdapter<ShoolLITools> {

	private LayoutInflater layoutInflater;
	
	public ShoolLIAdpter(Context context, List<ShoolLITools> data) {
		super(context, data);
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when the ListView has none to recycle, and its TextView is cached
		// in a ViewHolder tag so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.weenkend_item, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.TV_tiemoneday_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(mDatas.get(position).getName());
		return convertView;
	}

	static class ViewHolder {
		TextView tvName;
	}
}
