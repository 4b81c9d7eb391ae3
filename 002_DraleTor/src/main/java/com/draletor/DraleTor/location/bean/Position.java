/*
 * Holds a start offset and length, plus an optional byte buffer that toString prints in full.
 */
package com.draletor.DraleTor.location.bean;

import java.util.Arrays;

public class Position {

	public Position(int start,int len){
		super();
		this.start=start;
		this.len=len;
	}
	
	public Position(){
		super();
	}
	
	public int start;
	public int len;
	public byte[]buff;
	
	
	@Override
	public String toString() {
		return "Position [start=" + start + ", len=" + len + ", buff=" + Arrays.toString(buff) + "]";
	}
	
}
