/*
 * Flattens one blog list entry into public fields set by a single constructor, with that entry's
 * comments held as BlogContentCommitBean items. The string fields share names with
 * BlogJsonBean.Data, and comment_count stays a string as the JSON gives it.
 */
package com.example.bean;

import java.util.ArrayList;

/**
 * 博客列表中的一条博客(image 为第一张图片, 没有图片时为空串)
 */
public class BlogContentDBean {
	public String parent_name;
	public String student_name;
	public String date;
	public String note;
	public String role;
	public String portrait;
	public String id;
	public String comment_count;
	public String space_name;
	public String image;
	/**
	 * The list is stored by reference, so a change made through either reference is seen through
	 * both.
	 */
	public ArrayList<BlogContentCommitBean> commit;

	public BlogContentDBean(String parent_name, String student_name,
			String date, String note, String role, String portrait, String id,
			String comment_count, String space_name, String image,
			ArrayList<BlogContentCommitBean> commit) {
		this.parent_name = parent_name;
		this.student_name = student_name;
		this.date = date;
		this.note = note;
		this.role = role;
		this.portrait = portrait;
		this.id = id;
		this.comment_count = comment_count;
		this.space_name = space_name;
		this.image = image;
		this.commit = commit;
	}
}
