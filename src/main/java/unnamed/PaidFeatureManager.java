package unnamed;

import core.otFoundation.settings.MelvoVioAccountManager;

import core.otFoundation.text.otEncoding;

/**
 * The paid features of the signed-in account and the feature trials started on this device. The
 * paid feature ids come from the server's answer saved as features.json; trial start dates are
 * kept in trials.json. Both files live in the account's folder, so nothing is paid without them.
 */
public final class PaidFeatureManager extends ComparableObject implements SeekableTarget {
    public static final int TRIAL_DAYS = 7;
    public static final Cache instanceHolder = new Cache(new ObjectFactory2(23));

    public Object lock;
    public ApiClient client;
    public MelvoVioAccountManager accountManager;
    public TrialStore store;
    public ObjectSet ids;
    public TypedMap trials;

    public static PaidFeatureManager getInstance() {
        return (PaidFeatureManager) instanceHolder.get();
    }

    /**
     * The folder of the signed-in account, or null while no account folder can be made.
     */
    public static FileDirectory getAccountFolder() {
        return AccountDataStoreManager.getCustomerDatabase(AccountDataStoreManager.getInstance().customerId);
    }

    /**
     * Parses the named file of the account folder; null when it is missing or holds no JSON
     * object.
     */
    public static JsonObjectWrapper loadJsonFile(String name) {
        FileDirectory folder = getAccountFolder();
        DatabaseStore file = folder == null ? null : folder.getFile(name);
        if (file == null) {
            return null;
        }
        AbstractFile stream = AbstractFile.CreateInstance();
        try {
            stream.Open(file, 0);
            MutableText text = stream.FileContentsAsUTF8();
            return ComparableObject.asType(JsonParser.parse(text.buffer.toString()), JsonObjectWrapper.class);
        } finally {
            stream.Dispose();
        }
    }

    /**
     * Writes the bytes as the named file of the account folder; false when no file could be
     * opened.
     */
    public final boolean saveFeatureFile(String name, ByteStore bytes) {
        FileDirectory folder = getAccountFolder();
        FileEntry2 file = folder == null ? null : folder.openFile(2, name);
        if (file == null) {
            return false;
        }
        AbstractFile stream = AbstractFile.CreateInstance();
        try {
            stream.Open(file, 2);
            stream.Write(bytes);
        } finally {
            stream.Dispose();
        }
        return true;
    }

    /**
     * Asks the store for the account's paid features; the answer is saved and loaded by the
     * response handler (ActionDispatcher kind 6).
     */
    public final void downloadPaidFeatures() {
        String url = UrlBuilder2.buildUrl("www.", "melvovio.com", "/store/br5/app/json/store/", "paid_features");
        MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.POST, url, 1);
        request.applyRequest(new FormBodyBuilder(true));
        this.client.enqueue(request, new ActionDispatcher(this, 6));
    }

    /**
     * Fetches the paid features once the account is signed in.
     */
    public final void initialize() {
        if (this.accountManager.isAuthenticated()) {
            downloadPaidFeatures();
        }
    }

    /**
     * The account changed: the features and trials of the new account's folder are loaded.
     */
    @Override
    public final void seekTo(long customerId) {
        JsonObjectWrapper saved = loadJsonFile("trials.json");
        JsonArrayList trialList = saved == null ? null : saved.getArray("trials");
        synchronized (this.lock) {
            this.trials.Clear();
            for (int i = 0; trialList != null && i < trialList.array.length(); i++) {
                JsonObjectWrapper trial = trialList.getObjectAt(i);
                CalendarDate startDate = trial == null ? null : CalendarDate.parse(trial.getString("start_date"));
                if (startDate != null && trial.getLong("id") > 0L) {
                    this.trials.put(trial.getLong("id"), startDate);
                }
            }
        }
        refreshPaidFeatures();
        initialize();
    }

    /**
     * Replaces the paid feature ids by the "paidFeatures" array of features.json; a missing file
     * leaves no feature paid.
     */
    public final void refreshPaidFeatures() {
        JsonObjectWrapper saved = loadJsonFile("features.json");
        JsonArrayList paid = saved == null ? null : saved.getArray("paidFeatures");
        synchronized (this.lock) {
            this.ids.Clear();
            for (int i = 0; paid != null && i < paid.array.length(); i++) {
                long id = JsonValueConverter.toLong(paid.array.opt(i));
                if (id > 0L) {
                    this.ids.add(id);
                }
            }
        }
    }

    public final boolean isFeaturePaid(int featureId) {
        synchronized (this.lock) {
            return this.ids.contains((long) featureId);
        }
    }

    /**
     * True while no trial of the enhanced notes feature (80692) has been started.
     */
    public final boolean isTrialMissing() {
        synchronized (this.lock) {
            return this.trials.getValue(80692L) == null;
        }
    }

    /**
     * The end of the running enhanced notes trial (80692), or null when none was started or it
     * has ended. A trial lasts TRIAL_DAYS from its start date.
     */
    public final CalendarDate getActiveTrial() {
        synchronized (this.lock) {
            CalendarDate start = (CalendarDate) this.trials.getValue(80692L);
            CalendarDate end = start == null ? null : start.addDays(TRIAL_DAYS);
            return end != null && end.toUnixSeconds() > CalendarDate.now().toUnixSeconds() ? end : null;
        }
    }

    public final boolean isInTrial() {
        return getActiveTrial() != null;
    }

    /**
     * Writes the trial start dates to trials.json in the form the manager reads back at start.
     */
    public final boolean saveTrials() {
        JsonArrayList list = new JsonArrayList();
        synchronized (this.lock) {
            for (Object key : this.trials.keys().items) {
                CalendarDate start = (CalendarDate) this.trials.getValue(key);
                JsonObjectWrapper trial = new JsonObjectWrapper();
                trial.putLong((Long) key, "id");
                trial.putString("start_date", start.formatWith("yyyy-MM-dd'T'HH:mm:ssXXX"));
                list.addObject(trial);
            }
        }
        JsonObjectWrapper root = new JsonObjectWrapper();
        root.putArray("trials", list);
        return saveFeatureFile("trials.json", otEncoding.Utf8().GetBytes(root.toJsonString()));
    }
}
