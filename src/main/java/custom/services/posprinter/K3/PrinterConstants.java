/*
 * Holds printer-wide settings as public static, non-final fields, so any code in the package can
 * change them and every reader sees the change.
 */
package custom.services.posprinter.K3;

class PrinterConstants	{

	public static boolean simulationMode = false;

    public static boolean verboseLogging = false;
    
    public static int lineCounter = 0;
    
    public static int paperWidthDots = 910;
    public static int minimumCopies = 1;
    public static int maximumCopies = 2;    
    public static int printableDots = 576;
    
    
    /********************************************************
     	Information with respect to Font Name 01
    *********************************************************/
    public static int smallCharsPerLine = 32;
    /********************************************************
     	Information with respect to Font Name 02
    *********************************************************/
     public static int charsPerLine = 42;
    /********************************************************
     	Information with respect to Font Name 03
    *********************************************************/
     public static int largeCharsPerLine = 56;
    
     /**
      * Copied from charsPerLine once, at class initialization, so it starts at 42. Later changes
      * to charsPerLine do not update it.
      */
     public static int defaultCharsPerLine = charsPerLine;

}
