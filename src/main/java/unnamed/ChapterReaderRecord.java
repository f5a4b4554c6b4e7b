package unnamed;

// Record that keeps the ChapterReader it was created with.
public abstract class ChapterReaderRecord extends DatabaseRecord {

    public final ChapterReader context;
    public ChapterReaderRecord(long id, ChapterReader file) {
        super(id, file);
        context = file;
    }
}
