package custom.services.posprinter.TPTCM112III;

/**
 * This class holds the service description strings.
 */
class ServiceDescriptions {
    /**
     * Public, non-final statics, so any class in this package can reassign them.
     */
    public static String physicalDescription = "ACME TG2480H Line Thermal Printer";
    public static String serviceDescription = "ACME TG2480H Service";
}
