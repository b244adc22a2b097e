package com.imooc.baseadapter.utils;

import java.util.List;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * 列表适配器基类，子类只需实现 getView
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected List<T> mDatas;

	public CommonAdapter(Context context, List<T> datas) {
		this.mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
