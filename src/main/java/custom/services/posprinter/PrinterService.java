package custom.services.posprinter;

import jpos.services.POSPrinterService18;

/**
 * A POSPrinter device service of this project, at JavaPOS 1.8.
 */
public interface PrinterService extends POSPrinterService18 {
}
