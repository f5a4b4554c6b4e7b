package unnamed;

public class PendingItem extends ComparableObject {
    public int position;
    public OtString key;

    public PendingItem() {
        key = null;
    }

    /**
     * This constructor sets nothing; position stays 0 and key stays null.
     */
    public PendingItem(int i) {
    }
}
