/*
 * Creates the JavaPOS service object named by an entry's serviceClass property; it is the factory
 * that Registration writes into the registry. The class is loaded by name and built through its
 * public no-argument constructor. Any failure, including a class that is not a
 * JposServiceInstance, is rethrown as a JposException with JPOS_E_NOSERVICE.
 */
package com.digitalpersona.javapos.services.biometrics;

import java.lang.reflect.Constructor;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public class ServiceInstanceFactory implements JposServiceInstanceFactory {
	   
    public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {
        // Checked first so that a missing property gets its own message rather than the generic
        // creation failure.
        if(!entry.hasPropertyWithName("serviceClass")) {
            throw new JposException(JposConst.JPOS_E_NOSERVICE, "The JposEntry does not contain the 'serviceClass' property");
        }
        Class cls = null;
        try {
            cls = Class.forName((String) entry.getPropertyValue("serviceClass"));
            Constructor ctor = cls.getConstructor();
            return (JposServiceInstance) ctor.newInstance();
        } catch(Exception e) {
            throw new JposException(JposConst.JPOS_E_NOSERVICE, "Could not create the service instance!", e);
        }
    }
}
