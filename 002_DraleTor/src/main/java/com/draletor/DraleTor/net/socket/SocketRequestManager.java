package com.draletor.DraleTor.net.socket;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * Singleton that runs TCP requests on a pool of three threads, gated by a three-permit semaphore,
 * with tasks handed off through a looper thread.
 */
public class SocketRequestManager {

	private String requestTag = "TCP_REQUEST";

	private long timeoutMs = 0;

	/** java class unique constructor invocation*/
	private static volatile SocketRequestManager instance;

	ExecutorService executor;

	Semaphore slots;

	Semaphore workerReady = new Semaphore(0);

	Handler workerHandler;

	/** Delivers responses on the thread that created the manager. */
	private Handler responseHandler;

	private LinkedList<Runnable> taskQueue;

	public static SocketRequestManager getInstance() {
		if (instance == null) {
			synchronized (SocketRequestManager.class) {
				if (instance == null) {
					instance = new SocketRequestManager();
				}
			}
		}

		return instance;
	}

	/**
	 * The worker thread starts before the fields exist, so its handler may be published before or
	 * after them; enqueue waits on workerReady for it.
	 */
	private SocketRequestManager() {
		(new WorkerThread(this)).start();
		executor = Executors.newFixedThreadPool(3);
		taskQueue = new LinkedList<Runnable>();
		slots = new Semaphore(3);
		// Bound to the looper of the thread calling getInstance first, so that thread must have
		// one.
		responseHandler = new Handler() {
			@Override
			public final void handleMessage(final Message msg) {
				PendingResponse p = (PendingResponse) msg.obj;
				p.callback.onResponse(p.response);
			}
		};
	}

	/**
	 * Sends the given bytes over a TCP connection and reads the reply until the
	 * peer closes it. The request runs inside the thread pool; the callback is
	 * invoked through the response handler.
	 *
	 * @param ip
	 *            The host to connect to.
	 * @param port
	 *            The port to connect to.
	 * @param requestdata
	 *            The bytes to send.
	 * @param callback
	 *            Receives the response; may be null.
	 */
	public final void sendRequest( final String ip, final int port, final byte[] requestdata,
						final ResponseCallback callback) {
		enqueue(new Runnable() {
			@Override
			public final void run() {
				InputStream input = null;
				Socket socket = null;
				OutputStream output = null;
				try {
					socket = new Socket();
					InetSocketAddress inetSocketAddress = new InetSocketAddress(
							ip, port);
					// Both connect and each read give up after one second.
					socket.connect(inetSocketAddress, 1000);
					socket.setSoTimeout(1000);
					input = socket.getInputStream();
					output = socket.getOutputStream();
					output.write(requestdata);
					output.flush();
					ByteArrayOutputStream bOutput = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int bytesRead = 0;
					// Reads until the peer closes; a peer that stays silent ends in a read
					// timeout, which reports type 4 and discards the bytes read.
					while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
						bOutput.write(buffer, 0, bytesRead);
					}
					byte[] responseData = bOutput.toByteArray();
					if (callback != null) {
						Message msg = Message.obtain();
						SocketResponse response = new SocketResponse();
						// Type 1 marks success with data, type 2 a socket error, type 4 any other
						// error, such as a port out of range; error responses carry null data.
						response.setType(1);
						response.setData(responseData);

						msg.obj = new PendingResponse(response, callback);
						responseHandler.sendMessage(msg);
					}
				} catch (SocketException e) { // socket error
					if (callback != null) {
						Message msg = Message.obtain();
						SocketResponse response = new SocketResponse();
						response.setType(2);
						msg.obj = new PendingResponse(response, callback);
						responseHandler.sendMessage(msg);
					}
				} catch (IOException | RuntimeException e) {
					if (callback != null) {
						Message msg = Message.obtain();
						SocketResponse response = new SocketResponse();
						response.setType(4);
						msg.obj = new PendingResponse(response, callback);
						responseHandler.sendMessage(msg);
					}

				} finally {
					try {
						// If the Socket constructor threw, socket is null here and the resulting
						// exception is only printed.
						socket.close();
						if (input != null) {
							input.close();
						}
						if (output != null) {
							output.close();
						}
					} catch (Exception e) {
						e.printStackTrace();

					}
				}

			
				// Returns the permit taken by the dispatch handler, letting the next queued task
				// run.
				slots.release();
			}
		});
	}



	private static final class PendingResponse {

		public SocketResponse response;

		public ResponseCallback callback;

		public PendingResponse(SocketResponse response,
							   ResponseCallback callback) {
			super();
			this.response = response;
			this.callback = callback;
		}

	}


	/**
	 * Tasks are taken in the order they were added, one per dispatch message.
	 */
	synchronized final Runnable takeTask() {
		return taskQueue.removeFirst();
	}

	/**
	 * Enqueue a task.
	 *
	 * @param t
	 *            The task.
	 */
	private synchronized void enqueue(final Runnable t) {
		taskQueue.add(t);
		try {
			// Only the first callers can see a null handler; once released, the single permit is
			// consumed and later calls rely on the field being set.
			if (workerHandler == null) {
				workerReady.acquire(); // block until worker handler actually
			}							//looper was launched
		} catch (InterruptedException e) {
			workerReady.acquireUninterruptibly();
			Thread.currentThread().interrupt();
		}
		workerHandler.sendEmptyMessage(0);
	}

}
