/*
 * Maps each of the eight boxed primitive classes to its zero value, with false for Boolean and
 * char 0 for Character.
 */
package unnamed;

import java.util.HashMap;

public class DefaultValueMap2 extends HashMap
{
  public DefaultValueMap2()
  {
    super();
    put(Integer.class,   0);
    put(Long.class,      0l);
    put(Byte.class,      (byte) 0);
    put(Character.class, (char) 0);
    put(Double.class,    0d);
    put(Float.class,     0f);
    put(Short.class,     (short) 0);
    put(Boolean.class,   false);
  }
}
