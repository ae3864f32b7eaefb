/*
 * Robolectric tests for the USB host calls, each run against devices registered in the
 * application's UsbManager. The helper attach builds a device with one configuration and one
 * interface and sets whether permission is granted. Each test attaches devices, calls
 * DPFPDDUsbHost and asserts on records, counts, handles, bytes or thrown DPFPDDUsbException.
 * Records are key:value pairs ended by semicolons. The full descriptor details appear only when
 * permission is granted.
 */
package com.digitalpersona.uareu.dpfpddusbhost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.digitalpersona.uareu.usb.ShadowUsbReaderConnection;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUsbReaderConnection.class)
public class DPFPDDUsbHostTest {

	/**
	 * The reader's device name, also used by DPFPDDUsbHostExample.
	 */
	static final String READER = "/dev/bus/usb/001/002";
	/**
	 * vid 1466 and pid 10 are 0x05BA and 0x000A in decimal, and rev 257 is 0x0101. Endpoint
	 * addresses 130, 2 and 131 are 0x82, 0x02 and 0x83. Attributes 2 and 3 are the USB transfer
	 * types for bulk and interrupt.
	 */
	static final String READER_RECORD = "file:" + READER + ";vid:1466;pid:10;rev:257;serial:SN1;manufacturer:Vendor;"
			+ "product:Reader;configval:1;interface_cnt:1;interface:0;id:0;altsettings:0;class:255;subcl:0;proto:0;"
			+ "endp_cnt:3;endp:0;addr:130;attrs:2;interval:0;maxpacksize:64;endp:1;addr:2;attrs:2;interval:0;"
			+ "maxpacksize:64;endp:2;addr:131;attrs:3;interval:10;maxpacksize:8;";

	final Context context = RuntimeEnvironment.getApplication();

	/** Attaches a device with one configuration: interface 0 with bulk in, bulk out and interrupt endpoints. */
	static UsbDevice attach(String name, int vid, int pid, String manufacturer, boolean permission) {
		// Interface id 0, alternate setting 0, no name, class 255 (vendor-specific in USB),
		// subclass 0 and protocol 0. Each endpoint gives address, attributes, maximum packet size
		// and interval, in that order.
		UsbInterface intf = new UsbInterface(0, 0, null, 255, 0, 0);
		intf.setEndpoints(new UsbEndpoint[] { new UsbEndpoint(0x82, 2, 64, 0), new UsbEndpoint(0x02, 2, 64, 0),
				new UsbEndpoint(0x83, 3, 8, 10) });
		UsbConfiguration config = new UsbConfiguration(1, null, 0x80, 100);
		config.setInterfaces(new UsbInterface[] { intf });
		UsbDevice device = new UsbDevice.Builder(name, vid, pid, 0, 0, 0, manufacturer, "Reader", "1.01",
				new UsbConfiguration[] { config }, "SN1", false, false, false, false, false)
				.build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "SN1";
					}
				});
		UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		// The flag decides whether the manager reports permission for this device.
		shadowOf(manager).addOrUpdateUsbDevice(device, permission);
		return device;
	}

	@Test
	public void enumerateReadsRawDescriptorsWithPermission() throws Exception {
		attach(READER, 0x05BA, 0x000A, "Vendor", true);
		assertArrayEquals(new String[] { READER_RECORD }, DPFPDDUsbHost.DPFPDDUsbEnumDevices(context));
	}

	@Test
	public void enumerateWithoutPermissionGivesApiValuesAndLeavesOutIncompleteDevices() throws Exception {
		attach(READER, 0x05BA, 0x000A, "Vendor", false);
		attach("/dev/bus/usb/001/003", 0x1234, 0x0001, "CROSSMATCH", false);
		attach("/dev/bus/usb/001/004", 0, 0x0001, "Vendor", true);
		attach("/dev/bus/usb/001/005", 0x05BA, 0, "Vendor", true);
		attach("/dev/bus/usb/001/006", 0x05BA, 0x000A, null, true);
		String[] records = DPFPDDUsbHost.DPFPDDUsbEnumDevices(context);
		// Sorted because the assertion does not depend on the order the manager lists devices in.
		Arrays.sort(records);
		// The device attached as 0x1234/0x0001 (4660/1) is expected with vid 2059 and pid 265.
		assertArrayEquals(new String[] {
				"file:/dev/bus/usb/001/002;vid:1466;pid:10;rev:0;serial:;manufacturer:Vendor;product:Reader;"
						+ "configval:1;interface_cnt:0;",
				"file:/dev/bus/usb/001/003;vid:2059;pid:265;rev:0;serial:;manufacturer:CROSSMATCH;product:Reader;"
						+ "configval:1;interface_cnt:0;" }, records);
	}

	@Test
	public void countsAndQueriesTheReadersOfTheTable() {
		attach(READER, 0x05BA, 0x000A, "Vendor", false);
		attach("/dev/bus/usb/001/003", 0x05BA, 0x0007, "Vendor", false);
		// Product 0x0001 matches no table entry, so the count is 2.
		attach("/dev/bus/usb/001/004", 0x05BA, 0x0001, "Vendor", false);
		assertEquals(2, DPFPDDUsbHost.DPFPDDUsbGetDeviceCount(context));
		// The array length follows the argument, not the number of readers: asking for 3 leaves
		// the third slot null, and asking for 1 gives length 1.
		DPFPDDUsbDeviceInfo[] infos = DPFPDDUsbHost.DPFPDDUsbQueryDevices(context, 3);
		assertNull(infos[2]);
		// PIDs are sorted before the comparison because the assertions do not fix the order of the
		// results.
		int[] pids = { infos[0].DevicePID, infos[1].DevicePID };
		Arrays.sort(pids);
		assertArrayEquals(new int[] { 0x0007, 0x000A }, pids);
		assertEquals(0x05BA, infos[0].DeviceVID);
		assertEquals(1, DPFPDDUsbHost.DPFPDDUsbQueryDevices(context, 1).length);
	}

	@Test
	public void checksAndRequestsPermission() throws Exception {
		attach(READER, 0x05BA, 0x000A, "Vendor", true);
		UsbDevice other = attach("/dev/bus/usb/001/003", 0x05BA, 0x0007, "Vendor", false);
		assertTrue(DPFPDDUsbHost.DPFPDDUsbCheckAndRequestPermissions(context, null, READER));
		// A "usb:" prefix before the device name is accepted too.
		assertTrue(DPFPDDUsbHost.DPFPDDUsbCheckAndRequestPermissions(context, null, "usb:" + READER));
		assertFalse(DPFPDDUsbHost.DPFPDDUsbCheckAndRequestPermissions(context, null, other.getDeviceName()));
		assertThrows(DPFPDDUsbException.class,
				() -> DPFPDDUsbHost.DPFPDDUsbCheckAndRequestPermissions(context, null, "/dev/bus/usb/009/009"));
	}

	@Test
	public void opensClaimingInterfaceZeroAndCloses() throws Exception {
		attach(READER, 0x05BA, 0x000A, "Vendor", true);
		attach("/dev/bus/usb/001/003", 0x05BA, 0x0007, "Vendor", false);
		// Opening claims interface 0 and takes its endpoints by address: bulk in 0x82, bulk out
		// 0x02 and interrupt 0x83.
		DPFPDDUsbHandle handle = DPFPDDUsbHost.DPFPDDUsbOpenDevice(context, READER);
		assertEquals(0, handle.usbInterface.getId());
		assertEquals(0x82, handle.EP_bulk_in.getAddress());
		assertEquals(0x02, handle.EP_bulk_out.getAddress());
		assertEquals(0x83, handle.EP_interrupt.getAddress());
		DPFPDDUsbHost.DPFPDDUsbCloseDevice(handle);
		// Close clears the connection, and a second close on the same handle does not throw.
		assertNull(handle.hConn);
		DPFPDDUsbHost.DPFPDDUsbCloseDevice(handle);
		UsbDevice held = attach("/dev/bus/usb/001/007", 0x05BA, 0x000A, "Vendor", true);
		ShadowUsbReaderConnection.Reader reader = ShadowUsbReaderConnection.reader(held.getDeviceName());
		// Makes claiming the interface fail. The open then throws and the connection it opened is
		// closed again, so no connection is left open.
		reader.claimedElsewhere = true;
		assertThrows(DPFPDDUsbException.class, () -> DPFPDDUsbHost.DPFPDDUsbOpenDevice(context, held.getDeviceName()));
		assertEquals(0, reader.openConnections.get());
		// A device attached without permission fails to open with this code.
		assertEquals(96075807, assertThrows(DPFPDDUsbException.class,
				() -> DPFPDDUsbHost.DPFPDDUsbOpenDevice(context, "/dev/bus/usb/001/003")).retCode);
		assertThrows(DPFPDDUsbException.class, () -> DPFPDDUsbHost.DPFPDDUsbOpenDevice(context, "/dev/bus/usb/009/009"));
	}

	@Test
	public void readsAndWritesExactlyTheGivenLength() throws Exception {
		attach(READER, 0x05BA, 0x000A, "Vendor", true);
		ShadowUsbReaderConnection.Reader reader = ShadowUsbReaderConnection.reader(READER);
		DPFPDDUsbHandle handle = DPFPDDUsbHost.DPFPDDUsbOpenDevice(context, READER);
		// Six bytes are queued and four are read. The second read of four finds only two left and
		// throws.
		reader.queue(new byte[] { 1, 2, 3, 4, 5, 6 });
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, DPFPDDUsbHost.DPFPDDUsbReadData(handle, 4));
		assertThrows(DPFPDDUsbException.class, () -> DPFPDDUsbHost.DPFPDDUsbReadData(handle, 4));
		// A length of 2 sends only the first two of the three bytes.
		DPFPDDUsbHost.DPFPDDUsbWriteData(handle, new byte[] { 7, 8, 9 }, 2);
		assertArrayEquals(new byte[] { 7, 8 }, reader.written.toByteArray());
		DPFPDDUsbHost.DPFPDDUsbCloseDevice(handle);
		assertThrows(DPFPDDUsbException.class, () -> DPFPDDUsbHost.DPFPDDUsbWriteData(handle, new byte[1], 1));
	}

	@Test
	public void readsTheStatusRegisterAndSendsCommandsWhenNotBusy() throws Exception {
		attach(READER, 0x05BA, 0x000A, "Vendor", true);
		ShadowUsbReaderConnection.Reader reader = ShadowUsbReaderConnection.reader(READER);
		DPFPDDUsbHandle handle = DPFPDDUsbHost.DPFPDDUsbOpenDevice(context, READER);
		// 0x80 reads back unchanged, and a command is accepted.
		reader.statusRegister = 0x80;
		assertEquals(0x80, DPFPDDUsbHost.DPFPDDUsbReadStatusReg(handle));
		DPFPDDUsbHost.DPFPDDUsbSendCommand(handle, (short) 5);
		// With 0x4000 in the register the command is refused.
		reader.statusRegister = 0x4000;
		assertThrows(DPFPDDUsbException.class, () -> DPFPDDUsbHost.DPFPDDUsbSendCommand(handle, (short) 5));
		// An interrupted thread also makes the send throw. Thread.interrupted then proves the flag
		// is still set and clears it.
		Thread.currentThread().interrupt();
		assertThrows(DPFPDDUsbException.class, () -> DPFPDDUsbHost.DPFPDDUsbSendCommand(handle, (short) 5));
		assertTrue(Thread.interrupted());
	}

	@Test
	public void givesTheFileDescriptorAndHex() throws Exception {
		attach(READER, 0x05BA, 0x000A, "Vendor", true);
		DPFPDDUsbHandle handle = DPFPDDUsbHost.DPFPDDUsbOpenDevice(context, READER);
		// Above 2, that is past stdin, stdout and stderr.
		assertTrue(DPFPDDUsbHost.DPFPDDUsbGetFD(handle) > 2);
		// Two uppercase hex digits per byte, with a leading zero: 0x0A gives "0A".
		assertEquals("0A1FFF", DPFPDDUsbHost.bytesToHex(new byte[] { 0x0A, 0x1F, (byte) 0xFF }));
	}
}
