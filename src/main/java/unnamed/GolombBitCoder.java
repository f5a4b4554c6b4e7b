package unnamed;

import core.otFoundation.math.otMath;

/**
 * Golomb coder that reads and writes values in the bit buffer of {@link BitReader}.
 */
public class GolombBitCoder extends BitReader {
   /**
    * The modulus; values are split into a quotient q and a remainder.
    */
   public int m;
   public int k;          /*  ceil of log (this.m) to base 2 */
   public int floorK;     /*  floor of log (this.m) to base 2 */
   /**
    * The number of remainders coded with floorK bits; the rest use k bits. For m=100: k=7,
    * floorK=6 and threshold=28.
    */
   public int threshold;
   
   public GolombBitCoder() {
      super();
      this.setModulus(100);
   }
   
   public GolombBitCoder(int size) {
      super(size);
      
      this.setModulus(100);
   }

   
   /**
    * Sets the modulus (m) and derives from it the ceiling and floor of its
    * base 2 log and the threshold for the longer remainder code.
    *
    * @param m the m to set
    */
   public final void setModulus(int m) {
      this.m = m;
      this.k = otMath.logBase2Ceiling(m);
      this.floorK = otMath.logBase2Floor(m);
      this.threshold = (1 << this.k) - this.m;
   }
   
   /**
    * Reads a value of 1 or more: q one-bits and a zero, then floorK bits, then one more bit when
    * the remainder needs k bits.
    */
   public final int decodeValue() {
      int position = this.bitPosition;

      /* Find the end of the unary quotient; -1 when no clear bit is in range */

      search: {
         if (position >= 0) {
            for (; this.isInRange(position); position++) {
               if (!this.getBit(position)) {
                  break search;
               }
            }
         }
         // When no zero bit is found, position is -1 and q turns negative, so the result is not a
         // real value.
         position = -1;
      }

      int q = position - this.bitPosition;
      int i = 0;
      int x = 0;
      int length;

      while (true) {
         length = this.floorK;
         if (i >= length) {
            break;
         }
         if (this.getBit(position + i + 1)) {
            int maskIndex = this.floorK - i - 1;
            x |= bitMasks[maskIndex];
         }
         i++;
      }

      int end = position + length;
      int next = this.bitPosition = end + 1;

      // For a power-of-two m, length equals k and every remainder has the same width.
      if (length != this.k && x >= this.threshold) {
         int shifted = x << 1;
         end += 2;
         this.bitPosition = end;
         x = (this.getBit(next) ? shifted | 1 : shifted) - this.threshold;
      }

      return q * this.m + x + 1;
   }

   /**
    * Values of zero or less write nothing. Value v is coded from v-1, so v=1 becomes q=0, r=0.
    */
   public final void encodeValue(int value) {
      int count = 0;
      
      if (value <= 0) return;
      
      count = otMath.floor((double)(value - 1) / this.m);
      
      int r = (value - this.m * count) - 1;

      for (int i=0; i < count; i++) { // Unary code for q
         this.setBit(this.bitPosition + i, true);
      }
      
      this.setBit(this.bitPosition + count, false);

      int length = 0;

      // Long codes shift r by the threshold so they cannot be mistaken for short codes. With
      // m=100, r=30 is written as 58 in 7 bits.
      if (r >= this.threshold) {
         r += this.threshold;
         length = this.k;
      } else {
         length = this.floorK;
      }

      for (int i = 0; i < length; i++) {
         if((bitMasks[length - i - 1] & r) != 0)
            this.setBit((this.bitPosition + count + i + 1), true);
         else
            this.setBit((this.bitPosition + count + i + 1), false);
      }
      
      this.bitPosition += (count + length + 1);
      
   }

   /**
    * @param value of the element
    * @return the modulus estimated for the value, 100 when none can be computed
    */
   public static int computeParameter(double value) {
      // The inputs 0, 1, 2 and 3 return the default of 100. This also keeps log(1-value) off zero
      // at 1.
      if (value==0.0 || value==1.0 || value==2.0 || value==3.0) { return 100;} 
      else {
         int m = (int) Math.ceil(Math.log(2.0 - value) * -1.0 / Math.log(1.0 - value));
         if(m == 0)
            m=100;
         return m;
      }
   }

}
