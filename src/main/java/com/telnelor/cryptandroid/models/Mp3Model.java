/*
 * Holds the four values of one list entry, set once in the constructor; only the title can be read
 * from outside.
 */
package com.telnelor.cryptandroid.models;

/**
 * One MP3 file of the list: when it was found, its title, a detail line and its path.
 */
public class Mp3Model {
	private long date;
	private String title;
	private String detail;
	private String path;

	public Mp3Model(long date, String title, String detail, String path) {
		this.date = date;
		this.title = title;
		this.detail = detail;
		this.path = path;
	}

	public String getTitle() {
		return title;
	}
}
