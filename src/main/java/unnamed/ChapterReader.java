/*
 * Position-keyed read access to a chapter's content on top of DatabaseConnection: chunks, headers,
 * indexes, cues, seek points, blocks, offsets and the duration between two positions, plus an
 * append check and a preferred-track setting. AnchorRefs uses getSeekPoint to resolve an anchor
 * id.
 */
package unnamed;

public interface ChapterReader extends DatabaseConnection {
    boolean canAppend(int position, SqliteDatabaseBackup token);
    SpineItem getChunkAt(long position);
    ManifestItem getHeader(long position);
    long getSegmentStart(long position);
    ContentMediaItem getIndexAt(long position);
    TableOfContentsRow getCueAt(long position);
    long getDurationBetween(long position1, long position2);
    SpineBlock getPrevious(long position);
    AnchorRecord getSeekPoint(long position);
    SpineBlock findFirstBlock(long position);
    SpineBlock findLastBlock(long position);
    long getOffsetAt(long position);
    void setPreferredTrack(int track);
}
