/*
 * Implements the JavaPOS POSPrinter calls over a TCP socket to a receipt printer. open reads the
 * model's fields through the two abstract setters and takes portName from the loader's registry,
 * claim connects the socket, and setDeviceEnabled checks the printer's one-byte id answers and
 * status before any call that passes checkEnabled can print. Text goes through ReceiptFormatter,
 * which is reconfigured from the current character set, code page, map mode, line width, rotation
 * and printer setting on each format call. Bytes either go straight to the socket or, between the
 * two transactionPrint calls, collect in a CommandBuffer that is written in one piece when the
 * transaction ends.
 */
package custom.services.posprinter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.imageio.ImageIO;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;
import jpos.loader.JposServiceLoader;
import jpos.services.EventCallbacks;

/**
 * The JavaPOS POSPrinter service common to the printer models. A model's service sets the fields
 * in setSpecificProperties and setJposSetting; the printer is reached over TCP at the host:port
 * that the portName property of the service's jpos.xml entry names. Output is synchronous and no
 * events are fired. Journal and slip are not present.
 */
public abstract class BasePrinterService implements PrinterService {
    /**
     * Bits of the status byte that the printer answers to CMD_GETSTATUS.
     */
    public static final int STATUS_PAPER_END = 0x01;
    public static final int STATUS_PAPER_NEAR_END = 0x02;
    /**
     * readStatus tests each bit on its own, so an answer of 0x05 sets RecEmpty and CoverOpen and
     * leaves RecNearEnd false.
     */
    public static final int STATUS_COVER_OPEN = 0x04;
    /**
     * Milliseconds to wait for the printer's answer to a query.
     */
    protected static final int ANSWER_TIMEOUT = 3000;

    /**
     * Formatted logo data, printed by ESC|tL and ESC|bL.
     */
    public static byte[] topLogo = null;
    /**
     * Static, so both logos are shared by every instance of every subclass in the JVM, and setLogo
     * on one service replaces them for all of them.
     */
    public static byte[] bottomLogo = null;

    /**
     * Must be set by the model during open's setter calls, because open builds the
     * ReceiptFormatter from it right afterwards, and the cut, justification and raster commands
     * are taken from it.
     */
    protected PrinterCommandSet printerCommands = null;
    /**
     * Must be non-null once the model setters have run, since open writes its maxIndex immediately
     * after them; setBitmap stores raster commands in its definitions map keyed by bitmap number,
     * and format hands it to the formatter.
     */
    protected PrinterSettings CUSTOM_CurrentPrinterSetting = null;
    /**
     * Query byte sequences sent by query; the printer has to answer CMD_GETSTATUS, CMD_GETPRNID
     * and CMD_GETCUSID with a single byte, which query returns as a value from 0 to 255.
     */
    protected byte[] CMD_GETSTATUS, CMD_GETPRNID, CMD_GETPRNIDFF, CMD_GETCUSID;
    /**
     * Accepted answers to CMD_GETPRNID and CMD_GETCUSID; checkId rejects any answer not in the
     * list, so an empty list refuses every printer.
     */
    protected int[] LST_PRNID, LST_CUSID;
    /**
     * Each row: {code page number, printer code table index}.
     */
    protected int[][] LST_CODEPAGES;

    // current print mode, font and size, read and written by ReceiptFormatter
    protected int CUSTOM_iCurrentPrintMode = 0;
    /**
     * Index 0, 1 or 2 into the three font column counts, chosen by setRecLineChars.
     */
    protected int CUSTOM_iCurrentFont = 0;
    protected int CUSTOM_iCurrentFontSizeW = 0;
    protected int CUSTOM_iCurrentFontSizeH = 0;

    /**
     * Returned unchanged by the description getters; they stay null unless a model setter assigns
     * them.
     */
    protected String CUSTOM_strPhysicalDeviceDescription, CUSTOM_strDeviceServiceDescription;
    protected int CUSTOM_iDeviceServiceVersion;
    /**
     * CUSTOM_iCharacterSet is the code page number reported as CharacterSet and CUSTOM_iCodePage
     * the printer table index paired with it in LST_CODEPAGES; setCharacterSet changes both
     * together and format passes both to the formatter.
     */
    protected int CUSTOM_iCharacterSet, CUSTOM_iCodePage, CUSTOM_iLineChars, CUSTOM_iLineHeight, CUSTOM_iLineSpacing;
    /**
     * CUSTOM_iRecLineWidth is passed to the formatter and is also the upper limit that
     * bitmapCommand compares directly with the scaled image width in pixels.
     */
    protected int CUSTOM_iRecLineWidth, CUSTOM_iRecLinesToPaperCut, CUSTOM_iRecSidewaysMaxChars, CUSTOM_iRecSidewaysMaxLines;
    protected String CUSTOM_strRecLineCharsList;
    protected int CUSTOM_iMapMode;
    /**
     * Column counts of fonts 0, 1 and 2 in that order; setRecLineChars takes the first one that is
     * at least the requested number of characters.
     */
    protected int CUSTOM_iNumColumnsFont01, CUSTOM_iNumColumnsFont02, CUSTOM_iNumColumnsFont03;
    /**
     * When CUSTOM_bCheckCustomerID is true, enabling also requires a known customer id after the
     * printer id.
     */
    protected boolean CUSTOM_bCheckCustomerID, CUSTOM_bPrnSuppStsTicketout;
    /**
     * Inclusive limits: H bounds the bitmap height in dots in bitmapCommand, N bounds the bitmap
     * numbers setBitmap accepts, and NMax is also copied into the printer setting's maxIndex by
     * open.
     */
    protected int CUSTOM_iPrnFlashLogoHMin, CUSTOM_iPrnFlashLogoHMax, CUSTOM_iPrnFlashLogoNMin, CUSTOM_iPrnFlashLogoNMax;
    protected int CUSTOM_iPrnPaperWidth;

    /**
     * Capability and state values returned as they stand by the getters further down; a value the
     * model never assigns reads as false, 0 or null.
     */
    protected int CUSTOM_iOutputID, CUSTOM_iCapCharacterSet;
    protected boolean CUSTOM_bCapConcurrentJrnRec, CUSTOM_bCapConcurrentJrnSlp, CUSTOM_bCapConcurrentRecSlp;
    protected boolean CUSTOM_bCapCoverSensor, CUSTOM_bCapMapCharacterSet, CUSTOM_bCapTransaction;
    protected boolean CUSTOM_bCapJrnPresent, CUSTOM_bCapJrn2Color, CUSTOM_bCapJrnBold, CUSTOM_bCapJrnDhigh;
    protected boolean CUSTOM_bCapJrnDwide, CUSTOM_bCapJrnDwideDhigh, CUSTOM_bCapJrnEmptySensor, CUSTOM_bCapJrnItalic;
    protected boolean CUSTOM_bCapJrnNearEndSensor, CUSTOM_bCapJrnUnderline;
    protected int CUSTOM_iCapJrnCartridgeSensor, CUSTOM_iCapJrnColor;
    protected String CUSTOM_strJrnLineCharsList;
    protected int CUSTOM_iJrnLineWidth, CUSTOM_iJrnCartridgeState, CUSTOM_iJrnCurrentCartridge;
    protected boolean CUSTOM_bJrnEmpty, CUSTOM_bJrnNearEnd;
    protected boolean CUSTOM_bCapRecPresent, CUSTOM_bCapRec2Color, CUSTOM_bCapRecBarCode, CUSTOM_bCapRecBitmap;
    protected boolean CUSTOM_bCapRecBold, CUSTOM_bCapRecDhigh, CUSTOM_bCapRecDwide, CUSTOM_bCapRecDwideDhigh;
    protected boolean CUSTOM_bCapRecEmptySensor, CUSTOM_bCapRecItalic, CUSTOM_bCapRecLeft90, CUSTOM_bCapRecNearEndSensor;
    protected boolean CUSTOM_bCapRecPapercut, CUSTOM_bCapRecRight90, CUSTOM_bCapRecRotate180, CUSTOM_bCapRecStamp;
    protected boolean CUSTOM_bCapRecUnderline;
    protected int CUSTOM_iCapRecCartridgeSensor, CUSTOM_iCapRecColor, CUSTOM_iCapRecMarkFeed;
    protected boolean CUSTOM_bCapSlpPresent, CUSTOM_bCapSlpFullslip, CUSTOM_bCapSlp2Color, CUSTOM_bCapSlpBarCode;
    protected boolean CUSTOM_bCapSlpBitmap, CUSTOM_bCapSlpBothSidesPrint, CUSTOM_bCapSlpBold, CUSTOM_bCapSlpDhigh;
    protected boolean CUSTOM_bCapSlpDwide, CUSTOM_bCapSlpDwideDhigh, CUSTOM_bCapSlpEmptySensor, CUSTOM_bCapSlpItalic;
    protected boolean CUSTOM_bCapSlpLeft90, CUSTOM_bCapSlpNearEndSensor, CUSTOM_bCapSlpRight90, CUSTOM_bCapSlpRotate180;
    protected boolean CUSTOM_bCapSlpUnderline;
    protected int CUSTOM_iCapSlpCartridgeSensor, CUSTOM_iCapSlpColor;
    /**
     * RecEmpty and RecNearEnd, together with CoverOpen, are the only fields refreshed from the
     * printer, in readStatus on each enable and each checkHealth; between those calls they can be
     * out of date.
     */
    protected boolean CUSTOM_bRecEmpty, CUSTOM_bRecNearEnd, CUSTOM_bRecTicketOut;
    protected String CUSTOM_strRecBarCodeRotationList, CUSTOM_strRecBitmapRotationList;
    protected int CUSTOM_iRecCartridgeState, CUSTOM_iRecCurrentCartridge;
    /**
     * Stored and reported only; output stays synchronous whatever this holds.
     */
    protected boolean CUSTOM_bAsyncMode;
    protected int CUSTOM_iCartridgeNotify;
    protected String CUSTOM_strCharacterSetList;
    protected boolean CUSTOM_bCoverOpen;
    protected int CUSTOM_iErrorLevel, CUSTOM_iErrorStation;
    protected String CUSTOM_strErrorString, CUSTOM_strFontTypefaceList;
    protected boolean CUSTOM_bFlagWhenIdle, CUSTOM_bMapCharacterSet;
    protected int CUSTOM_iRotateSpecial;
    protected String CUSTOM_strSlpLineCharsList;
    protected int CUSTOM_iSlpLineWidth;
    protected boolean CUSTOM_bSlpEmpty, CUSTOM_bSlpNearEnd;
    protected int CUSTOM_iSlpSidewaysMaxLines, CUSTOM_iSlpSidewaysMaxChars, CUSTOM_iSlpMaxLines, CUSTOM_iSlpLinesNearEndToEnd;
    protected String CUSTOM_strSlpBarCodeRotationList, CUSTOM_strSlpBitmapRotationList;
    protected int CUSTOM_iSlpPrintSide, CUSTOM_iSlpCartridgeState, CUSTOM_iSlpCurrentCartridge;

    /**
     * Also returned as PhysicalDeviceName.
     */
    protected String logicalName = null;
    /**
     * host:port text from the jpos.xml entry; claim splits it at the last colon, so a value of the
     * form name:9100 connects to name on port 9100.
     */
    protected String portName = null;
    protected EventCallbacks callbacks = null;
    /**
     * Only JPOS_S_IDLE, set by open, and JPOS_S_CLOSED, set by close and as the start value, are
     * ever stored.
     */
    protected int state = JposConst.JPOS_S_CLOSED;
    /**
     * True only between a successful claim and the next release; socket, out and in are non-null
     * during exactly that span.
     */
    protected boolean claimed = false;
    protected boolean deviceEnabled = false;
    protected boolean freezeEvents = false;
    /**
     * Empty until the first checkHealth completes.
     */
    protected String checkHealthText = "";
    protected boolean recLetterQuality = false;
    protected int powerNotify = JposConst.JPOS_PN_DISABLED;
    /**
     * Set by rotatePrint and passed to every later format call, including those of validateData
     * and setLogo.
     */
    protected int rotation = POSPrinterConst.PTR_RP_NORMAL;
    /**
     * The output kept by transactionPrint, or null outside a transaction.
     */
    protected CommandBuffer transaction = null;
    /**
     * Created once per open; its configuration is reset from the fields before each format.
     */
    protected ReceiptFormatter formatter = null;
    /**
     * Connected in claim and closed by disconnect; reads on in are bounded by ANSWER_TIMEOUT
     * through the socket read timeout.
     */
    protected Socket socket = null;
    protected OutputStream out = null;
    protected InputStream in = null;

    /**
     * Called first in open, before setJposSetting; between them they must set printerCommands,
     * CUSTOM_CurrentPrinterSetting, the query commands and id lists, because open and enabling use
     * them straight away.
     */
    protected abstract void setSpecificProperties();

    protected abstract void setJposSetting();

    /**
     * Builds the bytes for a model-specific directIO command; setting iRetMode[0] to 1 asks
     * directIO to send the returned buffer at once, any other value leaves it unsent.
     */
    protected abstract CommandBuffer performDirectIO(int command, int[] data, Object object, int[] iRetMode) throws JposException;

    // ---------------------------------------------------------------- life cycle

    public void open(String logicalName, EventCallbacks callbacks) throws JposException {
        this.logicalName = logicalName;
        this.callbacks = callbacks;
        // The model setters have to run first because the next line dereferences
        // CUSTOM_CurrentPrinterSetting and the formatter below is built from printerCommands.
        setSpecificProperties();
        setJposSetting();
        // maxIndex receives the highest bitmap number that setBitmap allows.
        CUSTOM_CurrentPrinterSetting.maxIndex = CUSTOM_iPrnFlashLogoNMax;
        // A missing registry entry leaves portName null; open still succeeds, but claim then fails
        // with JPOS_E_NOHARDWARE.
        JposEntry entry = JposServiceLoader.getManager().getEntryRegistry().getJposEntry(logicalName);
        portName = entry == null ? null : (String) entry.getPropertyValue("portName");
        formatter = new ReceiptFormatter(printerCommands, this);
        state = JposConst.JPOS_S_IDLE;
    }

    public void claim(int timeout) throws JposException {
        // A second claim while claimed returns at once without reconnecting, and its timeout is
        // not used.
        if (claimed)
            return;
        try {
            // The last colon is used so the host part may itself contain colons; with no colon at
            // all substring throws and the catch below reports no hardware.
            int colon = portName.lastIndexOf(':');
            socket = new Socket();
            // A timeout of zero or less becomes 0, which Socket.connect treats as waiting without
            // limit.
            socket.connect(new InetSocketAddress(portName.substring(0, colon),
                    Integer.parseInt(portName.substring(colon + 1))), timeout > 0 ? timeout : 0);
            // Bounds every read of a query answer, so a printer that stays silent for
            // ANSWER_TIMEOUT milliseconds makes query fail with JPOS_E_TIMEOUT.
            socket.setSoTimeout(ANSWER_TIMEOUT);
            out = socket.getOutputStream();
            in = socket.getInputStream();
        } catch (Exception e) {
            // Closes a half-opened socket and nulls the fields; claimed stays false, so a later
            // claim tries to connect again.
            disconnect();
            throw new JposException(JposConst.JPOS_E_NOHARDWARE, "No printer at " + portName, e);
        }
        claimed = true;
    }

    public void release() throws JposException {
        if (!claimed)
            throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
        // The device is disabled first, so after the next claim the caller must enable again and
        // the id checks run anew.
        deviceEnabled = false;
        claimed = false;
        // Any output still held by an open transaction is dropped without being sent.
        transaction = null;
        disconnect();
    }

    public void close() throws JposException {
        // close works on an unclaimed service as well; it releases only when claimed, so it never
        // throws JPOS_E_NOTCLAIMED itself.
        if (claimed)
            release();
        state = JposConst.JPOS_S_CLOSED;
    }

    /**
     * Does nothing; the connection is given up by release and close.
     */
    public void deleteInstance() throws JposException {
    }

    /**
     * A failure in close is ignored, and socket, out and in are nulled whether or not it failed.
     */
    protected void disconnect() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
        }
        socket = null;
        out = null;
        in = null;
    }

    public boolean getDeviceEnabled() throws JposException {
        return deviceEnabled;
    }

    /**
     * Enabling identifies the printer by its id (and customer id, where the model checks it) and
     * reads its status.
     */
    public void setDeviceEnabled(boolean enabled) throws JposException {
        if (!claimed)
            throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
        // The checks run only on a change from disabled to enabled; enabling an enabled device, or
        // disabling, sends nothing to the printer.
        if (enabled && !deviceEnabled) {
            // Printer id, then customer id, then status; any failure throws before deviceEnabled
            // is assigned, so the device stays disabled.
            checkId(CMD_GETPRNID, LST_PRNID, "printer");
            if (CUSTOM_bCheckCustomerID)
                checkId(CMD_GETCUSID, LST_CUSID, "customer");
            readStatus();
        }
        deviceEnabled = enabled;
    }

    protected void checkId(byte[] command, int[] validIds, String what) throws JposException {
        // Scans validIds for the one-byte answer; with validIds {10, 20} an answer of 20 passes
        // and 30 throws with the text Unknown printer id 30.
        int id = query(command);
        for (int validId : validIds)
            if (validId == id)
                return;
        throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Unknown " + what + " id " + id);
    }

    /**
     * Reads the status byte and sets RecEmpty, RecNearEnd and CoverOpen from it.
     */
    protected void readStatus() throws JposException {
        // A failing query throws before any assignment, so the three flags keep their previous
        // values.
        int status = query(CMD_GETSTATUS);
        CUSTOM_bRecEmpty = (status & STATUS_PAPER_END) != 0;
        CUSTOM_bRecNearEnd = (status & STATUS_PAPER_NEAR_END) != 0;
        CUSTOM_bCoverOpen = (status & STATUS_COVER_OPEN) != 0;
    }

    /**
     * Sends a query command and reads the printer's one-byte answer.
     */
    protected int query(byte[] command) throws JposException {
        // Written and flushed before reading; only the first byte is consumed, so any further
        // bytes the printer sends stay in the stream and are taken by the next query.
        write(command);
        int answer;
        try {
            // InputStream.read gives 0 to 255 for a byte or -1 at end of stream, which the check
            // below maps to JPOS_E_OFFLINE.
            answer = in.read();
        } catch (SocketTimeoutException e) {
            // Raised once the ANSWER_TIMEOUT read timeout set in claim expires.
            throw new JposException(JposConst.JPOS_E_TIMEOUT, "No answer from the printer", e);
        } catch (IOException e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, "Printer read failed", e);
        }
        if (answer < 0)
            throw new JposException(JposConst.JPOS_E_OFFLINE, "Printer connection closed");
        return answer;
    }

    /**
     * Flushes after each write so the bytes are handed to the socket before write returns;
     * queries, printImmediate, directIO and the end of a transaction call it directly.
     */
    protected void write(byte[] data) throws JposException {
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, "Printer write failed", e);
        }
    }

    /**
     * Writes to the printer, or keeps the data while a transaction is open.
     */
    protected void output(byte[] data) throws JposException {
        // printNormal, cutPaper and printBitmap come through here, while printImmediate and
        // directIO call write and so print even inside a transaction.
        if (transaction != null)
            transaction.append(data);
        else
            write(data);
    }

    /**
     * Claim is checked before enable, so an unclaimed service reports JPOS_E_NOTCLAIMED rather
     * than JPOS_E_DISABLED.
     */
    protected void checkEnabled() throws JposException {
        if (!claimed)
            throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
        if (!deviceEnabled)
            throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled");
    }

    protected void checkReceipt(int station) throws JposException {
        // Any station value other than PTR_S_RECEIPT is rejected.
        if (station != POSPrinterConst.PTR_S_RECEIPT)
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Only the receipt station is present");
    }

    /**
     * Returns the exception instead of throwing it, so callers write throw illegal(...) and the
     * compiler sees the method end there.
     */
    protected JposException illegal(String what) {
        return new JposException(JposConst.JPOS_E_ILLEGAL, what + " is not supported");
    }

    protected byte[] format(String data) throws JposException {
        // Reconfigured on every call, so a change of character set, code page, map mode, line
        // width or rotation applies to the next text without further setup.
        formatter.configure(CUSTOM_iCharacterSet, CUSTOM_iCodePage, CUSTOM_iMapMode, CUSTOM_iRecLineWidth,
                rotation, CUSTOM_CurrentPrinterSetting);
        return formatter.format(data, false);
    }

    public void checkHealth(int level) throws JposException {
        checkEnabled();
        // Only the internal level is accepted; any other level throws JPOS_E_ILLEGAL before the
        // printer is queried.
        if (level != JposConst.JPOS_CH_INTERNAL)
            throw illegal("Health check level " + level);
        readStatus();
        // Each part starts with a comma and space, and the first two characters are cut off at the
        // end: paper end plus cover open gives Internal HCheck: paper end, cover open, while no
        // flag gives Internal HCheck: Successful.
        String text = "";
        // Paper end takes precedence, so near end is reported only when the paper is not out.
        if (CUSTOM_bRecEmpty)
            text += ", paper end";
        else if (CUSTOM_bRecNearEnd)
            text += ", paper near end";
        if (CUSTOM_bCoverOpen)
            text += ", cover open";
        checkHealthText = "Internal HCheck: " + (text.length() == 0 ? "Successful" : text.substring(2));
    }

    public void directIO(int command, int[] data, Object object) throws JposException {
        checkEnabled();
        // A one-element array lets performDirectIO hand back the send mode along with the buffer.
        int[] iRetMode = new int[] {0};
        CommandBuffer commandBuffer = performDirectIO(command, data, object, iRetMode);
        // Sent through write, so it goes out at once even while a transaction is open.
        if (iRetMode[0] == 1)
            write(commandBuffer.toByteArray());
    }

    // ---------------------------------------------------------------- printing

    public void printNormal(int station, String data) throws JposException {
        checkEnabled();
        checkReceipt(station);
        // Formatted now; inside a transaction the bytes wait in the buffer until transactionPrint
        // ends it.
        output(format(data));
    }

    public void printImmediate(int station, String data) throws JposException {
        checkEnabled();
        checkReceipt(station);
        // Goes straight to the socket even while a transaction holds earlier printNormal output,
        // so it prints ahead of that output.
        write(format(data));
    }

    /**
     * Needs neither claim nor enable; it only runs the formatter, so data counts as valid when
     * format throws nothing, and the formatted bytes are discarded.
     */
    public void validateData(int station, String data) throws JposException {
        checkReceipt(station);
        format(data);
    }

    public void cutPaper(int percentage) throws JposException {
        checkEnabled();
        // The percentage is passed to the command set as given; inside a transaction the cut is
        // queued behind the text already buffered.
        output(printerCommands.getPaperCutCommand(percentage));
    }

    public void transactionPrint(int station, int control) throws JposException {
        checkEnabled();
        checkReceipt(station);
        // Starting a transaction while one is open replaces the buffer and drops what it held.
        if (control == POSPrinterConst.PTR_TP_TRANSACTION)
            transaction = new CommandBuffer();
        else if (control == POSPrinterConst.PTR_TP_NORMAL) {
            // Ending when no transaction is open sends nothing and is not an error.
            if (transaction != null)
                write(transaction.toByteArray());
            transaction = null;
        } else
            throw illegal("Transaction control " + control);
    }

    public void clearOutput() throws JposException {
        // Nulling the field both discards the buffered bytes and ends the transaction; bytes
        // already written to the socket are unaffected.
        transaction = null;
    }

    public void rotatePrint(int station, int rotation) throws JposException {
        checkReceipt(station);
        // Needs no claim; the accepted value stays stored and goes to every later format call
        // until changed again.
        if (rotation != POSPrinterConst.PTR_RP_NORMAL && rotation != POSPrinterConst.PTR_RP_RIGHT90
                && rotation != POSPrinterConst.PTR_RP_LEFT90 && rotation != POSPrinterConst.PTR_RP_ROTATE180)
            throw illegal("Rotation " + rotation);
        this.rotation = rotation;
    }

    public void setLogo(int location, String data) throws JposException {
        // Formatted at call time with the current character set, code page and rotation and kept
        // as bytes, so changing those settings later does not alter a stored logo.
        if (location == POSPrinterConst.PTR_L_TOP)
            topLogo = format(data);
        else if (location == POSPrinterConst.PTR_L_BOTTOM)
            bottomLogo = format(data);
        else
            throw illegal("Logo location " + location);
    }

    public void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment) throws JposException {
        checkReceipt(station);
        // Bitmap numbers must lie from CUSTOM_iPrnFlashLogoNMin to CUSTOM_iPrnFlashLogoNMax
        // inclusive, the same upper bound open copied into maxIndex.
        if (bitmapNumber < CUSTOM_iPrnFlashLogoNMin || bitmapNumber > CUSTOM_iPrnFlashLogoNMax)
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Bitmap number out of range: " + bitmapNumber);
        // Stores the finished raster command under its number, replacing any earlier one; nothing
        // is sent to the printer here.
        CUSTOM_CurrentPrinterSetting.definitions.put(bitmapNumber, bitmapCommand(fileName, width, alignment));
    }

    public void printBitmap(int station, String fileName, int width, int alignment) throws JposException {
        checkEnabled();
        checkReceipt(station);
        // Reads and converts the file on every call rather than using the commands stored by
        // setBitmap.
        output(bitmapCommand(fileName, width, alignment).toByteArray());
    }

    /**
     * Converts an image file to one raster command: width in bytes and height in dots, low byte
     * first, then the rows, one bit a dot, dark = 1.
     */
    protected CommandBuffer bitmapCommand(String fileName, int width, int alignment) throws JposException {
        BufferedImage image = null;
        try {
            // An IOException is swallowed so it ends in the same JPOS_E_NOEXIST as a file ImageIO
            // cannot decode, both of which leave image null.
            image = ImageIO.read(new File(fileName));
        } catch (IOException e) {
        }
        if (image == null)
            throw new JposException(JposConst.JPOS_E_NOEXIST, "Bitmap file missing or unreadable: " + fileName);
        // PTR_BM_ASIS keeps the pixel size; otherwise width is the target in dots and the height
        // keeps the aspect ratio, so a 400x100 image at width 200 gets h = 100 * 200 / 400 = 50,
        // and never less than 1.
        int w = width == POSPrinterConst.PTR_BM_ASIS ? image.getWidth() : width;
        int h = width == POSPrinterConst.PTR_BM_ASIS ? image.getHeight() : Math.max(1, image.getHeight() * width / image.getWidth());
        // The limit is checked after scaling, so an image wider than the line is rejected under
        // PTR_BM_ASIS instead of being shrunk.
        if (w <= 0 || w > CUSTOM_iRecLineWidth)
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Bitmap width out of range: " + w);
        if (h < CUSTOM_iPrnFlashLogoHMin || h > CUSTOM_iPrnFlashLogoHMax)
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Bitmap height out of range: " + h);
        // Drawing onto a white RGB canvas of the target size scales the image and turns
        // transparent pixels white, so they print no dots.
        BufferedImage dots = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = dots.createGraphics();
        graphics.drawImage(image, 0, 0, w, h, Color.WHITE, null);
        graphics.dispose();
        // Rounds each row up to whole bytes: w = 203 gives 26 bytes, the last 5 bits of each row
        // left 0.
        int rowBytes = (w + 7) / 8;
        CommandBuffer buffer = new CommandBuffer();
        // Justification goes before the raster command; any alignment other than center or right,
        // including a numeric position, selects left.
        if (alignment == POSPrinterConst.PTR_BM_CENTER)
            buffer.append(printerCommands.getCenterJustificationCommand());
        else if (alignment == POSPrinterConst.PTR_BM_RIGHT)
            buffer.append(printerCommands.getRightJustificationCommand());
        else
            buffer.append(printerCommands.getLeftJustificationCommand());
        buffer.append(printerCommands.getPrintRasterImageCommand());
        // h = 300 is sent as 0x2C then 0x01.
        buffer.append((byte) rowBytes);
        buffer.append((byte) (rowBytes >> 8));
        buffer.append((byte) h);
        buffer.append((byte) (h >> 8));
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < rowBytes * 8; x += 8) {
                int bits = 0;
                // The leftmost dot goes to the high bit 0x80, and the x + bit < w test stops at
                // the image edge so padding bits stay 0.
                for (int bit = 0; bit < 8 && x + bit < w; bit++) {
                    int rgb = dots.getRGB(x + bit, y);
                    // Grey level from the weights 299, 587 and 114 per thousand; a pixel prints
                    // when below 128, so 128,128,128 stays blank while 127,127,127 prints.
                    if (((rgb >> 16 & 0xFF) * 299 + (rgb >> 8 & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000 < 128)
                        bits |= 0x80 >> bit;
                }
                buffer.append((byte) bits);
            }
        }
        return buffer;
    }

    public void printBarCode(int station, String data, int symbology, int height, int width, int alignment,
            int textPosition) throws JposException {
        // Throws JPOS_E_ILLEGAL whatever the arguments, without checking claim or enable first, as
        // do the other unsupported methods down to endRemoval.
        throw illegal("printBarCode");
    }

    public void printTwoNormal(int stations, String data1, String data2) throws JposException {
        throw illegal("printTwoNormal");
    }

    public void markFeed(int type) throws JposException {
        throw illegal("markFeed");
    }

    public void changePrintSide(int side) throws JposException {
        throw illegal("changePrintSide");
    }

    /**
     * Insertion and removal belong to the slip station, which this service does not offer.
     */
    public void beginInsertion(int timeout) throws JposException {
        throw illegal("beginInsertion");
    }

    public void beginRemoval(int timeout) throws JposException {
        throw illegal("beginRemoval");
    }

    public void endInsertion() throws JposException {
        throw illegal("endInsertion");
    }

    public void endRemoval() throws JposException {
        throw illegal("endRemoval");
    }

    // ---------------------------------------------------------------- settable properties

    public int getCharacterSet() throws JposException {
        return CUSTOM_iCharacterSet;
    }

    /**
     * Takes a code page of LST_CODEPAGES and selects its printer code table.
     */
    public void setCharacterSet(int characterSet) throws JposException {
        // Rows are scanned in order and the first match wins, so a code page listed twice selects
        // the table index of its first row.
        for (int[] codePage : LST_CODEPAGES) {
            if (codePage[0] == characterSet) {
                CUSTOM_iCharacterSet = characterSet;
                // With a row {850, 2}, setCharacterSet(850) stores 850 as CharacterSet and 2 as
                // the code table index.
                CUSTOM_iCodePage = codePage[1];
                return;
            }
        }
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "Character set not supported: " + characterSet);
    }

    public int getRecLineChars() throws JposException {
        return CUSTOM_iLineChars;
    }

    /**
     * Selects the first font whose column count holds the line chars.
     */
    public void setRecLineChars(int lineChars) throws JposException {
        // Fonts are tried in list order: with column counts 42, 56 and 32, a request for 40
        // selects font 0, 50 selects font 1, and 60 or anything below 1 throws.
        int[] columns = {CUSTOM_iNumColumnsFont01, CUSTOM_iNumColumnsFont02, CUSTOM_iNumColumnsFont03};
        for (int font = 0; font < columns.length; font++) {
            if (lineChars >= 1 && lineChars <= columns[font]) {
                CUSTOM_iLineChars = lineChars;
                CUSTOM_iCurrentFont = font;
                return;
            }
        }
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "Line chars out of range: " + lineChars);
    }

    public int getMapMode() throws JposException {
        return CUSTOM_iMapMode;
    }

    public void setMapMode(int mapMode) throws JposException {
        // Treats PTR_MM_DOTS to PTR_MM_METRIC as one consecutive range of accepted values.
        if (mapMode < POSPrinterConst.PTR_MM_DOTS || mapMode > POSPrinterConst.PTR_MM_METRIC)
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Map mode not supported: " + mapMode);
        CUSTOM_iMapMode = mapMode;
    }

    public int getRecLineHeight() throws JposException {
        return CUSTOM_iLineHeight;
    }

    public void setRecLineHeight(int lineHeight) throws JposException {
        // Line height, and line spacing below, are stored as given with no range check.
        CUSTOM_iLineHeight = lineHeight;
    }

    public int getRecLineSpacing() throws JposException {
        return CUSTOM_iLineSpacing;
    }

    public void setRecLineSpacing(int lineSpacing) throws JposException {
        CUSTOM_iLineSpacing = lineSpacing;
    }

    public boolean getRecLetterQuality() throws JposException {
        return recLetterQuality;
    }

    public void setRecLetterQuality(boolean letterQuality) throws JposException {
        recLetterQuality = letterQuality;
    }

    public int getRecCurrentCartridge() throws JposException {
        return CUSTOM_iRecCurrentCartridge;
    }

    public void setRecCurrentCartridge(int cartridge) throws JposException {
        // Any cartridge value is stored as given.
        CUSTOM_iRecCurrentCartridge = cartridge;
    }

    public boolean getAsyncMode() throws JposException {
        return CUSTOM_bAsyncMode;
    }

    public void setAsyncMode(boolean asyncMode) throws JposException {
        CUSTOM_bAsyncMode = asyncMode;
    }

    public boolean getFlagWhenIdle() throws JposException {
        return CUSTOM_bFlagWhenIdle;
    }

    public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException {
        CUSTOM_bFlagWhenIdle = flagWhenIdle;
    }

    public boolean getMapCharacterSet() throws JposException {
        return CUSTOM_bMapCharacterSet;
    }

    public void setMapCharacterSet(boolean mapCharacterSet) throws JposException {
        CUSTOM_bMapCharacterSet = mapCharacterSet;
    }

    public int getRotateSpecial() throws JposException {
        return CUSTOM_iRotateSpecial;
    }

    public void setRotateSpecial(int rotateSpecial) throws JposException {
        CUSTOM_iRotateSpecial = rotateSpecial;
    }

    public int getCartridgeNotify() throws JposException {
        return CUSTOM_iCartridgeNotify;
    }

    public void setCartridgeNotify(int notify) throws JposException {
        CUSTOM_iCartridgeNotify = notify;
    }

    public boolean getFreezeEvents() throws JposException {
        return freezeEvents;
    }

    public void setFreezeEvents(boolean freezeEvents) throws JposException {
        // Stored only; nothing in this service is held back by it.
        this.freezeEvents = freezeEvents;
    }

    public int getPowerNotify() throws JposException {
        return powerNotify;
    }

    public void setPowerNotify(int powerNotify) throws JposException {
        // Stored even though getCapPowerReporting reports JPOS_PR_NONE.
        this.powerNotify = powerNotify;
    }

    // journal and slip are not present

    public void setJrnLetterQuality(boolean letterQuality) throws JposException {
        // Each journal setter throws JPOS_E_ILLEGAL, while the matching getters further down
        // return false or 0.
        throw illegal("Journal");
    }

    public void setJrnLineChars(int lineChars) throws JposException {
        throw illegal("Journal");
    }

    public void setJrnLineHeight(int lineHeight) throws JposException {
        throw illegal("Journal");
    }

    public void setJrnLineSpacing(int lineSpacing) throws JposException {
        throw illegal("Journal");
    }

    public void setJrnCurrentCartridge(int cartridge) throws JposException {
        throw illegal("Journal");
    }

    public void setSlpLetterQuality(boolean letterQuality) throws JposException {
        // Each slip setter throws in the same way as the journal setters.
        throw illegal("Slip");
    }

    public void setSlpLineChars(int lineChars) throws JposException {
        throw illegal("Slip");
    }

    public void setSlpLineHeight(int lineHeight) throws JposException {
        throw illegal("Slip");
    }

    public void setSlpLineSpacing(int lineSpacing) throws JposException {
        throw illegal("Slip");
    }

    public void setSlpCurrentCartridge(int cartridge) throws JposException {
        throw illegal("Slip");
    }

    // ---------------------------------------------------------------- read-only properties

    public String getCheckHealthText() throws JposException { return checkHealthText; }
    public boolean getClaimed() throws JposException { return claimed; }
    public String getDeviceServiceDescription() throws JposException { return CUSTOM_strDeviceServiceDescription; }
    public int getDeviceServiceVersion() throws JposException { return CUSTOM_iDeviceServiceVersion; }
    public String getPhysicalDeviceDescription() throws JposException { return CUSTOM_strPhysicalDeviceDescription; }
    /**
     * Returns the logical name given to open, so physical and logical names match.
     */
    public String getPhysicalDeviceName() throws JposException { return logicalName; }
    public int getState() throws JposException { return state; }
    /**
     * Power reporting is fixed at none and the power state at unknown.
     */
    public int getCapPowerReporting() throws JposException { return JposConst.JPOS_PR_NONE; }
    public int getPowerState() throws JposException { return JposConst.JPOS_PS_UNKNOWN; }
    public int getRecLinesToPaperCut() throws JposException { return CUSTOM_iRecLinesToPaperCut; }

    /**
     * Capability getters report what the model assigned, false or 0 where it assigned nothing.
     */
    public int getCapCharacterSet() throws JposException { return CUSTOM_iCapCharacterSet; }
    public boolean getCapConcurrentJrnRec() throws JposException { return CUSTOM_bCapConcurrentJrnRec; }
    public boolean getCapConcurrentJrnSlp() throws JposException { return CUSTOM_bCapConcurrentJrnSlp; }
    public boolean getCapConcurrentRecSlp() throws JposException { return CUSTOM_bCapConcurrentRecSlp; }
    public boolean getCapCoverSensor() throws JposException { return CUSTOM_bCapCoverSensor; }
    public boolean getCapMapCharacterSet() throws JposException { return CUSTOM_bCapMapCharacterSet; }
    public boolean getCapTransaction() throws JposException { return CUSTOM_bCapTransaction; }
    public boolean getCapJrnPresent() throws JposException { return CUSTOM_bCapJrnPresent; }
    public boolean getCapJrn2Color() throws JposException { return CUSTOM_bCapJrn2Color; }
    public boolean getCapJrnBold() throws JposException { return CUSTOM_bCapJrnBold; }
    public boolean getCapJrnDhigh() throws JposException { return CUSTOM_bCapJrnDhigh; }
    public boolean getCapJrnDwide() throws JposException { return CUSTOM_bCapJrnDwide; }
    public boolean getCapJrnDwideDhigh() throws JposException { return CUSTOM_bCapJrnDwideDhigh; }
    public boolean getCapJrnEmptySensor() throws JposException { return CUSTOM_bCapJrnEmptySensor; }
    public boolean getCapJrnItalic() throws JposException { return CUSTOM_bCapJrnItalic; }
    public boolean getCapJrnNearEndSensor() throws JposException { return CUSTOM_bCapJrnNearEndSensor; }
    public boolean getCapJrnUnderline() throws JposException { return CUSTOM_bCapJrnUnderline; }
    public int getCapJrnCartridgeSensor() throws JposException { return CUSTOM_iCapJrnCartridgeSensor; }
    public int getCapJrnColor() throws JposException { return CUSTOM_iCapJrnColor; }
    public boolean getCapRecPresent() throws JposException { return CUSTOM_bCapRecPresent; }
    public boolean getCapRec2Color() throws JposException { return CUSTOM_bCapRec2Color; }
    public boolean getCapRecBarCode() throws JposException { return CUSTOM_bCapRecBarCode; }
    public boolean getCapRecBitmap() throws JposException { return CUSTOM_bCapRecBitmap; }
    public boolean getCapRecBold() throws JposException { return CUSTOM_bCapRecBold; }
    public boolean getCapRecDhigh() throws JposException { return CUSTOM_bCapRecDhigh; }
    public boolean getCapRecDwide() throws JposException { return CUSTOM_bCapRecDwide; }
    public boolean getCapRecDwideDhigh() throws JposException { return CUSTOM_bCapRecDwideDhigh; }
    public boolean getCapRecEmptySensor() throws JposException { return CUSTOM_bCapRecEmptySensor; }
    public boolean getCapRecItalic() throws JposException { return CUSTOM_bCapRecItalic; }
    public boolean getCapRecLeft90() throws JposException { return CUSTOM_bCapRecLeft90; }
    public boolean getCapRecNearEndSensor() throws JposException { return CUSTOM_bCapRecNearEndSensor; }
    public boolean getCapRecPapercut() throws JposException { return CUSTOM_bCapRecPapercut; }
    public boolean getCapRecRight90() throws JposException { return CUSTOM_bCapRecRight90; }
    public boolean getCapRecRotate180() throws JposException { return CUSTOM_bCapRecRotate180; }
    public boolean getCapRecStamp() throws JposException { return CUSTOM_bCapRecStamp; }
    public boolean getCapRecUnderline() throws JposException { return CUSTOM_bCapRecUnderline; }
    public int getCapRecCartridgeSensor() throws JposException { return CUSTOM_iCapRecCartridgeSensor; }
    public int getCapRecColor() throws JposException { return CUSTOM_iCapRecColor; }
    public int getCapRecMarkFeed() throws JposException { return CUSTOM_iCapRecMarkFeed; }
    public boolean getCapSlpPresent() throws JposException { return CUSTOM_bCapSlpPresent; }
    public boolean getCapSlpFullslip() throws JposException { return CUSTOM_bCapSlpFullslip; }
    public boolean getCapSlp2Color() throws JposException { return CUSTOM_bCapSlp2Color; }
    public boolean getCapSlpBarCode() throws JposException { return CUSTOM_bCapSlpBarCode; }
    public boolean getCapSlpBitmap() throws JposException { return CUSTOM_bCapSlpBitmap; }
    public boolean getCapSlpBothSidesPrint() throws JposException { return CUSTOM_bCapSlpBothSidesPrint; }
    public boolean getCapSlpBold() throws JposException { return CUSTOM_bCapSlpBold; }
    public boolean getCapSlpDhigh() throws JposException { return CUSTOM_bCapSlpDhigh; }
    public boolean getCapSlpDwide() throws JposException { return CUSTOM_bCapSlpDwide; }
    public boolean getCapSlpDwideDhigh() throws JposException { return CUSTOM_bCapSlpDwideDhigh; }
    public boolean getCapSlpEmptySensor() throws JposException { return CUSTOM_bCapSlpEmptySensor; }
    public boolean getCapSlpItalic() throws JposException { return CUSTOM_bCapSlpItalic; }
    public boolean getCapSlpLeft90() throws JposException { return CUSTOM_bCapSlpLeft90; }
    public boolean getCapSlpNearEndSensor() throws JposException { return CUSTOM_bCapSlpNearEndSensor; }
    public boolean getCapSlpRight90() throws JposException { return CUSTOM_bCapSlpRight90; }
    public boolean getCapSlpRotate180() throws JposException { return CUSTOM_bCapSlpRotate180; }
    public boolean getCapSlpUnderline() throws JposException { return CUSTOM_bCapSlpUnderline; }
    public int getCapSlpCartridgeSensor() throws JposException { return CUSTOM_iCapSlpCartridgeSensor; }
    public int getCapSlpColor() throws JposException { return CUSTOM_iCapSlpColor; }

    public String getCharacterSetList() throws JposException { return CUSTOM_strCharacterSetList; }
    /**
     * Last value stored by readStatus; this getter does not query the printer.
     */
    public boolean getCoverOpen() throws JposException { return CUSTOM_bCoverOpen; }
    public int getErrorLevel() throws JposException { return CUSTOM_iErrorLevel; }
    public int getErrorStation() throws JposException { return CUSTOM_iErrorStation; }
    public String getErrorString() throws JposException { return CUSTOM_strErrorString; }
    public String getFontTypefaceList() throws JposException { return CUSTOM_strFontTypefaceList; }
    public int getOutputID() throws JposException { return CUSTOM_iOutputID; }

    public boolean getJrnEmpty() throws JposException { return CUSTOM_bJrnEmpty; }
    public boolean getJrnNearEnd() throws JposException { return CUSTOM_bJrnNearEnd; }
    /**
     * Journal line settings are fixed at false and 0, matching the journal setters that throw.
     */
    public boolean getJrnLetterQuality() throws JposException { return false; }
    public int getJrnLineChars() throws JposException { return 0; }
    public String getJrnLineCharsList() throws JposException { return CUSTOM_strJrnLineCharsList; }
    public int getJrnLineHeight() throws JposException { return 0; }
    public int getJrnLineSpacing() throws JposException { return 0; }
    public int getJrnLineWidth() throws JposException { return CUSTOM_iJrnLineWidth; }
    public int getJrnCartridgeState() throws JposException { return CUSTOM_iJrnCartridgeState; }
    public int getJrnCurrentCartridge() throws JposException { return CUSTOM_iJrnCurrentCartridge; }

    public String getRecBarCodeRotationList() throws JposException { return CUSTOM_strRecBarCodeRotationList; }
    public String getRecBitmapRotationList() throws JposException { return CUSTOM_strRecBitmapRotationList; }
    /**
     * RecEmpty and RecNearEnd reflect the last enable or checkHealth, not a fresh status query.
     */
    public boolean getRecEmpty() throws JposException { return CUSTOM_bRecEmpty; }
    public boolean getRecNearEnd() throws JposException { return CUSTOM_bRecNearEnd; }
    public String getRecLineCharsList() throws JposException { return CUSTOM_strRecLineCharsList; }
    public int getRecLineWidth() throws JposException { return CUSTOM_iRecLineWidth; }
    public int getRecSidewaysMaxChars() throws JposException { return CUSTOM_iRecSidewaysMaxChars; }
    public int getRecSidewaysMaxLines() throws JposException { return CUSTOM_iRecSidewaysMaxLines; }
    public int getRecCartridgeState() throws JposException { return CUSTOM_iRecCartridgeState; }

    public String getSlpBarCodeRotationList() throws JposException { return CUSTOM_strSlpBarCodeRotationList; }
    public String getSlpBitmapRotationList() throws JposException { return CUSTOM_strSlpBitmapRotationList; }
    public boolean getSlpEmpty() throws JposException { return CUSTOM_bSlpEmpty; }
    public boolean getSlpNearEnd() throws JposException { return CUSTOM_bSlpNearEnd; }
    /**
     * Slip line settings are likewise fixed at false and 0, while the other slip getters return
     * whatever the model assigned.
     */
    public boolean getSlpLetterQuality() throws JposException { return false; }
    public int getSlpLineChars() throws JposException { return 0; }
    public String getSlpLineCharsList() throws JposException { return CUSTOM_strSlpLineCharsList; }
    public int getSlpLineHeight() throws JposException { return 0; }
    public int getSlpLineSpacing() throws JposException { return 0; }
    public int getSlpLineWidth() throws JposException { return CUSTOM_iSlpLineWidth; }
    public int getSlpLinesNearEndToEnd() throws JposException { return CUSTOM_iSlpLinesNearEndToEnd; }
    public int getSlpMaxLines() throws JposException { return CUSTOM_iSlpMaxLines; }
    public int getSlpSidewaysMaxChars() throws JposException { return CUSTOM_iSlpSidewaysMaxChars; }
    public int getSlpSidewaysMaxLines() throws JposException { return CUSTOM_iSlpSidewaysMaxLines; }
    public int getSlpPrintSide() throws JposException { return CUSTOM_iSlpPrintSide; }
    public int getSlpCartridgeState() throws JposException { return CUSTOM_iSlpCartridgeState; }
    public int getSlpCurrentCartridge() throws JposException { return CUSTOM_iSlpCurrentCartridge; }
}
