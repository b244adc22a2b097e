package com.example.space;

import android.graphics.Bitmap;

/**
 * A single album row for the ClassAlbum grid. ClassAlbum fills it from the server JSON: classtuNum
 * from "read_count", classzhuozhe from "user_name", classtutiem and classtubiao both from "title",
 * urlStr from "image", and id from "id". bitmap is not set there.
 */
public class ClassAlbumPer {
private String classtubiao;
private String classzhuozhe;
private String classtutiem;
private String classtuNum;
private Bitmap bitmap;
private String urlStr;
private String id;


public String getUrlStr() {
	return urlStr;
}
public void setUrlStr(String urlStr) {
	this.urlStr = urlStr;
}
public String getClasstubiao() {
	return classtubiao;
}
public Bitmap getBitmap() {
	return bitmap;
}
public void setBitmap(Bitmap bitmap) {
	this.bitmap = bitmap;
}
public void setClasstubiao(String classtubiao) {
	this.classtubiao = classtubiao;
}
public String getClasszhuozhe() {
	return classzhuozhe;
}
public void setClasszhuozhe(String classzhuozhe) {
	this.classzhuozhe = classzhuozhe;
}
public String getClasstutiem() {
	return classtutiem;
}
public void setClasstutiem(String classtutiem) {
	this.classtutiem = classtutiem;
}
public String getClasstuNum() {
	return classtuNum;
}
public void setClasstuNum(String classtuNum) {
	this.classtuNum = classtuNum;
}
public String getId() {
	return id;
}
public void setId(String id) {
	this.id = id;
}

}
