package custom.services.posprinter.TPTCM112III;

/**
 * This class holds the printer dependent code page table and its accessors.
 */
class CodePages {
    /**
     * Row of codePageTable that getCodePage reads. It must stay between 0 and codePageTable.length
     * - 1, or getCodePage throws ArrayIndexOutOfBoundsException.
     */
    public static int codePageIndex = 0;

    // each entry: {code page number, printer code table index}
    public static int[][] codePageTable = {{437, 0}, {850, 2}, {858, 19}, {860, 3}, {863, 4}, {865, 5}, {866, 17}};

    public static int getCodePage() {
        return codePageTable[codePageIndex][0];
    }

    /**
     * Returns the live array, so a caller that writes into it changes the table for every reader.
     */
    public static int[][] getCodePageTable() {
        return codePageTable;
    }

    /**
     * Joins the first column with commas, for example "437,850,858,860,863,865,866". An empty
     * table yields "".
     */
    public static String getCodePageList() {
        String list = "";
        int iSize = codePageTable.length;
        int codePage;

        for (int i = 0; i < iSize; i++) {
            codePage = codePageTable[i][0];
            if (i == 0)
                list = Integer.toString(codePage);
            else
                list = list + "," + Integer.toString(codePage);
        }
        return list;
    }
}
