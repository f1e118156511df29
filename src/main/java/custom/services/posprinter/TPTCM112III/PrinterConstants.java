/*
 * Holds model values the service copies into its base class: the ticket-out and customer id flags,
 * the flash logo height and count bounds, the 608-dot paper width and the three font column
 * counts.
 */
package custom.services.posprinter.TPTCM112III;

/**
 * This class holds the printer dependent(Value) variables.
 */
class PrinterConstants {
    public static boolean suppressTicketOutStatus = true;
    public static boolean checkCustomerId = false;
    public static int flashLogoMinHeight = 0;
    public static int flashLogoMaxHeight = 430;
    public static int flashLogoMinCount = 1;
    public static int flashLogoMaxCount = 2;
    public static int paperWidth = 608;
    public static int font1Columns = 33;
    public static int font2Columns = 43;
    public static int font3Columns = 60;
    /**
     * Copied from font1Columns when the class is initialized, so a later change to font1Columns
     * does not update it.
     */
    public static int lineChars = font1Columns;
}
