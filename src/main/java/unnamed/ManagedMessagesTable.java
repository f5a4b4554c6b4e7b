/*
 * Singleton managed data set for messages, reached through getInstance, that reports schema
 * version 1 and builds its table model on first request. GetDataModel fills a static TableRegistry
 * once with five tables: messages, message_channels, read_messages, message settings and
 * message_channel_subscriptions. The messages, read_messages and subscriptions definitions live in
 * static fields of Tables and are only defined here while still unset, so they are shared with any
 * other code reading those fields. Later calls return the same registry without rebuilding
 * anything.
 */
package unnamed;

public class ManagedMessagesTable extends ManagedDataSet {

    /**
     * Supplies the single instance returned by getInstance; the cached object is cast to this
     * class.
     */
    public static final Cache instanceHolder;
    /**
     * Null until the first GetDataModel call fills it.
     */
    public static TableRegistry dataModel;

    static {
        instanceHolder = new Cache(new ObjectFactory2(18));
    }

    public static ManagedMessagesTable getInstance() {
        return (ManagedMessagesTable) instanceHolder.get();
    }

    public ManagedMessagesTable() {
        super("managed_messages", "Messages");
    }

    @Override
    public final int GetExpectedVersion() {
        return 1;
    }

    @Override
    public final TableRegistry GetDataModel() {
        if (dataModel == null) {
            dataModel = new TableRegistry();
            SqlColumn SqlColumnArr;
            // Type 2 columns here get long defaults: -1 for start_date, end_date and channel_id, 1
            // for is_pull and 0 for badge, featured, featured_order and sort_order; title and
            // push_url use type 1 with no default.
            if (Tables.messagesTable == null) {
                Tables.messagesTable = new TableBuilder("messages", true);
                SqlColumnArr = new SqlColumn();
                SqlColumnArr.columnName = "start_date";
                SqlColumnArr.sqlType = 2;
                SqlColumnArr.nullable = true;
                SqlColumnArr.primaryKey = false;
                SqlColumnArr.setLongValue(-1L);
                // The object returned by attachSqlColumn is what the next block fills in; the
                // final column, sort_order, goes through addColumn directly instead.
                SqlColumnArr = PathBuilderUtils.attachSqlColumn(Tables.messagesTable, SqlColumnArr);
                SqlColumnArr.columnName = "end_date";
                SqlColumnArr.sqlType = 2;
                SqlColumnArr.nullable = true;
                SqlColumnArr.primaryKey = false;
                SqlColumnArr.setLongValue(-1L);
                SqlColumnArr = PathBuilderUtils.attachSqlColumn(Tables.messagesTable, SqlColumnArr);
                SqlColumnArr.columnName = "badge";
                SqlColumnArr.sqlType = 2;
                SqlColumnArr.nullable = true;
                SqlColumnArr.primaryKey = false;
                SqlColumnArr.setLongValue(0);
                SqlColumnArr = PathBuilderUtils.attachSqlColumn(Tables.messagesTable, SqlColumnArr);
                SqlColumnArr.columnName = "title";
                SqlColumnArr.sqlType = 1;
                SqlColumnArr.nullable = true;
                SqlColumnArr.primaryKey = false;
                SqlColumnArr = PathBuilderUtils.attachSqlColumn(Tables.messagesTable, SqlColumnArr);
                SqlColumnArr.columnName = "push_url";
                SqlColumnArr.sqlType = 1;
                SqlColumnArr.nullable = true;
                SqlColumnArr.primaryKey = false;
                SqlColumnArr = PathBuilderUtils.attachSqlColumn(Tables.messagesTable, SqlColumnArr);
                SqlColumnArr.columnName = "is_pull";
                SqlColumnArr.sqlType = 2;
                SqlColumnArr.nullable = true;
                SqlColumnArr.primaryKey = false;
                SqlColumnArr.setLongValue(1);
                SqlColumnArr = PathBuilderUtils.attachSqlColumn(Tables.messagesTable, SqlColumnArr);
                SqlColumnArr.columnName = "channel_id";
                SqlColumnArr.sqlType = 2;
                SqlColumnArr.nullable = true;
                SqlColumnArr.primaryKey = false;
                SqlColumnArr.setLongValue(-1L);
                SqlColumnArr = PathBuilderUtils.attachSqlColumn(Tables.messagesTable, SqlColumnArr);
                SqlColumnArr.columnName = "featured";
                SqlColumnArr.sqlType = 2;
                SqlColumnArr.nullable = true;
                SqlColumnArr.primaryKey = false;
                SqlColumnArr.setLongValue(0L);
                SqlColumnArr = PathBuilderUtils.attachSqlColumn(Tables.messagesTable, SqlColumnArr);
                SqlColumnArr.columnName = "featured_order";
                SqlColumnArr.sqlType = 2;
                SqlColumnArr.nullable = true;
                SqlColumnArr.primaryKey = false;
                SqlColumnArr.setLongValue(0L);
                SqlColumnArr = PathBuilderUtils.attachSqlColumn(Tables.messagesTable, SqlColumnArr);
                SqlColumnArr.columnName = "sort_order";
                SqlColumnArr.sqlType = 2;
                SqlColumnArr.nullable = true;
                SqlColumnArr.primaryKey = false;
                SqlColumnArr.setLongValue(0L);
                Tables.messagesTable.addColumn(SqlColumnArr);
            }
            TableBuilder messages = Tables.messagesTable;
            // message_channels and message_settings come from MultiTableRecord rather than from
            // this method.
            TableBuilder message_channels = MultiTableRecord.getMessageChannels();
            // read_messages gets a single read_date column of type 2 with no default.
            if (Tables.readMessagesTable == null) {
                Tables.readMessagesTable = new TableBuilder("read_messages", true);
                SqlColumnArr = new SqlColumn();
                SqlColumnArr.columnName = "read_date";
                SqlColumnArr.sqlType = 2;
                SqlColumnArr.nullable = true;
                SqlColumnArr.primaryKey = false;
                Tables.readMessagesTable.addColumn(SqlColumnArr);
            }
            TableBuilder read_messages = Tables.readMessagesTable;
            TableBuilder message_settings = MultiTableRecord.getMessageSettings();
            // The subscriptions table is created with no columns added here.
            if (Tables.subscriptionsTable == null) {
                Tables.subscriptionsTable = new TableBuilder("message_channel_subscriptions", true);
            }
            TableBuilder subscriptions = Tables.subscriptionsTable;
            // The two relations point at each other as parent and at the opposite table as
            // relatedTable, so messages and message_channels are linked in both directions; only
            // channelsMessages is marked linked, with depth 2 against 0.
            TableRelation messagesChannels = new TableRelation(messages);
            TableRelation channelsMessages = new TableRelation(message_channels);
            messagesChannels.linked = false;
            channelsMessages.linked = true;
            messagesChannels.parent = channelsMessages;
            channelsMessages.parent = messagesChannels;
            messagesChannels.relatedTable = message_channels;
            channelsMessages.relatedTable = messages;
            messagesChannels.depth = 0;
            channelsMessages.depth = 2;
            // Relations are added only inside the one-time build, so repeated GetDataModel calls
            // do not add duplicates to these tables.
            messages.addRelation(messagesChannels);
            message_channels.addRelation(channelsMessages);
            dataModel.registerTable(messages);
            dataModel.registerTable(message_channels);
            dataModel.registerTable(read_messages);
            dataModel.registerTable(message_settings);
            dataModel.registerTable(subscriptions);
        }
        return dataModel;
    }

}
