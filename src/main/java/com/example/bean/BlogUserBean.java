/*
 * Holds the class space owner's portrait, name and id with the page count, matching BlogJsonBean's
 * top-level fields; the constructor sets all four strings once.
 */
package com.example.bean;

/**
 * 班级空间主人的信息
 */
public class BlogUserBean {
	public String space_user_portrait;
	public String page_count;
	public String space_user_name;
	public String space_user_id;

	public BlogUserBean(String space_user_portrait, String page_count,
			String space_user_name, String space_user_id) {
		this.space_user_portrait = space_user_portrait;
		this.page_count = page_count;
		this.space_user_name = space_user_name;
		this.space_user_id = space_user_id;
	}
}
