/*
 * Adapts Notices items to weenkend_item rows that show each name; time and id are not displayed.
 */
package com.example.open;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.imooc.baseadapter.utils.CommonAdapter;
import com.example.notice.Notices;

import java.util.List;

import zalvoza.zonuo.R;

/**
 * 课时、期末测试列表: 每行显示一个标题
 */
public class OpenksActivityAdapter extends CommonAdapter<Notices> {

	private LayoutInflater layoutInflater;
	
	public OpenksActivityAdapter(Context context, List<Notices> data) {
		super(context, data);
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when none is recycled, and its TextView is cached in a ViewHolder
		// tag so reused rows skip findViewById.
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
