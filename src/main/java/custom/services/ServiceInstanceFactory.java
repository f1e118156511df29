package custom.services;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

/**
 * The JavaPOS loader's factory for this project's services: creates the serviceClass that the
 * jpos.xml entry names.
 */
public class ServiceInstanceFactory implements JposServiceInstanceFactory {
    public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {
        String serviceClass = (String) entry.getPropertyValue(JposEntry.SERVICE_CLASS_PROP_NAME);
        try {
            return (JposServiceInstance) Class.forName(serviceClass).newInstance();
        } catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_NOSERVICE, "Cannot create service " + serviceClass + " for " + logicalName, e);
        }
    }
}
