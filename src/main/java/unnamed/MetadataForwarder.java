package unnamed;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.offline.DownloadHelper;

/**
 * The download helper's metadata output: every metadata event is ignored.
 */
public final class MetadataForwarder implements MetadataOutput
{

  @Override
  public final void onMetadata(Metadata metadata)
  {
    // The download helper's metadata output ignores every event.
  }
}
