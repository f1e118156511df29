/*
 * Holds command prefixes as int arrays, one value per byte, grouped by printer function, plus two
 * helpers that turn them into byte arrays through ByteConverter.toByte. K3PrinterCommand reads
 * these tables and appends parameters either through toBytesWithValue or by string concatenation.
 * The array references are final but their elements can still be written, so changing an entry
 * changes every later command built from it. The helpers allocate a new array on each call, so
 * editing their result leaves the tables untouched.
 */
package custom.services.posprinter.K3;

import custom.services.ByteConverter;

class PrinterCommands	{
	public static final int lineFeed[] = {0x0A};
    public static final int horizontalTab[] = {0x09};
    public static final int cancelCode[] = {0x18};
    public static final int statusRequest[] = {0x10, 0x04, 0x14};
    
    /***************************
     	Printer Identification
     ****************************/
    public static final int printerIdentifier[] = {0x1D, 0x49, 0x01};
    public static final int printerIdentifierAll[] = {0x1D, 0x49, 0xFF};
    public static final int printerIdentifierModel[] = {0x1D, 0x49, 0xFC};
    
    /***************************
    	Paper Cut Commands
	****************************/
    public static final int paperCutFull[] = {0x0A, 0x0A, 0x0A, 0x0A, 0x0A, 0x1C, 0xC0, 0x31, 0x1C, 0xC0, 0x30};
    /**
     * Differs from paperCutFull only in the eighth value; getPaperCutCommand chooses this table
     * for a 50 percent cut.
     */
    public static final int paperCutPartial[] = {0x0A, 0x0A, 0x0A, 0x0A, 0x0A, 0x1C, 0xC0, 0x32, 0x1C, 0xC0, 0x30};
    /**
     * getFeed_PaperCutCommand follows this prefix with one line-count byte.
     */
    public static final int printAndFeedLines[] = {0x1B, 0x64};
    
    /***************************
		Printing Logo
	****************************/
    public static final int printStoredLogo[] = {0x1C, 0x71};
    public static final int printTopLogo[] = {0x1C, 0x70, 1, 0};
    public static final int printBottomLogo[] = {0x1C, 0x70, 2, 0};
    public static final int printRasterImage[] = {0x1D, 0x76, 0x30, 00};
    
    /***************************
		Paper Eject
	****************************/
    public static final int paperEject[] = {};    
        
    
    /***************************
		Line Feed
	****************************/
    public static final int lineFeedAndFeed[] = {0x0A, 0x1B, 0x4A};
    
    /***************************
		Select Font
	****************************/
    public static final int selectFont[] = {0x1B, 0x4D};
    public static final int characterSizeReset[] = {0x1D, 0x21, 0x00};		//reset character size to normal
    /**
     * getScaleHorizontalVerticalCommand appends a scale byte, while getScaleResetCommand appends
     * the byte 0.
     */
    public static final int characterSize[] = {0x1D, 0x21};
    /**
     * getRotateCommand combines upsideDownPrefix, rotate90 and rotateSequence, following some of
     * them with a digit character.
     */
    public static final int upsideDownPrefix[] = {0x1B, 0x7B};
    public static final int rotate90[] = {0x1B, 0x56};
    public static final int rotateSequence[] = {0x1B, 0x5C, 0x32, 0x78};
    public static final int superScriptSetting[] = {0x1D, 0x7E};
    public static final int justification[] = {0x1B, 0x61};
    public static final int pitchCalculation[] = {0x1D, 0x50};
    
    /**
     * font01 and font02 differ only in the third value, and font02 and font03 only in the last.
     * getSelFontCommand picks one by index.
     */
    public static final int font01[] = {0x1B, 0xC1, 0, 0x1B, 0x4D, 0};		/* primary font setting, font index = 0 */
    public static final int font02[] = {0x1B, 0xC1, 1, 0x1B, 0x4D, 0};		/* secondary font setting, font index = 1 */
    public static final int font03[] = {0x1B, 0xC1, 1, 0x1B, 0x4D, 1};		/* tertiary font setting, font index = 1 */
                
    /***************************
		Printer Mode
	****************************/
    public static final int printMode[] = {0x1B, 0x21};
    
    /***************************
		Customer Display
	****************************/
    public static final int customerDisplayPrefix[] = {0x1C, 0xB0};
    
    
    /***************************
		Function Definition
	****************************/

    /**
        * convert an integer array to byte array
        */
    public static byte[] toBytes(int[] values) {
        // Each call allocates a new array of the same length. An empty table such as paperEject
        // gives an empty array.
        byte[] rv = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            rv[i] = ByteConverter.toByte(values[i]);
        }
        return rv;
    }

    /**
        * convert an integer array to byte array and append a 
        * value to the end of array
        */
    public static byte[] toBytesWithValue(int[] values, int value) {
        // The array is one longer than values, with value in the last slot. For example,
        // characterSize plus 0x12 gives three bytes.
        byte[] rv = new byte[values.length + 1];
        for (int i = 0; i < values.length; i++) {
            rv[i] = ByteConverter.toByte(values[i]);
        }
        rv[values.length] = ByteConverter.toByte(value);
        return rv;
    }
    
    
    /******************************************************************************
		Horizontal Tab Positions
    *******************************************************************************/
    public static final int horizontalTabPositions[] = {0x1B, 0x44};
    public static final int printDirection[] = {0x1B, 0x54};   			//Character printing direction
    public static final int printArea[] = {0x1B, 0x57};
    public static final int relativePosition[] = {0x1B, 0x5C};
    public static final int absolutePosition[] = {0x1D, 0x24};
    public static final int relativeVertical[] = {0x1D, 0x5C};
    public static final int printAreaWidth[] = {0x1D, 0x57};
    /**
     * printerStatusBack and printerStatusBackOff differ only in the last value;
     * getPrinterEnAStatusBack sends the first one.
     */
    public static final int printerStatusBack[] = {0x1D, 0xE0, 0x0F};  		//enable status back
    public static final int printerStatusBackOff[] = {0x1D, 0xE0, 0x00}; 
    public static final int rightSpacing[] = {0x1B, 0x20};
    public static final int leftMargin[] = {0x1D, 0x4C};
    public static final int absoluteHorizontalPosition[] = {0x1B, 0x24};
    /**
     * Shared by getCharacterCodeTableCommand and getPageCodeCommand, which both append a raw byte.
     */
    public static final int codeTable[] = {0x1B, 0x74};
    public static final int initialize[] = {0x1B,0x40};
    public static final int reverseVideo[] = {0x1D,0x42};
    
    
}
