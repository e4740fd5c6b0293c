package com.norsalio.HPMT30Config_APP.model;

import java.util.ArrayList;

/**
 * One group parsed by GetArrayForBit: its title and its option names.
 */
public class BitMode {

	private String title;
	private ArrayList<String> arr;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<String> getArr() {
		return arr;
	}

	public void setArr(ArrayList<String> arr) {
		this.arr = arr;
	}

}
