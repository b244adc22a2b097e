/*
 * Holds one short comment shown under a blog list entry; its three fields match the keys of
 * BlogJsonBean.Data.DataComment.
 */
package com.example.bean;

/**
 * 博客列表中的一条留言
 */
public class BlogContentCommitBean {
	public String comment_note;
	public String comment_id;
	public String comment_user;

	public BlogContentCommitBean(String comment_note, String comment_id,
			String comment_user) {
		this.comment_note = comment_note;
		this.comment_id = comment_id;
		this.comment_user = comment_user;
	}
}
