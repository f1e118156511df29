/*
 * Holds the model name and service description as modifiable static strings.
 */
package custom.services.posprinter.K3;

class PrinterInfo {

    public static String printerModelName = "CUSTOM K3 Line Thermal Printer";
    public static String serviceDescription = "CUSTOM K3 Service";
}
