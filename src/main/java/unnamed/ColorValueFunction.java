/*
 * Function over Double arguments that pairs each with the stored value and returns the result of
 * DynamicColor.n when kind is 0, DynamicColor.g otherwise; a non-Double argument fails the cast.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicColor;

import java.util.function.Function;

public final class ColorValueFunction
	implements Function
	{

	public final Object apply(Object arg)
		{
		switch (kind)
			{
			case 0: 
				return DynamicColor.n(value, (Double)arg);
			default: 
				return DynamicColor.g(value, (Double)arg);
			}
		}
	
	
	public ColorValueFunction(double newData, int operation)
		{
		value = newData;
		kind = operation;
		}


	public final int kind;


	public final double value;
	}
