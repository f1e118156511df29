/*
 * Turns receipt text into one printer byte stream. format walks the text one character at a time:
 * plain characters are encoded in the configured charset, line breaks become "\n" or "\r", and
 * each ESC | sequence goes to parseCommand. parseCommand returns that sequence's command bytes and
 * reports through a one-element array how far the caller must skip. Line length, justification,
 * scale and cut flags are fields shared by format, parseCommand and resetCommand. Print mode bits,
 * font and font size live on printerState and persist between calls. configure must set template
 * before format runs, because format, parseCommand and convertToDots all dereference it.
 */
package custom.services.posprinter;

import jpos.JposConst;
import jpos.JposException;

/**
 * Formats receipt text containing <code>ESC |</code> escape sequences into
 * printer command bytes.
 */
public class ReceiptFormatter {
   
    // Formatting settings
    protected int pageCode;
    protected int unitMode;
    protected int width;
    protected int rotation;
    protected int charsetId;
    protected PrinterCommandSet commands = null;
    protected PrinterSettings template = null;
    protected boolean autoCut = false;
    protected boolean carriageReturn = false;
    /**
     * Count of characters encoded since the last line break. parseCommand reads it to decide
     * whether a newline must come before a cut, a definition or an alignment change.
     */
    protected int lineLength = 0;
    /**
     * Set by the paper cut command when the current line is empty, and cleared at the start of
     * each format call.
     */
    protected boolean cutPending = false;
    protected boolean skipEject = false;
    protected int justification = 0;  // 0=left, 1=center, 2=right
    /**
     * Zero-based horizontal scale last sent by hC. vC reuses it for the other axis, and
     * resetCommand zeroes it along with scaleY.
     */
    protected int scaleX = 0;
    protected int scaleY = 0;
  
  
    /**
     * Holds the print mode bit mask, the current font and the font width and height. Commands
     * update these and then resend them to the printer.
     */
    BasePrinterService printerState = null;
    CommandBuffer buffer = null;

//  Creation
	public ReceiptFormatter(PrinterCommandSet commands, BasePrinterService printerState)
	{
		this.commands = commands;
		this.printerState = printerState;
	}
  
	/**
	 * Stores the charset, page code, unit mode, width, rotation and template that the later format
	 * and conversion calls read.
	 */
	public void configure(int charsetId, int pageCode, int unitMode, 
		int width, int rotation, PrinterSettings template)
	{
		this.charsetId = charsetId;
		this.pageCode = pageCode;
		this.unitMode = unitMode;
		this.width = width;
		this.rotation = rotation;
		this.template = template;
	}
	
	/**
	 * Builds a fresh buffer per call and resets the cut and justification state, so nothing but
	 * printerState and lineLength carries over from an earlier receipt.
	 */
	public byte[] format(String printText, boolean autocut)
	throws JposException
	{
		int len = 0;
		int i = 0;
		byte[] formatted = null;
		String substr = null;
		char ch;
		buffer = new CommandBuffer();
		skipEject = false;
		cutPending = false;
		justification = 0;
		buffer.append(commands.getRotateCommand(rotation));
		buffer.append(commands.getBasicCalculationPitchCommand());
		buffer.append(template.getInitializeCommand());
		buffer.append(template.getInitializeCommand());
		// resetCommand zeroes the scale, clears the underline, bold and italic bits and
		// left-justifies, so every receipt starts in the default style.
		buffer.append(resetCommand());
		buffer.append(pageCodeCommand());
	    len = printText.length();
	    for (i = 0; i < len; ++i)
	    {
	    	ch = printText.charAt(i);
			// Only this one-character string is encoded, so each character goes through getBytes
			// on its own.
			substr = printText.substring(i, i + 1); // just one character
			if (ch == '\n')
			{
				buffer.append("\n");
				lineLength = 0;
				// A "\n\r" pair counts as one line break, so the '\r' is skipped.
				if (i < len - 1 && printText.charAt(i + 1) == '\r')
					i++;
			}
			else if (ch == '\r')
			{
					// Empty line after a new line is ignored.
				if (lineLength != 0
					&& (i >= len - 1 || printText.charAt(i + 1) != '\n'))
				{
						// New line
					if (carriageReturn)
						buffer.append("\r");
					else
						buffer.append("\n");
					// A break coming from a lone '\r' also restores the default style, which a
					// '\n' break does not. In "\r\n" the '\r' adds nothing and the '\n' makes the
					// break.
					buffer.append(resetCommand());
					lineLength = 0;
				}
			}
			else if (printText.startsWith("\u001b|", i))
			{
				// Possible command.
				int[] argc = new int[1];
				byte[] parsed = parseCommand(printText, i + 2, argc);
				buffer.append(parsed);
				// argc[0] counts the characters after ESC that belong to the sequence. The loop's
				// ++i then moves past the last one. Example: for ESC|bC at index 0, argc is 3, i
				// becomes 3 ('C'), and the next iteration starts at 4.
				i = i + argc[0]; // Skip over extra bytes.
			}
			else
			{
				// Convert to the configured character set.
				try
				{
					formatted = substr.getBytes(CharsetLookup.getCharsetName(charsetId));
					// Only the first byte of the encoded character is appended.
					buffer.append(formatted[0]);
				}
				catch (Exception substrExc)
				{
					// Any exception here, such as an unknown charset name, writes '?'. The '?'
					// still counts toward lineLength.
					buffer.append('?');
				}
				lineLength++;
			}
		}
			// Trailing new line.
		if (lineLength != 0 && autocut)
		{
			// Only an autocut receipt whose last line has no line break gets a closing newline.
			buffer.append("\n");
			lineLength = 0;
		}
		return buffer.toByteArray();
   }
   
   /**
    * Works in two phases. The first chain reads a leading number or handles the commands that take
    * no number, and those branches clear emit. When emit is still true, the second chain matches
    * the command letters at pos, which has moved past any digits. len starts at 1 to account for
    * the '|'.
    */
   protected byte[] parseCommand(String printText, int pos, int[] argc)
   throws JposException
   {
     CommandBuffer buffer = new CommandBuffer();
     int number = 0;
     boolean isnumber = false;
     int len = 1, i = 0;
     char ch;
     boolean emit = true;
     if (pos > printText.length() - 1) // past the end, nothing to produce
     	emit = false;
    else if (printText.charAt(pos) >= '0' && printText.charAt(pos) <= '9') // may have a number
    {
    	try	// bound check
    	{
    		i = pos;
    		// Reads at most ten digits, stopping at the first non-digit. Example: "12lF" gives
    		// number 12, len 3, and pos on 'l'.
    		while ((i < pos + 10) // max 10 bytes or first non-number byte
    		&& i < printText.length()
    		&& (ch=printText.charAt(i)) >= '0' && ch <= '9')
    		{
    		  number = number * 10 + (ch - '0');
    		  i++;
    		}
			len = len + (i - pos);
			pos = i;
			isnumber = true;
    	}
    	catch (Throwable bounds) 
    	{
    		// On any exception only the '|' is reported consumed, and no bytes are returned.
    		argc[0] = 1;
    		return buffer.toByteArray();
    	}
    }
    else if (printText.startsWith("tL",pos)) // top logo
    {
    	len += 2;
    	// With no stored logo, emit stays true. No second-chain prefix matches "tL", so nothing is
    	// emitted, yet the two letters are still consumed.
    	if (BasePrinterService.topLogo != null)
    	{
    		buffer.append(BasePrinterService.topLogo);
    		emit = false;
    	}
    }
    else if (printText.startsWith("bL",pos)) // bottom logo
    {
    	len += 2;
    	if (BasePrinterService.bottomLogo != null)
    	{
    		buffer.append(BasePrinterService.bottomLogo);  
    		emit = false;
    	}
    } 
    else if (printText.startsWith("sL",pos)) // ignored
    {
    	len += 2;
    	emit = false;
    }
    else if (printText.startsWith("bC",pos)) // set bold
    {
    	len += 2;
		// Bit 0x08 is bold. The mode, font and size commands are all resent so the printer matches
		// printerState.
		printerState.CUSTOM_iCurrentPrintMode |= 0x08;
		buffer.append(commands.getPrintModeCommand(printerState.CUSTOM_iCurrentPrintMode));
		buffer.append(commands.getSelFontCommand(printerState.CUSTOM_iCurrentFont));
		buffer.append(commands.getScaleHorizontalVerticalCommand(
		printerState.CUSTOM_iCurrentFontSizeW,
		printerState.CUSTOM_iCurrentFontSizeH));
		emit = false;
    }
    else if (printText.startsWith("iC",pos)) // set italic
    {
    	len += 2;
		// Bit 0x40 is italic, and it is resent the same way as bold.
		printerState.CUSTOM_iCurrentPrintMode |= 0x40;
		buffer.append(commands.getPrintModeCommand(printerState.CUSTOM_iCurrentPrintMode));
		buffer.append(commands.getSelFontCommand(printerState.CUSTOM_iCurrentFont));
		buffer.append(commands.getScaleHorizontalVerticalCommand(
		printerState.CUSTOM_iCurrentFontSizeW,
		printerState.CUSTOM_iCurrentFontSizeH));
		emit = false;
    }
    else if (printText.startsWith("rvC",pos)) // set rev video
    {
    	len += 3;
    	buffer.append(commands.getReverseVideoCommand(1));
    	emit = false;
    }
    else if (printText.startsWith("tbC",pos)) // set sub-script
    {
    	len += 3;
    	buffer.append(commands.getSubScriptCommand());
    	emit = false;
    }
    else if (printText.startsWith("tpC",pos)) // set super-script
    {
    	len += 3;
    	buffer.append(commands.getSuperScriptCommand());
    	emit = false;
    }
    else if (printText.startsWith("cA",pos)) // center align
    {
    	len += 2;
    	// In carriage-return mode, a partly filled line is ended with "\r" before the alignment
    	// changes. lineLength is not reset here.
    	if (lineLength != 0 && carriageReturn)
    		buffer.append("\r");
    	buffer.append(commands.getCenterJustificationCommand());
		justification = 1;
		emit = false;
    }
    else if (printText.startsWith("rA",pos)) // right align
    {
    	len += 2;
    	if (lineLength != 0 && carriageReturn)
    		buffer.append("\r");
    	buffer.append(commands.getRightJustificationCommand());
		justification = 2;
		emit = false;
    }	
    else if (printText.startsWith("N",pos)) // reset
    {
    	len += 1;
    	// If alignment is not left and a line is partly filled in carriage-return mode, the line
    	// ends with "\r" and a full reset. If alignment is not left otherwise, left justification
    	// is sent instead.
    	if (justification != 0 && lineLength != 0 && carriageReturn)
    	{
    		buffer.append("\r");
    		buffer.append(resetCommand());
			lineLength = 0;
    	}
    	else if (justification != 0)
    		buffer.append(commands.getLeftJustificationCommand());
		// Clears every mode bit, including double width and height, and then restores the font and
		// size from printerState.
		printerState.CUSTOM_iCurrentPrintMode	= 0;
		buffer.append(resetCommand());
		buffer.append(commands.getSelFontCommand(printerState.CUSTOM_iCurrentFont));
		buffer.append(commands.getScaleHorizontalVerticalCommand(
   		printerState.CUSTOM_iCurrentFontSizeW,
   		printerState.CUSTOM_iCurrentFontSizeH));
		justification = 0;
		emit = false;
    }
    if (emit)
    {
      if (printText.startsWith("P",pos)) // paper cut
      {
      	len += 1;
        // The cut is accepted only with no number (number 0) or with 50 or 100. Any other value,
        // such as ESC|75P, emits nothing but still consumes its characters.
        if (!isnumber || number == 100 || number == 50) 
        {
          if (lineLength != 0)
          {
              // Force a newline before the paper cut.
            buffer.append("\n");
            lineLength = 0;
          }
          else if (buffer.size() == 0)
            cutPending = true;
          buffer.append(commands.getPaperCutCommand(number));
          buffer.append(commands.getPaperEjectCommand());
        }
      }
      else if (printText.startsWith("fP",pos)) // feed + paper cut
      {
      	len += 2;
        if (!isnumber || number == 100 || number == 50)
        {
          // Unlike P, this feed-and-cut throws for any other number.
          buffer.append(commands.getFeed_PaperCutCommand(number));
          buffer.append(commands.getPaperEjectCommand());
        }
        else
        {
          // A percentage that neither cut takes throws here.
          throw new JposException(JposConst.JPOS_E_ILLEGAL,
          "Wrong percentage to paper cut, or an invalid parameter value is used.");
        }
      }
      else if (printText.startsWith("sP",pos)) // ignored
      {
      	len += 2;
      }
	  else if (printText.startsWith("B",pos)) // emit definition
      {
		if (number <= 0 || number > template.maxIndex)
			argc[0] = 1;
		len += 1;
		// Looks up the definition stored under number in the template. A missing key emits
		// nothing. Text already on the line is ended first.
		if (template.definitions.containsKey(number))
		{
			if (lineLength != 0)
				buffer.append("\n");
			buffer.append(template.definitions.get(number).toByteArray());
			lineLength = 0;
		}
      }
      else if (printText.startsWith("lF", pos)) // line feed
      {
      	len += 2;
        if (!isnumber)
         number = 1;
        // Counts above 9999 become 9999. With no number, one line is fed.
        if (number > 9999) // limit to four characters
         number = 9999;
        buffer.append(commands.getFeedLineCommand(number));
        lineLength = 0;
      }
      else if (printText.startsWith("uF", pos)) // unit feed
      {
      	len += 2;
        if (!isnumber)
          number = 1;
        if (number > 9999) // limit to four characters
          number = 9999;
        // Converts the clamped count from the configured unit to dots, then scales it by the
        // template's unit multiplier.
        number = convertToDots(number);
        number *= template.getUnitMultiplier();
        buffer.append(commands.getFeedUnitCommand(number));
		lineLength = 0;
      }
      else if (printText.startsWith("rF", pos)) // reverse feed
      {
      	len += 2;
        // Unlike lF and uF, the reverse feed count is not capped.
        if (!isnumber) number = 1;
 	    buffer.append(commands.getFeedReverseCommand(number));
	    lineLength = 0;
      }
      else if (printText.startsWith("E",pos)) // emit text
      {
        len += 1;
        if (!isnumber)
          number = 1;
        else if (number > 999)
          number = 999;
        // Caps the length to the text left after 'E'. Example: ESC|5Eab has pos 3 and length 6, so
        // number becomes 2 and "ab" is emitted with the default encoding. These characters do not
        // change lineLength.
        if (printText.length() <= pos + number)
          number = (printText.length() - 1) - pos;
        len += number;
        if (number > 0)
			buffer.append(printText.substring(pos + 1,
				pos + 1 + number).getBytes());
      }
      else if (printText.startsWith("fT", pos)) // font typeface
      {
        // Only typefaces 0 to 2 are sent. With no number, only the '|' is reported consumed, so
        // "fT" reaches the caller's loop as plain text. Other numbers emit nothing.
        if (number == 0 || number == 1 || number == 2)
        {
          if (!isnumber)
          {
            argc[0] = 1; // skip number digit
            return buffer.toByteArray();
          }
    	  buffer.append(commands.getFontTypefaceSelectionCommand(number));
	      printerState.CUSTOM_iCurrentFont = number;
        }
        len += 2;
      }
      else if (printText.startsWith("uC", pos)) // underline
      {
      	len += 2;
        if (!isnumber) number = 1;
		// Underline is bit 0x80. A number of 0 clears it, and any other value, or no number, sets
		// it.
		if (number == 0)
			printerState.CUSTOM_iCurrentPrintMode &= ~0x80;
		else
			printerState.CUSTOM_iCurrentPrintMode	|= 0x80;
		buffer.append(commands.getPrintModeCommand(	printerState.CUSTOM_iCurrentPrintMode));
		buffer.append(commands.getSelFontCommand(printerState.CUSTOM_iCurrentFont));
		buffer.append(commands.getScaleHorizontalVerticalCommand(
					printerState.CUSTOM_iCurrentFontSizeW,
					printerState.CUSTOM_iCurrentFontSizeH));
      }
      else if (printText.startsWith("rC", pos)) // ignored
      {
      	len += 2;
      }
      else if (printText.startsWith("sC", pos)) // ignored
      {
      	len += 2;
      }
      else if (printText.startsWith("C",pos)) // char size
      {
        len += 1;
		// The cases keep the double-width (0x20) and double-height (0x10) bits in step with the
		// size values. For any other number only the '|' is reported consumed, so the digits and
		// 'C' are then printed as text.
		switch (number)
		{
			case 1: // normal
				printerState.CUSTOM_iCurrentPrintMode &= ~(0x20 | 0x10);  // reset double width and height
				printerState.CUSTOM_iCurrentFontSizeW = 0;
				printerState.CUSTOM_iCurrentFontSizeH = 0;
				break;
			case 2: // wide
				printerState.CUSTOM_iCurrentPrintMode |= 0x20;  // set double width
				printerState.CUSTOM_iCurrentPrintMode &= ~0x10; // reset double height
				printerState.CUSTOM_iCurrentFontSizeW = 1;
				printerState.CUSTOM_iCurrentFontSizeH = 0;
				break;
			case 3: // tall
				printerState.CUSTOM_iCurrentPrintMode |= 0x10;  // set double height
				printerState.CUSTOM_iCurrentPrintMode &= ~0x20; // reset double width
				printerState.CUSTOM_iCurrentFontSizeW = 0;
				printerState.CUSTOM_iCurrentFontSizeH = 1;
				break;
			case 4: // wide and tall
				printerState.CUSTOM_iCurrentPrintMode |= 0x30; // set double width and height
				printerState.CUSTOM_iCurrentFontSizeW = 1;
				printerState.CUSTOM_iCurrentFontSizeH = 1;
				break;
			default:
				argc[0] = 1; // skip digit only
				return buffer.toByteArray();
		}
			buffer.append(commands.getPrintModeCommand(printerState.CUSTOM_iCurrentPrintMode));
			buffer.append(commands.getSelFontCommand(printerState.CUSTOM_iCurrentFont));
			buffer.append(commands.getScaleHorizontalVerticalCommand(
					printerState.CUSTOM_iCurrentFontSizeW,
					printerState.CUSTOM_iCurrentFontSizeH));
	  }
	  else if (printText.startsWith("hC", pos)) // horiz exp
      {
      	len += 2;
        if (!isnumber) 
          number = 1;
        // Values 1 to 8 map to zero-based scales 0 to 7, and values outside that range are
        // ignored. The double-size bits are cleared because the explicit scale replaces them.
        if (number > 0 && number <= 8)
        {
          buffer.append(commands.getScaleHorizontalVerticalCommand(number - 1,	scaleY));
          scaleX = number-1;
          printerState.CUSTOM_iCurrentFontSizeW = scaleX;
			// Reset double width and double height.
			printerState.CUSTOM_iCurrentPrintMode &= ~0x20; // reset flag
			printerState.CUSTOM_iCurrentPrintMode &= ~0x10; // reset flag
			buffer.append(commands.getSelFontCommand(printerState.CUSTOM_iCurrentFont));
			buffer.append(commands.getScaleHorizontalVerticalCommand(
				printerState.CUSTOM_iCurrentFontSizeW,
				printerState.CUSTOM_iCurrentFontSizeH));
        }
      }
      else if (printText.startsWith("vC", pos)) // vert mag
      {
      	len += 2;
        if (!isnumber) number = 1;
        if (number > 0 && number <= 8)
        {
          // Mirrors hC for the vertical axis, reusing the last horizontal scale.
          buffer.append(commands.getScaleHorizontalVerticalCommand(scaleX, number - 1));
          scaleY = number - 1;
          printerState.CUSTOM_iCurrentFontSizeH = scaleY;
			// Reset double width and double height.
			printerState.CUSTOM_iCurrentPrintMode &= ~0x20; // reset flag
			printerState.CUSTOM_iCurrentPrintMode &= ~0x10; // reset flag
			buffer.append(commands.getSelFontCommand(printerState.CUSTOM_iCurrentFont));
			buffer.append(commands.getScaleHorizontalVerticalCommand(
				printerState.CUSTOM_iCurrentFontSizeW,
				printerState.CUSTOM_iCurrentFontSizeH));
        }
      }
      else if (printText.startsWith("fC", pos))
      {
      	// Consumed without producing any bytes.
      	len += 2;
      }
    }
    argc[0] = len;
    return buffer.toByteArray();	
    }

    /**
     * substring (pos need not be valid)
     */
    protected String substringSafe(String printText, int start, int end)
    {
	// Any exception from substring yields the empty result.
	String result = "";
	try
	{
	    result = printText.substring(start, end);
	}
	catch (Exception e)
	{ // ignore
	}
	return result;
    }

    /**
     * Convert a number with the current unit mode into a value in dots.
     */
    protected int convertToDots(int number)
    {
	int dpi = 0;
	int baseDots = template.getBaseDots();
	// Picks the number of units per inch for the unit mode. The dots mode uses the template's own
	// density, so the value passes through unchanged.
	switch (unitMode)
	{
	case 1: // dots
	    dpi = baseDots;
	    break;
	case 2: // twips
	    dpi = 1440;
	    break;
	case 3: // 1/1000 inch
	    dpi = 1000;
	    break;
	case 4: // 1/100 mm
	    dpi = 2540;
	    break;
	default:
	    break;
	}
	// Avoid integer overflow.
	int per = Integer.MAX_VALUE / baseDots;
	if (number > per)
	    number = per;
	// Rounds up. Example: with unit mode 4, baseDots 200 and number 1000, (200000 + 2539) / 2540
	// gives 79 dots.
	number = (number * baseDots + (dpi - 1)) / dpi;
	if (number >= per)
	    number = per;
	return number;
    }

    /**
     * Return the command to reset the printer mode.
     */
    protected byte[] resetCommand()
    throws JposException
    {
		CommandBuffer buffer = new CommandBuffer();
		scaleX = 0;
		scaleY = 0;
		buffer.append(commands.getScaleHorizontalVerticalCommand(scaleX, scaleY));
		buffer.append(commands.getLeftJustificationCommand());
		buffer.append(commands.getResetAlternateColorCommand());
		// Clears the underline, bold and italic bits. The double width and height bits are left as
		// they are, even though the size is zeroed below.
		printerState.CUSTOM_iCurrentPrintMode &= ~0x80; // reset flag
  	printerState.CUSTOM_iCurrentPrintMode &= ~0x08; // reset flag
  	printerState.CUSTOM_iCurrentPrintMode &= ~0x40; // reset flag
  	buffer.append(commands.getPrintModeCommand(printerState.CUSTOM_iCurrentPrintMode));
  	buffer.append(commands.getSelFontCommand(printerState.CUSTOM_iCurrentFont));
  	printerState.CUSTOM_iCurrentFontSizeW = printerState.CUSTOM_iCurrentFontSizeH =0;
  	buffer.append(commands.getScaleHorizontalVerticalCommand(
  		printerState.CUSTOM_iCurrentFontSizeW,
  		printerState.CUSTOM_iCurrentFontSizeH));
  	buffer.append(commands.getReverseVideoCommand(0));
  	return buffer.toByteArray();
	}
  
  protected byte[] pageCodeCommand() 
  {
      CommandBuffer buffer = new CommandBuffer();
      // Wraps the page code command for the value stored by configure.
      buffer.append(commands.getPageCodeCommand(pageCode));
      return buffer.toByteArray();
  }
}
