package com.draletor.DraleTor.location.bean;

/**
 * Mutable holder for a single int.
 */
public class P {

	public int x;
	
	public P(int x){
		super();
		this.x=x;
	}
	
	public P(){
		super();
	}
}
