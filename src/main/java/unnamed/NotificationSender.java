/*
 * Holds a key, a priority level, a notification name and user info. When asked, it posts the name
 * and user info to the shared otNotificationCenter with itself as sender. The name and user info
 * are set through the public fields after construction.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;

public final class NotificationSender extends ComparableObject {
    public final long key;
    public String notificationName;
    public TitleHolder userInfo;
    public int level;

    public NotificationSender(long notifyKey, int priorityLevel) {
        this.key = notifyKey;
        this.level = priorityLevel;
    }

    public final void postNotification() {
        String notificationName=this.notificationName;
        // Nothing is posted while the name is still null.
        if(notificationName!=null){
            otNotificationCenter notificationCenter =
                    otNotificationCenter.Instance();
            notificationCenter.PostNotification(this, notificationName, userInfo);
        }
    }
}
