/*
 * Subclass that only forwards to OneDayAdper's constructor, so its rows look and bind exactly the
 * same.
 */
package com.example.monthstar;

import android.content.Context;

import java.util.List;

/**
 * 每月之星的下级列表(班级、学生): 与 OneDayAdper 一样, 每行显示一个名称
 */
public class OneDayAdpterChange extends OneDayAdper {

	public OneDayAdpterChange(Context context, List<OneDatyPerson> data) {
		super(context, data);
	}
}
