/*
 * Adapter for a short menu list. Each row's map carries an "图标" number from 1 to 3 that picks the
 * row's left icon and label, and every row gets the same right-hand image. Rows are recycled
 * through a ViewHolder stored as the view tag.
 */
package com.example.jhf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import zalvoza.zonuo.R;

public class FourAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String, Object>>data;
	private LayoutInflater layoutInflater;
	private int layoutID=0;
	
	public FourAdapter(Context context, List<Map<String, Object>> data,
			int layoutID) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.layoutID = layoutID;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflated and looked up only once per new view; later calls reuse the holder from the
		// tag.
		if(convertView==null){
			convertView = layoutInflater.inflate(R.layout.custom_touxiangitem, null);
			holder = new ViewHolder();
			holder.CTIVcpI_id = (ImageView)convertView.findViewById(R.id.CTIVcpI_id);
			holder.CTIVcpD_id = (ImageView)convertView.findViewById(R.id.CTIVcpD_id);
			holder.CTTVcp_id = (TextView)convertView.findViewById(R.id.CTTVcp_id);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		// The value must be a number in text form, else parseInt throws; a missing key throws on
		// toString.
		int img=Integer.parseInt(data.get(position).get("图标").toString());
		// Values other than 1, 2 or 3 set nothing, so the views keep what they last showed.
		switch (img) {
		case 1:
			holder.CTIVcpI_id.setImageResource(R.drawable.gerenziliao);
			break;
		case 2:
			holder.CTIVcpI_id.setImageResource(R.drawable.xiangcetubiao);
			break;
		case 3:
			holder.CTIVcpI_id.setImageResource(R.drawable.shezhitubiao);
			break;
		}
		switch (img) {
		case 1:
			holder.CTIVcpD_id.setImageResource(R.drawable.class_xyehui);
			break;
		case 2:
			holder.CTIVcpD_id.setImageResource(R.drawable.class_xyehui);
			break;
		case 3:
			holder.CTIVcpD_id.setImageResource(R.drawable.class_xyehui);
			break;
		}
		switch (img) {
		case 1:
			holder.CTTVcp_id.setText("个人资料");
			break;
		case 2:
			holder.CTTVcp_id.setText("消息");
			break;
		case 3:
			holder.CTTVcp_id.setText("设置");
			break;
		}
		return convertView;
	}
	
	/**
	 * Static, so it holds no reference to the adapter.
	 */
	public static  class ViewHolder {
		//自定义图片项
		public ImageView CTIVcpI_id;
		public ImageView CTIVcpD_id;
		public TextView  CTTVcp_id;
		
	}
	
	

}
