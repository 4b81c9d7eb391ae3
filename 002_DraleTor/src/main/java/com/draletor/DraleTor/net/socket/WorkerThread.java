/*
 * A background looper thread that creates the dispatch handler, stores it in the manager, and then
 * signals readiness to any enqueue call waiting on it.
 */
package com.draletor.DraleTor.net.socket;

import android.annotation.SuppressLint;
import android.os.Looper;

final class WorkerThread extends Thread {

	final SocketRequestManager manager;

	WorkerThread(SocketRequestManager manager) {
		super();
		this.manager = manager;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public final void run() {
		Looper.prepare();
		manager.workerHandler = new TaskDispatchHandler(this);
		// The permit is released only after the handler is assigned, so a woken enqueue call sees
		// a non-null handler.
		manager.workerReady.release();
		Looper.loop();
	}

}
