package fnb.query;

import java.util.List;

import za.co.selvevo.connect.itt.entity.DataEntity;

/**
 * What ContactCache.query answers for a data reference: the matching entities and the state of
 * their parent in the cache.
 */
public final class CacheResult {
    /** The matching entities, or null when the cache holds none for the parent. */
    public final List<DataEntity> entities;
    /** The parent is registered in the cache (its data has arrived). */
    public final boolean loaded;
    /** The parent's list arrived and is empty. */
    public final boolean hasMore;
    /** The parent is not marked full: the server has more to send. */
    public final boolean exhausted;
    public final boolean readOnly;
    /** A request for the parent is in flight. */
    public final boolean loading;
    /** When the parent was last updated; a new value means new data. */
    public final long version;

    public CacheResult(List<DataEntity> entities, boolean loaded, boolean hasMore, boolean exhausted, boolean readOnly,
            boolean loading, long version) {
        this.entities = entities;
        this.loaded = loaded;
        this.hasMore = hasMore;
        this.exhausted = exhausted;
        this.readOnly = readOnly;
        this.loading = loading;
        this.version = version;
    }
}
