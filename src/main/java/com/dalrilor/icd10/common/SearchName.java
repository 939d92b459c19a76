/*
 * A plain holder for one search_history row, filled by DatabaseHandler.getAllSearchHistory.
 */
package com.dalrilor.icd10.common;

/**
 * One saved search term and its row id.
 */
public class SearchName {

	private int id;
	private String name;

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
}
