/*
 * Tracks which customer's on-disk data store is active and moves to another store when the
 * customer changes. switchCustomerIfNeeded and seekTo hold lock and compare the wanted id with
 * customerId. On a difference they first run notifyDatabaseWillChange to release listeners and
 * warn database clients, then call switchCustomer. switchCustomer picks or renames the
 * customer_<id> folder, lets the live FilterableItem listeners veto it, and on acceptance tells
 * database clients and posts "ManagedDataStoreChangedSuccessfully". The constructor registers with
 * the account manager and starts from that manager's user id.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.settings.MelvoVioAccountManager;

import java.io.File;

public class AccountDataStoreManager extends BaseRecord implements SeekableTarget {
   public final Object lock = new Object();
   public final WeakReferenceList listeners;
   public long customerId;
   public ElementList databaseClients;
   public static final LazyValue instanceHolder = new LazyValue(new ObjectFactory2(15));

   public AccountDataStoreManager() {
      listeners = new WeakReferenceList(FilterableItem.class);
      customerId = 0L;
      databaseClients = null;
      MelvoVioAccountManager am = MelvoVioAccountManager.getInstance();
      am.addListener(this);
      customerId = am.getUserId();
   }

   /**
    * Maps an id to a directory named customer_<id> in the user storage slot, fetching or creating
    * it; for example, 42 gives "customer_42".
    */
   public static FileDirectory getCustomerDatabase(long id) {
      StorageFolder appDataStore = (StorageFolder) AppServices.userSlot.get();
      String dbUsername = String.format("customer_%1$d", id);
      return ((FileDirectory) appDataStore).getOrCreateDirectory(3, dbUsername);
   }

   public static AccountDataStoreManager getInstance() {
      return (AccountDataStoreManager) instanceHolder.get();
   }

   /**
    * Returns true when nobody is signed in or the id already matches, and false when the sync
    * carries no customer or a listener rejects the new store. The will-change notice goes out
    * before the switch, so it is sent even when the switch is then rejected.
    */
   public final boolean switchCustomerIfNeeded(ManagedDataSync dataSync) {
      if (!MelvoVioAccountManager.getInstance().isAuthenticated()) {
         return true;
      } else {
         boolean result = true;
         LongValue id = dataSync.getCustomer();
         synchronized (lock) {
            if (id == null) {
               result = false;
            } else {
               if (id.value != customerId) {
                  notifyDatabaseWillChange();
                  result = switchCustomer(id.value);
               }

               return result;
            }

            return result;
         }
      }
   }

   public final boolean switchCustomer(long newId) {
      // A current id of 0 means the store in use belongs to no customer yet. Going from 0 to 42
      // renames customer_0 to customer_42, unless that folder already exists or the rename fails,
      // in which case customer_42 is fetched or created. From any nonzero id the new folder is
      // used directly and a restart is requested at the end.
      boolean callDatabaseChangeNotify = customerId != 0L;
      FileDirectory fileDirectory = null;
      if (callDatabaseChangeNotify) {
         customerId = newId;
         fileDirectory = getCustomerDatabase(newId);
      } else {
         // The store used before sign-in moves over to the new customer's folder.
         FileDirectory customerDatabase = getCustomerDatabase(customerId);
         customerId = newId;
         String dbUsername = String.format("customer_%1$d", newId);
         if (!new File(customerDatabase.dir.getParentFile(), dbUsername).exists()) {
            File file = new File(customerDatabase.dir.getParentFile(), dbUsername);
            if (customerDatabase.dir.renameTo(file)) {
               // Points the directory object at the renamed path so listeners are handed the moved
               // folder.
               customerDatabase.dir = new File(file.getAbsolutePath());
               fileDirectory = customerDatabase;
            }
         }

         if (fileDirectory == null) {
            fileDirectory = getCustomerDatabase(newId);
         }
      }

      boolean canceled = false;
      ObjectList2 itemsFromListener = listeners.getLiveObjects();
      int count = itemsFromListener.items.size();

      // Stops at the first listener that rejects the directory; customerId already holds the new
      // id here and is not rolled back.
      for (int i = 0; !canceled && i < count; ++i) {
         FilterableItem listener = asType(itemsFromListener.get((long) i), FilterableItem.class);
         if (listener != null && !listener.accepts(fileDirectory)) {
            canceled = true;
         }
      }

      if (!canceled) {
         if (databaseClients != null) {
            int count1 = databaseClients.items.size();

            for (int i = 0; i < count1; ++i) {
               SyncDatabaseListener client =
                     asType(databaseClients.getItem((long) i), SyncDatabaseListener.class);
               if (client != null) {
                  client.SyncClientDatabaseHandleChanged();
               }
            }
         }

         otNotificationCenter.Instance().PostNotification(this, "ManagedDataStoreChangedSuccessfully");
      }

      // Posted after any switch away from a nonzero id, even one a listener rejected.
      if (callDatabaseChangeNotify) {
         otNotificationCenter.Instance().PostNotification(this, "RestartRequested");
      }

      return !canceled;
   }

   /**
    * Releases every live listener and tells each database client the handle is about to change;
    * always returns true.
    */
   public final boolean notifyDatabaseWillChange() {
      ObjectList2 itemsFromListener = listeners.getLiveObjects();
      int count = itemsFromListener.items.size();

      int i;
      for (i = 0; i < count; ++i) {
         FilterableItem listener = asType(itemsFromListener.get((long) i), FilterableItem.class);
         listener.release();
      }

      if (databaseClients != null) {
         int count1 = databaseClients.items.size();

         for (i = 0; i < count1; ++i) {
            SyncDatabaseListener client =
                  asType(databaseClients.getItem((long) i), SyncDatabaseListener.class);
            if (client != null) {
               client.SyncClientDatabaseHandleWillChange();
            }
         }
      }

      return true;
   }

   @Override
   public final void seekTo(long o) {
      synchronized (lock) {
         if (customerId != o) {
            notifyDatabaseWillChange();
            switchCustomer(o);
         }
      }
   }
}
