/*
 * Drives MainFrame through its buttons while images are put into a temporary sensor folder. Each
 * capture takes the first image in the folder by name. start points uareu.sensor at that folder
 * before the frame is built, and stop destroys the four operations before disposing the frame.
 * touch writes images whose names sort in touch order. click runs a button on the event thread,
 * and the await helpers poll until a status shows or the operation threads end, failing after 10
 * seconds.
 */
package com.digitalpersona.uareu.samples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Drives MainFrame as a user would: clicks its controls and touches the sensor folder with images. */
public class MainFrameTest {

	/**
	 * Pattern numbers for touch.
	 */
	static final int A = 0, B = 1;

	File sensor;
	/**
	 * Counts every image written in this test. It numbers the files so their names sort in the
	 * order they were touched.
	 */
	int touches;
	MainFrame frame;

	@Before
	public void start() throws Exception {
		sensor = Files.createTempDirectory("sensor").toFile();
		// Set before any operation runs, because each capture reads the folder from this property.
		System.setProperty("uareu.sensor", sensor.getPath());
		// The frame is built on the event thread, and invokeAndWait makes sure frame is set before
		// the test goes on.
		SwingUtilities.invokeAndWait(() -> {
			frame = new MainFrame();
			frame.setVisible(true);
		});
	}

	@After
	public void stop() throws Exception {
		// destroy cancels and joins each operation's thread, so none outlives the test.
		frame.theRegistration.destroy();
		frame.theVerification.destroy();
		frame.theIdentification.destroy();
		frame.theAcquisition.destroy();
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	/** Puts an image into the sensor folder: pattern A is dark on the left, B dark at the top. */
	void touch(int... patterns) throws Exception {
		for (int pattern : patterns) {
			// Pattern A darkens the left half and B the top half. They agree in two quadrants and
			// differ by 255 in the other two, a mean difference of about 127 grey levels, far
			// above the matching threshold of about 5. The same pattern twice differs by 0.
			BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 120, 120);
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, pattern == A ? 60 : 120, pattern == A ? 120 : 60);
			// The image is written beside the folder and then moved in atomically, so a capture
			// never finds a half-written file.
			File file = new File(sensor.getParentFile(), sensor.getName() + "-" + touches + ".png");
			ImageIO.write(image, "png", file);
			// Three digits keep the name order equal to the touch order up to 999 touches.
			Files.move(file.toPath(), new File(sensor, String.format("%03d.png", touches++)).toPath(),
					StandardCopyOption.ATOMIC_MOVE);
		}
	}

	void click(AbstractButton button) throws Exception {
		// Waits until the click handler has returned on the event thread.
		SwingUtilities.invokeAndWait(button::doClick);
	}

	static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms and fails with the description after 10 seconds.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean();) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	void awaitStatus(String status) throws InterruptedException {
		// The message is built once, so on a timeout it shows the status from when the wait began.
		await(status + " (status: " + frame.jStatusLabel.getText() + ")", () -> status.equals(frame.jStatusLabel.getText()));
	}

	static void awaitOperationsEnd() throws InterruptedException {
		// The names the operation threads run under; the wait ends when none of them is alive.
		Set<String> operations = Set.of("registration thread", "verification thread", "identification thread",
				"acquisition thread");
		await("the operation to end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> operations.contains(thread.getName())));
	}

	/** Waits for an operation's last status and then for its thread to end: the controls come back after the status. */
	void awaitEnd(String status) throws InterruptedException {
		awaitStatus(status);
		awaitOperationsEnd();
	}

	void register(int pattern) throws Exception {
		click(frame.jRegButton);
		awaitStatus("Waiting for image");
		// Registration takes four touches, so four of the same pattern are touched.
		touch(pattern, pattern, pattern, pattern);
		awaitEnd("Registration complete");
	}

	@Test
	public void registersFourMatchingTouchesAndFailsOnDifferentOnes() throws Exception {
		// Verification stays disabled until a finger is registered.
		assertFalse(frame.jVerButton.isEnabled());
		register(A);
		assertNotNull(frame.jImageLabel.getIcon());
		assertTrue(frame.jVerButton.isEnabled());
		assertTrue(frame.jIdentButton.isEnabled());
		assertEquals("Register", frame.jRegButton.getText());

		click(frame.jRegButton);
		// The B touch does not match the A touches, so the whole set is refused and no template is
		// added.
		touch(A, B, A, A);
		awaitEnd("Registration failed!");
		assertEquals(1, frame.regTemplates.length);
		assertEquals("Register", frame.jRegButton.getText());
	}

	@Test
	public void verifiesTheRegisteredFinger() throws Exception {
		register(A);
		click(frame.jVerButton);
		touch(A);
		awaitEnd("Verification successful! Template ID = 0");
		click(frame.jVerButton);
		touch(B);
		awaitEnd("Verification failed!");
	}

	@Test
	public void identifiesEarlyStopOrExhaustive() throws Exception {
		// The three registrations give template IDs 0, 1 and 2, as the statuses below show.
		register(A);
		register(A);
		register(B);
		click(frame.jIdentButton);
		touch(B);
		awaitEnd("Identification successful! Number of results got=1, id of the 1-static result = 2");
		// Index 1 is the exhaustive search. Both A templates score 0, and the stable sort keeps
		// index 0 first.
		frame.cbSearchLevel.setSelectedIndex(1);
		click(frame.jIdentButton);
		touch(A);
		awaitEnd("Identification successful! Number of results got=2, id of the 1-static result = 0");
		// The early-stop search reports only the best match, here template 0.
		frame.cbSearchLevel.setSelectedIndex(0);
		click(frame.jIdentButton);
		touch(A);
		awaitEnd("Identification successful! Number of results got=1, id of the 1-static result = 0");
	}

	@Test
	public void acquiresAndMatches() throws Exception {
		click(frame.jAcqButton);
		touch(A);
		awaitEnd("Template acquisition complete");
		// Match needs a registered template, so it is still disabled after acquiring.
		assertFalse(frame.jMatchButton.isEnabled());
		register(A);
		assertTrue(frame.jMatchButton.isEnabled());
		click(frame.jMatchButton);
		// Matching runs inside the click, so the status can be checked at once.
		assertEquals("Match successfully! Template ID = 0", frame.jStatusLabel.getText());

		click(frame.jAcqButton);
		touch(B);
		awaitEnd("Template acquisition complete");
		click(frame.jMatchButton);
		assertEquals("Matching failed!", frame.jStatusLabel.getText());
	}

	@Test
	public void cancelGivesTheControlsBack() throws Exception {
		// Registered first so that every button is enabled.
		register(A);
		for (AbstractButton button : new AbstractButton[] { frame.jRegButton, frame.jVerButton, frame.jIdentButton,
				frame.jAcqButton }) {
			String caption = button.getText();
			click(button);
			awaitStatus("Waiting for image");
			assertEquals("Cancel", button.getText());
			// While an operation runs its button shows Cancel, and Register stays enabled only if
			// it is the running button.
			assertEquals(button == frame.jRegButton, frame.jRegButton.isEnabled());
			// The second click cancels, after which the caption comes back and the buttons are
			// enabled again.
			click(button);
			awaitOperationsEnd();
			assertEquals(caption, button.getText());
			assertTrue(frame.jRegButton.isEnabled());
			assertTrue(frame.jVerButton.isEnabled());
		}
	}

	@Test
	public void aboutShowsItsMessage() throws Exception {
		// invokeLater, because the modal dialog would block invokeAndWait until it closed.
		SwingUtilities.invokeLater(frame.jAboutItem::doClick);
		JDialog[] dialog = new JDialog[1];
		await("the About dialog", () -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					dialog[0] = (JDialog) window;
				}
			}
			return dialog[0] != null;
		});
		// The dialog's first component is the option pane that holds the message.
		JOptionPane pane = (JOptionPane) dialog[0].getContentPane().getComponent(0);
		assertEquals("U.are.U Java SDK Demo. \nDigitalPersona,Inc. (C) 2003", pane.getMessage());
		SwingUtilities.invokeAndWait(dialog[0]::dispose);
	}

	@Test
	public void closingCancelsWhatRunsAndExits() throws Exception {
		click(frame.jRegButton);
		awaitStatus("Waiting for image");
		int[] exitStatus = { -1 };
		// Permits everything but exit: exit is recorded and turned into a SecurityException, so
		// the JVM keeps running. The finally block removes it again.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			// Called directly with no event; the running registration is expected to be cancelled
			// before exit is called with 0.
			frame.this_windowClosing(null);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals(0, exitStatus[0]);
		} finally {
			System.setSecurityManager(null);
		}
		// Once the cancelled registration's thread ends, the status label is expected to be empty.
		awaitOperationsEnd();
		assertEquals("", frame.jStatusLabel.getText());
	}
}
