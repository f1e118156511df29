/*
 * Declares the byte commands of one printer model, which PrinterSettings and the receipt formatter
 * fetch and join in a CommandBuffer. Methods returning byte[] give a whole command, or null where
 * the model lacks it, and CommandBuffer.append turns null into no output. Methods returning
 * CommandBuffer give only a command's leading bytes, and the caller appends the operands.
 * getInitializeCommand does this with the low byte and then the high byte of the line width.
 */
package custom.services.posprinter;

import jpos.JposException;

/**
 * The command set of a printer model: each method gives the bytes of one printer command, or null
 * where the model has no such command.
 */
public interface PrinterCommandSet {
    void setCurrentPrinterSettings(PrinterSettings currentPrint);
    byte[] getPrintModeCommand(int iPrnModeVal) throws JposException;
    byte[] getSelFontCommand(int i) throws JposException;
    byte[] getSelFont01Command() throws JposException;
    byte[] getSelFont02Command() throws JposException;
    byte[] getSelFont03Command() throws JposException;
    byte[] getPrintRasterImageCommand() throws JposException;
    byte[] getSendGenericBufferToPrinter(int iNumBytes, int[] piBuffer) throws JposException;
    /**
     * In the K3 model a long payload is split into frames of at most 255 data bytes, each with its
     * own three-byte header. For example, 300 bytes go out as frames of 255 and 45 bytes, 306
     * bytes in all.
     */
    byte[] getSendDataToCustomerDisplay(int iNumBytes, int[] piData) throws JposException;
    /**
     * Through the receipt formatter, 100 percent gives the full cut and 50 percent the partial
     * cut, which differ only in one digit of the command.
     */
    byte[] getPaperCutCommand(int percentageDesired) throws JposException;
    byte[] getPaperCutCommand() throws JposException;
    byte[] getFeed_PaperCutCommand() throws JposException;
    /**
     * A percentage the model cannot cut is refused with a JposException carrying JPOS_E_ILLEGAL,
     * as the 30 percent feed-and-cut in the formatter tests shows.
     */
    byte[] getFeed_PaperCutCommand(int percentageDesired) throws JposException;
    byte[] getFeed_PaperCut_StampCommand() throws JposException;
    byte[] getFeed_PaperCut_StampCommand(int percentageDesired) throws JposException;
    byte[] getFireSolenoid() throws JposException;
    byte[] getPrintBitmapCommand(int bitmapNumber) throws JposException;
    byte[] getPrintLogoCommand() throws JposException;
    byte[] getPrintTopLogoCommand() throws JposException;
    byte[] getPrintBottomLogoCommand() throws JposException;
    byte[] getPaperEjectCommand() throws JposException;
    byte[] getFeedLineCommand() throws JposException;
    /**
     * The K3 model refuses 256 lines with a JposException, so the count has to fit in one byte.
     */
    byte[] getFeedLineCommand(int feedlines) throws JposException;
    byte[] getFeedUnitCommand() throws JposException;
    byte[] getFeedUnitCommand(int feedUnits) throws JposException;
    byte[] getFeedReverseCommand() throws JposException;
    byte[] getFeedReverseCommand(int feedReverse) throws JposException;
    byte[] getPassThroughDirectly(byte[] data) throws JposException;
    byte[] getFontTypefaceSelectionCommand(int type) throws JposException;
    byte[] getAlternateColorCommand();
    byte[] getResetAlternateColorCommand();
    byte[] getAlternateColorCommand(int cartridgeConstant) throws JposException;
    byte[] getShadingCommand() throws JposException;
    byte[] getShadingCommand(int desiredShading) throws JposException;
    byte[] getWideHeightCommand() throws JposException;
    byte[] getWideHeightCommand(int width, int height) throws JposException;
    /**
     * K3 refuses a horizontal scale of 8. A horizontal scale of 3 lands as 2 in the high nibble of
     * the size byte, one less than the factor.
     */
    byte[] getScaleHorizontalVerticalCommand(int horizontalScale, int verticalScale) throws JposException;
    byte[] getScaleResetCommand();
    byte[] getRotateCommand(int rotation);
    byte[] getRGBColorCommand() throws JposException;
    byte[] getRGBColorCommand(long color) throws JposException;
    byte[] getSubScriptCommand() throws JposException;
    byte[] getSuperScriptCommand() throws JposException;
    byte[] getLeftJustificationCommand() throws JposException;
    byte[] getRightJustificationCommand() throws JposException;
    byte[] getCenterJustificationCommand() throws JposException;
    /**
     * PrinterSettings appends this to its initialize command only in cut mode, and only when the
     * default state is not kept.
     */
    byte[] getPrinterEnAStatusBack();
    byte[] getBasicCalculationPitchCommand();
    byte[] getPrinterResetCommand();
    byte[] getPageCodeCommand(int value);
    byte[] getReverseVideoCommand(int mode);
    /**
     * In K3 these give only the command prefix, for example two bytes for the left margin, so the
     * caller must append the operand bytes itself.
     */
    CommandBuffer getLeftMarginCommand();
    CommandBuffer getHorizontalTabCommand();
    CommandBuffer getAbsolutePositionCommand();
    CommandBuffer getHorizontalTabPositionCommand();
    CommandBuffer getCharacterPrintingDirection_PM_Command();
    CommandBuffer getPrintArea_PG_Command();
    CommandBuffer getRelPositionCommand();
    CommandBuffer getRelVerPosition_PG_Command();
    CommandBuffer getAbsVerPositionCommand();
    CommandBuffer getPrintAreaWidthCommand();
}
