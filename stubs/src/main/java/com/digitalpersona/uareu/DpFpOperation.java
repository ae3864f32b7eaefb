package com.digitalpersona.uareu;

import java.awt.image.BufferedImage;

import com.digitalpersona.uareu.toolkit.DpFpFingerprintToolkit;
import com.digitalpersona.uareu.toolkit.DpFpImage;
import com.digitalpersona.uareu.toolkit.DpFpTemplate;

/**
 * Stand-in for what the old reader SDK's operations share (stubs/): each runs on a thread of its
 * own, touches the stand-in {@link Reader} and reports to its {@link DpFpEventHandler}.
 */
public abstract class DpFpOperation {

	interface Job {
		void run() throws Exception;
	}

	private DpFpEventHandler handler;
	private Thread thread;
	private int connectionPriority;

	public void setHandler(DpFpEventHandler handler) {
		this.handler = handler;
	}

	/** Kept; the stand-in reader has no connections to give priority to. */
	public void setConnectionPriority(int connectionPriority) {
		this.connectionPriority = connectionPriority;
	}

	/** Runs job on its own thread; a cancel reports cancelEvent, any other error errorEvent. */
	synchronized void start(String name, int cancelEvent, int errorEvent, Job job) {
		thread = new Thread(() -> {
			try {
				job.run();
			} catch (InterruptedException e) {
				fire(cancelEvent, null);
			} catch (Exception e) {
				fire(errorEvent, e);
			}
		}, name);
		thread.start();
	}

	void fire(int eventType, Object event) {
		handler.dpFpOnEvent(eventType, event);
	}

	/** One touch: waiting (0), touching (1), image received (3), removed (2). */
	DpFpTemplate touch() throws InterruptedException {
		fire(0, null);
		BufferedImage image = new Reader().Capture(-1);
		if (image == null) {
			throw new InterruptedException();
		}
		fire(1, null);
		fire(3, new DpFpImage(image));
		fire(2, null);
		return new DpFpTemplate(DpFpFingerprintToolkit.engine().CreateFmd(image, Fmd.Format.ANSI_378_2004));
	}

	public synchronized void cancel() {
		if (thread != null) {
			thread.interrupt();
		}
	}

	public void destroy() throws InterruptedException {
		cancel();
		Thread running;
		synchronized (this) {
			running = thread;
			thread = null;
		}
		if (running != null) {
			running.join();
		}
	}
}
