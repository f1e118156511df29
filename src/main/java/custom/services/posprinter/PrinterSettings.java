package custom.services.posprinter;

import java.util.HashMap;
import java.util.Map;

import jpos.JposException;

/**
 * The printer's current settings, kept for the command set and the receipt formatter. What the
 * command set has no command for is only kept.
 */
public class PrinterSettings {
    /**
     * Stored bitmap commands, CommandBuffer by Integer bitmap number, printed by ESC|#B.
     */
    public Map<Integer, CommandBuffer> definitions = new HashMap<Integer, CommandBuffer>();
    /**
     * Highest bitmap number.
     */
    public int maxIndex = 0;

    private PrinterCommandSet commands;
    private boolean defaultState;
    private int baseDots, verticalDots, unitMultiplier, densityLevel;
    private int leftMargin, topMargin, bottomMargin;
    private boolean reverse;
    private int fontIndex;
    private int lineWidth, lineSpacing, sidewaysMaxChars;
    private boolean[] options = new boolean[3];
    private boolean[] defaults = new boolean[3];
    private int[] positions = new int[3];
    private boolean cutMode;

    public PrinterSettings(PrinterCommandSet commands) {
        this.commands = commands;
    }

    public void setDefaultState(boolean defaultState) {
        this.defaultState = defaultState;
    }

    public void setDensity(int baseDots, int verticalDots, int unitMultiplier, int densityLevel) {
        this.baseDots = baseDots;
        this.verticalDots = verticalDots;
        this.unitMultiplier = unitMultiplier;
        this.densityLevel = densityLevel;
    }

    public void setMargins(int leftMargin, int topMargin, int bottomMargin) {
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
    }

    public void setLineMetrics(int lineWidth, int lineSpacing, int sidewaysMaxChars) {
        this.lineWidth = lineWidth;
        this.lineSpacing = lineSpacing;
        this.sidewaysMaxChars = sidewaysMaxChars;
    }

    public void setOptions(boolean first, boolean second, boolean third) {
        options = new boolean[] {first, second, third};
    }

    public void setDefaults(boolean first, boolean second, boolean third) {
        defaults = new boolean[] {first, second, third};
    }

    public void setPositions(int first, int second, int third) {
        positions = new int[] {first, second, third};
    }

    public void setCutMode(boolean cutMode) {
        this.cutMode = cutMode;
    }

    /**
     * Dots per inch.
     */
    public int getBaseDots() {
        return baseDots;
    }

    public int getUnitMultiplier() {
        return unitMultiplier;
    }

    /**
     * The printer reset, then, unless the default state is kept, the font, the print area width
     * and, in cut mode, the status back.
     */
    public byte[] getInitializeCommand() throws JposException {
        CommandBuffer buffer = new CommandBuffer();
        buffer.append(commands.getPrinterResetCommand());
        if (!defaultState) {
            buffer.append(commands.getSelFontCommand(fontIndex));
            buffer.append(commands.getPrintAreaWidthCommand().toByteArray());
            buffer.append((byte) (lineWidth & 0xFF));
            buffer.append((byte) ((lineWidth >> 8) & 0xFF));
            if (cutMode)
                buffer.append(commands.getPrinterEnAStatusBack());
        }
        return buffer.toByteArray();
    }
}
