package unnamed;

/**
 * Responses to consent categories.
 */
public final class CategoryResponses extends DatabaseRecord implements BooleanStateSource {
    /**
     * The ObjectFactory argument 20 is passed as given; its meaning is defined by ObjectFactory.
     */
    public static final Cache cache = new Cache(new ObjectFactory(20));

    public CategoryResponses(long rowId, DatabaseConnection context){
        super(rowId,context);
    }

    @Override
    public final String GetTableName(){ return "CategoryResponses"; }

    @Override
    public final boolean isActive(){
        //  touches the request class's static state before querying
        final LazyValue requestCache = ConsentReceiptRequest.holder;
        final TextRunIterable ridList;

        ridList = mContext.Query(this,
                "ReceiptRequests",
                String.format("%1$s.rowid DESC", "ReceiptRequests"));

        // The result is cast to LongArrayList, so Query must return that type here.
        for (int rid=0; rid < ((LongArrayList) ridList).size; ++rid) {
            final ConsentReceiptRequest request = new ConsentReceiptRequest(((LongArrayList) ridList).values[rid], mContext);

            final String receipt = request.GetString("ResponseContents");

            //  Any request with a stored response makes this active
            final boolean empty = StringUtil.isNullOrEmpty(receipt);
            // Returns true on the first request whose response is not null or empty; the DESC
            // order only decides which request is checked first.
            if (!empty) {
                return !empty;
            }
        }
        return false;
    }

    @Override
    public final boolean isPaused(){
        // Paused mirrors the stored ConsentValue column, not the response contents.
        return GetBool("ConsentValue");
    }
}
