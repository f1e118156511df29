package custom.services.posprinter.TPTCM112III;

/**
 * This class holds the printer dependent printer id and customer id valid list.
 *
 */
class IdLists {
    public static int[] prnIdList = new int[]{0xa8};
    public static int[] cusIdList = new int[]{0x00};

    /**
     * Returns a new array of the same length, so callers can change it without touching the static
     * lists. A null source throws NullPointerException.
     */
    public static int[] copyArray(int[] sourceArray) {
        int[] destArray;

        destArray = new int[sourceArray.length];
        for (int i = 0; i < sourceArray.length; i++) {
            destArray[i] = sourceArray[i];
        }
        return destArray;
    }
}
