/*
 * Checks the command-line registration tool against the JavaPOS entry registry and the service
 * factory, using what Registration.main prints to standard error.
 */
package com.digitalpersona.javapos.services.biometrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntryRegistry;
import jpos.config.simple.SimpleEntry;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;

import org.junit.Test;

public class RegistrationTest {

	static final String NAME = "DPFingerprintReader";

	/**
	 * Redirects System.err into a buffer for one Registration.main run and restores it in finally,
	 * so a run that throws still leaves stderr as it was.
	 */
	static String stderrOf(String... args) {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			Registration.main(args);
		} finally {
			System.setErr(err);
		}
		return out.toString();
	}

	@Test
	public void registersUnregistersAndRejectsOtherOptions() {
		JposEntryRegistry registry = JposServiceLoader.getManager().getEntryRegistry();
		// Removes any leftover entry so that -r starts without one; its output is ignored.
		stderrOf("-u");
		assertEquals("", stderrOf("-r"));
		assertTrue(registry.hasJposEntry(NAME));
		assertEquals("101300", registry.getJposEntry(NAME).getPropertyValue("jposVersion"));
		assertEquals("", stderrOf("-u"));
		assertFalse(registry.hasJposEntry(NAME));
		// A second unregister finds no entry and says so.
		assertTrue(stderrOf("-u").contains("No such entry"));
		// The unknown option is echoed in upper case.
		assertEquals("Invalid option: -X\n", stderrOf("-x"));
	}

	@Test
	public void createsTheServiceFromTheRegisteredEntry() throws Exception {
		stderrOf("-u");
		// A run with no options leaves an entry the loader can find.
		stderrOf();
		JposServiceConnection connection = JposServiceLoader.findService(NAME);
		connection.connect();
		assertTrue(connection.getService() instanceof UAREUReader);
		connection.disconnect();
		stderrOf("-u");

		// An entry with no properties yields no service and gives JPOS_E_NOSERVICE.
		JposException e = assertThrows(JposException.class,
				() -> new ServiceInstanceFactory().createInstance(NAME, new SimpleEntry()));
		assertEquals(JposConst.JPOS_E_NOSERVICE, e.getErrorCode());
	}
}
