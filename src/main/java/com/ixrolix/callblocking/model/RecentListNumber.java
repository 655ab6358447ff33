package com.ixrolix.callblocking.model;

/**
 * A call-log number in the recent list; checked marks it for blocking.
 */
public class RecentListNumber {
	private String name;
	private String number;
	private boolean checked;
	public RecentListNumber(String name, String number){
		this.name = name;
		this.number = number;
	}
	public String getName() {
		return name;
	}
	public String getNumber() {
		return number;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
}
