/*
 * Mutable holder for one clip: a track id, the track's length, and a start and end time within
 * that track, all as plain fields with getters and setters.
 */
package quabevio.melvovio.audio.data;

public class AudioClipData
{
    /**
     * These fields are package-private, so other classes in this package can read and write them
     * directly without going through the setters.
     */
    int mTrackId;
    float mTrackLength;

    float mStartTime;
    float mEndTime;


    public AudioClipData(int trackId, float trackLength, float startTime, float endTime)
    {
        mTrackId = trackId;
        mTrackLength = trackLength;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    /**
     * Copy constructor; every field is a primitive, so the new object shares no state with the
     * source.
     */
    public AudioClipData(AudioClipData audioClipData)
    {
        mTrackId = audioClipData.getTrackId();
        mTrackLength = audioClipData.getTrackLength();
        mStartTime = audioClipData.getStartTime();
        mEndTime = audioClipData.getEndTime();

    }

    public float getEndTime() { return mEndTime; }

    public float getStartTime() { return mStartTime; }

    public int getTrackId() { return mTrackId; }

    public float getTrackLength() { return mTrackLength; }

    public void setEndTime(float endtime) {mEndTime = endtime; }

    public void setStartTime(float startTime) { mStartTime = startTime; }

    public void setTrackId(int trackId) { mTrackId = trackId; }

    public void setTrackLength(float trackLength) { mTrackLength = trackLength; }
}
