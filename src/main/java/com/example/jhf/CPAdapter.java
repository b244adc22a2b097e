/*
 * Adapts a list of maps to list rows. Each map's "图标" entry, read as an integer from 1 to 5, picks
 * a row icon and a fixed label. getView inflates the classpaceitem layout only for new rows and
 * stores a ViewHolder as the row's tag, so recycled rows skip the child lookups.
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

public class CPAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	private Context context;
	
	/**
	 * Backing rows; each map must hold a "图标" value whose string form is an integer.
	 */
	private List<Map<String, Object>> data;
	private int layoutID;
	
	
	public CPAdapter(Context con, List<Map<String, Object>> data, int layoutID) {
		

		context = con;
		layoutInflater = LayoutInflater.from(con);
		this.layoutID = layoutID;
		this.data = data;
	}

	public int getCount() {
		

		return data.size();
		
	}

	
	public Object getItem(int position) {

		return data.get(position);
	
	}

	public long getItemId(int position) {
		
		// Row ids are just positions, so an item's id changes if the list is reordered.
		return position;
		
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		

		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new row is built and its
		// holder attached; otherwise the holder saved earlier is reused.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.classpaceitem, null);
			holder = new ViewHolder();
			holder.IVcpI = (ImageView) convertView.findViewById(R.id.IVcpI_id);
			holder.IVcpD = (ImageView) convertView.findViewById(R.id.IVcpD_id);
			holder.TVcp = (TextView) convertView.findViewById(R.id.TVcp_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		

		// A missing key throws NullPointerException from toString, and a non-numeric value throws
		// NumberFormatException.
		int img = Integer.parseInt(data.get(position).get("图标").toString());

		// For example, a value of 3 sets class_xc here and the label "班级相册" below; values outside
		// 1 to 5 match no case and set nothing.
		switch (img) {
		case 1:
			holder.IVcpI.setImageResource(R.drawable.class_bk);
			break;

		case 2:
			holder.IVcpI.setImageResource(R.drawable.class_js);
			break;

		case 3:
			holder.IVcpI.setImageResource(R.drawable.class_xc);
			break;

		case 4:
			holder.IVcpI.setImageResource(R.drawable.class_zy);
			break;

		case 5:
			holder.IVcpI.setImageResource(R.drawable.class_zs);
			break;
			
		}
		
		switch (img) {
		case 1:
			holder.IVcpD.setImageResource(R.drawable.class_xyehui);
			break;

		case 2:
			holder.IVcpD.setImageResource(R.drawable.class_xyehui);
			break;

		case 3:
			holder.IVcpD.setImageResource(R.drawable.class_xyehui);
			break;

		case 4:
			holder.IVcpD.setImageResource(R.drawable.class_xyehui);
			break;

		case 5:
			holder.IVcpD.setImageResource(R.drawable.class_xyehui);
			break;
			
		}

		
		switch (img) {
		case 1:
			holder.TVcp.setText("班级博客");
			break;

		case 2:
			holder.TVcp.setText("教师成员");
			break;

		case 3:
			holder.TVcp.setText("班级相册");
			break;

		case 4:
			holder.TVcp.setText("作业");
			break;

		case 5:
			holder.TVcp.setText("知识回答");
			break;
			
		}



		return convertView;
	}

	public static class ViewHolder {
		
		public ImageView IVcpI;
		public ImageView IVcpD;
		public TextView TVcp;
	}
}
