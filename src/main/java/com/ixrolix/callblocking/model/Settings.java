/*
 * Holds one settings row, an id and an app state; the phone receiver reads row 1 and blocks calls
 * only when its app state is 1.
 */
package com.ixrolix.callblocking.model;

public class Settings {
	private int blockUnkown;
	private int id;
	private int appState;
	public Settings(){
		
	}
	public Settings(int id, int appState){
		this.id = id;
		this.appState = appState;
	}
	public Settings(int id, int appState , int blockUnkown){
		this.id = id;
		this.appState = appState;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getAppState() {
		return appState;
	}
	public void setAppState(int appState) {
		this.appState = appState;
	}
	
}
