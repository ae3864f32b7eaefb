/*
 * Exposes a U.are.U fingerprint reader through the JavaPOS Biometrics service interface.
 * beginEnrollCapture and beginVerifyCapture start a capture thread. That thread takes four samples
 * or one, turns them into templates wrapped in a BIR, and reports each step to onEvent. onEvent
 * turns these steps into status, data or error events in a queue, and deliverEvents drains the
 * queue under the DataEventEnabled and FreezeEvents rules. verify and identify capture on the
 * caller's thread within a timeout, while verifyMatch and identifyMatch compare BIRs the caller
 * already holds. Calls follow open, claim, enable; release and close stop any running capture
 * first, and the event queue is touched only under the instance lock.
 */
package com.digitalpersona.javapos.services.biometrics;

import static jpos.BiometricsConst.*;
import static jpos.JposConst.*;

import com.digitalpersona.uareu.Engine;
import com.digitalpersona.uareu.Fmd;
import com.digitalpersona.uareu.Reader;
import com.digitalpersona.uareu.UareUException;
import com.digitalpersona.uareu.UareUGlobal;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.BiometricsService113;
import jpos.services.EventCallbacks;

/**
 * The JavaPOS Biometrics device service (1.13) of the U.are.U 4000B reader. A capture runs on a
 * thread of its own; what the reader does reaches onEvent as DeviceEvents, which become the
 * JavaPOS events, queued and delivered as DataEventEnabled and FreezeEvents allow.
 */
public class UAREU4000BReader implements BiometricsService113, DeviceEventHandler {

	/**
	 * Number of captures one enrollment waits for; the capture thread sizes its sample array from
	 * it, while a verify capture takes a single sample.
	 */
	private static final int ENROLL_SAMPLES = 4;
	/**
	 * Format used both when turning a captured image into an FMD and when merging enrollment
	 * samples, so enrolled and sample BIRs carry the same template format.
	 */
	private static final Fmd.Format FORMAT = Fmd.Format.ANSI_378_2004;

	/** A DataEvent with the BIR that becomes the BIR property when it is delivered. */
	private static class BIRDataEvent extends DataEvent {
		private static final long serialVersionUID = 1L;
		/**
		 * The BIR travels with the queued event and becomes the BIR property only when
		 * deliverEvents fires it, so getBIR doesn't change while the event waits.
		 */
		final byte[] bir;

		BIRDataEvent(Object source, int status, byte[] bir) {
			super(source, status);
			this.bir = bir;
		}
	}

	/**
	 * One engine, shared by FMD creation, comparison and identification.
	 */
	private final Engine engine = UareUGlobal.GetEngine();
	/**
	 * Events not yet fired, in arrival order; status updates, data events and error events all
	 * wait here.
	 */
	private final List<JposEvent> events = new ArrayList<JposEvent>();
	private EventCallbacks callbacks;
	private int state = JPOS_S_CLOSED;
	/**
	 * delivering is true while deliverEvents runs, so a nested call from an event handler returns
	 * at once instead of delivering out of order.
	 */
	private boolean claimed, deviceEnabled, dataEventEnabled, freezeEvents, autoDisable, delivering;
	private String checkHealthText = "";
	private int powerNotify = JPOS_PN_DISABLED, algorithm;
	private int sensorColor = BIO_CSC_GRAYSCALE, sensorOrientation = BIO_CSO_NORMAL, sensorType = BIO_CST_FINGERPRINT;
	/**
	 * Size of the last captured image; zero until a sample arrives.
	 */
	private int sensorWidth, sensorHeight;
	/**
	 * The BIR property: set when a data event is delivered, cleared by clearInputProperties, null
	 * before the first delivery.
	 */
	private byte[] bir;
	private Reader reader;
	/**
	 * Thread of the current or last capture, kept after it ends so getState and endCapture can ask
	 * isAlive.
	 */
	private Thread capture;

	public UAREU4000BReader() throws JposException {
	}

	// ---- the reader's events

	public synchronized void onEvent(DeviceEvent evt) {
		// Runs on the capture thread during a capture and on the caller's thread during verify and
		// identify; being synchronized, it never interleaves with the setters that also drain the
		// queue.
		Object source = callbacks.getEventSource();
		switch (evt.getId()) {
		case DPFPConstants.DP_EVENT_FINGER_GONE:
			events.add(new StatusUpdateEvent(source, BIO_SUE_SENSOR_READY));
			break;
		case DPFPConstants.DP_EVENT_IMAGE_READY:
			events.add(new StatusUpdateEvent(source, BIO_SUE_SENSOR_COMPLETE));
			break;
		case DPFPConstants.DP_EVENT_ENROLL:
		case DPFPConstants.DP_EVENT_VERIFY:
			// An enroll result gives BIO_DATA_ENROLL and a verify sample gives BIO_DATA_VERIFY.
			int status = evt.getId() == DPFPConstants.DP_EVENT_ENROLL ? BIO_DATA_ENROLL : BIO_DATA_VERIFY;
			events.add(new BIRDataEvent(source, status, (byte[]) evt.getData()));
			// AutoDisable acts when the data is queued, not when it is delivered, so the device is
			// already disabled while DataEventEnabled still holds the event back.
			if (autoDisable) {
				deviceEnabled = false;
			}
			break;
		case DPFPConstants.DP_EVENT_ENROLL_FAIL:
		case DPFPConstants.DP_EVENT_ERROR_OCCURRED:
			// The event's data must be an Integer reader code; it becomes the error event's
			// extended code.
			events.add(new ErrorEvent(source, JPOS_E_FAILURE, (Integer) evt.getData(), JPOS_EL_INPUT, JPOS_ER_CLEAR));
			break;
		default: // DP_EVENT_STOPPED: the capture was ended, there is nothing to report
			// Returning skips delivery, since nothing was queued.
			return;
		}
		// Each new event gets a delivery attempt at once; what can't go out now waits for a later
		// setFreezeEvents or setDataEventEnabled.
		deliverEvents();
	}

	/**
	 * Status updates go out unless events are frozen; a data or error event also needs
	 * DataEventEnabled, which it turns off. An event handler that enables data events again gets
	 * the next one from the same loop.
	 */
	private void deliverEvents() {
		// A handler that calls setDataEventEnabled(true) re-enters here on the same thread;
		// returning lets the outer loop, which still runs, pick up the next event.
		if (delivering) {
			return;
		}
		delivering = true;
		try {
			// i advances only past a held data or error event; a fired event is removed at i, so i
			// then holds the next one. Example: queue [data, status] with data disabled: index 0
			// is kept and i becomes 1, the status update is fired and removed, and the data event
			// stays first. freezeEvents is checked before every event, so a handler that freezes
			// events stops the loop.
			for (int i = 0; i < events.size() && !freezeEvents;) {
				JposEvent event = events.get(i);
				if (event instanceof StatusUpdateEvent) {
					events.remove(i);
					callbacks.fireStatusUpdateEvent((StatusUpdateEvent) event);
				} else if (dataEventEnabled) {
					events.remove(i);
					// Cleared before firing so that only a handler that enables data events again
					// receives the next data or error event in this pass.
					dataEventEnabled = false;
					if (event instanceof BIRDataEvent) {
						// Set before the handler runs, so getBIR inside the handler returns this
						// event's BIR.
						bir = ((BIRDataEvent) event).bir;
						callbacks.fireDataEvent((DataEvent) event);
					} else {
						callbacks.fireErrorEvent((ErrorEvent) event);
					}
				} else {
					i++;
				}
			}
		} finally {
			delivering = false;
		}
	}

	// ---- capturing

	/** One sample from the reader: null when the timeout ran out or the capture was ended. */
	private Fmd sample(int timeout) {
		// SENSOR_READY goes out before the wait, so each sample gives one ready update and, if an
		// image arrives, one complete update.
		onEvent(new DeviceEvent(DPFPConstants.DP_EVENT_FINGER_GONE, null));
		BufferedImage image = reader.Capture(timeout);
		if (image == null) {
			return null;
		}
		// The sensor size properties follow the last image, not a fixed reader size.
		sensorWidth = image.getWidth();
		sensorHeight = image.getHeight();
		onEvent(new DeviceEvent(DPFPConstants.DP_EVENT_IMAGE_READY, null));
		return engine.CreateFmd(image, FORMAT);
	}

	private Fmd sampleWithin(int timeout) throws JposException {
		Fmd fmd = sample(timeout);
		if (fmd == null) {
			// A missing sample becomes JPOS_E_TIMEOUT, with the reader's timeout code as the
			// extended code.
			throw error(JPOS_E_TIMEOUT, DPFPConstants.DPFP_EDEV_TIMEOUT);
		}
		return fmd;
	}

	private synchronized void startCapture(boolean enroll) throws JposException {
		checkEnabled();
		// Only one capture thread runs at a time; a finished thread is simply replaced.
		if (capture != null && capture.isAlive()) {
			throw new JposException(JPOS_E_BUSY, "A capture is in progress");
		}
		capture = new Thread(() -> {
			Fmd[] fmds = new Fmd[enroll ? ENROLL_SAMPLES : 1];
			for (int i = 0; i < fmds.length; i++) {
				// Waits without a time limit. A null sample ends the thread with DP_EVENT_STOPPED,
				// which onEvent drops, so an ended capture produces no data or error event.
				if ((fmds[i] = sample(JPOS_FOREVER)) == null) {
					onEvent(new DeviceEvent(DPFPConstants.DP_EVENT_STOPPED, null));
					return;
				}
			}
			try {
				if (enroll) {
					// The samples merge into one template; a UareUException here reaches the
					// application as an ErrorEvent carrying the library's code.
					Fmd enrolled = new Enrollment().CreateEnrollmentFmd(fmds, FORMAT);
					onEvent(new DeviceEvent(DPFPConstants.DP_EVENT_ENROLL, toBIR(DPFPConstants.BioAPI_PURPOSE_ENROLL, enrolled)));
				} else {
					onEvent(new DeviceEvent(DPFPConstants.DP_EVENT_VERIFY, toBIR(DPFPConstants.BioAPI_PURPOSE_VERIFY, fmds[0])));
				}
			} catch (UareUException e) {
				onEvent(new DeviceEvent(DPFPConstants.DP_EVENT_ENROLL_FAIL, e.getCode()));
			} catch (RuntimeException e) {
				// Other runtime failures are reported with the generic URU_E_FAILURE code, so the
				// application still gets an ErrorEvent.
				onEvent(new DeviceEvent(DPFPConstants.DP_EVENT_ERROR_OCCURRED, DPFPConstants.URU_E_FAILURE));
			}
		}, "capture");
		// The lock is held while the thread starts; any onEvent call from the new thread waits
		// until startCapture returns.
		capture.start();
	}

	/** Ends a capture in progress and waits for its thread, outside the lock that onEvent needs. */
	private void stopCapture(Thread running) {
		// null means no capture was ever started.
		if (running != null) {
			running.interrupt();
			try {
				// The join must happen without the instance lock. The capture thread may be
				// waiting to enter synchronized onEvent, and holding the lock here would leave
				// both threads waiting on each other.
				running.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the caller still sees the interruption.
				Thread.currentThread().interrupt();
			}
		}
	}

	public void beginEnrollCapture(byte[] referenceBIR, byte[] payload) throws JposException {
		startCapture(true);
	}

	public void beginVerifyCapture() throws JposException {
		startCapture(false);
	}

	public void endCapture() throws JposException {
		Thread running;
		// capture is checked and read under the lock, then stopped outside it, so the lock stays
		// free while this thread waits.
		synchronized (this) {
			checkEnabled();
			running = capture;
			// A capture that has already delivered its data counts as no capture, so this also
			// gives E_ILLEGAL.
			if (running == null || !running.isAlive()) {
				throw new JposException(JPOS_E_ILLEGAL, "No capture in progress");
			}
		}
		stopCapture(running);
	}

	// ---- BIRs and matching

	/** A BIR is a HEADER_LEN-byte header, which holds its length and purpose, then the template. */
	private static byte[] toBIR(int purpose, Fmd fmd) {
		byte[] template = fmd.getData();
		byte[] bir = new byte[DPFPConstants.HEADER_LEN + template.length];
		// ByteBuffer writes big-endian: bytes 0 to 3 hold the total BIR length and byte 4 the
		// purpose, and the other header bytes stay zero. Example: a 300-byte template gives a BIR
		// of HEADER_LEN + 300 bytes whose first four bytes encode that sum. The layout needs
		// HEADER_LEN of at least 5.
		ByteBuffer.wrap(bir).putInt(bir.length).put((byte) purpose);
		System.arraycopy(template, 0, bir, DPFPConstants.HEADER_LEN, template.length);
		return bir;
	}

	private static Fmd toFmd(byte[] bir) throws JposException {
		// Only the length is checked; the stored length and purpose are not read. A BIR exactly
		// HEADER_LEN long gives an empty template.
		if (bir == null || bir.length < DPFPConstants.HEADER_LEN) {
			throw new JposException(JPOS_E_ILLEGAL, "The BIR is shorter than its header");
		}
		return new Fmd(Arrays.copyOfRange(bir, DPFPConstants.HEADER_LEN, bir.length));
	}

	private void verify(int maxFARRequested, Fmd sample, byte[] referenceBIR, boolean[] result, int[] FARAchieved)
			throws JposException {
		try {
			// The engine's score goes to FARAchieved and is what gets compared with
			// maxFARRequested; a lower score is the closer match.
			FARAchieved[0] = engine.Compare(sample, toFmd(referenceBIR));
		} catch (UareUException e) {
			throw error(JPOS_E_ILLEGAL, e.getCode());
		}
		// The limit is inclusive: with maxFARRequested 100, a score of 100 matches and 101 does
		// not.
		result[0] = FARAchieved[0] <= maxFARRequested;
	}

	private void identify(int maxFARRequested, Fmd sample, byte[][] referenceBIRPopulation, int[][] candidateRanking)
			throws JposException {
		// Every reference is converted before the engine runs, so one short BIR fails the whole
		// call with E_ILLEGAL and leaves candidateRanking untouched.
		Fmd[] references = new Fmd[referenceBIRPopulation.length];
		for (int i = 0; i < references.length; i++) {
			references[i] = toFmd(referenceBIRPopulation[i]);
		}
		// The long addition avoids overflow: a maxFARRequested of Integer.MAX_VALUE gives the
		// threshold Integer.MAX_VALUE instead of wrapping to a negative value. candidateRanking[0]
		// receives indexes into referenceBIRPopulation.
		try {
			// Identify takes the scores under its threshold, so "at most maxFAR" is under maxFAR + 1
			candidateRanking[0] = engine.Identify(sample, references, (int) Math.min(maxFARRequested + 1L, Integer.MAX_VALUE));
		} catch (UareUException e) {
			throw error(JPOS_E_ILLEGAL, e.getCode());
		}
	}

	public void verifyMatch(int maxFARRequested, int maxFRRRequested, boolean FARPrecedence, byte[] sampleBIR,
			byte[] referenceBIR, byte[][] adaptedBIR, boolean[] result, int[] FARAchieved, int[] FRRAchieved,
			byte[][] payload) throws JposException {
		checkEnabled();
		// The sample comes from a BIR the caller already holds, so the reader isn't used here.
		verify(maxFARRequested, toFmd(sampleBIR), referenceBIR, result, FARAchieved);
	}

	public void identifyMatch(int maxFARRequested, int maxFRRRequested, boolean FARPrecedence, byte[] sampleBIR,
			byte[][] referenceBIRPopulation, int[][] candidateRanking) throws JposException {
		checkEnabled();
		identify(maxFARRequested, toFmd(sampleBIR), referenceBIRPopulation, candidateRanking);
	}

	public void verify(int maxFARRequested, int maxFRRRequested, boolean FARPrecedence, byte[] referenceBIR,
			byte[][] adaptedBIR, boolean[] result, int[] FARAchieved, int[] FRRAchieved, byte[][] payload, int timeout)
			throws JposException {
		checkEnabled();
		// Captures a fresh sample on the caller's thread first; the call blocks for up to timeout
		// and fires the sensor status updates from this thread.
		verify(maxFARRequested, sampleWithin(timeout), referenceBIR, result, FARAchieved);
	}

	public void identify(int maxFARRequested, int maxFRRRequested, boolean FARPrecedence,
			byte[][] referenceBIRPopulation, int[][] candidateRanking, int timeout) throws JposException {
		checkEnabled();
		identify(maxFARRequested, sampleWithin(timeout), referenceBIRPopulation, candidateRanking);
	}

	// ---- errors

	private static JposException error(int code, int readerCode) {
		// The JavaPOS code, the reader code as the extended code, and that code's text as the
		// message.
		return new JposException(code, readerCode, DPFPConstants.getErrorConstantDescription(readerCode));
	}

	/** For what a false Cap... property rules out. */
	private static JposException notCapable(String what) {
		return new JposException(JPOS_E_ILLEGAL, what + " is not supported by this reader");
	}

	private synchronized void checkEnabled() throws JposException {
		// AutoDisable can clear deviceEnabled from the capture thread, so later captures and
		// matches fail with E_DISABLED until the application enables the device again.
		if (!deviceEnabled) {
			throw new JposException(JPOS_E_DISABLED, "The device is not enabled");
		}
	}

	// ---- open, claim, enable, release, close

	public synchronized void open(String logicalName, EventCallbacks cb) throws JposException {
		callbacks = cb;
		// open only records the callbacks and sets IDLE; the reader is first used in claim.
		state = JPOS_S_IDLE;
	}

	public synchronized void claim(int timeout) throws JposException {
		Reader opened = new Reader();
		try {
			// The reader is opened before any field changes, so a failed open leaves claimed and
			// reader as they were and reports E_NOHARDWARE.
			opened.Open();
		} catch (UareUException e) {
			throw error(JPOS_E_NOHARDWARE, DPFPConstants.DPFP_EDEVMGR_CANNOT_OPEN);
		}
		reader = opened;
		claimed = true;
	}

	public void release() throws JposException {
		Thread running;
		synchronized (this) {
			if (!claimed) {
				throw new JposException(JPOS_E_NOTCLAIMED, "The device is not claimed");
			}
			// The capture is joined before the fields are cleared, so its thread can't post events
			// once the device is disabled.
			running = capture;
		}
		stopCapture(running);
		synchronized (this) {
			deviceEnabled = false;
			claimed = false;
			reader = null;
		}
	}

	public void close() throws JposException {
		// release runs first so the capture thread has ended before the queue is cleared;
		// otherwise it could add an event after the clear.
		if (getClaimed()) {
			release();
		}
		synchronized (this) {
			events.clear();
			state = JPOS_S_CLOSED;
		}
	}

	public void deleteInstance() throws JposException {
	}

	public synchronized boolean getClaimed() throws JposException {
		return claimed;
	}

	public synchronized boolean getDeviceEnabled() throws JposException {
		return deviceEnabled;
	}

	public synchronized void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		if (!claimed) {
			throw new JposException(JPOS_E_NOTCLAIMED, "The device is not claimed");
		}
		this.deviceEnabled = deviceEnabled;
	}

	public synchronized int getState() throws JposException {
		// BUSY is derived: an open service reports BUSY while the capture thread is alive, IDLE
		// otherwise, and CLOSED after close.
		return state == JPOS_S_IDLE && capture != null && capture.isAlive() ? JPOS_S_BUSY : state;
	}

	public synchronized void checkHealth(int level) throws JposException {
		try {
			// Opens a reader separate from the claimed one and records only the outcome in
			// CheckHealthText.
			new Reader().Open();
			checkHealthText = "Internal HCheck: Successful";
		} catch (UareUException e) {
			checkHealthText = "Internal HCheck: " + DPFPConstants.getErrorConstantDescription(DPFPConstants.DPFP_EDEVMGR_CANNOT_OPEN);
		}
	}

	public synchronized String getCheckHealthText() throws JposException {
		return checkHealthText;
	}

	public void directIO(int command, int[] data, Object object) throws JposException {
		throw notCapable("directIO");
	}

	public String getDeviceServiceDescription() throws JposException {
		return "JavaPOS Biometrics service for the U.are.U 4000B fingerprint reader";
	}

	public int getDeviceServiceVersion() throws JposException {
		// JavaPOS encodes versions as major × 1000000 + minor × 1000 + build, so 1013000 is
		// 1.13.0.
		return 1013000;
	}

	public String getPhysicalDeviceDescription() throws JposException {
		return "U.are.U 4000B fingerprint reader";
	}

	public String getPhysicalDeviceName() throws JposException {
		return "U.are.U 4000B";
	}

	// ---- events and input

	public synchronized boolean getFreezeEvents() throws JposException {
		return freezeEvents;
	}

	public synchronized void setFreezeEvents(boolean freezeEvents) throws JposException {
		this.freezeEvents = freezeEvents;
		// Unfreezing fires the held events at once.
		deliverEvents();
	}

	public synchronized boolean getDataEventEnabled() throws JposException {
		return dataEventEnabled;
	}

	public synchronized void setDataEventEnabled(boolean dataEventEnabled) throws JposException {
		this.dataEventEnabled = dataEventEnabled;
		// Enabling data events releases the first held data or error event at once.
		deliverEvents();
	}

	public synchronized boolean getAutoDisable() throws JposException {
		return autoDisable;
	}

	public synchronized void setAutoDisable(boolean autoDisable) throws JposException {
		this.autoDisable = autoDisable;
	}

	public synchronized int getDataCount() throws JposException {
		// Counts queued data events only; queued error events are not included.
		return (int) events.stream().filter(event -> event instanceof DataEvent).count();
	}

	public synchronized void clearInput() throws JposException {
		// Drops queued data and error events but keeps status updates.
		events.removeIf(event -> !(event instanceof StatusUpdateEvent));
	}

	public synchronized void clearInputProperties() throws JposException {
		bir = null;
	}

	public synchronized byte[] getBIR() throws JposException {
		return bir;
	}

	// ---- capabilities and sensor

	public boolean getCapCompareFirmwareVersion() throws JposException {
		return false;
	}

	public int getCapPowerReporting() throws JposException {
		return JPOS_PR_NONE;
	}

	public boolean getCapPrematchData() throws JposException {
		return false;
	}

	public boolean getCapRawSensorData() throws JposException {
		return false;
	}

	public boolean getCapRealTimeData() throws JposException {
		return false;
	}

	public int getCapSensorColor() throws JposException {
		return BIO_CSC_GRAYSCALE;
	}

	public int getCapSensorOrientation() throws JposException {
		return BIO_CSO_NORMAL;
	}

	public int getCapSensorType() throws JposException {
		return BIO_CST_FINGERPRINT;
	}

	public boolean getCapStatisticsReporting() throws JposException {
		return false;
	}

	public boolean getCapTemplateAdaptation() throws JposException {
		return false;
	}

	public boolean getCapUpdateFirmware() throws JposException {
		return false;
	}

	public boolean getCapUpdateStatistics() throws JposException {
		return false;
	}

	public synchronized int getAlgorithm() throws JposException {
		return algorithm;
	}

	public synchronized void setAlgorithm(int algorithm) throws JposException {
		this.algorithm = algorithm;
	}

	public String getAlgorithmList() throws JposException {
		return "";
	}

	public synchronized int getPowerNotify() throws JposException {
		return powerNotify;
	}

	public synchronized void setPowerNotify(int powerNotify) throws JposException {
		this.powerNotify = powerNotify;
	}

	public int getPowerState() throws JposException {
		return JPOS_PS_UNKNOWN;
	}

	public byte[] getRawSensorData() throws JposException {
		throw notCapable("Raw sensor data");
	}

	public boolean getRealTimeDataEnabled() throws JposException {
		return false;
	}

	public void setRealTimeDataEnabled(boolean realTimeDataEnabled) throws JposException {
		// Turning real-time data off is accepted, since it is always off; only turning it on is
		// refused.
		if (realTimeDataEnabled) {
			throw notCapable("Real time data");
		}
	}

	public int getSensorBPP() throws JposException {
		return 8;
	}

	public synchronized int getSensorColor() throws JposException {
		return sensorColor;
	}

	public synchronized void setSensorColor(int sensorColor) throws JposException {
		this.sensorColor = sensorColor;
	}

	public synchronized int getSensorHeight() throws JposException {
		return sensorHeight;
	}

	public synchronized int getSensorWidth() throws JposException {
		return sensorWidth;
	}

	public synchronized int getSensorOrientation() throws JposException {
		return sensorOrientation;
	}

	public synchronized void setSensorOrientation(int sensorOrientation) throws JposException {
		this.sensorOrientation = sensorOrientation;
	}

	public synchronized int getSensorType() throws JposException {
		return sensorType;
	}

	public synchronized void setSensorType(int sensorType) throws JposException {
		this.sensorType = sensorType;
	}

	// ---- what a false Cap... property rules out

	public void processPrematchData(byte[] sampleBIR, byte[] prematchDataBIR, byte[][] processedBIR) throws JposException {
		throw notCapable("Prematch data");
	}

	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
		throw notCapable("Firmware comparison");
	}

	public void updateFirmware(String firmwareFileName) throws JposException {
		throw notCapable("Firmware update");
	}

	public void resetStatistics(String statisticsBuffer) throws JposException {
		throw notCapable("Statistics");
	}

	public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
		throw notCapable("Statistics");
	}

	public void updateStatistics(String statisticsBuffer) throws JposException {
		throw notCapable("Statistics");
	}
}
