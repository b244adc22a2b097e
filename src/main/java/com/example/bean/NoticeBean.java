package com.example.bean;

/**
 * 公告列表的一条(state: read / unread)
 */
public class NoticeBean {
	public int code;
	public String title;
	public String state;
	public String date;

	public NoticeBean(int code, String title, String state, String date) {
		this.code = code;
		this.title = title;
		this.state = state;
		this.date = date;
	}
}
