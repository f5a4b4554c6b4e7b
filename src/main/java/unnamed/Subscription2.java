/*
 * Parses a subscription JSON object into a Subscription2, or returns null. Raw status, source,
 * billing-type and content-type strings become integer codes by case-insensitive match. Dates are
 * read as ISO 8601, and id arrays come through AccountParser.parseIdArray with repeats removed. A
 * result is built only when the name, both dates, the product list and nonzero status, source and
 * billing-type codes are all present; the selection lists are optional.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.commons.lang3.StringUtils;

public final class Subscription2 extends ComparableObject
{
  public long subscriptionProductId;
  public long id;
  public long billingId;
  public String name;
  public CalendarDate purchasedDate;
  public CalendarDate expiresDate;
  public boolean willRenew;
  public ObjectSet productIds;
  /**
   * 1 Apple, 2 Google Play, 3 Microsoft, 4 OTWeb; parse never returns an instance holding 0.
   */
  public int source;
  /**
   * 1 Active, 2 Expired, 3 Trial, 4 Grace, 5 Canceled, 6 Paused; never 0 after parse.
   */
  public int status;
  /**
   * 1 monthly, 2 semi-annually, 3 annually; never 0 after parse.
   */
  public int billingType;
  /**
   * 1 standard, 2 variable, and 0 for absent or other text, which parse still accepts.
   */
  public int contentType;
  /**
   * Previous selection ids, each kept once in the order first seen.
   */
  public ObjectArray previousSelections;
  public ObjectArray currentSelections;
  public CalendarDate currentSelectionsExpires;
  public long selectionSlotCount;

  public static Subscription2 parse(JsonObjectWrapper root)
  {
    if (root != null)
    {
      long id = root.getLong("id");
      long subProductId = root.getLong("subscriptionProductId");
      long billingId = root.getLong("billingId");
      String name = root.getString("name");
      String statusRaw = root.getString("status");
      String sourceRaw = root.getString("source");
      String typeRaw = root.getString("billingType");
      String contentTypeRaw = root.getString("content_type");
      long selectionSlotCount = root.getLong("selectionSlotCount");

      // Nothing identifies a subscription
      if (id == 0 && typeRaw == null && billingId == 0)
      {
  // Only when all three are absent; a nonzero id, a billingType string or a nonzero billingId each
  // lets parsing go on.
  return null;
      }

      // Determine subscription status
      int status = 0;
      if (statusRaw != null)
      {
        // The == check catches only the identical string instance, while equalsIgnoreCase matches
        // any casing, so "ACTIVE" gives 1. Unrecognised text leaves 0, which makes parse return
        // null below.
        if (statusRaw == "Active" || StringUtils.equalsIgnoreCase(statusRaw, "Active"))
          status = 1;
        else if (statusRaw == "Expired" || StringUtils.equalsIgnoreCase(statusRaw, "Expired"))
          status = 2;
        else if (statusRaw == "Trial" || StringUtils.equalsIgnoreCase(statusRaw, "Trial"))
          status = 3;
        else if (statusRaw == "Grace" || StringUtils.equalsIgnoreCase(statusRaw, "Grace"))
          status = 4;
        else if (statusRaw == "Canceled" || StringUtils.equalsIgnoreCase(statusRaw, "Canceled"))
          status = 5;
        else if (statusRaw == "Paused" || StringUtils.equalsIgnoreCase(statusRaw, "Paused"))
          status = 6;
      }


      // Determine subscription source
      int source = 0;
      if (sourceRaw != null)
      {
        // Matches need the exact spelling apart from case, so "Google Play" needs its space, and
        // "GooglePlay" stays 0.
        if (sourceRaw == "Apple" || StringUtils.equalsIgnoreCase(sourceRaw, "Apple"))
          source = 1;
        else if (sourceRaw == "Google Play" || StringUtils.equalsIgnoreCase(sourceRaw, "Google Play"))
          source = 2;
        else if (sourceRaw == "Microsoft" || StringUtils.equalsIgnoreCase(sourceRaw, "Microsoft"))
          source = 3;
        else if (sourceRaw == "OTWeb" || StringUtils.equalsIgnoreCase(sourceRaw, "OTWeb"))
          source = 4;
      }


      // Determine subscription type
      int billingType = 0;
      if (typeRaw != null)
      {
        // For example, "Semi-Annually" gives 2, while "yearly" stays 0 and causes the whole object
        // to be rejected.
        if (typeRaw == "monthly" || StringUtils.equalsIgnoreCase(typeRaw, "monthly"))
          billingType = 1;
        else if (typeRaw == "semi-annually" || StringUtils.equalsIgnoreCase(typeRaw, "semi-annually"))
          billingType = 2;
        else if (typeRaw == "annually" || StringUtils.equalsIgnoreCase(typeRaw, "annually"))
          billingType = 3;
      }


      // Determine subscription content type
      int contentType = 0;
      if (contentTypeRaw != null)
      {
        // Unlike the other codes, a 0 here does not stop a result from being built.
        if (contentTypeRaw == "standard" || StringUtils.equalsIgnoreCase(contentTypeRaw, "standard"))
          contentType = 1;
        else if (contentTypeRaw == "variable" || StringUtils.equalsIgnoreCase(contentTypeRaw, "variable"))
          contentType = 2;
      }

      String purchasedRaw = root.getString("purchased");
      // A missing date stays null and fails the required-field check below.
      CalendarDate purchasedDate = purchasedRaw == null ? null : CalendarDate.parseIso8601(purchasedRaw);
      String expiresRaw = root.getString("expires");
      CalendarDate expiresDate = expiresRaw == null ? null : CalendarDate.parseIso8601(expiresRaw);
      boolean willRenew = root.isBooleanValue("willRenew");
      ObjectList2 productIdList = AccountParser.parseIdArray("products", root);
      ObjectSet productIds = null;
      if (productIdList != null)
      {
        // Duplicate product ids collapse into one set entry; a non-null list, even an empty one,
        // yields a non-null set and passes the check.
        productIds = new ObjectSet(new Long[0]);
        for (Long objId : (ArrayList<Long>)productIdList.items)
          productIds.add(objId);
      }

      if (name != null && purchasedDate != null && expiresDate != null && productIds != null
        && billingType != 0 && source != 0 && status != 0)
      {
        // Grab current selection
        JsonObjectWrapper currentSelectionRoot = root.getObject("currentSelections");
    // Null unless currentSelections exists and holds expires_datetime.
    CalendarDate currentSelectionsExpires = null;
        if (currentSelectionRoot != null)
        {
          String expString = currentSelectionRoot.getString("expires_datetime");
    if (expString != null)
      currentSelectionsExpires = CalendarDate.parseIso8601(expString);
        }

        ObjectList2 currentSelectionsList = AccountParser.parseIdArray("selections", currentSelectionRoot);
        ObjectList2 prevSelectionsList = AccountParser.parseIdArray("selections", root.getObject("previousSelections"));

        // Drop duplicate ids within each selection list
        ObjectSet seenSelections = new ObjectSet(new Long[0]);
        ObjectList2 prevSelectionsRealList = new ObjectList2(Long.class);
        // The loops test membership on this field of seenSelections while adding through
        // seenSelections itself.
        HashSet seen = seenSelections.set;
        if (prevSelectionsList != null)
        {
          for (Long objId : (ArrayList<Long>)prevSelectionsList.items)
            if (!seen.contains(objId))
            {
              seenSelections.add(objId);
              prevSelectionsRealList.addItem(objId);
            }
        }

        // Emptying the set between lists removes repeats within each list only: previous [5, 5, 7]
        // and current [7, 8] give [5, 7] and [7, 8].
        seenSelections.Clear();
        ObjectList2 currentSelectionsRealList = new ObjectList2(Long.class);
        if (currentSelectionsList != null)
        {
          for (Long objId : (ArrayList<Long>)currentSelectionsList.items)
            if (!seen.contains(objId))
            {
              seenSelections.add(objId);
              currentSelectionsRealList.addItem(objId);
            }
        }

        Subscription2 subscription = new Subscription2();
        subscription.productIds = productIds;
        subscription.expiresDate = expiresDate;
        subscription.purchasedDate = purchasedDate;
        subscription.name = name;
        subscription.subscriptionProductId = subProductId;
        subscription.id = id;
        subscription.billingId = billingId;
        subscription.willRenew = willRenew;
        subscription.source = source;
        subscription.status = status;
        subscription.billingType = billingType;
        subscription.contentType = contentType;
        subscription.selectionSlotCount = selectionSlotCount;
        subscription.currentSelectionsExpires = currentSelectionsExpires;
        // Both source lists exist even when the JSON has no selections, so in that case the
        // converted lists come from empty sources.
        subscription.previousSelections = prevSelectionsRealList.toTypedList();
        subscription.currentSelections = currentSelectionsRealList.toTypedList();
        return subscription;
      }
    }

    // Reached for null input and whenever a required field is missing or unrecognised.
    return null;
  }
}
