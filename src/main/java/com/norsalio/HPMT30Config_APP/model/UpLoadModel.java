/*
 * Describes one upload entry, with an id, a tag, two address strings and a boolean flag, as a
 * bean. Its equality rests on the id alone, so two entries with the same id count as one, whatever
 * their other fields.
 */
package com.norsalio.HPMT30Config_APP.model;

public class UpLoadModel {

	private String addId;
	private String tag;
	private String fistAdd;
	private String seconAdd;
	private boolean isIOB;

	public String getAddId() {
		return addId;
	}

	public void setAddId(String addId) {
		this.addId = addId;
	}

	public String getTag() {

		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getFistAdd() {
		return fistAdd;
	}

	public void setFistAdd(String fistAdd) {
		this.fistAdd = fistAdd;
	}

	public String getSeconAdd() {
		return seconAdd;
	}

	public void setSeconAdd(String seconAdd) {
		this.seconAdd = seconAdd;
	}
	

	public boolean isIOB() {
		return isIOB;
	}

	public void setIOB(boolean isIOB) {
		this.isIOB = isIOB;
	}

	@Override
	public boolean equals(Object obj) {

		if (obj instanceof UpLoadModel) {
			UpLoadModel model = (UpLoadModel) obj;
			return this.addId.equals(model.getAddId());
		}
		return super.equals(obj);
	}

}
