/*
 * Immutable pair of a campus history name and its id, both strings exposed through getters.
 */
package com.example.index;

/**
 * 校园历程的一条：名称和编号
 */
public class ShoolLITools {

	private String name;
	private String id;

	public ShoolLITools(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
