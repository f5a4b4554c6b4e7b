/*
 * Data source factory whose every call simply returns what the shared PlaceholderDataSource
 * factory creates.
 */
package unnamed;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.PlaceholderDataSource;

public final class PlaceholderDataSourceFactory implements DataSource.Factory {
   @Override
   public final DataSource createDataSource() {
      return PlaceholderDataSource.FACTORY.createDataSource();
   }
}
