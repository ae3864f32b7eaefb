/*
 * Runs every host call the native driver makes and prints each result. Two devices are attached
 * first: a reader with permission and a device outside DPFPDDUsbDeviceTable without permission.
 * The device list is enumerated, permission is checked for the device that is no reader, and the
 * readers are counted and queried. Each reader is then opened, its status register is read, a
 * command is sent, data is written and read back, its file descriptor is printed and it is closed.
 * Open must come before the I/O calls and close after them.
 */
package com.digitalpersona.uareu.dpfpddusbhost;

import android.content.Context;

import com.digitalpersona.uareu.usb.ShadowUsbReaderConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Does the native driver's part under Robolectric, with a stand-in reader and a device that is no
 * reader, and prints each result. Run it with the README's command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUsbReaderConnection.class)
public class DPFPDDUsbHostExample {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Vendor 0x05BA with product 0x000A is the third pair in DPFPDDUsbDeviceTable, so this
		// device is counted as a reader; the next device matches no pair, so only enumeration
		// lists it.
		DPFPDDUsbHostTest.attach(DPFPDDUsbHostTest.READER, 0x05BA, 0x000A, "Vendor", true);
		DPFPDDUsbHostTest.attach("/dev/bus/usb/001/009", 0x046D, 0xC077, "Mouse maker", false);
		// Looked up by device name, this object sets what the device answers with and records what
		// was sent to it.
		ShadowUsbReaderConnection.Reader reader = ShadowUsbReaderConnection.reader(DPFPDDUsbHostTest.READER);

		for (String record : DPFPDDUsbHost.DPFPDDUsbEnumDevices(context)) {
			System.out.println("enumerated: " + record);
		}
		System.out.println("permission for the device that is no reader held: "
				+ DPFPDDUsbHost.DPFPDDUsbCheckAndRequestPermissions(context, null, "/dev/bus/usb/001/009") + " (requested)");
		int count = DPFPDDUsbHost.DPFPDDUsbGetDeviceCount(context);
		System.out.println("readers: " + count);
		// The count from DPFPDDUsbGetDeviceCount sizes the query, so the array has no null slots
		// to skip.
		for (DPFPDDUsbDeviceInfo info : DPFPDDUsbHost.DPFPDDUsbQueryDevices(context, count)) {
			System.out.printf("reader %s: vid %04X pid %04X%n", info.DeviceName, info.DeviceVID, info.DevicePID);
			System.out.println("permission held: "
					+ DPFPDDUsbHost.DPFPDDUsbCheckAndRequestPermissions(context, null, info.DeviceName));
			DPFPDDUsbHandle handle = DPFPDDUsbHost.DPFPDDUsbOpenDevice(context, info.DeviceName);
			System.out.println("opened, interface " + handle.usbInterface.getId());
			// Set before the read so the printed register is 00000012.
			reader.statusRegister = 0x12;
			System.out.printf("status register: %08X%n", DPFPDDUsbHost.DPFPDDUsbReadStatusReg(handle));
			DPFPDDUsbHost.DPFPDDUsbSendCommand(handle, (short) 1);
			System.out.println("command sent");
			// The length argument decides how many bytes of the array go out: here both.
			DPFPDDUsbHost.DPFPDDUsbWriteData(handle, new byte[] { 0x10, 0x20 }, 2);
			System.out.println("written: " + DPFPDDUsbHost.bytesToHex(reader.written.toByteArray()));
			// The bytes must be queued before the read, which needs exactly the given length; a
			// read with too few queued bytes throws.
			reader.queue(new byte[] { (byte) 0xCA, (byte) 0xFE });
			System.out.println("read: " + DPFPDDUsbHost.bytesToHex(DPFPDDUsbHost.DPFPDDUsbReadData(handle, 2)));
			System.out.println("file descriptor: " + DPFPDDUsbHost.DPFPDDUsbGetFD(handle));
			// Last, because I/O on a closed handle throws.
			DPFPDDUsbHost.DPFPDDUsbCloseDevice(handle);
			System.out.println("closed");
		}
	}
}
