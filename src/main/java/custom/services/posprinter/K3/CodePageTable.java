/*
 * Holds a fixed table of integer pairs, filled once in a static initializer, and a shared mutable
 * index into it. getCurrentCodePage reads the first column of the row at codePageIndex.
 * getCodePageTable hands out the array itself, and getCodePageList joins every first-column value
 * into a comma-separated string. All state is static, so a change to codePageIndex or to the
 * returned array is seen by every caller.
 */
package custom.services.posprinter.K3;

class CodePageTable
{

    /**
     * Row index into codePageTable. It must stay between 0 and the table length minus one, or
     * getCurrentCodePage throws ArrayIndexOutOfBoundsException.
     */
    public static int codePageIndex = 0;
    
    public static int codePageTable[][];
    
   

    static 
    {
    	codePageTable = (new int[][] {
    	        {
    	            437, 0
    	        }, {
    	            850, 2
    	        }, {
    	            860, 3
    	        }, {
    	            863, 4
    	        }, {
    	            865, 5
    	        }, {
    	            851, 11
    	        }, {
    	            853, 12
    	        }, {
    	            857, 13
    	        }, {
    	            737, 14
    	        }, {
    	            28597, 15
    	        }, {
    	            1252, 16
    	        }, {
    	            866, 17
    	        }, {
    	            852, 18
    	        }, {
    	            858, 19
    	        }, {
    	            874, 20
    	        }, {
    	            720, 32
    	        }, {
    	            755, 33
    	        }, {
    	            855, 34
    	        }, {
    	            861, 35
    	        }, {
    	            862, 36
    	        }, {
    	            864, 37
    	        }, {
    	            869, 38
    	        }, {
    	            28592, 39
    	        }, {
    	            28605, 40
    	        }, {
    	            1098, 41
    	        }, {
    	            1118, 42
    	        }, {
    	            1119, 43
    	        }, {
    	            1125, 44
    	        }, {
    	            1250, 45
    	        }, {
    	            1251, 46
    	        }, {
    	            1253, 47
    	        }, {
    	            1254, 48
    	        }, {
    	            1255, 49
    	        }, {
    	            1256, 50
    	        }, {
    	            1257, 51
    	        }, {
    	            1258, 52
    	        }
    	    });
    }

    public static int getCurrentCodePage()
    {
        // With the default index 0 this returns 437.
        return codePageTable[codePageIndex][0];
    }

    public static int[][] getCodePageTable()
    {
        return codePageTable;
    }

    public static String getCodePageList()
    {
        String s = "";
        int i = 0;
        for(int j = codePageTable.length; i < j; i++)
        {
            int k = codePageTable[i][0];
            // The first value gets no leading comma, so the list starts "437,850,860" and has no
            // trailing separator.
            if(i == 0)
                s = Integer.toString(k);
            else
                s = s + "," + Integer.toString(k);
        }

        return s;
    }

}
