package unnamed;

// Record that keeps the ChapterReader it was created with.
public abstract class BaseRecord4 extends DatabaseRecord {

    public final ChapterReader context;
    public BaseRecord4(long id, ChapterReader file) {
        super(id, file);
        context = file;
    }
}
