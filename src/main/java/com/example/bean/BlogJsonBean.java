/*
 * Mirrors the blog list response for Gson. The top level holds the space owner fields and
 * page_count. A data array follows with one element per post, and each post carries its images and
 * short comments. The top-level fields match BlogUserBean, and each post's fields match
 * BlogContentDBean.
 */
package com.example.bean;

import java.util.ArrayList;

/**
 * /class/spaceList 返回的json(Gson解析用, 字段名与json的键相同)
 */
public class BlogJsonBean {
	public String space_user_portrait;
	public String page_count;
	public String space_user_name;
	public String space_user_id;
	public ArrayList<Data> data;

	public static class Data {
		public String id;
		public String parent_name;
		public String student_name;
		public String role;
		public String portrait;
		public String space_name;
		public String date;
		public String note;
		public String comment_count;
		public ArrayList<DataImage> data_image;
		public ArrayList<DataComment> data_comment;

		public static class DataImage {
			public int image_id;
			public String image;
		}

		public static class DataComment {
			public String comment_id;
			public String comment_user;
			public String comment_note;
		}
	}
}
