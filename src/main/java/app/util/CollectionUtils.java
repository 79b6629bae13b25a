package app.util;

import java.util.Collection;

public final class CollectionUtils {

    /**
     * Checks if the collection is null or empty
     *
     * @param collection to check
     * @return true if the collection is null or empty
     */
    public static boolean isCollectionEmpty(final Collection<?> collection) {
        // A null collection counts as empty, so callers need no separate null check.
        return (collection == null || collection.isEmpty());
    }
}
