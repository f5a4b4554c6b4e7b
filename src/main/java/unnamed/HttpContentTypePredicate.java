/*
 * Guava predicate that casts its input to String and returns the verdict of HttpDataSource.a on
 * it.
 */
package unnamed;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.common.base.Predicate;

public final class HttpContentTypePredicate
  implements Predicate
  {

	public final boolean apply(Object obj)
		{
		return HttpDataSource.a((String)obj);
		}

  public HttpContentTypePredicate()
    {
    }
  }
