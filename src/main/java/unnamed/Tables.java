package unnamed;

/**
 * The messages data model's table definitions, built on first use by
 * ManagedMessagesTable.GetDataModel and shared by every model built later.
 */
public final class Tables {
    public static TableBuilder messagesTable;
    public static TableBuilder readMessagesTable;
    public static TableBuilder subscriptionsTable;
}
