/*
 * Plain holder for a single active flag, which is false unless set through the constructor or
 * setActive.
 */
package com.raltalin.gotracker.domain.model;

public class HomeStateModel {
	
	private boolean active;
	
	public HomeStateModel() {
		this.active = false;
	}
	
	public HomeStateModel(boolean active) {
		this.active = active;
	}
	
	public boolean getActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}

}
