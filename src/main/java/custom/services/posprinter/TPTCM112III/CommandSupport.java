package custom.services.posprinter.TPTCM112III;

/**
 * The directIO commands of this model: 0 sends raw bytes to the printer.
 */
class CommandSupport {
    static boolean isSupported(int command) {
        return command == 0;
    }
}
