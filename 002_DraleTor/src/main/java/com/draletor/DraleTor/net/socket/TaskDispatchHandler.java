/*
 * Runs on the worker looper and turns each message into one task run, with the slot permits
 * capping concurrent requests at three.
 */
package com.draletor.DraleTor.net.socket;

import android.os.Handler;
import android.os.Message;

final class TaskDispatchHandler extends Handler {

	final WorkerThread owner;

	TaskDispatchHandler(WorkerThread owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void handleMessage(final Message msg) {
		try {
			// This blocks the looper while every permit is held, and each task releases its permit
			// when it ends.
			owner.manager.slots.acquire();
			owner.manager.executor.execute( owner.manager.takeTask() );
		} catch (Exception e) {
		}
	}

}
