/*
 * Adds or removes the JavaPOS registry entry for the logical name DPFingerprintReader, driven from
 * the command line. register builds an entry whose serviceInstanceFactoryClass is
 * ServiceInstanceFactory and whose serviceClass is UAREUReader, so the JavaPOS loader can build
 * the service through that factory. unregister deletes the entry. Both methods save the registry
 * after changing it.
 */
package com.digitalpersona.javapos.services.biometrics;

import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.config.simple.SimpleEntry;
import jpos.loader.JposServiceLoader;

public class Registration {
	private static final String logicalName = "DPFingerprintReader";
	private static final String categoryName = "Biometrics";
	private static final String serviceVersion = "101300";
	private static final String vendorName = "Sample Vendor Corp.";
	private static final String vendorURL = "http://www.vendor.example/";
	private static final String productName = "U.are.U Reader";
	private static final String productURL = "http://www.vendor.example/";
	private static final String productDescription = "U.are.U Fingerprint Reader";

	public void register() throws Exception {
		JposEntryRegistry reg = JposServiceLoader.getManager().getEntryRegistry();
		JposEntry entry = new SimpleEntry();   

		entry.addProperty("logicalName", logicalName);
		entry.addProperty("serviceInstanceFactoryClass", ServiceInstanceFactory.class.getName());
		entry.addProperty("serviceClass", UAREUReader.class.getName());
		entry.addProperty("deviceCategory", categoryName);
		entry.addProperty("jposVersion", serviceVersion);
		entry.addProperty("vendorName", vendorName);
		entry.addProperty("vendorURL", vendorURL);
		entry.addProperty("productName", productName);
		entry.addProperty("productURL", productURL);
		entry.addProperty("productDescription", productDescription);

		reg.addJposEntry(entry);
		reg.save();
		return;
	}

	public void unregister() throws Exception {
		JposEntryRegistry reg = JposServiceLoader.getManager().getEntryRegistry();
		// Throws when no entry with this logical name exists, so a second unregister in a row
		// fails.
		if (reg.hasJposEntry(logicalName)){
			reg.removeJposEntry(logicalName);
			reg.save();
			return;
		}else{
			throw new Exception("No such entry");
		}		
	}

	public static void main(String[] args) {
		try {
			Registration registration = new Registration();
			// With no argument or -r the entry is registered, with -u it is removed, and any other
			// first argument prints an error. Any extra arguments are ignored. Exceptions are only
			// printed, and main returns normally either way.
			if (args.length == 0 || args[0].equals("-r"))
				registration.register();
			else if (args[0].equals("-u"))
				registration.unregister();
			else
				System.err.printf("Invalid option: %S\n", args[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
}
