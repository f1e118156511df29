/*
 * Checks the receipt formatter's bytes one by one against a service that is configured in memory
 * and never opened. setUp builds the model's service, takes its K3 command set and configures a
 * formatter for code page 437 and the service's receipt line width. Most tests go through body(),
 * which asserts the fixed prefix every format call emits, so each expected array lists only what
 * the text and its sequences add. The last tests call the K3 command set, PrinterSettings and the
 * service's map mode directly.
 */
package custom.services.posprinter;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import custom.services.posprinter.K3.K3PrinterCommand;
import custom.services.posprinter.TPTCM112III.CUSTOM_TPTCM112IIIPrinterService;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import org.junit.Before;
import org.junit.Test;

public class ReceiptFormatterTest {
    // Expected bytes, written from the tables in K3/PrinterCommands.java.
    static final byte[] FONT01 = b(0x1B, 0xC1, 0, 0x1B, 0x4D, 0);
    static final byte[] SIZE0 = b(0x1D, 0x21, 0);                     // GS ! 0
    // ESC @, font01, GS W 608 (low, high), status back GS 0xE0 0x0F
    static final byte[] INIT = b(0x1B, 0x40, FONT01, 0x1D, 0x57, 0x60, 0x02, 0x1D, 0xE0, 0x0F);
    // GS ! 0, ESC a '0', ESC ! 0, font01, GS ! 0, GS B '0'
    static final byte[] RESET = b(SIZE0, 0x1B, 0x61, '0', 0x1B, 0x21, 0, FONT01, SIZE0, 0x1D, 0x42, '0');
    // ESC { '0' ESC V '0', GS P, init twice, reset, ESC t 0
    static final byte[] PREFIX = b(0x1B, 0x7B, '0', 0x1B, 0x56, '0', 0x1D, 0x50, INIT, INIT, RESET, 0x1B, 0x74, 0);
    /**
     * The full and partial cuts differ only in the byte 0x31 versus 0x32.
     */
    static final int[] CUT_FULL = {0x0A, 0x0A, 0x0A, 0x0A, 0x0A, 0x1C, 0xC0, 0x31, 0x1C, 0xC0, 0x30};
    static final int[] CUT_PART = {0x0A, 0x0A, 0x0A, 0x0A, 0x0A, 0x1C, 0xC0, 0x32, 0x1C, 0xC0, 0x30};

    BasePrinterService service;
    K3PrinterCommand k3;
    ReceiptFormatter formatter;

    @Before
    public void setUp() {
        service = new CUSTOM_TPTCM112IIIPrinterService();
        // Called by hand, these fill in the command set, the line width and the current settings
        // that the lines below read.
        service.setSpecificProperties();
        service.setJposSetting();
        // The cast holds only while this model's service uses K3, and k3 exposes K3-only helpers
        // such as rightSpacingCommand.
        k3 = (K3PrinterCommand) service.printerCommands;
        formatter = new ReceiptFormatter(service.printerCommands, service);
        formatter.configure(437, 0, 1, service.CUSTOM_iRecLineWidth, 1, service.CUSTOM_CurrentPrinterSetting);
    }

    /** Builds bytes from ints, int[], byte[] and ASCII strings. */
    static byte[] b(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            if (p instanceof Integer || p instanceof Character)
                out.write(p instanceof Character ? (Character) p : (Integer) p);
            else if (p instanceof int[])
                for (int v : (int[]) p) out.write(v);
            else if (p instanceof byte[])
                out.write((byte[]) p, 0, ((byte[]) p).length);
            else
                for (char c : ((String) p).toCharArray()) out.write(c);
        }
        return out.toByteArray();
    }

    /** Formats without autocut, checks the constant prefix and returns the bytes after it. */
    byte[] body(String text) throws JposException {
        // false turns autocut off. With true, the last line is ended by a newline, as in the first
        // test.
        byte[] out = formatter.format(text, false);
        // copyOf pads a short output with zeros, so output shorter than the prefix fails here.
        assertArrayEquals(PREFIX, Arrays.copyOf(out, PREFIX.length));
        return Arrays.copyOfRange(out, PREFIX.length, out.length);
    }

    @Test
    public void receiptWithSeveralSequencesGivesExpectedBytes() throws JposException {
        // autocut true adds only the newline after End here. The expected array contains no cut
        // bytes.
        byte[] out = formatter.format("\u001b|cA\u001b|bCTitle\n\u001b|N\u001b|2lFEnd", true);
        assertArrayEquals(b(PREFIX,
                0x1B, 0x61, '1',                          // cA
                0x1B, 0x21, 0x08, FONT01, SIZE0,          // bC
                "Title\n",
                0x1B, 0x61, '0', RESET, FONT01, SIZE0,    // N after centering
                0x0A, 0x1B, 0x4A, 2,                      // 2lF
                "End\n"), out);                           // autocut ends the line
    }

    @Test
    public void eachFormatCallReturnsOnlyItsOwnBytes() throws JposException {
        // The second call must not contain "First", so format returns only the bytes of its own
        // call and not an accumulated buffer.
        assertArrayEquals(b("First"), body("First"));
        assertArrayEquals(b("Second"), body("Second"));
    }

    @Test
    public void centerAndRightAlignment() throws JposException {
        assertArrayEquals(b(0x1B, 0x61, '1', "ab", 0x1B, 0x61, '2'), body("\u001b|cAab\u001b|rA"));
    }

    @Test
    public void characterSizesAndUnsupportedSize() throws JposException {
        assertArrayEquals(b(
                0x1B, 0x21, 0x20, FONT01, 0x1D, 0x21, 0x10,   // 2C double width
                0x1B, 0x21, 0x10, FONT01, 0x1D, 0x21, 0x01,   // 3C double height
                0x1B, 0x21, 0x30, FONT01, 0x1D, 0x21, 0x11,   // 4C both
                "5C"), body("\u001b|2C\u001b|3C\u001b|4C\u001b|5C"));
    }

    @Test
    public void horizontalAndVerticalScale() throws JposException {
        assertArrayEquals(b(
                0x1D, 0x21, 0x20, FONT01, 0x1D, 0x21, 0x20,   // 3hC: width x3 -> high nibble 2
                0x1D, 0x21, 0x21, FONT01, 0x1D, 0x21, 0x21),  // 2vC keeps width, low nibble 1
                body("\u001b|3hC\u001b|2vC"));
    }

    @Test
    public void lineFeedWithAndWithoutCount() throws JposException {
        // lF without a count feeds one unit, the same as 1lF.
        assertArrayEquals(b(0x0A, 0x1B, 0x4A, 3, 0x0A, 0x1B, 0x4A, 1), body("\u001b|3lF\u001b|lF"));
    }

    @Test
    public void paperCuts() throws JposException {
        // fP and 50fP send 0x1B 0x64 0 before the same cut bytes that P and 50P send.
        assertArrayEquals(b(CUT_FULL, CUT_PART, 0x1B, 0x64, 0, CUT_FULL, 0x1B, 0x64, 0, CUT_PART),
                body("\u001b|P\u001b|50P\u001b|fP\u001b|50fP"));
        try {
            // 30 percent is refused with JPOS_E_ILLEGAL rather than mapped to one of the supported
            // cuts.
            formatter.format("\u001b|30fP", false);
            fail("30% feed and cut must be rejected");
        } catch (JposException e) {
            assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
        }
    }

    @Test
    public void emitTextTakesCountedCharacters() throws JposException {
        // A count beyond the end is cut down to the characters left.
        assertArrayEquals(b("xy"), body("\u001b|9Exy"));
        // The 9E run takes both remaining characters and counts none of them as printed, so
        // lineLength stays 0.
        assertEquals(0, formatter.lineLength);
        // "abc" is consumed by E (not counted as printed); "def" is ordinary text.
        assertArrayEquals(b("abcdef"), body("\u001b|3Eabcdef"));
        assertEquals(3, formatter.lineLength);
    }

    @Test
    public void resetClearsAllModeBits() throws JposException {
        assertArrayEquals(b(
                0x1B, 0x21, 0x08, FONT01, SIZE0,              // bC
                0x1B, 0x21, 0x28, FONT01, 0x1D, 0x21, 0x10,   // 2C keeps bold
                RESET, FONT01, SIZE0),                        // N: ESC ! 0
                body("\u001b|bC\u001b|2C\u001b|N"));
        // N also resets the print mode stored on the service, not only the bytes sent.
        assertEquals(0, service.CUSTOM_iCurrentPrintMode);
    }

    @Test
    public void unknownSequencePrintsItsLetters() throws JposException {
        // An unknown sequence loses its ESC| prefix and prints the rest as plain text.
        assertArrayEquals(b("zZ"), body("\u001b|zZ"));
    }

    @Test
    public void superAndSubScript() throws JposException {
        // tpC and tbC send the same command, with operand 1 and then operand 0.
        assertArrayEquals(b(0x1D, 0x7E, 1, 0x1D, 0x7E, 0), body("\u001b|tpC\u001b|tbC"));
    }

    @Test
    public void k3CommandsAndRangeChecks() throws JposException {
        assertArrayEquals(SIZE0, k3.getScaleResetCommand());
        try {
            k3.getScaleHorizontalVerticalCommand(8, 0);
            fail("scale 8");
        } catch (JposException expected) { }
        try {
            k3.getFeedLineCommand(256);
            fail("256 lines");
        } catch (JposException expected) { }

        assertArrayEquals(b(0x1C, 0xB0, 3, 7, 8, 9), k3.getSendDataToCustomerDisplay(3, new int[] {7, 8, 9}));
        int[] data = new int[300];
        Arrays.fill(data, 'x');
        byte[] frames = k3.getSendDataToCustomerDisplay(300, data);
        assertEquals(306, frames.length);
        assertArrayEquals(b(0x1C, 0xB0, 255), Arrays.copyOf(frames, 3));
        // The second frame starts at 258, which is 3 header bytes plus 255 data bytes. Its length
        // byte is 45, since 300 minus 255 leaves 45.
        assertArrayEquals(b(0x1C, 0xB0, 45, 'x'), Arrays.copyOfRange(frames, 258, 262));
    }

    @Test
    public void k3OperandsAndCommandPrefixes() throws JposException {
        // 49, the code of the character '1', becomes operand 1 here, where FONT01 has 0.
        assertArrayEquals(b(0x1B, 0xC1, 1, 0x1B, 0x4D, 0), k3.getFontTypefaceSelectionCommand(49));
        assertArrayEquals(b(0x1B, 0x20, 12), k3.rightSpacingCommand(12));
        assertArrayEquals(b(0x1B, 0x74, 16), k3.getCharacterCodeTableCommand(16));
        assertArrayEquals(b(0x1D, 0x4C), k3.getLeftMarginCommand().toByteArray());
        assertArrayEquals(b(0x1B, 0x24), k3.getAbsolutePositionCommand().toByteArray());
    }

    @Test
    public void initializeCommandFromSettings() throws JposException {
        PrinterSettings settings = service.CUSTOM_CurrentPrinterSetting;
        // INIT includes the status back, so after setUp the settings are in cut mode.
        assertArrayEquals(INIT, settings.getInitializeCommand());
        settings.setDefaultState(true);
        // Keeping the default state drops the font, the width and the status back, and leaves only
        // the reset.
        assertArrayEquals(b(0x1B, 0x40), settings.getInitializeCommand());
    }

    @Test
    public void mapModeConvertsUnitFeedCounts() throws JposException {
        // From here on the service formats with this formatter, so setMapMode and validateData act
        // on the same formatter whose conversion is checked below.
        service.formatter = formatter;
        service.setMapMode(POSPrinterConst.PTR_MM_METRIC);
        service.validateData(POSPrinterConst.PTR_S_RECEIPT, "\u001b|254uF");
        assertEquals(21, formatter.convertToDots(254));   // 2.54 mm at 204 dots per inch, rounded up
    }
}
