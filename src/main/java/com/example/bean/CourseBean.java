/*
 * Pairs a numeric course id with its display name for course lists.
 */
package com.example.bean;

/**
 * 课程(编号 + 名称)
 */
public class CourseBean {
	public int id;
	public String name;

	public CourseBean(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
