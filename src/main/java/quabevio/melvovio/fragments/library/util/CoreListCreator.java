/*
 * Copies Java lists into ObjectList2 containers created with the element class, Long or String,
 * adding items in input order.
 */
package quabevio.melvovio.fragments.library.util;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import unnamed.ObjectList2;

public class CoreListCreator {

    @NotNull
    public static ObjectList2 createCoreListLong(List<Long> longList) {
        ObjectList2 list = new ObjectList2(Long.class);
        for (Long longItem : longList) {
            list.addItem(longItem);
        }
        return list;
    }

    @NotNull
    public static ObjectList2 createCoreListString(List<String> stringList) {
        ObjectList2 list = new ObjectList2(String.class);
        // Null strings are skipped, so the result can be shorter than the input; the Long version
        // has no such check.
        for (String stringItem : stringList) {
            if (stringItem != null)
                list.addItem(stringItem);
        }
        return list;
    }
}
