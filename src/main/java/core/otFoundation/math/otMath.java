/*
 * Static numeric helpers: integer ceiling and floor built from truncation toward zero, base-2
 * logarithms found by scanning bits, and integer power by repeated squaring.
 */
package core.otFoundation.math;

public class otMath {
	public static double abs(double arg1) {
		return arg1 >= 0 ? arg1 : (arg1 * -1);
	}

	public static long abs(long arg1) {
		return Math.abs(arg1);
	}

	/**
	 * Casting truncates toward zero, so only positive values with a fraction step up: 2.3 gives 3,
	 * while -2.3 truncates to -2, already its ceiling.
	 */
	public static int ceiling(double arg1) {
		int a = (int) arg1;
		return (arg1 > 0) && (arg1 > a) ? a + 1 : a;
	}

	/**
	 * Mirror of ceiling: -2.3 truncates to -2 and steps down to -3; 2.3 stays 2.
	 */
	public static int floor(double x) {
		int a = (int) x;
		return (x < 0) && (x < a) ? a - 1 : a;
	}

	public static double max(double arg1, double arg2) {
		return arg1 > arg2 ? arg1 : arg2;
	}

	public static int max(int arg1, int arg2) {
		return arg1 > arg2 ? arg1 : arg2;
	}

	public static long max(long arg1, long arg2) {
		return arg1 > arg2 ? arg1 : arg2;
	}

	public static double min(double arg1, double arg2) {
		return arg1 < arg2 ? arg1 : arg2;
	}

	public static int min(int arg1, int arg2) {
		return arg1 < arg2 ? arg1 : arg2;
	}

	public static long min(long arg1, long arg2) {
		return arg1 < arg2 ? arg1 : arg2;
	}

	public static int logBase2Floor( int number )
	{
        int Start = 0;
        int End = 0;

		// Masks pick the highest non-zero byte (bit 31 is not in the first mask), then the loop
		// scans down from that byte's top bit to the first set bit: 300 (0x12C) scans 15..8 and
		// returns 8. Zero returns 0.
		if ((number & 0x7f000000) != 0)
		{
            // Bits 24 - 30
            Start = 30;
            End = 24;
		}
		else if ((number & 0x00ff0000) != 0)
		{
            // Bits 16 - 23
            Start = 23;
            End = 16;
		}
		else if ((number & 0x0000ff00) != 0)
		{
            // Bits 8 - 15
            Start = 15;
            End = 8;
		}
		else
		{
            // Bits 0 - 7
            Start = 7;
            End = 0;
		}

        boolean Found = false;
        int Result = 0;
        while ((Start >= End) && (Found == false))
        {
            if ((number & (1 << Start)) != 0)
            {
                Result = Start;
                Found = true;
            }

             Start -= 1;
        }

        return Result;
	}

	public static int logBase2Ceiling( int number )
	{
        int FloorLog2 = logBase2Floor(number);
        // Adds one unless the input is an exact power of two: 300 floors to 8, and 256 differs
        // from 300, so the result is 9.
        if (number != (1 << FloorLog2))
            return FloorLog2 + 1;
        else
            return FloorLog2;
	}

	public static int pow( int value, int exponent )
	{
		int result = 1;
		// Each set exponent bit multiplies in the current square: 3^5 (101b) multiplies 3 by 81
		// for 243. int products wrap on overflow; an exponent of zero or below returns 1.
		while( exponent > 0 )
		{
			if( (exponent & 1) > 0 )
				result *= value;
			exponent >>= 1;
			value *= value;
		}
		return result;
	}

	public static long round(double value) {
		return Math.round(value);
	}

	public static final double Pi = 3.14159265358979323846;
}
