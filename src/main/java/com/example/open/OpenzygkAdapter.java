/*
 * Lists homework overview notices one title per row, reusing OpenksActivityAdapter without
 * changes.
 */
package com.example.open;

import android.content.Context;

import com.example.notice.Notices;

import java.util.List;

/**
 * 作业概况列表: 与课时列表一样, 每行显示一个标题
 */
public class OpenzygkAdapter extends OpenksActivityAdapter {

	public OpenzygkAdapter(Context context, List<Notices> data) {
		super(context, data);
	}
}
