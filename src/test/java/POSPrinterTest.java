/*
 * Drives the device service end to end through the JavaPOS POSPrinter wrapper, and checks either
 * the bytes that reached the printer or the error code of a JposException. Each test starts a
 * PrinterStandIn, rewrites the registry entry's portName to its port, and opens the device,
 * usually also claiming and enabling it. Output is read through sent(). tearDown closes the device
 * and stops the PrinterStandIn after every test, so no test sees another's connection or received
 * bytes.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.loader.JposServiceLoader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each feature of the TPTCM112III service through jpos.POSPrinter, against the printer stand-in.
 */
public class POSPrinterTest {
    /**
     * Every print call targets the receipt station. The journal station appears only where a call
     * is expected to be refused.
     */
    static final int R = POSPrinterConst.PTR_S_RECEIPT;
    /**
     * JavaPOS escape prefix, ESC followed by a vertical bar. ESC + "cA" is therefore the center
     * sequence as the service sees it.
     */
    static final String ESC = "\u001b|";

    /**
     * Holds the file handed to PrinterStandIn and the PNG images for the duration of one test, and
     * deletes them afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    PrinterStandIn standIn;
    /**
     * JUnit builds a new test instance for every test method, so each test gets a fresh wrapper.
     * The registry entry changed by pointAt is shared, however, and keeps its last port.
     */
    POSPrinter printer = new POSPrinter();

    /** Starts a stand-in with the given id and status, points the entry at it and opens the device. */
    POSPrinter open(int printerId, int status) throws Exception {
        // The port is read back with getPort after start rather than fixed here, so pointAt has to
        // follow start.
        standIn = new PrinterStandIn(0, folder.newFile(), printerId, status).start();
        pointAt(standIn.getPort());
        // Opening only needs the entry and does not need a listening printer. The connection is
        // first needed at claim, as claimWithNoPrinterListeningIsRefused shows.
        printer.open("TPTCM112III");
        return printer;
    }

    /**
     * The entry lives in the static service manager, so the new portName stays in effect for later
     * opens until the next call.
     */
    static void pointAt(int port) {
        JposServiceLoader.getManager().getEntryRegistry().getJposEntry("TPTCM112III")
                .modifyPropertyValue("portName", "localhost:" + port);
    }

    /**
     * Uses printer id 0xA8, which enabling accepts, and a zero status. It claims with a 1000 ms
     * timeout and then enables, since printing is refused before either step.
     */
    POSPrinter enabled() throws Exception {
        open(0xA8, 0);
        printer.claim(1000);
        printer.setDeviceEnabled(true);
        return printer;
    }

    /** What the stand-in received: the status query of checkHealth answers only after all before it. */
    String sent() throws Exception {
        printer.checkHealth(JposConst.JPOS_CH_INTERNAL);
        return new String(standIn.received(), StandardCharsets.ISO_8859_1);
    }

    /**
     * Makes one char per value, so values up to 0xFF compare equal to the ISO-8859-1 decoding in
     * sent(). For example, 0x82 becomes char 0x82.
     */
    static String bytes(int... values) {
        StringBuilder text = new StringBuilder();
        for (int value : values)
            text.append((char) value);
        return text.toString();
    }

    /**
     * Passes only when the call throws a JposException with exactly this error code. fail throws
     * an AssertionError that the catch does not take, and any other exception also escapes and
     * fails the test.
     */
    static void assertRefused(int code, ThrowingCall call) throws Exception {
        try {
            call.run();
            fail("no JposException");
        } catch (JposException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    /**
     * Unlike Runnable, this allows lambdas whose body throws checked exceptions.
     */
    interface ThrowingCall {
        void run() throws Exception;
    }

    /**
     * Writes a white PNG whose top row has darkColumns black pixels on the left. The file name
     * comes from the size, so two images in one test must differ in size or newFile refuses the
     * second.
     */
    File image(int width, int height, int darkColumns) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, x < darkColumns && y == 0 ? 0x000000 : 0xFFFFFF);
        File file = folder.newFile("image" + width + "x" + height + ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    @After
    public void tearDown() throws Exception {
        // The null check covers a test that fails before PrinterStandIn is created.
        printer.close();
        if (standIn != null)
            standIn.stop();
    }

    @Test
    public void opensClaimsEnablesWithTheModelsProperties() throws Exception {
        enabled();
        assertTrue(printer.getClaimed() && printer.getDeviceEnabled());
        assertTrue(printer.getDeviceServiceDescription().contains("Service"));
        assertTrue(printer.getPhysicalDeviceDescription().contains("Line Thermal Printer"));
        // JavaPOS versions are major times 1000000 plus minor times 1000 plus build. Dividing by
        // 1000 drops the build and leaves 1008 for version 1.8.
        assertEquals(1008, printer.getDeviceServiceVersion() / 1000);
        assertEquals(33, printer.getRecLineChars());
        assertEquals(24, printer.getRecLineHeight());
        assertEquals(34, printer.getRecLineSpacing());
        assertEquals(608, printer.getRecLineWidth());
        assertEquals("33,43,60", printer.getRecLineCharsList());
        assertEquals(437, printer.getCharacterSet());
        assertEquals("437,850,858,860,863,865,866", printer.getCharacterSetList());
        assertTrue(printer.getCapRecPresent() && printer.getCapRecBitmap() && printer.getCapTransaction());
        assertFalse(printer.getCapJrnPresent() || printer.getCapSlpPresent());
        assertEquals(998, printer.getCapCharacterSet());
        // With no journal station present, a journal setter is refused as illegal.
        assertRefused(JposConst.JPOS_E_ILLEGAL, () -> printer.setJrnLineChars(40));
        printer.release();
        assertFalse(printer.getClaimed());
    }

    @Test
    public void printNormalSendsTheFormattedReceipt() throws Exception {
        enabled().printNormal(R, ESC + "cA" + ESC + "bCTotal\n");
        // The center sequence comes out before bold, and the text follows both, in the order they
        // appear in the input.
        assertTrue(sent().contains(bytes(0x1B, 0x61, '1', 0x1B, 0x21, 0x08) + bytes(0x1B, 0xC1, 0, 0x1B, 0x4D, 0)
                + bytes(0x1D, 0x21, 0) + "Total\n"));
        assertRefused(JposConst.JPOS_E_ILLEGAL, () -> printer.printNormal(POSPrinterConst.PTR_S_JOURNAL, "x"));
    }

    @Test
    public void cutPaperSendsFullAndPartialCuts() throws Exception {
        enabled().cutPaper(100);
        printer.cutPaper(50);
        // cutPaper(100) and cutPaper(50) send the same five line feeds and the same trailing
        // bytes. They differ only in the digit after the first 0x1C 0xC0: '1' for 100 and '2' for
        // 50.
        String cuts = bytes(0x0A, 0x0A, 0x0A, 0x0A, 0x0A, 0x1C, 0xC0, '1', 0x1C, 0xC0, '0')
                + bytes(0x0A, 0x0A, 0x0A, 0x0A, 0x0A, 0x1C, 0xC0, '2', 0x1C, 0xC0, '0');
        assertTrue(sent().contains(cuts));
    }

    @Test
    public void directIOZeroSendsRawBytesOthersAreRefused() throws Exception {
        // The ints are passed on unchanged as bytes, including 0xFE, which lies above the signed
        // byte range.
        enabled().directIO(0, new int[] {0x1B, 0x40, 0xFE}, null);
        assertTrue(sent().contains(bytes(0x1B, 0x40, 0xFE)));
        // Only command 0 is supported, so command 5 is refused as illegal.
        assertRefused(JposConst.JPOS_E_ILLEGAL, () -> printer.directIO(5, new int[] {1}, null));
    }

    @Test
    public void statisticsAreNotSupported() throws Exception {
        open(0xA8, 0);
        assertFalse(printer.getCapStatisticsReporting());
        assertFalse(printer.getCapUpdateStatistics());
    }

    @Test
    public void printingNeedsClaimAndEnable() throws Exception {
        open(0xA8, 0);
        // The claim check comes before the enable check. Unclaimed gives NOTCLAIMED, and claimed
        // but not enabled gives DISABLED for printing and cutting alike.
        assertRefused(JposConst.JPOS_E_NOTCLAIMED, () -> printer.printNormal(R, "x"));
        printer.claim(1000);
        assertRefused(JposConst.JPOS_E_DISABLED, () -> printer.printNormal(R, "x"));
        assertRefused(JposConst.JPOS_E_DISABLED, () -> printer.cutPaper(100));
    }

    @Test
    public void claimWithNoPrinterListeningIsRefused() throws Exception {
        open(0xA8, 0);
        printer.close();
        standIn.stop();
        printer.open("TPTCM112III");
        // The entry still points at the port of the stopped PrinterStandIn, so open succeeds but
        // claim finds nothing listening.
        assertRefused(JposConst.JPOS_E_NOHARDWARE, () -> printer.claim(1000));
    }

    @Test
    public void characterSetSelectsTheCodeTableAndEncoding() throws Exception {
        enabled().setCharacterSet(850);
        printer.printNormal(R, "\u00e9");
        String sent = sent();
        assertTrue(sent.contains(bytes(0x1B, 0x74, 2)));
        // With code page 850 selected, é is sent as 0x82, its Cp850 code, after the code table
        // command with operand 2.
        assertTrue(sent.contains(bytes(0x82)));
        // 1252 is not in the character set list, so it is refused and the set stays 850.
        assertRefused(JposConst.JPOS_E_ILLEGAL, () -> printer.setCharacterSet(1252));
        assertEquals(850, printer.getCharacterSet());
    }

    @Test
    public void recLineCharsChoosesTheFont() throws Exception {
        enabled().setRecLineChars(40);
        printer.printNormal(R, "x");
        // With 40 characters the font command's operand is 1, where the default of 33 characters
        // gives 0.
        assertTrue(sent().contains(bytes(0x1B, 0xC1, 1, 0x1B, 0x4D, 0) + bytes(0x1D, 0x21, 0, 0x1D, 0x42, '0', 0x1B, 0x74, 0) + "x"));
        // 40 is accepted though it is not in the list 33,43,60. 61, above the largest entry, is
        // refused.
        assertRefused(JposConst.JPOS_E_ILLEGAL, () -> printer.setRecLineChars(61));
        assertRefused(JposConst.JPOS_E_ILLEGAL, () -> printer.setMapMode(5));
        assertEquals(40, printer.getRecLineChars());
    }

    @Test
    public void anotherPrinterIdFailsEnabling() throws Exception {
        // 0x99 differs from the id enabled() uses, so enabling fails with NOHARDWARE and the
        // device stays disabled.
        open(0x99, 0).claim(1000);
        assertRefused(JposConst.JPOS_E_NOHARDWARE, () -> printer.setDeviceEnabled(true));
        assertFalse(printer.getDeviceEnabled());
    }

    @Test
    public void statusSetsPaperAndCoverProperties() throws Exception {
        // This status value makes checkHealth report both paper end and cover open, and the same
        // check sets RecEmpty and CoverOpen.
        open(0xA8, 0x01 | 0x04).claim(1000);
        printer.setDeviceEnabled(true);
        printer.checkHealth(JposConst.JPOS_CH_INTERNAL);
        assertTrue(printer.getRecEmpty() && printer.getCoverOpen());
        assertTrue(printer.getCheckHealthText().contains("paper end"));
        assertTrue(printer.getCheckHealthText().contains("cover open"));
    }

    @Test
    public void topLogoIsPrintedByItsSequence() throws Exception {
        // setLogo only stores the data. It is printed where the top-logo sequence appears in the
        // text.
        enabled().setLogo(POSPrinterConst.PTR_L_TOP, "ACME logo\n");
        printer.printNormal(R, ESC + "tLItem\n");
        assertTrue(sent().contains("ACME logo\n"));
    }

    @Test
    public void storedBitmapIsPrintedAsRaster() throws Exception {
        enabled().setBitmap(1, R, image(12, 2, 3).getPath(), POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_CENTER);
        printer.printNormal(R, ESC + "1B");
        // A 12x2 image gives two bytes per row, since 12 pixels round up to 2 bytes, and 2 rows,
        // hence the pairs 2,0 and 2,0. Row 0 has its first three bits set, 0xE0 then 0, and row 1
        // is 0,0. The centered alignment command comes first.
        assertTrue(sent().contains(bytes(0x1B, 0x61, '1', 0x1D, 0x76, 0x30, 0, 2, 0, 2, 0, 0xE0, 0, 0, 0)));
        String big = image(1, 431, 1).getPath();
        assertRefused(JposConst.JPOS_E_ILLEGAL, () -> printer.setBitmap(3, R, big, POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_LEFT));
        // A 431-row image is refused for number 1 as well, even though number 1 already holds a
        // valid bitmap.
        assertRefused(JposConst.JPOS_E_ILLEGAL, () -> printer.setBitmap(1, R, big, POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_LEFT));
        assertRefused(JposConst.JPOS_E_NOEXIST, () -> printer.setBitmap(1, R, "missing.png", POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_LEFT));
    }

    @Test
    public void printBitmapScalesToTheWidth() throws Exception {
        enabled().printBitmap(R, image(4, 2, 2).getPath(), 8, POSPrinterConst.PTR_BM_LEFT);
        // Scaling 4 pixels to width 8 gives 1 byte per row, and the height doubles to 4 rows. The
        // 2 dark pixels widen to 4, 0xF0, and fill the first two rows.
        assertTrue(sent().contains(bytes(0x1B, 0x61, '0', 0x1D, 0x76, 0x30, 0, 1, 0, 4, 0, 0xF0, 0xF0, 0, 0)));
        // 609 is one more than the receipt line width of 608, so the width is refused.
        assertRefused(JposConst.JPOS_E_ILLEGAL, () -> printer.printBitmap(R, image(4, 4, 0).getPath(), 609, POSPrinterConst.PTR_BM_LEFT));
    }

    @Test
    public void rotationReachesThePrinter() throws Exception {
        enabled().rotatePrint(R, POSPrinterConst.PTR_RP_RIGHT90);
        printer.printNormal(R, "x");
        // Checked with startsWith, so no other bytes may come before this sequence. The rotation
        // command leads, and the line x sits between the two rotation-mode bytes '0' and '1'.
        assertTrue(sent().startsWith(bytes(0x1D, 0x49, 1, 0x10, 0x04, 0x14) + bytes(0x1B, 0x7B, '0', 0x1B, 0x56, '0')
                + bytes(0x1B, 0x5C, '2', 'x', 0x1B, 0x56, '1', 0x1D, 0x50, 0x1B, 0x40)));
        // 5 is not a rotation constant, so it is refused.
        assertRefused(JposConst.JPOS_E_ILLEGAL, () -> printer.rotatePrint(R, 5));
    }

    @Test
    public void transactionKeepsOutputUntilItEnds() throws Exception {
        enabled().transactionPrint(R, POSPrinterConst.PTR_TP_TRANSACTION);
        printer.printNormal(R, "kept");
        printer.cutPaper(100);
        printer.printImmediate(R, "now");
        // printImmediate bypasses the open transaction, so "now" arrives while "kept" and its cut
        // are still held back.
        String during = sent();
        assertFalse(during.contains("kept"));
        assertTrue(during.contains("now"));
        printer.transactionPrint(R, POSPrinterConst.PTR_TP_NORMAL);
        // Returning to normal mode sends the held output.
        assertTrue(sent().contains("kept"));
    }

    @Test
    public void clearOutputDropsTheTransaction() throws Exception {
        enabled().transactionPrint(R, POSPrinterConst.PTR_TP_TRANSACTION);
        printer.printNormal(R, "dropped");
        // clearOutput discards the held transaction, so ending it afterwards sends nothing of it.
        printer.clearOutput();
        printer.transactionPrint(R, POSPrinterConst.PTR_TP_NORMAL);
        assertFalse(sent().contains("dropped"));
    }

    @Test
    public void validateDataFormatsWithoutSending() throws Exception {
        enabled().validateData(R, ESC + "cAgood");
        assertRefused(JposConst.JPOS_E_ILLEGAL, () -> printer.validateData(R, ESC + "30fPbad"));
        String sent = sent();
        // validateData formats and checks only: neither the accepted text nor the refused one
        // reaches the printer.
        assertFalse(sent.contains("good") || sent.contains("bad"));
    }
}
