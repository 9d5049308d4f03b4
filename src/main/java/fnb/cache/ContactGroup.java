/*
 * Holds one data group's entries split by parent id, together with per-parent moredata, full and
 * loading flags and creation timestamps. All of these are concurrent maps keyed by parent, and the
 * entry lists are CopyOnWriteArrayLists, so the loader thread can change them while other threads
 * read. mergeEntries adds or merges entities and clears the parent's pending state. evict and
 * removeParent drop a parent's state, and invalidate empties all entries.
 */
package fnb.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import za.co.selvevo.connect.itt.cache.elements.MoreData;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class ContactGroup
{
	private static final String TAG = ContactGroup.class.getSimpleName();
	public final Map<String, List<DataEntity>> entriesByParent = new ConcurrentHashMap<String, List<DataEntity>>();
	public final Map<String, MoreData> moreDataByParent = new ConcurrentHashMap<String, MoreData>();
	/**
	 * query treats a true value as meaning the parent's data is complete.
	 */
	public final Map<String, Boolean> fullFlags = new ConcurrentHashMap<String, Boolean>();
	public final Map<String, Boolean> loadingFlags = new ConcurrentHashMap<String, Boolean>();
	/**
	 * Set only when a parent's list is first created and never refreshed on later merges; evict
	 * and removeParent leave it in place.
	 */
	public final Map<String, Long> timestamps = new ConcurrentHashMap<String, Long>();
	/**
	 * Set to false by invalidate.
	 */
	public boolean live = true;
	private final String key;
	/**
	 * ContactCache.removeParent drops the whole group once the list under this parent is missing
	 * or empty.
	 */
	final String parentName;

	public ContactGroup(String key, String parentName)
	{
		this.key = key;
		this.parentName = parentName;
	}

	/**
	 * Returns a flat copy across all parents, so callers can change the result freely.
	 */
	public final List<DataEntity> getAll()
	{
		List<DataEntity> results = new ArrayList<DataEntity>();

		for ( List<DataEntity> list : entriesByParent.values() )
		{
			results.addAll(list);
		}

		return results;
	}

	/**
	 * Returns the first entity whose id equals id, or null.
	 */
	public final DataEntity findByKey(String id)
	{
		DataEntity rv = null;

		for ( List<DataEntity> list : entriesByParent.values() )
		{
			for ( DataEntity entity : list )
				if ( entity.id.equals(id) )
				{
					rv = entity;
					break;
				}

			if ( rv != null )
				break;
		}

		return rv;
	}

	/**
	 * Ensures a list exists for parent, then files each entity under its own parent field, which
	 * may differ from parent. An entity that equals one already present is merged into it;
	 * otherwise it is appended. The result is true if a list was created, a merge reported a
	 * change, or an entity was added. The loading flag and moredata for parent are then cleared.
	 * Nothing happens when entities is null.
	 */
	public final boolean mergeEntries(String parent, Collection<DataEntity> entities)
	{
		boolean cacheModified = false;

		if ( entities != null )
		{
			List<DataEntity> list = entriesByParent.get(parent);

			if ( list == null )
			{
				list = new CopyOnWriteArrayList<DataEntity>();
				entriesByParent.put(parent, list);

				cacheModified = true;
				timestamps.put(parent, System.currentTimeMillis());
			}

			for ( DataEntity entity : entities )
			{
				String key = entity.parent;

				list = entriesByParent.get(key);

				if ( list == null )
				{
					list = new CopyOnWriteArrayList<DataEntity>();
					entriesByParent.put(key, list);
					cacheModified = true;
					timestamps.put(entity.parent, System.currentTimeMillis());
				}

				int index = list.indexOf(entity);

				if ( index != -1 )
				{
					DataEntity previous = list.get(index);

					if ( previous.merge(entity) )
					{
						cacheModified = true;
					}
				}
				else
				{
					if ( list.add(entity) )
					{
						cacheModified = true;
					}
				}
			}

			loadingFlags.remove(parent);
			moreDataByParent.remove(parent);
		}

		return cacheModified;
	}

	/**
	 * Only the entries are cleared; flags, moredata and timestamps remain.
	 */
	public final void invalidate()
	{
		this.entriesByParent.clear();
		this.live = false;
	}

	/**
	 * Blank or null parents are ignored here; evict has no such check, and ConcurrentHashMap
	 * rejects null keys.
	 */
	public final void removeParent(String parent)
	{
		if ( !ViewUtils.isBlankOrNull(parent) )
		{
			this.entriesByParent.remove(parent);
			this.moreDataByParent.remove(parent);
			this.fullFlags.remove(parent);
			this.loadingFlags.remove(parent);
		}
	}

	public final void evict(String parent)
	{
		this.entriesByParent.remove(parent);
		this.moreDataByParent.remove(parent);
		this.fullFlags.remove(parent);
		this.loadingFlags.remove(parent);
	}
}
