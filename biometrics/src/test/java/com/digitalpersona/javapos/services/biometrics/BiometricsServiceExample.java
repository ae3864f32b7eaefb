/*
 * Walks through a JavaPOS application's steps with the service. It looks up the registered entry
 * by logical name; opens, claims and enables; enrolls a finger; captures a verify sample; matches
 * it both ways; then closes. The callbacks print every event and put data and error events on a
 * blocking queue, which the main thread takes from to wait for each capture to finish.
 */
package com.digitalpersona.javapos.services.biometrics;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import jpos.BaseControl;
import jpos.BiometricsConst;
import jpos.JposConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.BiometricsService113;
import jpos.services.EventCallbacks;

/**
 * Does a JavaPOS application's part: finds the registered service, enrolls a finger, captures a
 * verify sample and matches it. Run it with the README's command after registering; touch the
 * reader by copying an image into the sensor folder.
 */
public class BiometricsServiceExample {

	public static void main(String[] args) throws Exception {
		// Filled by the service's capture thread and taken by main, so main blocks until a capture
		// yields data or an error.
		LinkedBlockingQueue<Object> data = new LinkedBlockingQueue<>();
		EventCallbacks callbacks = new EventCallbacks() {
			public void fireDataEvent(DataEvent e) { System.out.println("DataEvent " + e.getStatus()); data.add(e); }
			public void fireDirectIOEvent(DirectIOEvent e) { System.out.println("DirectIOEvent " + e.getEventNumber()); }
			public void fireErrorEvent(ErrorEvent e) {
				System.out.printf("ErrorEvent %d, extended 0x%08X%n", e.getErrorCode(), e.getErrorCodeExtended());
				data.add(e);
			}
			public void fireOutputCompleteEvent(OutputCompleteEvent e) { System.out.println("OutputCompleteEvent"); }
			public void fireStatusUpdateEvent(StatusUpdateEvent e) {
				System.out.println("StatusUpdateEvent " + (e.getStatus() == BiometricsConst.BIO_SUE_SENSOR_READY
						? "sensor ready: copy an image into " + System.getProperty("uareu.sensor", "sensor") : "sensor complete"));
			}
			// A BaseControl proxy whose methods all return null; it serves only as the events'
			// source object.
			public BaseControl getEventSource() {
				return (BaseControl) Proxy.newProxyInstance(BaseControl.class.getClassLoader(),
						new Class<?>[] { BaseControl.class }, (proxy, method, arguments) -> null);
			}
		};

		JposServiceConnection connection = JposServiceLoader.findService("DPFingerprintReader");
		connection.connect();
		BiometricsService113 service = (BiometricsService113) connection.getService();
		service.open("DPFingerprintReader", callbacks);
		service.claim(1000);
		service.setDeviceEnabled(true);
		System.out.println("claimed and enabled: " + service.getPhysicalDeviceDescription());

		System.out.println("enrolling: touch the sensor four times with the same finger");
		// Delivering the enrollment result turns DataEventEnabled off, which is why it is turned
		// on again before the verify capture.
		service.setDataEventEnabled(true);
		service.beginEnrollCapture(null, null);
		// An ErrorEvent means enrollment failed. Otherwise the data event has already set the BIR
		// property, so getBIR returns the enrolled BIR.
		if (data.take() instanceof ErrorEvent) {
			System.out.println("enrollment failed: the samples don't match each other");
		} else {
			byte[] enrolled = service.getBIR();
			System.out.println("enrolled BIR of " + enrolled.length + " bytes");

			System.out.println("verify capture: touch the sensor once");
			service.setDataEventEnabled(true);
			service.beginVerifyCapture();
			data.take();
			byte[] sample = service.getBIR();
			boolean[] result = new boolean[1];
			int[] far = new int[1];
			// Matches the fresh sample against the enrolled BIR with a medium-security FAR limit;
			// result[0] receives the verdict and far[0] the score.
			service.verifyMatch(DPFPConstants.MEDIUM_SECURITY_FAR, 0, true, sample, enrolled, null, result, far,
					new int[1], null);
			System.out.println("verifyMatch: " + (result[0] ? "match" : "no match") + ", FAR achieved " + far[0]);
			int[][] ranking = new int[1][];
			// With a population of one, a match ranks index 0.
			service.identifyMatch(DPFPConstants.MEDIUM_SECURITY_FAR, 0, true, sample, new byte[][] { enrolled }, ranking);
			System.out.println("identifyMatch: candidates " + Arrays.toString(ranking[0]));
		}
		service.close();
		connection.disconnect();
		// getState after close reports CLOSED.
		System.out.println("closed, state " + (service.getState() == JposConst.JPOS_S_CLOSED ? "closed" : service.getState()));
	}
}
