/*
 * Configures a JavaPOS receipt printer service for one printer model by filling the inherited
 * BasePrinterService fields with model values from the package's constant, code page, id list,
 * command and description holders. The constructor sets the description strings and the service
 * version. setSpecificProperties builds the K3PrinterCommand set and the PrinterSettings object,
 * and links the two to each other. setJposSetting fills the capability and state properties and
 * writes defaults into the PrinterSettings object that setSpecificProperties creates, so it relies
 * on that method running first. performDirectIO handles only the generic pass-through command, and
 * statistics are reported as unsupported.
 */
package custom.services.posprinter.TPTCM112III;

import custom.DeviceInfo;
import custom.services.ServiceLogger;
import custom.services.posprinter.BasePrinterService;
import custom.services.posprinter.CommandBuffer;
import custom.services.posprinter.K3.K3PrinterCommand;
import custom.services.posprinter.PrinterCommandSet;
import custom.services.posprinter.PrinterService;
import custom.services.posprinter.PrinterSettings;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * Specific printer service class to deal with the functionality specific to the TP-TC-M-112-III printer.
 * All printer model specific properties must be initialized here.
 *
 */

public class CUSTOM_TPTCM112IIIPrinterService extends BasePrinterService implements PrinterService {
    /**
     * Refers to the same object later stored in super.printerCommands, kept here with its
     * PrinterCommandSet type so performDirectIO can call getSendGenericBufferToPrinter; it stays
     * null until setSpecificProperties runs.
     */
    PrinterCommandSet printerCommandSet = null;

    public CUSTOM_TPTCM112IIIPrinterService() {
        super();
        // initialize the description properties
        super.CUSTOM_strPhysicalDeviceDescription = ServiceDescriptions.physicalDescription;
        super.CUSTOM_strDeviceServiceDescription = ServiceDescriptions.serviceDescription;
        // DeviceInfo supplies both the service version and an optional text that is appended to
        // the physical description.
        DeviceInfo deviceInfo = new DeviceInfo();
        super.CUSTOM_iDeviceServiceVersion = deviceInfo.getServiceVersion();
        // Only a non-empty description is appended, with one space before it, so an empty one
        // leaves the base description unchanged with no trailing space.
        if (deviceInfo.getDescription().length() != 0) {
            super.CUSTOM_strPhysicalDeviceDescription += " " + deviceInfo.getDescription();
        }
        ServiceLogger.log("CUSTOM_TPTCM112IIIPrinterService");
    }

    /**
     * The command set is created with this service, the settings are created from the command set,
     * and the command set is then given those settings, so each ends up holding the other.
     */
    @Override
    protected void setSpecificProperties() {
        // create the specific printer command set
        printerCommandSet = new K3PrinterCommand(this);
        super.printerCommands = printerCommandSet;

        // create and initialize current printer settings
        super.CUSTOM_CurrentPrinterSetting = new PrinterSettings(printerCommandSet);
        printerCommandSet.setCurrentPrinterSettings(super.CUSTOM_CurrentPrinterSetting);

        // Takes the first column of the code page table row at CodePages.codePageIndex; with index
        // 0 this is 437.
        super.CUSTOM_iCharacterSet = CodePages.getCodePage();
        super.CUSTOM_iCodePage = 0;
        // Default line length is the font 1 column count, 33 with the current constants.
        super.CUSTOM_iLineChars = PrinterConstants.lineChars;
        super.CUSTOM_iLineHeight = 24;
        super.CUSTOM_iLineSpacing = 34;
        super.CUSTOM_iRecLineWidth = PrinterConstants.paperWidth;
        // Joins the three font column counts with commas, giving "33,43,60" with the current
        // PrinterConstants values.
        super.CUSTOM_strRecLineCharsList = Integer.toString(PrinterConstants.font1Columns) + "," +
                Integer.toString(PrinterConstants.font2Columns) + "," + Integer.toString(PrinterConstants.font3Columns);
        super.CUSTOM_iRecLinesToPaperCut = 0;
        super.CUSTOM_iRecSidewaysMaxChars = 24;
        super.CUSTOM_iRecSidewaysMaxLines = 78;
        // Widths such as the 608-dot receipt line width are given in dots, matching this map mode.
        super.CUSTOM_iMapMode = POSPrinterConst.PTR_MM_DOTS;

        super.CUSTOM_iNumColumnsFont01 = PrinterConstants.font1Columns;
        super.CUSTOM_iNumColumnsFont02 = PrinterConstants.font2Columns;
        super.CUSTOM_iNumColumnsFont03 = PrinterConstants.font3Columns;

        // Status and id query sequences are converted once here from int arrays to byte arrays,
        // each value narrowed by ByteConverter.toByte.
        super.CMD_GETSTATUS = PrinterCommands.toBytes(PrinterCommands.GET_STATUS);
        super.CMD_GETPRNID = PrinterCommands.toBytes(PrinterCommands.GET_PRINTER_ID);
        super.CMD_GETPRNIDFF = PrinterCommands.toBytes(PrinterCommands.GET_PRINTER_ID_FF);
        super.CMD_GETCUSID = PrinterCommands.toBytes(PrinterCommands.GET_CUSTOMER_ID);

        // initialize valid printer ids and customer id lists
        super.LST_PRNID = IdLists.copyArray(IdLists.prnIdList);
        super.LST_CUSID = IdLists.copyArray(IdLists.cusIdList);
        super.LST_CODEPAGES = CodePages.getCodePageTable();


        super.CUSTOM_bCheckCustomerID = PrinterConstants.checkCustomerId;    // Check Customer Identifier
        super.CUSTOM_bPrnSuppStsTicketout = PrinterConstants.suppressTicketOutStatus; // Suppress message for ticket out
        super.CUSTOM_iPrnFlashLogoHMin = PrinterConstants.flashLogoMinHeight;        // Minimum value for height of logo
        super.CUSTOM_iPrnFlashLogoHMax = PrinterConstants.flashLogoMaxHeight;        // Maximum value for height of logo
        super.CUSTOM_iPrnFlashLogoNMin = PrinterConstants.flashLogoMinCount;        // Minimum number of logos allowed
        super.CUSTOM_iPrnFlashLogoNMax = PrinterConstants.flashLogoMaxCount;        // Max number of logos allowed
        super.CUSTOM_iPrnPaperWidth = PrinterConstants.paperWidth;
    }

    /**
     * Only the receipt station is marked present with its features, and the journal and slip
     * capabilities are false, zero or empty.
     */
    @Override
    protected void setJposSetting() {
        super.CUSTOM_iOutputID = 0;
        super.CUSTOM_iCapCharacterSet = POSPrinterConst.PTR_CCS_ASCII;
        super.CUSTOM_bCapConcurrentJrnRec = false;
        super.CUSTOM_bCapConcurrentJrnSlp = false;
        super.CUSTOM_bCapConcurrentRecSlp = false;
        super.CUSTOM_bCapCoverSensor = true;
        super.CUSTOM_bCapMapCharacterSet = true;
        super.CUSTOM_bCapTransaction = true;
        super.CUSTOM_bCapJrnPresent = false;
        super.CUSTOM_bCapJrn2Color = false;
        super.CUSTOM_bCapJrnBold = false;
        super.CUSTOM_iCapJrnCartridgeSensor = POSPrinterConst.PTR_CART_UNKNOWN;
        super.CUSTOM_iCapJrnColor = 0;
        super.CUSTOM_bCapJrnDhigh = false;
        super.CUSTOM_bCapJrnDwide = false;
        super.CUSTOM_bCapJrnDwideDhigh = false;
        super.CUSTOM_bCapJrnEmptySensor = false;
        super.CUSTOM_bCapJrnItalic = false;
        super.CUSTOM_bCapJrnNearEndSensor = false;
        super.CUSTOM_bCapJrnUnderline = false;
        super.CUSTOM_strJrnLineCharsList = "";
        super.CUSTOM_iJrnLineWidth = 0;
        super.CUSTOM_bJrnEmpty = false;
        super.CUSTOM_bJrnNearEnd = true;
        super.CUSTOM_iJrnCartridgeState = POSPrinterConst.PTR_CART_UNKNOWN;
        super.CUSTOM_iJrnCurrentCartridge = 268435456;
        super.CUSTOM_bCapRecPresent = true;
        super.CUSTOM_bCapRec2Color = false;
        super.CUSTOM_bCapRecBarCode = true;
        super.CUSTOM_bCapRecBitmap = true;
        super.CUSTOM_bCapRecBold = true;
        super.CUSTOM_iCapRecCartridgeSensor = 0;
        super.CUSTOM_iCapRecColor = POSPrinterConst.PTR_COLOR_PRIMARY;
        super.CUSTOM_bCapRecDhigh = true;
        super.CUSTOM_bCapRecDwide = true;
        super.CUSTOM_bCapRecDwideDhigh = true;
        super.CUSTOM_bCapRecEmptySensor = true;
        super.CUSTOM_bCapRecItalic = true;
        super.CUSTOM_bCapRecLeft90 = true;
        super.CUSTOM_iCapRecMarkFeed = 0;
        super.CUSTOM_bCapRecNearEndSensor = true;
        super.CUSTOM_bCapRecPapercut = true;
        super.CUSTOM_bCapRecRight90 = true;
        super.CUSTOM_bCapRecRotate180 = true;
        super.CUSTOM_bCapRecStamp = false;
        super.CUSTOM_bCapRecUnderline = true;
        super.CUSTOM_bCapSlpPresent = false;
        super.CUSTOM_bCapSlpFullslip = false;
        super.CUSTOM_bCapSlp2Color = false;
        super.CUSTOM_bCapSlpBarCode = false;
        super.CUSTOM_bCapSlpBitmap = false;
        super.CUSTOM_bCapSlpBothSidesPrint = false;
        super.CUSTOM_iCapSlpCartridgeSensor = 0;
        super.CUSTOM_iCapSlpColor = 0;
        super.CUSTOM_bCapSlpBold = false;
        super.CUSTOM_bCapSlpDhigh = false;
        super.CUSTOM_bCapSlpDwide = false;
        super.CUSTOM_bCapSlpDwideDhigh = false;
        super.CUSTOM_bCapSlpEmptySensor = false;
        super.CUSTOM_bCapSlpItalic = false;
        super.CUSTOM_bCapSlpLeft90 = false;
        super.CUSTOM_bCapSlpNearEndSensor = false;
        super.CUSTOM_bCapSlpRight90 = false;
        super.CUSTOM_bCapSlpRotate180 = false;
        super.CUSTOM_bCapSlpUnderline = false;
        super.CUSTOM_bRecEmpty = false;
        super.CUSTOM_bRecNearEnd = true;
        super.CUSTOM_bRecTicketOut = true;
        super.CUSTOM_iRecLinesToPaperCut = 0;
        // Barcodes on the receipt may be rotated 0 or 180 degrees, while bitmaps are listed with
        // no rotation.
        super.CUSTOM_strRecBarCodeRotationList = "0, 180";
        super.CUSTOM_strRecBitmapRotationList = "0";
        super.CUSTOM_iRecCartridgeState = POSPrinterConst.PTR_CART_UNKNOWN;
        super.CUSTOM_iRecCurrentCartridge = 268435456;
        super.CUSTOM_bAsyncMode = false;
        super.CUSTOM_iCartridgeNotify = 0;
        // Built from the first column of every code page table row, giving
        // "437,850,858,860,863,865,866".
        super.CUSTOM_strCharacterSetList = CodePages.getCodePageList();
        super.CUSTOM_bCoverOpen = false;
        super.CUSTOM_iErrorLevel = POSPrinterConst.PTR_EL_NONE;
        super.CUSTOM_iErrorStation = POSPrinterConst.PTR_S_RECEIPT;
        super.CUSTOM_strErrorString = " ";
        // Three typeface indexes, one for each of the three font column counts set in
        // setSpecificProperties.
        super.CUSTOM_strFontTypefaceList = "0,1,2";
        super.CUSTOM_bFlagWhenIdle = false;
        super.CUSTOM_bMapCharacterSet = true;
        super.CUSTOM_iRotateSpecial = POSPrinterConst.PTR_RP_NORMAL;
        super.CUSTOM_strSlpLineCharsList = "";
        super.CUSTOM_iSlpLineWidth = 0;
        super.CUSTOM_bSlpEmpty = false;
        super.CUSTOM_bSlpNearEnd = false;
        super.CUSTOM_iSlpSidewaysMaxLines = 0;
        super.CUSTOM_iSlpSidewaysMaxChars = 0;
        super.CUSTOM_iSlpMaxLines = 0;
        super.CUSTOM_iSlpLinesNearEndToEnd = 0;
        super.CUSTOM_strSlpBarCodeRotationList = "";
        super.CUSTOM_strSlpBitmapRotationList = "";
        super.CUSTOM_iSlpPrintSide = 0;
        super.CUSTOM_iSlpCartridgeState = POSPrinterConst.PTR_CART_UNKNOWN;
        super.CUSTOM_iSlpCurrentCartridge = POSPrinterConst.PTR_COLOR_PRIMARY;

        // These calls write into the settings object created in setSpecificProperties.
        super.CUSTOM_CurrentPrinterSetting.setDefaultState(false);
        super.CUSTOM_CurrentPrinterSetting.setDensity(204, 204, 2, 1);
        super.CUSTOM_CurrentPrinterSetting.setMargins(12, 24, 21);
        super.CUSTOM_CurrentPrinterSetting.setReverse(false);
        super.CUSTOM_CurrentPrinterSetting.setFontIndex(0);
        // Reuses the values set in setSpecificProperties: line width 608, line spacing 34 and 24
        // sideways characters.
        super.CUSTOM_CurrentPrinterSetting.setLineMetrics(super.CUSTOM_iRecLineWidth, super.CUSTOM_iLineSpacing, super.CUSTOM_iRecSidewaysMaxChars);
        super.CUSTOM_CurrentPrinterSetting.setOptions(true, true, true);
        super.CUSTOM_CurrentPrinterSetting.setDefaults(true, true, true);
        super.CUSTOM_CurrentPrinterSetting.setPositions(0, 0, 0);
        super.CUSTOM_CurrentPrinterSetting.setCutMode(true);
    }

    /*
     * Direct I/O command specific implementation
     */
    @Override
    protected CommandBuffer performDirectIO(int command, int[] data, Object object, int[] iRetMode) throws JposException {

        // validate command
        if (!CommandSupport.isSupported(command)) {
            // CommandSupport decides which command numbers get past this check.
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong Paramethers (DirectIO Command Not Supported)");
        }

        int len, i;
        int[] retVal;
        CommandBuffer commandBuffer;

        // Command 0 is the only case handled, so any other number that CommandSupport accepts
        // still ends in the default branch's exception.
        switch (command) {
            case 0:
                // generic command: forward the raw data buffer to the printer
                len = -0xffffff;
                // A null data array makes data.length throw, and that is reported as
                // JPOS_E_ILLEGAL.
                try {
                    len = data.length;
                } catch (Exception e) {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong Paramethers (DirectIO Data Missing)");
                }
                // Copies the caller's values into a new array of the same length before building
                // the printer bytes.
                retVal = new int[len];
                for (i = 0; i < len; i++) {
                    try {
                        retVal[i] = data[i];
                    } catch (Exception e) {
                    }
                }
                commandBuffer = new CommandBuffer();
                // The command set builds the bytes to send from the length and the copied values.
                commandBuffer.setData(printerCommandSet.getSendGenericBufferToPrinter(len, retVal));
                // The mode is returned to the caller through the array, so iRetMode must have at
                // least one element.
                iRetMode[0] = 1;
                return commandBuffer;
            default:
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong Paramethers (DirectIO Command Not Supported)");
        } // end of switch
    }

    /**
     * Statistics reporting and updating are declared unsupported, and the three statistics methods
     * below accept their arguments and do nothing.
     */
    public boolean getCapStatisticsReporting() throws JposException {
        return false;
    }

    public boolean getCapUpdateStatistics() throws JposException {
        return false;
    }

    public void resetStatistics(String statisticsBuffer) throws JposException {
    }

    public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
    }

    public void updateStatistics(String statisticsBuffer) throws JposException {
    }
}
