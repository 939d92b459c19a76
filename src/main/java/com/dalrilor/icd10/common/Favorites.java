/*
 * A plain holder for one favorites row; DatabaseHandler fills it from the id, name and type
 * columns and reads it when adding or deleting.
 */
package com.dalrilor.icd10.common;

/**
 * One saved favorite code: its row id, the code and its type ("2" ICD-9-CM, any other ICD-10-CM).
 */
public class Favorites {

	private int id;
	private String name;
	private String type;

	public int getID() {
		return id;
	}
	public void setID(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
