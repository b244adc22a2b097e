/*
 * Plain holder for one list row: four strings, an id string and a Bitmap, each with a getter and
 * setter. The two list screens here create one per server row and set only strriqi, from the row's
 * "name".
 */
package com.example.monthstar;

import android.graphics.Bitmap;

public class OneDatyPerson {

	private String imageStr;
	private String answer;
	private String studentytiem;
	/**
	 * Holds the row's display text; both list activities fill it from the "name" field of each
	 * server row.
	 */
	private String strriqi;
	private String image_id;
	public String getImage_id() {
		return image_id;
	}
	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}
	public String getImageStr() {
		return imageStr;
	}
	public void setImageStr(String imageStr) {
		this.imageStr = imageStr;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public String getStudentytiem() {
		return studentytiem;
	}
	public void setStudentytiem(String studentytiem) {
		this.studentytiem = studentytiem;
	}
	public Bitmap getImage_View() {
		return image_View;
	}
	public void setImage_View(Bitmap image_View) {
		this.image_View = image_View;
	}
	private Bitmap image_View;
	
	public String getStrriqi() {
		return strriqi;
	}
	public void setStrriqi(String strriqi) {
		this.strriqi = strriqi;
	}

}
