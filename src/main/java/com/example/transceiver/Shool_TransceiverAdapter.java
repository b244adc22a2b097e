package com.example.transceiver;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.imooc.baseadapter.utils.CommonAdapter;

import java.util.List;

import zalvoza.zonuo.R;

/**
 * 广播台列表: 标题、日期、文件大小; 正在播放的一行高亮
 */
public class Shool_TransceiverAdapter extends CommonAdapter<Shool_TransceiverPer> {

	private LayoutInflater layoutInflater;
	// 正在播放的位置, -1 表示没有
	private int selectItem = -1;

	public Shool_TransceiverAdapter(Context context, List<Shool_TransceiverPer> data) {
		super(context, data);
		this.layoutInflater = LayoutInflater.from(context);
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_shool_transceiveradapter, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_transceiver_title);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_transceiver_date);
			holder.tvSize = (TextView) convertView.findViewById(R.id.tv_transceiver_size);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Shool_TransceiverPer per = mDatas.get(position);
		holder.tvTitle.setText(per.getTitleStr());
		// 只显示年月日
		String date = per.getTime();
		if (date != null && date.length() > 10) {
			date = date.substring(0, 10);
		}
		holder.tvDate.setText(date);
		holder.tvSize.setText(per.getFileSize());
		if (position == selectItem) {
			convertView.setBackgroundColor(Color.parseColor("#D6ECFF"));
			holder.tvTitle.setTextColor(Color.parseColor("#1E88E5"));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
			holder.tvTitle.setTextColor(Color.parseColor("#333333"));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvTitle;
		TextView tvDate;
		TextView tvSize;
	}
}
