package custom.services.posprinter;

import java.io.ByteArrayOutputStream;

/**
 * Growable buffer of printer command bytes. Appending null appends nothing, since a command set
 * returns null where it has no command.
 */
public class CommandBuffer {
    private ByteArrayOutputStream data = new ByteArrayOutputStream();

    public void append(byte[] bytes) {
        if (bytes != null)
            data.write(bytes, 0, bytes.length);
    }

    /**
     * The text goes through the platform charset, like the rest of the command code.
     */
    public void append(String text) {
        append(text.getBytes());
    }

    public void append(byte value) {
        data.write(value);
    }

    public void append(char value) {
        data.write((byte) value);
    }

    public int size() {
        return data.size();
    }

    public byte[] toByteArray() {
        return data.toByteArray();
    }

    public void setData(byte[] bytes) {
        data.reset();
        append(bytes);
    }
}
