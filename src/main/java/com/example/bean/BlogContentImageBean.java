/*
 * Holds one blog or album picture by id and URL; the two-argument constructor leaves mThumbnail
 * null.
 */
package com.example.bean;

/**
 * 博客/相册的一张图片
 */
public class BlogContentImageBean {
	public int image_id;
	public String image;
	// 缩略图
	public String mThumbnail;

	public BlogContentImageBean(int image_id, String image) {
		this.image_id = image_id;
		this.image = image;
	}

	public BlogContentImageBean(int image_id, String image, String mThumbnail) {
		this.image_id = image_id;
		this.image = image;
		this.mThumbnail = mThumbnail;
	}
}
