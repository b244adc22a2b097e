/*
 * Gives Gson the shape of the blog detail response: a data object holding the post text, its
 * images with full and thumbnail URLs, and its comments. Keys absent from the JSON leave fields
 * null or zero.
 */
package com.example.bean;

import java.util.ArrayList;

/**
 * /class/spaceMsg 返回的json(Gson解析用, 字段名与json的键相同)
 */
public class BlogDetialJsonBean {
	public Data data;

	public static class Data {
		public String note;
		public ArrayList<DataImage> data_image;
		public ArrayList<DataComment> data_comment;

		public static class DataImage {
			public int image_id;
			public String image_url;
			public String thumbnail;
		}

		public static class DataComment {
			public String comment_id;
			public String comment_user;
			public String comment_portrait;
			public String comment_date;
			public String comment_note;
		}
	}
}
