package com.digitalpersona.javapos.services.biometrics;

import java.lang.reflect.Constructor;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public class ServiceInstanceFactory implements JposServiceInstanceFactory {
	   
    /**
     * The named class must have a public no-argument constructor and implement
     * JposServiceInstance.
     */
    public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {
        if(!entry.hasPropertyWithName("serviceClass")) {
            throw new JposException(104, "The JposEntry does not contain the 'serviceClass' property");
        }
        Class cls = null;
        try {
            cls = Class.forName((String) entry.getPropertyValue("serviceClass"));
            Class[] paramTypes = { };
            Constructor ctor = cls.getConstructor(paramTypes);
            Object[] args = {};
            return (JposServiceInstance) ctor.newInstance(args);
        } catch(Exception e) {
            throw new JposException(104, "Could not create the service instance!", e);
        }
    }
}
