/*
 * Keeps two shared one-element int arrays, and copies an int array element by element into a new
 * array of equal length.
 */
package custom.services.posprinter.K3;

/**
 * Utility for integer arrays
 */
class IntArrayUtil  {
   public static int[] defaultCodes  = new int[] {0x20A};
   public static int[] zeroCodes  = new int[] {0x00};   

   public static int[] copyArray(int [] codes) {
	   int[] newArray = new int[codes.length];
	   for (int i = 0; i < codes.length; ++i)
		   newArray[i] = codes[i];
	   return newArray;
   }
    
}
