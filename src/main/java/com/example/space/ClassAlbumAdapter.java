/*
 * Binds album entries into grid cells that show a network-loaded cover plus title, author and read
 * count. One ImageLoader, built on the shared request queue and a BitmapCache, serves every cell.
 * Inflated cells are reused through ViewHolder tags.
 */
package com.example.space;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.imooc.baseadapter.utils.CommonAdapter;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.imooc.baseadapter.utils.BitmapCache;
import com.imooc.baseadapter.utils.SingleRequestQueue;

import java.util.List;

import zalvoza.zonuo.R;

/**
 * 班级相册网格: 封面、标题、作者、阅读数
 */
public class ClassAlbumAdapter extends CommonAdapter<ClassAlbumPer> {

	private LayoutInflater layoutInflater;
		private ImageLoader imageLoader;

	public ClassAlbumAdapter(Context context, List<ClassAlbumPer> data) {
		super(context, data);
		this.layoutInflater = LayoutInflater.from(context);
		// Built once per adapter so all cells share one cache; building it inside getView would
		// start an empty cache on every bind.
		this.imageLoader = new ImageLoader(
				SingleRequestQueue.getRequestQueue(context.getApplicationContext()),
				new BitmapCache());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled cell already carries its ViewHolder as its tag, so findViewById runs only
		// when a cell is first inflated.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_classalbumadapter, parent, false);
			holder = new ViewHolder();
			holder.ivCover = (NetworkImageView) convertView.findViewById(R.id.iv_class_album_cover);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_class_album_title);
			holder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_class_album_author);
			holder.tvRead = (TextView) convertView.findViewById(R.id.tv_class_album_read);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClassAlbumPer per = mDatas.get(position);
		// setImageUrl runs on every bind, so a recycled cell swaps in this entry's cover instead
		// of keeping the previous one.
		holder.ivCover.setImageUrl(per.getUrlStr(), imageLoader);
		holder.tvTitle.setText(per.getClasstutiem());
		holder.tvAuthor.setText("作者：" + per.getClasszhuozhe());
		holder.tvRead.setText("阅读：" + per.getClasstuNum());
		return convertView;
	}

	/**
	 * Holds the four child views of one cell, stored in the cell's tag.
	 */
	static class ViewHolder {
		NetworkImageView ivCover;
		TextView tvTitle;
		TextView tvAuthor;
		TextView tvRead;
	}
}
