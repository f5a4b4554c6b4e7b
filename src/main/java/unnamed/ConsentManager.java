package unnamed;

import core.otFoundation.crypto.HMACVerification;
import core.otFoundation.text.otEncoding;

/**
 * Manages the consent database: categories, services, responses,
 * sets and receipt requests.
 */
public final class ConsentManager extends SqliteDataContext implements ReferenceMarker {
   public static final Cache INSTANCE = new Cache(new ObjectFactory(21));
   public static final Cache DATA_MODEL_FACTORY = new Cache(new ObjectFactory(22));
   public ConsentManifest settings;
   public FbExtension service;
   public Object listenerLock;
   public WeakReferenceList listeners;
   public WaitableFlag receiptWaiter;

   public ConsentManager(DatabaseStore store) {
      super(store);
   }

   public static ConsentManager getInstance() { return (ConsentManager)INSTANCE.get(); }

   public final CategoryRecord findCategory(long version, String uniqueKey) {
      MutableText mutableText = MutableText.format("%1$s = ?", "Identifier");
      // With a version of zero or less, any version matches and the highest version is taken
      // first.
      if (version > 0L) {
         mutableText.appendFormat(" AND %1$s = ?", "Version");
      }
      String sortFilter = String.format("%1$s DESC", "Version");
      EmptyObjectList args = null;
      if (version > 0L) {
         Object[] arrobject = new Object[]{uniqueKey, version};
         args = new EmptyObjectList(Object.class, arrobject);
      } else {
         Object[] arrobject = new Object[]{uniqueKey};
         args = new EmptyObjectList(Object.class, arrobject);
      }
      Cache cache = CategoryRecord.factory;
      // The first row of the result is the highest matching version.
      LongArrayList longArrayList = (LongArrayList)this.Query("Categories", mutableText.buffer.toString(), args, sortFilter);
      if (longArrayList.size == 0) {
         return null;
      }
      return new CategoryRecord(longArrayList.values[0], this);
   }

   /**
    * Gets the status of a setting.
    * @param settingUniqueKey The unique key of the setting to get the status for.
    * @return 0 if no consent record exists, 2 if the latest record is paused and active, 1 otherwise.
    */
   public final int getConsentStatus(String settingUniqueKey) {
      TocEntry entry;
      ServiceRecord serv = null;
      CategoryResponses latestCatRecord = null;

      // Attempt to get the record for the unique name specified.
      if (this.settings != null) {
         entry = this.settings.findServiceByKey(settingUniqueKey);
         if (entry != null) {

            // Now find the service with the same name in the database.
            serv = this.findService(entry.position, entry.label);
         }
      }

      // If we don't have a SQL record for them, default the consent.
      if (serv == null)
         return 0;

      // Get the latest consent record for this setting.
      entry = this.settings.findServiceByKey(settingUniqueKey);
      if (entry == null)
         return 0;

      CategoryRecord catRecord = null;
      ServiceResponseRecord serviceConsent = serv.findConsentedResponse();
      BooleanStateSource consentRecord = serviceConsent;

      // Get the latest consent category record for the backing category.
      ContentSection category = entry.children;
      catRecord = findCategory(category.sortOrder, category.key);

      // Look for the latest category response that is either a refusal or an active consent.
      if (catRecord != null) {
         Cache cache = CategoryResponses.cache;
         String sortFilter = String.format("%1$s.rowid DESC", "CategoryResponses");
         TextRunIterable responses = catRecord.mContext.Query(catRecord, "CategoryResponses", sortFilter);

         for (int n = 0; n < ((LongArrayList)responses).size; n++) {
            long objectId = ((LongArrayList)responses).values[n];
            CategoryResponses latestCatRecord2 = new CategoryResponses(objectId, catRecord.mContext);

            if (!latestCatRecord2.GetBool("ConsentValue") ||
                    latestCatRecord2.GetBool("ConsentValue") && latestCatRecord2.isActive()) {
               latestCatRecord = latestCatRecord2;
               break;
            }
         }
      }

      // If we found one with a later counter, use that one.
      if (latestCatRecord != null && (consentRecord == null || latestCatRecord.GetInt64("ConsentCounter") > serviceConsent.GetInt64("ConsentCounter"))) {
         consentRecord = latestCatRecord;
      }

      // Return whether we found it.
      if (consentRecord != null) {
         // Status 2 needs a record that is both paused and active.
         if (consentRecord.isPaused() && consentRecord.isActive()) {
            return 2;
         }
         return 1;
      }
      return 0;
   }

   /**
    * Build or get an existing category record for the specified category.
    * @param category The consent category to get the record for.
    * @return The associated SQL record.
    */
   public final CategoryRecord getOrCreateCategory(ContentSection category) {
      String catName = category.key;
      long catVersion = category.sortOrder;

      // Get the existing one if possible. Otherwise, create a new one.
      CategoryRecord catRecord = findCategory(catVersion, catName);
      if (catRecord == null) {
         catRecord = new CategoryRecord(-1L, this);
         catRecord.PutString("Identifier", category.key);
         catRecord.PutInt64("Version", catVersion);
         catRecord.PutString("Title", category.title.GetString());
         catRecord.Save();
      }
      return catRecord;
   }

   /**
    * Build or get an existing service record for the specified service.
    * @param service The consent service to get the record for.
    * @return The associated SQL record.
    */
   public final ServiceRecord getOrCreateService(TocEntry service) {
      String catName = service.label;
      long catVersion = service.position;

      // Get the existing one if possible. Otherwise, create a new one.
      ServiceRecord serviceRecord = this.findService(catVersion, catName);
      if (serviceRecord == null) {
         serviceRecord = new ServiceRecord(-1L, this);
         serviceRecord.PutString("Identifier", service.label);
         serviceRecord.PutInt64("Version", catVersion);
         serviceRecord.PutString("Title", service.displayName.GetString());
         serviceRecord.Save();
         // A new service is linked to its category only when the service record is first created.
         this.AssociateEntities(getOrCreateCategory(service.children), serviceRecord);
      }
      return serviceRecord;
   }

   @Override
   public final TableRegistry GetDataModel() {
      return (TableRegistry)DATA_MODEL_FACTORY.get();
   }

   @Override
   public final int GetExpectedVersion() {
      return 2;
   }

   @Override
   public final IndexedSequence GetMigrations() {
      VersionedTask[] arrversionedTask = new VersionedTask[]{new VersionUpgrade()};
      return new ObjectArray(VersionedTask.class, arrversionedTask, 1, false);
   }

   /**
    * Gets a service record for a given unique key/version pair.
    * @param version The version number of the service.
    * @param uniqueKey The unique name-key to search for.
    * @return The requested service records, or NULL if no match is found.
    */
   public final ServiceRecord findService(long version, String uniqueKey)
   {
      MutableText mutableText = MutableText.format("%1$s = ?", "Identifier");
      if (version > 0L) {
         mutableText.appendFormat(" AND %1$s = ?", "Version");
      }
      String sortFilter = String.format("%1$s DESC", "Version");
      EmptyObjectList args = null;
      if (version > 0L) {
         Object[] arrobject = new Object[]{uniqueKey, version};
         args = new EmptyObjectList(Object.class, arrobject);
      } else {
         Object[] arrobject = new Object[]{uniqueKey};
         args = new EmptyObjectList(Object.class, arrobject);
      }
      LazyValue cache = ServiceRecord.instanceCache;
      LongArrayList longArrayList = (LongArrayList)this.Query("Services", mutableText.buffer.toString(), args, sortFilter);
      if (longArrayList.size == 0) {
         return null;
      }
      return new ServiceRecord(longArrayList.values[0], this);
   }

   /**
    * Save the configuration to the database.
    * <p>
    * The transaction is only committed if every step succeeds.
    * @param newState The new configuration to record.
    * @param authorization The data needed to authorize a consent request, if necessary.
    * @return TRUE if the information was saved successfully to the database.
    */
   public final boolean saveConsents(TypedMap newState, ConsentSettings authorization)
   {
      boolean success = true;
      boolean dirty = false;
      ObjectSet services = new ObjectSet(new String[0]);

      // If no transaction can be started, nothing is written and false is returned.
      SavepointTransaction manager = this.BeginTransaction();
      if (manager == null) {
         return false;
      }

      try
      {
         success = this.ensureSet();

         for (String key : (Iterable<String>)newState) {

            // Get the existing records or create new ones.
            TocEntry service = this.settings.findServiceByKey(key);
            DatabaseRecord categoryRecord = getOrCreateCategory(service.children);
            ServiceRecord serviceRecord = getOrCreateService(service);

            // Build our new record info.
            boolean userState = (Boolean)newState.getValue(key);

            // If the current state is the same as the requested state, don't change.
            DatabaseRecord latestServiceRecord = serviceRecord.findLatestResponse();
            // An unchanged state is skipped, so it adds no response and uses up no counter value.
            if (latestServiceRecord != null && latestServiceRecord.GetBool("ConsentValue") == userState) {
               continue;
            }

            // If we are modifying a consented service, mark its name.
            DatabaseRecord previousServiceRecord = serviceRecord.findConsentedResponse();
            // Only a change from consented to refused records the service title for listeners.
            if (previousServiceRecord != null && previousServiceRecord.GetBool("ConsentValue") && !userState) {
               services.add(serviceRecord.GetString("Title"));
            }

            // Build the new consent record.
            DatabaseRecord responseRecord = new ServiceResponseRecord(-1L, this);
            responseRecord.PutBool("ConsentValue", userState);
            // The category's counter is increased and saved before the response, so each response
            // receives the value from before the increase: 7 is used and 8 is stored.
            long response = categoryRecord.GetInt64("ResponseCounter");
            categoryRecord.PutInt64("ResponseCounter", 1L + response);
            categoryRecord.Save();
            responseRecord.PutInt64("ConsentCounter", response);
            success &= responseRecord.Save();
            success = AssociateEntities(responseRecord, serviceRecord) & success;

            // Mark change.
            dirty = true;
         }

         if (dirty) {
            // One receipt request is made for all of the changes in this call.
            ConsentReceiptRequest consentRequest = new ConsentReceiptRequest(-1L, this);
            consentRequest.Save();
            consentRequest.buildConsentRequest(authorization);
         }

         // Any failed step leaves the transaction uncommitted, and Dispose then runs without a
         // commit.
         if (success)
            manager.commit();
      }
      finally {
               manager.Dispose();
            }
      // Listeners and receipts are handled after the transaction has been disposed, whether or not
      // it was committed.
      if (services.set.size() > 0)
         this.notifyTrustChanged(services);
      sendReceipts();
      return success;
   }

   /**
    * Registers a listener for trust changes; it is held weakly.
    */
   public final void addChangedListener(TrustChangeListener listener)
   {
      synchronized(this.listenerLock){
         this.listeners.addIfAbsent(listener);
      }
   }

   public final void removeChangedListener(TrustChangeListener listener)
   {
      synchronized(this.listenerLock){
         this.listeners.removeReference(listener);
      }
   }

   /**
    * Notifies all the registered listeners that a change had occurred.
    * @param services Titles of the services whose consent was withdrawn.
    */
   public final void notifyTrustChanged(ObjectSet services)
   {
      ObjectList2 notifyList;
      synchronized(this.listenerLock){
         // A snapshot of the listeners is taken under the lock, and the callbacks run outside it.
         notifyList = this.listeners.getLiveObjects();
      }

      // Notify each listener in kind.
      for(int i = 0; i < notifyList.items.size(); i++){
         ((TrustChangeListener)notifyList.getAt(i)).OnTrustChanged(this, services);
      }
   }

   /**
    * Make sure the set is generated.
    * @return TRUE if this handled properly.
    */
   public final boolean ensureSet()
   {

      long version = this.settings.consentVersion;

      // Reuse the set if one already exists for this version.
      TextRunIterable sqlSets = this.Query("Sets", String.format("%1$s = ?", "Version"), new EmptyObjectList(Object.class, new Object[] { version }));
      // A set already stored for this version is reused, so repeated calls do not create
      // duplicates.
      if (sqlSets != null && ((LongArrayList)sqlSets).size > 0) {
         return true;
      }

      // Create a new set.
      DatabaseRecord set = new SqlQueries(this);
      set.PutInt64("Version", version);
      set.PutString("CommitHash", this.settings.manifestVersion);
      return set.Save();
   }

   /**
    * Sends the oldest consent receipt that has not been answered yet.
    */
   public final void sendReceipts()
   {

      // Make sure we're not already sending receipts.
      if(!this.receiptWaiter.awaitSignal(0)){
         return;
      }

      // Query for the consent receipts we haven't yet processed.
      LongArrayList receiptIDs = (LongArrayList)Query("ReceiptRequests", String.format("IFNULL(%1$s, 0) = 0", "ResponseDate"), (EmptyObjectList)null, String.format("%1$s.rowid ASC", "ReceiptRequests"));

      // If there aren't any, bail.
      if(receiptIDs.size == 0){
         return;
      }

      // Clear the flag so later calls don't send while this request is pending.
      this.receiptWaiter.signaled = false;

      DatabaseRecord receipt = new ConsentReceiptRequest(receiptIDs.values[0], this);

      // Get the body for the request.  This is the JSON itself.
      String json = receipt.GetString("RequestContents");
      JsonBody body = new JsonBody(json);

      // Set up the request.
      MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.POST, OtString.joinVarargs("", "https://", "privacy.service.example", "/api/v1", "/consent", "/receipt"), 0);
      request.applyRequest(body);

      // Sign the HTTP body using the verification key.
      ByteArrayBuffer signature = new HMACVerification(ConsentManifest.getVerificationKey()).GetSignature(otEncoding.Utf8().GetBytes(json));
      // The signature is sent as hexadecimal text in a request header.
      request.addHeader("signature", ByteStore2.toHexString(signature.data, signature.length));

      // Build the completion callback.
      DispatchingTask callback = new DispatchingTask(this, receipt, 22);

      // Send off the request.
      ((ApiClient)this.service).enqueue(request, callback);
   }

}
