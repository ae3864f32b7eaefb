/*
 * Drives the service end to end against a reader fed from a temporary folder. Each test opens,
 * claims and enables a fresh service, writes synthetic images into the folder named by
 * uareu.sensor, and waits for the events the capture thread fires. Callbacks records events from
 * any thread and awaitEvent polls them, while enroll and verifySample each wrap one capture and
 * return its BIR. The tests cover the lifecycle, enrollment success and failure, queuing under
 * DataEventEnabled, FreezeEvents and AutoDisable, ending a capture, matching, timed capture and
 * refused capabilities.
 */
package com.digitalpersona.javapos.services.biometrics;

import static jpos.BiometricsConst.*;
import static jpos.JposConst.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import jpos.BaseControl;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class UAREU4000BReaderTest {

	/**
	 * Pattern selectors for touch; touches with the same pattern produce identical images.
	 */
	static final int A = 0, B = 1;
	/**
	 * Extended error code expected when the enrollment samples don't belong together.
	 */
	static final int DPFJ_E_ENROLLMENT_INVALID_SET = 0x05BA0130;

	/** Collects the events that the service fires. */
	static class Callbacks implements EventCallbacks {
		/**
		 * Copy-on-write because the capture thread adds events while the test thread iterates over
		 * them and removes some.
		 */
		final List<JposEvent> events = new CopyOnWriteArrayList<>();
		final BaseControl source = (BaseControl) Proxy.newProxyInstance(BaseControl.class.getClassLoader(),
				new Class<?>[] { BaseControl.class }, (proxy, method, args) -> null);

		public void fireDataEvent(DataEvent e) { events.add(e); }
		public void fireDirectIOEvent(DirectIOEvent e) { events.add(e); }
		public void fireErrorEvent(ErrorEvent e) { events.add(e); }
		public void fireOutputCompleteEvent(OutputCompleteEvent e) { events.add(e); }
		public void fireStatusUpdateEvent(StatusUpdateEvent e) { events.add(e); }
		public BaseControl getEventSource() { return source; }
	}

	File sensor;
	int touches;
	Callbacks callbacks = new Callbacks();
	UAREUReader service;

	@Before
	public void openClaimEnable() throws Exception {
		// A fresh folder for each test keeps one test's images from serving as another's touches;
		// the property is set before claim opens the reader.
		sensor = Files.createTempDirectory("sensor").toFile();
		System.setProperty("uareu.sensor", sensor.getPath());
		service = new UAREUReader();
		service.open("DPFingerprintReader", callbacks);
		service.claim(1000);
		service.setDeviceEnabled(true);
		// Each delivery turns data events off again, so the helpers re-enable them before every
		// capture.
		service.setDataEventEnabled(true);
	}

	@After
	public void close() throws Exception {
		service.close();
	}

	/** Puts an image into the sensor folder: pattern A is dark on the left, B dark at the top. */
	void touch(int... patterns) throws Exception {
		for (int pattern : patterns) {
			BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 100, 100);
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, pattern == A ? 50 : 100, pattern == A ? 100 : 50);
			// The image is written beside the folder and moved in atomically, so the folder never
			// holds a half-written file; names run 000.png, 001.png and so on in touch order.
			File file = new File(sensor.getParentFile(), sensor.getName() + touches + ".png");
			ImageIO.write(image, "png", file);
			Files.move(file.toPath(), new File(sensor, String.format("%03d.png", touches++)).toPath(),
					StandardCopyOption.ATOMIC_MOVE);
		}
	}

	JposEvent awaitEvent(Class<? extends JposEvent> type) throws InterruptedException {
		// Polls every 20 ms for up to 10 s; the matching event is removed, so the next call finds
		// a later one.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			for (JposEvent event : callbacks.events) {
				if (type.isInstance(event)) {
					callbacks.events.remove(event);
					return event;
				}
			}
		}
		fail("no " + type.getSimpleName());
		return null;
	}

	byte[] enroll(int pattern) throws Exception {
		service.setDataEventEnabled(true);
		service.beginEnrollCapture(null, null);
		// Four identical images, one per enrollment sample.
		touch(pattern, pattern, pattern, pattern);
		assertEquals(BIO_DATA_ENROLL, ((DataEvent) awaitEvent(DataEvent.class)).getStatus());
		return service.getBIR();
	}

	byte[] verifySample(int pattern) throws Exception {
		service.setDataEventEnabled(true);
		service.beginVerifyCapture();
		touch(pattern);
		assertEquals(BIO_DATA_VERIFY, ((DataEvent) awaitEvent(DataEvent.class)).getStatus());
		return service.getBIR();
	}

	static void assertJposError(int code, ThrowingRunnable call) {
		assertEquals(code, assertThrows(JposException.class, call).getErrorCode());
	}

	@Test
	public void opensClaimsEnablesReleasesAndCloses() throws Exception {
		assertEquals(JPOS_S_IDLE, service.getState());
		assertTrue(service.getClaimed());
		service.release();
		assertFalse(service.getDeviceEnabled());
		assertJposError(JPOS_E_NOTCLAIMED, () -> service.setDeviceEnabled(true));
		// After release and claim the device stays disabled, so captures are refused until it is
		// enabled.
		service.claim(0);
		assertJposError(JPOS_E_DISABLED, () -> service.beginVerifyCapture());
		service.close();
		assertEquals(JPOS_S_CLOSED, service.getState());

		// A sensor path that doesn't exist makes claim fail with NOHARDWARE and the open-failure
		// text.
		System.setProperty("uareu.sensor", new File(sensor, "unplugged").getPath());
		JposException e = assertThrows(JposException.class, () -> service.claim(0));
		assertEquals(JPOS_E_NOHARDWARE, e.getErrorCode());
		assertEquals("An error occured when opening the driver library", e.getMessage());
	}

	@Test
	public void enrollsFourMatchingSamplesAndFailsOnOthers() throws Exception {
		byte[] bir = enroll(A);
		// Byte 4 of a BIR holds its purpose.
		assertEquals(DPFPConstants.BioAPI_PURPOSE_ENROLL, bir[4]);
		assertTrue(bir.length > DPFPConstants.HEADER_LEN);
		int ready = 0, complete = 0;
		// awaitEvent has already removed the data event, so every remaining event is a status
		// update: one ready and one complete for each of the four samples.
		for (JposEvent event : callbacks.events) {
			ready += ((StatusUpdateEvent) event).getStatus() == BIO_SUE_SENSOR_READY ? 1 : 0;
			complete += ((StatusUpdateEvent) event).getStatus() == BIO_SUE_SENSOR_COMPLETE ? 1 : 0;
		}
		assertEquals(4, ready);
		assertEquals(4, complete);

		service.setDataEventEnabled(true);
		// Data events are re-enabled after the last delivery; the mismatched set A, B, A, A makes
		// enrollment fail.
		service.beginEnrollCapture(bir, null);
		touch(A, B, A, A);
		ErrorEvent error = (ErrorEvent) awaitEvent(ErrorEvent.class);
		assertEquals(DPFJ_E_ENROLLMENT_INVALID_SET, error.getErrorCodeExtended());
		assertEquals(JPOS_EL_INPUT, error.getErrorLocus());
	}

	@Test
	public void queuesDataEventsAsJavaPOSStates() throws Exception {
		service.setDataEventEnabled(false);
		service.setAutoDisable(true);
		service.beginVerifyCapture();
		touch(A);
		// Waits up to 10 s (500 × 20 ms) for the verify data to be queued.
		for (int i = 0; i < 500 && service.getDataCount() == 0; i++) {
			Thread.sleep(20);
		}
		// AutoDisable acted when the data was queued, while the BIR property stays null until
		// delivery.
		assertFalse(service.getDeviceEnabled());
		assertNull(service.getBIR());
		service.setFreezeEvents(true);
		service.setDataEventEnabled(true);
		// While events are frozen, enabling data events delivers nothing, and the event still
		// counts.
		assertEquals(1, service.getDataCount());
		// Unfreezing delivers the event and clears DataEventEnabled.
		service.setFreezeEvents(false);
		assertEquals(BIO_DATA_VERIFY, ((DataEvent) awaitEvent(DataEvent.class)).getStatus());
		assertFalse(service.getDataEventEnabled());
		assertEquals(0, service.getDataCount());
		assertEquals(DPFPConstants.BioAPI_PURPOSE_VERIFY, service.getBIR()[4]);
	}

	@Test
	public void endsACaptureInProgress() throws Exception {
		service.beginVerifyCapture();
		// BUSY while the capture thread waits for an image.
		assertEquals(JPOS_S_BUSY, service.getState());
		service.endCapture();
		assertEquals(JPOS_S_IDLE, service.getState());
		assertJposError(JPOS_E_ILLEGAL, () -> service.endCapture());
		touch(A);
		// Gives any capture time to fire; none is running, so no data event appears.
		Thread.sleep(200);
		assertTrue(callbacks.events.stream().noneMatch(event -> event instanceof DataEvent));
	}

	@Test
	public void verifyMatchComparesWithTheRequestedFAR() throws Exception {
		byte[] enrolled = enroll(A);
		boolean[] result = new boolean[1];
		int[] far = new int[1];
		service.verifyMatch(DPFPConstants.HIGH_SECURITY_FAR, 0, true, verifySample(A), enrolled, null, result, far, new int[1], null);
		assertTrue(result[0]);
		// Identical images score 0.
		assertEquals(0, far[0]);
		service.verifyMatch(DPFPConstants.HIGH_SECURITY_FAR, 0, true, verifySample(B), enrolled, null, result, far, new int[1], null);
		assertFalse(result[0]);
		// Using B's achieved score as the limit makes a B sample match, since the limit is
		// inclusive.
		service.verifyMatch(far[0], 0, true, verifySample(B), enrolled, null, result, far, new int[1], null);
		assertTrue(result[0]);
		// A 10-byte array as the sample is rejected with E_ILLEGAL.
		assertJposError(JPOS_E_ILLEGAL, () -> service.verifyMatch(0, 0, true, new byte[10], enrolled, null, result, far,
				new int[1], null));
	}

	@Test
	public void identifyMatchRanksTheMatchingReferences() throws Exception {
		byte[][] references = { enroll(B), enroll(A), enroll(A) };
		int[][] ranking = new int[1][];
		service.identifyMatch(DPFPConstants.MEDIUM_SECURITY_FAR, 0, true, verifySample(A), references, ranking);
		// The ranking lists the two A references; B at index 0 is left out.
		assertArrayEquals(new int[] { 1, 2 }, ranking[0]);
		service.identifyMatch(DPFPConstants.MEDIUM_SECURITY_FAR, 0, true, verifySample(B), references, ranking);
		assertArrayEquals(new int[] { 0 }, ranking[0]);
	}

	@Test
	public void verifiesAndIdentifiesWithACaptureWithinTheTimeout() throws Exception {
		byte[] enrolled = enroll(A);
		boolean[] result = new boolean[1];
		// The image is in place before the call, and verify takes it on the test thread within 5
		// s.
		touch(A);
		service.verify(DPFPConstants.HIGH_SECURITY_FAR, 0, true, enrolled, null, result, new int[1], new int[1], null, 5000);
		assertTrue(result[0]);
		int[][] ranking = new int[1][];
		touch(B);
		service.identify(DPFPConstants.HIGH_SECURITY_FAR, 0, true, new byte[][] { enrolled }, ranking, 5000);
		// B against A at high security gives an empty ranking, not null.
		assertEquals(0, ranking[0].length);
		// With no image waiting, the 100 ms capture runs out and verify throws JPOS_E_TIMEOUT.
		JposException e = assertThrows(JposException.class, () -> service.verify(0, 0, true, enrolled, null, result,
				new int[1], new int[1], null, 100));
		assertEquals(JPOS_E_TIMEOUT, e.getErrorCode());
	}

	@Test
	public void rulesOutWhatItsCapabilitiesDeny() throws Exception {
		// Each false Cap property matches an operation that throws E_ILLEGAL.
		assertFalse(service.getCapPrematchData() || service.getCapRawSensorData() || service.getCapStatisticsReporting()
				|| service.getCapUpdateFirmware() || service.getCapTemplateAdaptation());
		assertJposError(JPOS_E_ILLEGAL, () -> service.getRawSensorData());
		assertJposError(JPOS_E_ILLEGAL, () -> service.processPrematchData(null, null, null));
		assertJposError(JPOS_E_ILLEGAL, () -> service.retrieveStatistics(new String[1]));
		assertJposError(JPOS_E_ILLEGAL, () -> service.updateFirmware("firmware"));
	}

	@Test
	public void describesErrors() {
		assertEquals("An unexpected error occured", DPFPConstants.getErrorConstantDescription(DPFPConstants.DPFP_EUNKNOWN));
		assertEquals("The user mode library cannot be found",
				DPFPConstants.getErrorConstantDescription(DPFPConstants.DPFP_EDRV_NO_LIBRARY));
		assertEquals("The driver library did not export the expected interface",
				DPFPConstants.getErrorConstantDescription(DPFPConstants.DPFP_EDRV_NO_INTERFACE));
		// The reader's device-failure code gets the generic unknown-error text.
		assertEquals("An unknown error occured",
				DPFPConstants.getErrorConstantDescription(DPFPConstants.URU_E_DEVICE_FAILURE));
	}
}
