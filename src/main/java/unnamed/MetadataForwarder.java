package unnamed;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.offline.DownloadHelper;

/**
 * Passes every metadata event on to DownloadHelper.e unchanged.
 */
public final class MetadataForwarder implements MetadataOutput
{

  @Override
  public final void onMetadata(Metadata metadata)
  {
    DownloadHelper.e(metadata);
  }
}
