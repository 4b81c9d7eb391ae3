/*
 * Callback through which a finished socket request hands back its response.
 */
package com.draletor.DraleTor.net.socket;

public interface ResponseCallback {

	void onResponse(SocketResponse response);

}
