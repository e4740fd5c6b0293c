package com.norsalio.HPMT30Config_APP.model;

import java.util.ArrayList;

/**
 * One digit of a digit-type parameter, shown as a picker row. value is an index into
 * valueArr, between min and max.
 */
public class NumberMode {

	private String name;
	private int value;
	private int max;
	private int min;
	private boolean canModify;
	private ArrayList<String> valueArr;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public boolean getCanModify() {
		return canModify;
	}

	public void setCanModify(boolean canModify) {
		this.canModify = canModify;
	}

	public ArrayList<String> getValueArr() {
		return valueArr;
	}

	public void setValueArr(ArrayList<String> valueArr) {
		this.valueArr = valueArr;
	}

}
