package custom;

/**
 * Version of the device services: JavaPOS 1.8 (1008000) plus the build number.
 */
public class DeviceInfo {
    private static final int JAVAPOS_VERSION = 1008000;
    private static final int BUILD = 1;

    public int getServiceVersion() {
        return JAVAPOS_VERSION + BUILD;
    }

    public String getDescription() {
        return "Service version 1.8." + BUILD;
    }
}
