/*
 * One notice row with numeric id, title, date, and read state kept as a string.
 */
package com.example.bean;

/**
 * 公告列表的一条(state: read / unread)
 */
public class NoticeBean {
	public int id;
	public String title;
	public String state;
	public String date;

	public NoticeBean(int id, String title, String state, String date) {
		this.id = id;
		this.title = title;
		this.state = state;
		this.date = date;
	}
}
