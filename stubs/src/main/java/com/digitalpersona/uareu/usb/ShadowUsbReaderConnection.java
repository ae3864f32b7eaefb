/*
 * Robolectric shadow that fakes a USB fingerprint reader; the per-device Reader state is static
 * and is cleared by reset between tests.
 */
package com.digitalpersona.uareu.usb;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for a USB fingerprint reader under Robolectric (stubs/): a shadow of
 * UsbDeviceConnection, given with {@code @Config(shadows = ShadowUsbReaderConnection.class)}.
 * Its raw descriptors are built from the opened UsbDevice, its serial is the device's, control IN
 * transfers answer the reader's status register (reply bytes 4..7, little-endian), bulk IN answers
 * the data queued on the reader, bulk OUT is recorded, and its file descriptor is that of a file
 * opened for the connection. Claiming fails while the reader is claimed elsewhere, and the
 * reader counts its connections that are not closed.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowUsbReaderConnection {

	/** One attached reader, found by its device name. */
	public static class Reader {
		public volatile int statusRegister;
		/** Set while another process holds the reader's interface: claiming it fails. */
		public volatile boolean claimedElsewhere;
		/** Connections opened on the reader and not closed yet. */
		public final AtomicInteger openConnections = new AtomicInteger();
		public final ByteArrayOutputStream written = new ByteArrayOutputStream();
		private final ArrayDeque<Byte> queued = new ArrayDeque<>();

		public synchronized void queue(byte[] data) {
			for (byte b : data) {
				queued.add(b);
			}
		}

		synchronized int read(byte[] buffer, int length) {
			int n = 0;
			while (n < length && !queued.isEmpty()) {
				buffer[n++] = queued.poll();
			}
			return n == 0 ? -1 : n;
		}
	}

	private static final Map<String, Reader> readers = new ConcurrentHashMap<>();

	public static Reader reader(String deviceName) {
		return readers.computeIfAbsent(deviceName, name -> new Reader());
	}

	@Resetter
	public static void reset() {
		readers.clear();
	}

	@RealObject
	private UsbDeviceConnection realConnection;
	private ParcelFileDescriptor file;
	private boolean closed;

	@Implementation
	protected void __constructor__(UsbDevice device) {
		Shadow.invokeConstructor(UsbDeviceConnection.class, realConnection,
				ReflectionHelpers.ClassParameter.from(UsbDevice.class, device));
		reader(device.getDeviceName()).openConnections.incrementAndGet();
	}

	private UsbDevice device() {
		return ReflectionHelpers.getField(realConnection, "mDevice");
	}

	@Implementation
	protected byte[] getRawDescriptors() {
		UsbDevice device = device();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String[] version = device.getVersion().split("\\.");
		int bcdDevice = Integer.parseInt(version[0] + version[1], 16);
		out.write(new byte[] { 18, 1, 0x00, 0x02, (byte) device.getDeviceClass(), (byte) device.getDeviceSubclass(),
				(byte) device.getDeviceProtocol(), 64 }, 0, 8);
		word(out, device.getVendorId());
		word(out, device.getProductId());
		word(out, bcdDevice);
		out.write(new byte[] { 1, 2, 3, (byte) device.getConfigurationCount() }, 0, 4);
		for (int c = 0; c < device.getConfigurationCount(); c++) {
			UsbConfiguration config = device.getConfiguration(c);
			int total = 9;
			for (int i = 0; i < config.getInterfaceCount(); i++) {
				total += 9 + 7 * config.getInterface(i).getEndpointCount();
			}
			out.write(new byte[] { 9, 2 }, 0, 2);
			word(out, total);
			out.write(new byte[] { (byte) config.getInterfaceCount(), (byte) config.getId(), 0,
					(byte) (0x80 | (config.isSelfPowered() ? 0x40 : 0) | (config.isRemoteWakeup() ? 0x20 : 0)),
					(byte) (config.getMaxPower() / 2) }, 0, 5);
			for (int i = 0; i < config.getInterfaceCount(); i++) {
				UsbInterface intf = config.getInterface(i);
				out.write(new byte[] { 9, 4, (byte) intf.getId(), (byte) intf.getAlternateSetting(),
						(byte) intf.getEndpointCount(), (byte) intf.getInterfaceClass(),
						(byte) intf.getInterfaceSubclass(), (byte) intf.getInterfaceProtocol(), 0 }, 0, 9);
				for (int e = 0; e < intf.getEndpointCount(); e++) {
					UsbEndpoint endpoint = intf.getEndpoint(e);
					out.write(new byte[] { 7, 5, (byte) endpoint.getAddress(), (byte) endpoint.getAttributes() }, 0, 4);
					word(out, endpoint.getMaxPacketSize());
					out.write(endpoint.getInterval());
				}
			}
		}
		return out.toByteArray();
	}

	private static void word(ByteArrayOutputStream out, int value) {
		out.write(value & 0xFF);
		out.write((value >> 8) & 0xFF);
	}

	@Implementation
	protected String getSerial() {
		return device().getSerialNumber();
	}

	@Implementation
	protected boolean claimInterface(UsbInterface intf, boolean force) {
		// The force argument is ignored here, unlike Android, where force detaches a kernel driver
		// that holds the interface.
		return !reader(device().getDeviceName()).claimedElsewhere;
	}

	@Implementation
	protected boolean releaseInterface(UsbInterface intf) {
		// Always reports success, with no check that the interface was claimed.
		return true;
	}

	@Implementation
	protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length,
			int timeout) {
		// Request, value, index and timeout are ignored, and every call returns length, so no
		// control transfer ever fails.
		if ((requestType & UsbConstants.USB_DIR_IN) != 0 && length >= 8) {
			int status = reader(device().getDeviceName()).statusRegister;
			for (int i = 0; i < 4; i++) {
				buffer[4 + i] = (byte) (status >> (8 * i));
			}
		}
		return length;
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		Reader reader = reader(device().getDeviceName());
		if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
			// Returns -1 at once when nothing is queued, instead of waiting out the timeout.
			return reader.read(buffer, length);
		}
		synchronized (reader) {
			reader.written.write(buffer, 0, length);
		}
		return length;
	}

	@Implementation
	protected int getFileDescriptor() throws IOException {
		if (file == null) {
			// The descriptor belongs to an empty temporary file, not to a USB device node.
			File node = File.createTempFile("usb", ".dev");
			node.deleteOnExit();
			file = ParcelFileDescriptor.open(node, ParcelFileDescriptor.MODE_READ_WRITE);
		}
		return file.getFd();
	}

	@Implementation
	protected void close() throws IOException {
		if (!closed) {
			closed = true;
			reader(device().getDeviceName()).openConnections.decrementAndGet();
		}
		if (file != null) {
			file.close();
			file = null;
		}
	}
}
