package com.talmerel.scanner.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A watchdog for the thread that runs a scan. {@link #start()} arms it for the calling thread and {@link #stop()}
 * disarms it; both may be called any number of times. When an armed watchdog expires, the watched thread is
 * stopped with a ThreadDeath, which the scanner turns into a scan timeout. {@link #done()} ends the watchdog.
 */
public class TimeoutThread {

	private final int timeoutMillis;
	private final Timer timer = new Timer("TimeoutThread", true); //$NON-NLS-1$
	private TimerTask task;

	/**
	 * @param timeoutMillis the time a run may take; 0 or less means no limit
	 */
	public TimeoutThread(int timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	public synchronized void start() {
		stop();
		if (timeoutMillis <= 0) {
			return;
		}
		final Thread watched = Thread.currentThread();
		task = new TimerTask() {
			@Override
			@SuppressWarnings("deprecation")
			public void run() {
				synchronized (TimeoutThread.this) {
					if (task != this) {
						return;
					}
					task = null;
				}
				watched.stop();
			}
		};
		timer.schedule(task, timeoutMillis);
	}

	public synchronized void stop() {
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	public void done() {
		stop();
		timer.cancel();
	}
}
