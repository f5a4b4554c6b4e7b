package unnamed;

import core.otFoundation.tasks.otTask;

import java.util.ArrayList;

/**
 Defines a task for managing <i>selective</i> modifications to hierarchically related objects.
 **/
public final class ParentResetTask implements VoidAction
{
    public final AppNavigator context;
    public final long productId;
    public final int opcode;

    @Override
    public final void invoke()
    {
        switch (opcode)
        {
            case 0:
            {
                // Delete every event recorded for the product
                SelectQuery deleteFamilyQuery = new SelectQuery();
                deleteFamilyQuery.setTableName(HistoryEvent.TableName());
                // productId is formatted straight into the where clause as a %d number.
                OtString where = OtString.format("%1$s = %2$d", new Object[] {"productId", productId});
                deleteFamilyQuery.whereClause = null;
                deleteFamilyQuery.whereClause = new WhereClause(where, null);
                // Every removal happens inside one transaction, which is closed at the end of this
                // case.
                context.mManagedDataContext.beginTransaction();
                // The query is expected to return the ids of the matching events as LongValue
                // items.
                ArrayList<LongValue> eventList = (ArrayList<LongValue>)context.mManagedDataContext.queryIuids(deleteFamilyQuery,false).items;

                for (LongValue item : eventList)
                {
                    HistoryEvent event = context.getEventById(item.value);
                    if (event != null)
                        context.mManagedDataContext.applyDeleteRules(event);
                }

                context.mManagedDataContext.endTransaction();
                return;
            }
            case 1:
            {
                // Walk up to the topmost parent, detach it, then detach its descendants
                HistoryEvent event = context.getEventById(productId);
                HistoryEvent parentItem;

                // The loop climbs parent links until it reaches an event with no parent. That root
                // is then given parentid 0, and a follow-up task is started with operation 2 for
                // its descendants.
                while (event != null)
                {
                    parentItem = event.getParentEvent();
                    if (parentItem != null)
                    {
                        event = parentItem;
                    }
                    else
                    {
                        event.putInt64AtColumnNamed("parentid", 0L);
                        event.Save();

                        {
                            final long id = event.GetObjectId();
                            final AppNavigator executionContext = context;
                            // The descendant pass runs as a separate task rather than inline in
                            // this one.
                            otTask.Run(new ParentResetTask(executionContext, id, 2));
                        }
                        break;
                    }
                }
                return;
            }
            default:
            {
                HistoryEvent myItem = context.getEventById(productId);
                HistoryEvent cascadeChild;

                // Walks down the chain of children, setting parentid to 0 on each one and saving
                // it, until an event has no child.
                while (myItem != null)
                {
                    cascadeChild = myItem.getChildEvent();
                    if (cascadeChild != null)
                    {
                        // Detach the child from its parent
                        cascadeChild.putInt64AtColumnNamed("parentid", 0L);
                        cascadeChild.Save();
                    }
                    myItem = cascadeChild;
                }
                return;
            }
        }
    }

    /**
     Initializes a new instance of <b>ParentResetTask</b>.

     @param host     The navigator whose data is modified.
     @param objId    The product ID (operation 0) or the object ID of the target event.
     @param op       The operation: 0 deletes the product's events, 1 detaches the topmost
     parent of the event and then its descendants, any other value detaches
     the descendants of the event.
     **/
    public ParentResetTask(AppNavigator host, long objId, int op)
    {
        opcode = op;
        context = host;
        productId = objId;
    }
}
