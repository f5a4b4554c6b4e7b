/*
 * Maps each boxed primitive class to its zero value, such as Integer.class to 0 and Boolean.class
 * to false.
 */
package unnamed;

import java.util.HashMap;

public class DefaultValueMap extends HashMap
{
    public DefaultValueMap() {
        super();
        this.put(Integer.class, 0);
        this.put(Long.class, 0L);
        this.put(Byte.class, (byte)0);
        this.put(Character.class, (char)0);
        this.put(Double.class, 0.0);
        this.put(Float.class, 0.0f);
        this.put(Short.class, (short)0);
        this.put(Boolean.class, false);
    }
}
