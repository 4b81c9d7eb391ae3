/*
 * Outcome of one socket request: a result type code and, only on success, the reply bytes.
 */
package com.draletor.DraleTor.net.socket;

public final class SocketResponse {

	private int type;

	private byte[] data;

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final byte[] getData() {
		return data;
	}

	public final void setData(byte[] data) {
		this.data = data;
	}

}
