/*
 * Plain holder for a title, time and numeric id; the two-argument constructor leaves time null.
 */
package com.example.notice;

/**
 * 一条通知（或公开栏目）：标题、日期、编号
 */
public class Notices {

	public String name;
	public String time;
	public int id;

	public Notices(String name, String time, int id) {
		this.name = name;
		this.time = time;
		this.id = id;
	}

	public Notices(String name, int id) {
		this.name = name;
		this.id = id;
	}
}
