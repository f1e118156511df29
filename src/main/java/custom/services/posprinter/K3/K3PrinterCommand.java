/*
 * Builds the byte sequences for printer operations by copying command prefixes from
 * PrinterCommands and appending parameters such as line counts, scale nibbles or alignment values.
 * The only instance data any method reads is the line count from the BasePrinterService given to
 * the constructor. Several operations return null or an empty array instead of bytes, and some
 * return a CommandBuffer holding just a command prefix. A parameter is appended either as a raw
 * byte or as decimal text through string concatenation, and the two forms give different bytes for
 * the same number.
 */
package custom.services.posprinter.K3;

import custom.services.ByteConverter;
import custom.services.posprinter.BasePrinterService;
import custom.services.posprinter.CommandBuffer;
import custom.services.posprinter.PrinterCommandSet;
import custom.services.posprinter.PrinterSettings;

import java.nio.charset.StandardCharsets;

import jpos.JposException;

public class K3PrinterCommand implements PrinterCommandSet		{
	
	/**
	 * Read only by getFeed_PaperCutCommand, for the number of lines to feed before cutting.
	 */
	private BasePrinterService printerProperties = null;
	/**
	 * Starts as null and is replaced on each setCurrentPrinterSettings call.
	 */
	private PrinterSettings currentSettings = null;
	
	public K3PrinterCommand(BasePrinterService printerProperties)	{
		this.printerProperties = printerProperties;
	}

	@Override
	public void setCurrentPrinterSettings(PrinterSettings currentPrint) {
		this.currentSettings = currentPrint;				
	}

	@Override
	public byte[] getPrintModeCommand(int iPrnModeVal) throws JposException {
		return PrinterCommands.toBytesWithValue(PrinterCommands.printMode, iPrnModeVal);
	}
	
	@Override
	public byte[] getSelFontCommand(int i) throws JposException {
        byte[] ab = {};
        // Index 1 selects font02 and 2 selects font03. Every other value, including 0 and
        // negatives, falls back to font01.
        if(i == 1)
            ab = PrinterCommands.toBytes(PrinterCommands.font02);
        else
        if(i == 2)
            ab = PrinterCommands.toBytes(PrinterCommands.font03);
        else
            ab = PrinterCommands.toBytes(PrinterCommands.font01);
        return ab;
    }

	@Override
	public byte[] getSelFont01Command() throws JposException {
		return PrinterCommands.toBytes(PrinterCommands.font01);
	}
	
	@Override
	public byte[] getSelFont02Command() throws JposException {
		return PrinterCommands.toBytes(PrinterCommands.font02);
	}
	
	@Override
	public byte[] getSelFont03Command() throws JposException {
		return PrinterCommands.toBytes(PrinterCommands.font03);
	}

	@Override
	public byte[] getPrintRasterImageCommand() throws JposException {
		return PrinterCommands.toBytes(PrinterCommands.printRasterImage);
	}
	
	@Override
	public byte[] getSendGenericBufferToPrinter(int iNumBytes, int[] piBuffer) throws JposException {
        byte[] ab = new byte[iNumBytes];
        // Converts exactly the first iNumBytes entries, so piBuffer must hold at least that many.
        // An iNumBytes of zero gives an empty array.
        for(int j = 0; j < iNumBytes; j++)
            ab[j] = ByteConverter.toByte(piBuffer[j]);

        return ab;
    }
	
	@Override
	public byte[] getSendDataToCustomerDisplay(int iNumBytes, int[] piData) throws JposException {
        byte ab[];
        // Up to 255 data bytes fit one block: the prefix, one length byte, then the data. With the
        // two-value prefix, 10 bytes give a 13-byte result.
        if(iNumBytes <= 255)
        {
            ab = new byte[PrinterCommands.customerDisplayPrefix.length + 1 + iNumBytes];
            int i = 0;
            for(int k = 0; k < PrinterCommands.customerDisplayPrefix.length; k++)
                ab[i++] = ByteConverter.toByte(PrinterCommands.customerDisplayPrefix[k]);

            ab[i++] = ByteConverter.toByte(iNumBytes);
            for(int k = 0; k < iNumBytes; k++)
                ab[i++] = ByteConverter.toByte(piData[k]);

        } else
        {
            /* longer data is sent as chunks of at most 255 bytes, each with its own prefix and length */
            int j = iNumBytes / 255;
            // Rounds the block count up. For 600 bytes, 600/255 is 2 with remainder 90, so three
            // blocks are needed.
            if(iNumBytes % 255 != 0)
                j++;
            // Each block adds the prefix plus a length byte, so 600 bytes need 3*(2+1)+600 = 609
            // bytes.
            ab = new byte[j * (PrinterCommands.customerDisplayPrefix.length + 1) + iNumBytes];
            // abyte1 gathers the current block, i1 counts its bytes, and l is the write position
            // in ab.
            byte abyte1[] = new byte[255];
            int l = 0;
            int i1 = 0;
            for(int j1 = 0; j1 < iNumBytes; j1++)
            {
                abyte1[i1++] = ByteConverter.toByte(piData[j1]);
                // A full block of 255 is written at once and the counter is reset. So 510 bytes
                // produce exactly two full blocks and no tail.
                if(i1 >= 255)
                {
                    for(int k1 = 0; k1 < PrinterCommands.customerDisplayPrefix.length; k1++)
                        ab[l++] = ByteConverter.toByte(PrinterCommands.customerDisplayPrefix[k1]);

                    ab[l++] = ByteConverter.toByte(i1);
                    for(int k1 = 0; k1 < i1; k1++)
                        ab[l++] = abyte1[k1];

                    i1 = 0;
                }
            }

            // Writes the short last block with its own length byte; in the 600-byte example this
            // is 90 bytes.
            if(i1 > 0)
            {
                for(int l1 = 0; l1 < PrinterCommands.customerDisplayPrefix.length; l1++)
                    ab[l++] = ByteConverter.toByte(PrinterCommands.customerDisplayPrefix[l1]);

                ab[l++] = ByteConverter.toByte(i1);
                for(int l1 = 0; l1 < i1; l1++)
                    ab[l++] = abyte1[l1];

            }
        }
        return ab;
    }
	
	@Override
	public byte[] getPaperCutCommand(int percentageDesired)  throws JposException{
        
        // Only exactly 50 requests the partial cut. Any other percentage, such as 0 or 75, gets
        // the full cut.
        if (percentageDesired == 50)   {
            if (PrinterCommands.paperCutPartial.length == 0)    {

                return PrinterCommands.toBytes(PrinterCommands.paperCutFull);    /* no partial paper cut command found */
            } else {
                return PrinterCommands.toBytes(PrinterCommands.paperCutPartial);
            }
        } else {
            return PrinterCommands.toBytes(PrinterCommands.paperCutFull);
        }
    }

	@Override
	public byte[] getPaperCutCommand() throws JposException {
		// The default of 100 always selects the full cut.
		return getPaperCutCommand(100);
	}

	@Override
	public byte[] getFeed_PaperCutCommand() throws JposException {
		return this.getFeed_PaperCutCommand(100);
	}

	@Override
	public byte[] getFeed_PaperCutCommand(int percentageDesired) throws JposException {
		// The result is printAndFeedLines, then one char holding the line count, then the cut
		// bytes for the given percentage.
		byte[] paperCutCommand = this.getPaperCutCommand(percentageDesired);
        byte[] bs = PrinterCommands.toBytes(PrinterCommands.printAndFeedLines);
        // The count goes in as a single char, so it becomes the same one-byte value in ISO-8859-1
        // only when it lies between 0 and 255.
        char c = (char) printerProperties.getRecLinesToPaperCut();
        // The bytes pass through String and back as ISO-8859-1, one byte per char.
        String s1 = new String(bs, StandardCharsets.ISO_8859_1) + c + new String(paperCutCommand, StandardCharsets.ISO_8859_1);
        return s1.getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * Both stamp variants return the same bytes as the plain feed-and-cut methods.
	 */
	@Override
	public byte[] getFeed_PaperCut_StampCommand() throws JposException {
		return getFeed_PaperCutCommand(100);
	}

	@Override
	public byte[] getFeed_PaperCut_StampCommand(int percentageDesired) throws JposException {
		return this.getFeed_PaperCutCommand(percentageDesired);
	}
	
	/**
	 * Returns null rather than command bytes, as do getPrintBitmapCommand, the feed-unit,
	 * feed-reverse, alternate-colour, reset-colour, shading and RGB methods, and the no-argument
	 * getWideHeightCommand. Callers must handle null.
	 */
	@Override
	public byte[] getFireSolenoid()	throws JposException {
		return null;
	}

	@Override
	public byte[] getPrintBitmapCommand(int bitmapNumber) throws JposException {
		return null;
	}
	

	@Override
	public byte[] getPrintLogoCommand()	throws JposException {
        return PrinterCommands.toBytes(PrinterCommands.printStoredLogo);
    }
	
	@Override
	public byte[] getPrintTopLogoCommand() throws JposException {
        return PrinterCommands.toBytes(PrinterCommands.printTopLogo);
    }
	
	@Override
	public byte[] getPrintBottomLogoCommand() throws JposException {
        return PrinterCommands.toBytes(PrinterCommands.printBottomLogo);
    }

	@Override
	public byte[] getPaperEjectCommand() throws JposException {
		byte[] bs = new byte[0];
        // paperEject is empty, so this returns a zero-length array and never null.
        if (PrinterCommands.paperEject.length > 0)  {
            bs = PrinterCommands.toBytes(PrinterCommands.paperEject);
        }
        return bs;
	}

	@Override
	public byte[] getFeedLineCommand() throws JposException {
		// Feeds a single line.
		return this.getFeedLineCommand(1);
	}

	@Override
	public byte[] getFeedLineCommand(int feedlines) throws JposException {
        
		// The 0 to 255 range keeps the appended char within one ISO-8859-1 byte, so 3 lines add
		// the single byte 0x03.
		this.checkValues(feedlines, 0, 0x000000FF, "Line feed value");
		byte[] bs = PrinterCommands.toBytes(PrinterCommands.lineFeedAndFeed);
        String s3 = new String(bs, StandardCharsets.ISO_8859_1) + (char)feedlines;
        return s3.getBytes(StandardCharsets.ISO_8859_1);
	}
	
	@Override
	public byte[] getFeedUnitCommand() throws JposException {
		return null;
	}

	@Override
	public byte[] getFeedUnitCommand(int feedUnits) throws JposException {
		return null;
	}	

	@Override
	public byte[] getFeedReverseCommand()	throws JposException {
		return null;
	}
		
	@Override
	public byte[] getFeedReverseCommand(int feedReverse) throws JposException {
		return null;
    }
	
	@Override
	public byte[] getPassThroughDirectly(byte[] data)   throws JposException {
		// Returns the same array object, so later changes to data show in the result.
		return data;
	}
	

	@Override
	public byte[] getFontTypefaceSelectionCommand(int type) throws JposException {
        
        // Accepts any type whose remainder by 48 is 0 to 2, for example 1 or 49, and selects by
        // that remainder.
        this.checkValues((type%48), 0, 2, "Font type face values");
        // A remainder of 0 picks font01, 1 picks font02 and 2 picks font03, through
        // getSelFontCommand.
        return this.getSelFontCommand(type%48);
	}
	

	@Override
	public byte[] getAlternateColorCommand() {
		return null;
	}
	
	@Override
	public byte[] getResetAlternateColorCommand() {
		return null;
	}
	
	@Override
	public byte[] getAlternateColorCommand(int cartridgeConstant) throws JposException {
		return null;
	}

	@Override
	public byte[] getShadingCommand() throws JposException {
		return null;
	}

	@Override
	public byte[] getShadingCommand(int desiredShading)	throws JposException {
		return null;
	}

	@Override
	public byte[] getWideHeightCommand() throws JposException {
		return null;
	}

	@Override
	public byte[] getWideHeightCommand(int width, int height) throws JposException {
		// toBytes returns a fresh array, so setting bits in bs leaves the shared
		// characterSizeReset table unchanged.
		byte[] bs = PrinterCommands.toBytes(PrinterCommands.characterSizeReset);

        // Only the value 2 sets a bit. Width 2 and height 2 together give a third byte of 0x11,
        // and any other values leave it 0.
        if(width == 2)        /* set width */
            bs[2] |= 0x10;
        if(height == 2)        /* set height */
            bs[2] |= 0x01;
        String s3 = new String(bs);
        return s3.getBytes();
	}

	@Override
	public byte[] getScaleHorizontalVerticalCommand(int horizontalScale, int verticalScale) throws JposException {

		// Both scales are limited to 0 to 7 so that each fits its nibble.
		this.checkValues(horizontalScale, 0, 7, "Horizontal Scale");
        this.checkValues(verticalScale, 0, 7, "Vertical Scale");

        // Horizontal goes into the high nibble and vertical into the low one; for example, 3 and 1
        // give 0x31.
        byte byte0 = (byte) (horizontalScale << 4);
        byte byte1 = (byte) verticalScale;
        byte byte2 = (byte)(byte0 | byte1);
        if (byte2 < 0 || byte2 > 255)
            throw new JposException(7001, "Invalid scale value assigned");
        // byte2 widens back to int here, and toBytesWithValue appends it as the last byte.
        byte[] ai1 = PrinterCommands.toBytesWithValue(PrinterCommands.characterSize, byte2);
        String s2 = new String(ai1);
        return s2.getBytes();
	}
	
	@Override
	public byte[] getScaleResetCommand() {
        byte ai[] = PrinterCommands.toBytes(PrinterCommands.characterSize);
        // Appends a zero char after the characterSize prefix, the same command
        // getScaleHorizontalVerticalCommand(0, 0) builds.
        String s1 = new String(ai) + (char) 0;
        return s1.getBytes();
    }
	
	@Override
	public byte[] getRotateCommand(int rotation) {
		byte[] bs = PrinterCommands.toBytes(PrinterCommands.upsideDownPrefix);
        byte[] bs1 = PrinterCommands.toBytes(PrinterCommands.rotate90);
        byte[] bs2 = PrinterCommands.toBytes(PrinterCommands.rotateSequence);
        // Concatenating the int 0 or 1 adds its digit character, not a raw byte. Every case starts
        // with upsideDownPrefix, '0', rotate90, '0'. Case 257 adds rotateSequence, rotate90 and
        // '1'; 258 adds upsideDownPrefix, '1', rotate90, '1'; 259 adds upsideDownPrefix and '1'.
        switch (rotation)
        {

        case 1: 
            String s1 = (new String(bs) + 0) + new String(bs1) + 0;
            return s1.getBytes();

        case 257: 
            String s3 = ((new String(bs) + 0) + new String(bs1) + 0) + new String(bs2) + new String(bs1) + 1;
            return s3.getBytes();

        case 258: 
            String s5 = ((new String(bs) + 0) + new String(bs1) + 0) + new String(bs) + 1 + new String(bs1) + 1;
            return s5.getBytes();

        case 259: 
            String s7 = ((new String(bs) + 0) + new String(bs1) + 0) + new String(bs) + 1;
            return s7.getBytes();
        

        default:
            break;
        }
        
        // Any other rotation, including 0, yields null.
        return null;
    }

	public byte[] getScaleHorizontalCommand(int horizontalScale) throws JposException {
		// The vertical scale stays 0, so horizontal 2 gives the scale byte 0x20.
		return this.getScaleHorizontalVerticalCommand(horizontalScale, 0);
	}
	

	public byte[] getScaleVerticalCommand(int verticalScale) throws JposException {
		// The horizontal scale stays 0, so vertical 2 gives the scale byte 0x02.
		return this.getScaleHorizontalVerticalCommand(0, verticalScale);
	}
	
	@Override
	public byte[] getRGBColorCommand() throws JposException {
		return null;
	}

	@Override
	public byte[] getRGBColorCommand(long color) throws JposException {
		return null;
	}

	@Override
	public byte[] getSubScriptCommand()	throws JposException {
        // Subscript and superscript share superScriptSetting and differ only in the appended raw
        // byte: 0 here and 1 below.
        byte ab[] = PrinterCommands.toBytesWithValue(PrinterCommands.superScriptSetting, 0);
        String s1 = new String(ab);
        return s1.getBytes();
    }

	@Override
	public byte[] getSuperScriptCommand() throws JposException {
        byte ab[] = PrinterCommands.toBytesWithValue(PrinterCommands.superScriptSetting, 1);
        String s1 = new String(ab);
        return s1.getBytes();
	}

	@Override
	public byte[] getLeftJustificationCommand() throws JposException {
		// The alignment codes are 0 for left, 1 for center and 2 for right.
		return this.getJustificationCommand(0);
	}

	@Override
	public byte[] getRightJustificationCommand() throws JposException {
		return this.getJustificationCommand(2);
	}

	@Override
	public byte[] getCenterJustificationCommand() throws JposException {
		return this.getJustificationCommand(1);
	}

	protected byte[] getJustificationCommand(int alignment) throws JposException {
        byte[] bs = PrinterCommands.toBytes(PrinterCommands.justification);
        
        // alignment is appended as decimal text, so center adds the character '1' rather than the
        // byte 1.
        String s1 = new String(bs) + alignment;
        return s1.getBytes();
    }
	
	@Override
	public byte[] getPrinterEnAStatusBack()	{
        return PrinterCommands.toBytes(PrinterCommands.printerStatusBack);
	}

	@Override
	public byte[] getBasicCalculationPitchCommand()	{
        return PrinterCommands.toBytes(PrinterCommands.pitchCalculation);
	}
	
	protected void checkValues(int value, int lowerBoundary, int higherBoundary, String attributeName) throws JposException
    {
        if(value < lowerBoundary || value > higherBoundary)
            throw new JposException(7001, attributeName + " value specified is incorrect" + '\n' + "Valid values " + lowerBoundary + "<=n<=" + higherBoundary);
    }
	
	public byte[] cancelPrint_PageModeCommand(){
		byte[] bs = PrinterCommands.toBytes(PrinterCommands.cancelCode);
		String s1 = new String(bs);
		return s1.getBytes();
	}

	
	public byte[] rightSpacingCommand(int rightSpacing) throws JposException{

        byte[] bs;
        // The range check keeps the value within the single appended byte.
        this.checkValues(rightSpacing, 0, 255, "Right Spacing");
        bs = PrinterCommands.toBytesWithValue(PrinterCommands.rightSpacing, rightSpacing);
        String s1 = new String(bs, StandardCharsets.ISO_8859_1);
        return s1.getBytes(StandardCharsets.ISO_8859_1);
    }
	
	public byte[] getCharacterCodeTableCommand(int value) throws JposException{
        
        // && binds tighter than ||, so this rejects negatives, and values above 9 that lie outside
        // 16 to 19 and are neither 22 nor 255. For example, 12 is rejected while 17 and 255 pass.
        if(value < 0 || value > 9 && (value < 16 || value > 19) && value != 22 && value != 255)
            throw new JposException(7001, "Character code value specified is incorrect" + '\n' + "Valid values 0<=n<=9" + '\n' + "16<=n<=19" + '\n' + "n=22,255");
        byte[] bs = PrinterCommands.toBytesWithValue(PrinterCommands.codeTable, value);
        String s1 = new String(bs, StandardCharsets.ISO_8859_1);
        return s1.getBytes(StandardCharsets.ISO_8859_1);
    }
	
    @Override
	public byte[] getPrinterResetCommand()
    {
        byte[] bs = PrinterCommands.toBytes(PrinterCommands.initialize);
        String s1 = new String(bs);
        return s1.getBytes();
    }
    @Override
	public byte[] getPageCodeCommand(int value)
    {
        // Unlike getCharacterCodeTableCommand, the value is not range-checked.
        byte[] bs = PrinterCommands.toBytesWithValue(PrinterCommands.codeTable, value);
        String s1 = new String(bs);
        return s1.getBytes();
    }
    
    @Override
	public byte[] getReverseVideoCommand(int mode)
    {
        byte[] bs = PrinterCommands.toBytes(PrinterCommands.reverseVideo);
        // mode goes in as decimal text, so 1 adds '1' and 10 adds two characters.
        String s1 = new String(bs) + mode;
        return s1.getBytes();
    }
    
    @Override
	public CommandBuffer getLeftMarginCommand() {
        
        // The buffer carries only the two leftMargin prefix bytes with no value after them. The
        // tab, position, direction and area methods below follow the same pattern.
        byte[] bs1 = PrinterCommands.toBytes(PrinterCommands.leftMargin);
        CommandBuffer cb = new CommandBuffer();
        cb.append(new String(bs1));
        return cb;
    }
    
    @Override
	public CommandBuffer getHorizontalTabCommand() {
        
        byte[] bs1 = PrinterCommands.toBytes(PrinterCommands.horizontalTab);
        CommandBuffer cb = new CommandBuffer();
        cb.append(new String(bs1));
        return cb;
    }
    
    @Override
	public CommandBuffer getAbsolutePositionCommand() {
        
        byte[] bs1 = PrinterCommands.toBytes(PrinterCommands.absoluteHorizontalPosition);
        CommandBuffer cb = new CommandBuffer();
        cb.append(new String(bs1));
        return cb;
    }
    
    @Override
	public CommandBuffer getHorizontalTabPositionCommand() {
        
        byte[] bs1 = PrinterCommands.toBytes(PrinterCommands.horizontalTabPositions);
        CommandBuffer cb = new CommandBuffer();
        cb.append(new String(bs1));
        return cb;
    }
    
    @Override
	public CommandBuffer getCharacterPrintingDirection_PM_Command()    {
        
        byte[] bs1 = PrinterCommands.toBytes(PrinterCommands.printDirection);
        CommandBuffer cb = new CommandBuffer();
        cb.append(new String(bs1));
        return cb;
    }
    
    @Override
	public CommandBuffer getPrintArea_PG_Command() {
        byte[] bs1 = PrinterCommands.toBytes(PrinterCommands.printArea);
        CommandBuffer cb = new CommandBuffer();
        cb.append(new String(bs1));
        return cb;
    }
    
    @Override
	public CommandBuffer getRelPositionCommand() {
        byte[] bs1 = PrinterCommands.toBytes(PrinterCommands.relativePosition);
        CommandBuffer cb = new CommandBuffer();
        cb.append(new String(bs1));
        return cb;
    }
    
    @Override
	public CommandBuffer getRelVerPosition_PG_Command() {
        byte[] bs1 = PrinterCommands.toBytes(PrinterCommands.relativeVertical);
        CommandBuffer cb = new CommandBuffer();
        cb.append(new String(bs1));
        return cb;
    }
    
    @Override
	public CommandBuffer getAbsVerPositionCommand() {
        byte[] bs1 = PrinterCommands.toBytes(PrinterCommands.absolutePosition);
        CommandBuffer cb = new CommandBuffer();
        cb.append(new String(bs1));
        return cb;
    }
    
    @Override
	public CommandBuffer getPrintAreaWidthCommand() {
        byte[] bs1 = PrinterCommands.toBytes(PrinterCommands.printAreaWidth);
        CommandBuffer cb = new CommandBuffer();
        cb.append(new String(bs1));
        return cb;
    }      
}
