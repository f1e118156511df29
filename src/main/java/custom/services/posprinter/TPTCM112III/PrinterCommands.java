/*
 * Holds printer command sequences as int arrays and converts them to byte arrays for sending.
 * toBytes narrows each value through ByteConverter.toByte into an array of the same length.
 * toBytesWithByte does the same and appends one extra value, so a sequence given here without its
 * final argument can be completed at the call site. The service uses toBytes to prepare its status
 * and id queries.
 */
package custom.services.posprinter.TPTCM112III;

import custom.services.ByteConverter;

/**
 * This class holds the printer dependent commands.
 *
 */
class PrinterCommands {
    public static final int[] LINE_FEED = new int[]{0x0A};
    public static final int[] HORIZONTAL_TAB = new int[]{0x09};
    public static final int[] CANCEL = new int[]{0x18};
    /**
     * The three id query sequences differ only in their last value.
     */
    public static final int[] GET_STATUS = new int[]{0x10, 0x04, 0x14};
    public static final int[] GET_PRINTER_ID = new int[]{0x1d, 0x49, 1};
    public static final int[] GET_PRINTER_ID_FF = new int[]{0x1d, 0x49, 255};
    public static final int[] GET_CUSTOMER_ID = new int[]{0x1d, 0x49, 252};
    public static final int[] FULL_CUT = new int[]{0x1b, 'i'};
    public static final int[] PARTIAL_CUT = new int[]{0x1b, 'm'};
    /**
     * Sequences such as this one stop before their argument, which toBytesWithByte can append.
     */
    public static final int[] FEED_LINES = new int[]{0x1b, 'd'};
    public static final int[] KANJI_MODE_CANCEL = new int[]{0x1c, 'q'};
    public static final int[] SELECT_LOGO_1 = new int[]{28, 'p', 1, 0};
    public static final int[] SELECT_LOGO_2 = new int[]{28, 'p', 2, 0};
    public static final int[] PRINT_RASTER_BITMAP = new int[]{0x1d, 'v', '0', 0};
    /**
     * toBytes turns an empty sequence into a zero-length byte array.
     */
    public static final int[] EMPTY_COMMAND = new int[]{};
    public static final int[] FEED_AND_PRINT = new int[]{0x0a, 0x1b, 'J'};
    public static final int[] SELECT_FONT = new int[]{0x1b, 'M'};
    public static final int[] CHAR_SIZE_NORMAL = new int[]{0x1d, '!', 0x00};
    public static final int[] SET_CHAR_SIZE = new int[]{0x1d, '!'};
    public static final int[] SET_UPSIDE_DOWN = new int[]{0x1b, '{'};
    public static final int[] SET_ROTATE_MODE = new int[]{0x1b, 'V'};
    public static final int[] SET_ABSOLUTE_POSITION = new int[]{0x1b, '\\', '2', 'x'};
    public static final int[] PRINT_BARCODE_TEXT = new int[]{0x1d, '~'};
    public static final int[] SET_ALIGNMENT = new int[]{0x1b, 'a'};
    public static final int[] SET_PITCH = new int[]{0x1d, 'P'};
    public static final int[] SET_CHAR_SPACING = new int[]{0x1b, ' '};
    public static final int[] SELECT_CODE_TABLE = new int[]{0x1b, 't'};
    public static final int[] RESET_PRINTER = new int[]{0x1b, '@'};
    public static final int[] SET_BARCODE_REVERSE = new int[]{0x1D, 'B'};
    public static final int[] SET_TAB_POSITIONS = new int[]{0x1b, 'D'};
    public static final int[] SET_PRINT_DIRECTION = new int[]{0x1b, 'T'};
    public static final int[] SET_DOUBLE_WIDTH = new int[]{0x1b, 'W'};
    public static final int[] SET_RELATIVE_POSITION = new int[]{0x1b, '\\'};
    public static final int[] SET_HORIZONTAL_POSITION = new int[]{0x1d, '$'};
    public static final int[] SET_LOGO_PREFIX = new int[]{0x1d, '\\'};
    public static final int[] SET_PRINT_WIDTH = new int[]{0x1d, 'W'};
    /**
     * The set and cancel cut mode sequences differ only in their last value.
     */
    public static final int[] SET_CUT_MODE = new int[]{0x1d, 0xe0, 0x0F};
    public static final int[] CANCEL_CUT_MODE = new int[]{0x1d, 0xe0, 0x00};
    /**
     * Each font init sequence joins two commands in one array, and the three vary only in their
     * third and sixth values.
     */
    public static final int[] SET_FONT_INIT_0 = new int[]{0x1b, 0xc1, 0x00, 0x1b, 'M', 0x00};
    public static final int[] SET_FONT_INIT_1 = new int[]{0x1b, 0xc1, 0x01, 0x1b, 'M', 0x00};
    public static final int[] SET_FONT_INIT_2 = new int[]{0x1b, 0xc1, 0x01, 0x1b, 'M', 0x01};
    public static final int[] SET_PRINT_MODE = new int[]{0x1b, '!'};
    public static final int[] EMPTY_DATA = new int[]{};

    /**
     * An empty array gives an empty result, and a null array throws NullPointerException when
     * command.length is read.
     */
    public static byte[] toBytes(int[] command) {
        byte[] dest;

        dest = new byte[command.length];
        for (int i = 0; i < command.length; i++) {
            dest[i] = ByteConverter.toByte(command[i]);
        }
        return dest;
    }

    /**
     * The result is one longer than the command: for FULL_CUT, {0x1b, 'i'}, with oneByte 5, it
     * holds three bytes, and the converted 5 is the last one.
     */
    public static byte[] toBytesWithByte(int[] command, int oneByte) {
        byte[] dest;

        dest = new byte[command.length + 1];
        for (int i = 0; i < command.length; i++) {
            dest[i] = ByteConverter.toByte(command[i]);
        }
        dest[command.length] = ByteConverter.toByte(oneByte);
        return dest;
    }

}
