package com.ixrolix.callblocking.model;

/**
 * A black list row. type 0 is a number and type 1 an extension (prefix); action 0 ends the call
 * at once and any other action goes through the hang-up path.
 */
public class BlockedNumber {
	private int id;
	private String number;
	private int type;
	private String comment;
	private String name;
	private int action;
	public BlockedNumber(){
		
	}
	public BlockedNumber(int id, String number, int type, String comment, String name, int action){
		this.id = id;
		this.number = number;
		this.type = type;
		this.comment = comment;
		this.name = name;
		this.action = action;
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
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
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
	
}
