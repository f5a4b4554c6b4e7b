/*
 * Wraps a Java array with a fixed element type and length behind the IndexedSequence interface,
 * with indexed get and set, membership tests and iteration. Constructors either allocate a fresh
 * array by reflection, adopt the caller's array as is, or copy another sequence into a new
 * otXmlNode array. Freshly allocated arrays are filled from the shared defaultValues map when it
 * holds an entry for the component type.
 */
package unnamed;

import core.otFoundation.xml.sax2.nodes.otXmlNode;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class ObjectArray extends ComparableObject implements IndexedSequence
{
	public ObjectArray(Class clazz, Object... args)
	{
		// Passes flag false, so the varargs array itself becomes the backing store.
		this(clazz, args, args.length, false);
	}

	public ObjectArray(Class clazz, int i)
	{
		componentType = clazz;
		length = i;
		elements = (Object[])Array.newInstance(clazz, i);
		fillDefaults();
	}

	/**
	 * The result always has component type otXmlNode, whatever the source holds; an ObjectArray
	 * source is bulk-copied, any other is walked with its iterator.
	 */
	public ObjectArray(IndexedSequence ournet)
	{
		componentType = otXmlNode.class;
		length = ournet.Length();
		elements = (Object[])Array.newInstance(otXmlNode.class, length);
		int i = 0;
		if(ournet instanceof ObjectArray)
		{
			ObjectArray objectarray = (ObjectArray)ournet;
			System.arraycopy(objectarray.elements, 0, elements, 0, length);
		} else
		{
			Object obj;
			for(Iterator iterator = ournet.iterator(); iterator.hasNext(); setElement(i++, obj)) {
				obj = iterator.next();
			}

		}
	}

	/**
	 * With flag true a new array of length i is made and the first i source elements are copied,
	 * or defaults filled when aobj is null. With flag false aobj is adopted, i is ignored, and
	 * null gives an empty array.
	 */
	public ObjectArray(Class clazz, Object aobj[], int i, boolean flag)
	{
		componentType = clazz;
		if(flag)
		{
			Object aobj1[] = elements = (Object[])Array.newInstance(clazz, i);
			length = i;
			if(aobj != null) {
				System.arraycopy(aobj, 0, aobj1, 0, i);
			} else {
				fillDefaults();
			}
		} else
		if(aobj == null)
		{
			elements = (Object[])Array.newInstance(clazz, 0);
			length = 0;
		} else
		{
			elements = aobj;
			length = aobj.length;
		}
	}

	@Override
	public final int Length()
	{
		return length;
	}

	@Override
	public final Object get(long i)
	{
		// The long index is narrowed to int; an index outside 0..length-1 throws
		// ArrayIndexOutOfBoundsException.
		return elements[(int)i];
	}

	public final void setElement(long i, Object obj)
	{
		elements[(int)i] = obj;
	}

	/**
	 * Writes the registered default into every slot; with no entry for the type, slots keep the
	 * JVM default of null.
	 */
	public final void fillDefaults()
	{
		Class clazz = componentType;
		HashMap hashmap = defaultValues;
		if(hashmap.containsKey(clazz))
		{
			Object obj = hashmap.get(clazz);
			Object aobj[] = elements;
			int i = 0;
			for(int j = aobj.length; i < j; i++)
				aobj[i] = obj;

		}
	}

	public final boolean contains2(Object obj)
	{
		// Uses equals through List.contains, so a null argument matches a null element.
		return Arrays.asList(elements).contains(obj);
	}

	@Override
	public final Iterator iterator()
	{
		return new ArrayIterator(elements, 0);
	}

	public final Class componentType;
	public final Object elements[];
	/**
	 * Equals elements.length after every constructor.
	 */
	public final int length;
	public static final DefaultValueMap2 defaultValues = new DefaultValueMap2();

}
