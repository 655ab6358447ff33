/*
 * Holds one block history row as plain fields with getters and setters; the history page reads
 * name and time, and shows number with dashes in the summary or caller as it is in one number's
 * list.
 */
package com.ixrolix.callblocking.model;

/**
 * A block history row: the stored number that matched, and caller, the number as it rang.
 */
public class HistoryNumber {
	private int id;
	private String number;
	private int type;
	private String name;
	private int action;
	private String time;
	private String caller;
	public HistoryNumber(){
		
	}
	/**
	 * One stored number can carry callers in different forms; the tests store 555-1234 and
	 * +15551234 both under 5551234.
	 */
	public HistoryNumber(int id, String number, int type, String name, int action, String time, String caller){
		this.id = id;
		this.number = number;
		this.type = type;
		this.name = name;
		this.action = action;
		this.time = time;
		this.caller = caller;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getAction() {
		return action;
	}
	public void setAction(int action) {
		this.action = action;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getCaller() {
		return caller;
	}
	public void setCaller(String caller) {
		this.caller = caller;
	}
	
}
