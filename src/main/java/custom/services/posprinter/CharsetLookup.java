package custom.services.posprinter;

/**
 * Maps a code page number to the name of the Java charset that encodes it.
 */
public class CharsetLookup {
    public static String getCharsetName(int codePage) {

        return "Cp" + codePage;
    }
}
