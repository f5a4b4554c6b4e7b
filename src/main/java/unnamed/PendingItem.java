package unnamed;

public class PendingItem extends ComparableObject {
    public int position;
    public OtString uuid;

    public PendingItem() {
        uuid = null;
    }

    /**
     * This constructor sets nothing; position stays 0 and uuid stays null.
     */
    public PendingItem(int i) {
    }
}
