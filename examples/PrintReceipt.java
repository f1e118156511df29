/*
 * Prints a receipt on the TPTCM112III device through jpos.POSPrinter.
 * Run from the project root: java -Dfile.encoding=ISO-8859-1 -cp target/classes:$(cat cp.txt) examples/PrintReceipt.java 'TEXT'
 * where the two characters \e in TEXT stand for ESC.
 */
import jpos.POSPrinter;
import jpos.POSPrinterConst;

public class PrintReceipt {
    public static void main(String[] args) throws Exception {
        String text = args.length > 0 ? args[0] : "\\e|cAHello\n";
        POSPrinter printer = new POSPrinter();
        printer.open("TPTCM112III");
        try {
            printer.claim(1000);
            printer.setDeviceEnabled(true);
            System.out.println("DeviceServiceDescription: " + printer.getDeviceServiceDescription());
            System.out.println("PhysicalDeviceDescription: " + printer.getPhysicalDeviceDescription());
            System.out.println("DeviceServiceVersion: " + printer.getDeviceServiceVersion());
            printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, text.replace("\\e", "\u001b"));
            printer.cutPaper(100);
            printer.setDeviceEnabled(false);
        } finally {
            printer.close();
        }
    }
}
