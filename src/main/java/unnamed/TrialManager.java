package unnamed;

import core.otFoundation.settings.MelvoVioAccountManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Keeps the start date of each product trial of the signed-in customer (trials.json in the
 * customer's folder) and the set of product ids that have one.
 */
public final class TrialManager implements SeekableTarget {
    public Object lock;
    public ApiClient client;
    public MelvoVioAccountManager accountManager;
    public TrialStore store;
    public ObjectSet ids;
    public TypedMap trials;

    /**
     * Reads a JSON object file of the current customer's folder; null when the file is missing,
     * unreadable or holds no object.
     */
    public static JsonObjectWrapper loadJsonFile(String name) {
        DatabaseStore file = AccountDataStoreManager.getCustomerDatabase(AccountDataStoreManager.getInstance().customerId).getFile(name);
        if (!(file instanceof FileEntry2)) {
            return null;
        }
        try {
            String text = new String(Files.readAllBytes(Paths.get(((FileEntry2) file).getPath())), StandardCharsets.UTF_8);
            return ComparableObject.asType(JsonParser.parse(text), JsonObjectWrapper.class);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Rebuilds the set of product ids with a trial from the trial map.
     */
    public final void reload() {
        synchronized (this.lock) {
            this.ids.Clear();
            for (Object id : this.trials.keys()) {
                this.ids.add(id);
            }
        }
    }

    /**
     * Writes the restored trials back, so the file keeps only the entries that were accepted.
     */
    public final void initialize() {
        synchronized (this.lock) {
            this.store.save(AccountDataStoreManager.getInstance().customerId, this.trials);
        }
    }

    /**
     * The account changed: the trials of the customer now signed in are read again.
     */
    @Override
    public final void seekTo(long timestamp) {
        synchronized (this.lock) {
            this.trials.Clear();
            JsonObjectWrapper saved = loadJsonFile("trials.json");
            JsonArrayList trialList = saved == null ? null : saved.getArray("trials");
            if (trialList != null) {
                for (int i = 0; i < trialList.array.length(); i++) {
                    JsonObjectWrapper trial = trialList.getObjectAt(i);
                    if (trial != null) {
                        long id = trial.getLong("id");
                        CalendarDate startDate = CalendarDate.parse(trial.getString("start_date"));
                        if (id > 0L && startDate != null) {
                            this.trials.put(id, startDate);
                        }
                    }
                }
            }
        }
        reload();
    }
}
