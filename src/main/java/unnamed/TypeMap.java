/*
 * HashMap pre-filled with two entries that map the boxed Integer and Byte classes to buffer-view
 * classes.
 */
package unnamed;

import java.util.HashMap;

public class TypeMap extends HashMap
{
    public TypeMap()
    {
        put(Integer.class, ByteBufferIntView.class);
        put(Byte.class, RawByteBuffer.class);
    }
}
