package com.example.transceiver;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.imooc.baseadapter.utils.CommonAdapter;
import com.example.view.DropHtml;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import zalvoza.zonuo.R;

/**
 * 电视台列表: 图片、标题、简介
 */
public class Shool_TVAdapter extends CommonAdapter<Shool_TVPer> {

	private LayoutInflater layoutInflater;
	
	public Shool_TVAdapter(Context context, List<Shool_TVPer> data) {
		super(context, data);
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_shool_tvadapter, parent, false);
			holder = new ViewHolder();
			holder.ivHead = (SimpleDraweeView) convertView.findViewById(R.id.iv_shool_tv_head);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_shool_tv_title);
			holder.tvNote = (TextView) convertView.findViewById(R.id.tv_shool_tv_note);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Shool_TVPer per = mDatas.get(position);
		if (per.getHeadStr() != null) {
			holder.ivHead.setImageURI(Uri.parse(per.getHeadStr()));
		}
		holder.tvTitle.setText(per.getTitleStr());
		// 简介可能带html标签
		holder.tvNote.setText(per.getContentStr() == null ? "" : DropHtml.drop(per.getContentStr()));
		return convertView;
	}

	static class ViewHolder {
		SimpleDraweeView ivHead;
		TextView tvTitle;
		TextView tvNote;
	}
}
