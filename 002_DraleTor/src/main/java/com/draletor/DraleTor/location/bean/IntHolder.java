/*
 * Mutable int box whose public field callers read and change directly.
 */
package com.draletor.DraleTor.location.bean;

public class IntHolder {

	public int x;
	
	public IntHolder(int x){
		super();
		this.x=x;
	}
	
	public IntHolder(){
		super();
	}
}
