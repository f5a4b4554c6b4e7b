package unnamed;

/**
 * Writes the product trial start dates to trials.json in the customer's folder, the file that
 * TrialManager.loadJsonFile reads back.
 */
public final class TrialStore {

    /**
     * Saves each trial as {"id": product id, "start_date": date}; a trial whose file cannot be
     * opened is not saved.
     */
    public final void save(long customerId, TypedMap trials) {
        JsonArrayList list = new JsonArrayList();
        for (Object key : trials.keys()) {
            JsonObjectWrapper trial = new JsonObjectWrapper();
            trial.putLong((Long) key, "id");
            trial.putString("start_date", ((CalendarDate) trials.getValue(key)).ToOTString().value);
            list.addObject(trial);
        }
        JsonObjectWrapper root = new JsonObjectWrapper();
        root.putArray("trials", list);

        FileEntry2 entry = AccountDataStoreManager.getCustomerDatabase(customerId).openFile(2, "trials.json");
        if (entry == null) {
            return;
        }
        AbstractFile file = AbstractFile.CreateInstance();
        try {
            file.Open(entry, 2);
            file.otWriteStringAsUTF8(root.toJsonString());
        } finally {
            file.Dispose();
        }
    }
}
