/*
 * Wraps a map from long keys to price strings; getPrice boxes the key and returns the map's value
 * for it, null when there is no entry.
 */
package quabevio.melvovio.iap.events;

import java.util.Map;

public class IapPriceUpdateEvent {
    Map<Long, String> list;

    public IapPriceUpdateEvent(Map<Long, String> map) {
        this.list = map;
    }

    public Map<Long, String> getData() {
        return this.list;
    }

    public String getPrice(long key) {
        return this.list.get(Long.valueOf(key));
    }
}
