/*
 * Caches data groups delivered by the server in memory, keyed by group name, and separately holds
 * one group of device contacts that ContactLoader builds on a single background thread. query
 * answers from the in-memory group, or else from entries decrypted out of the file store, merges
 * in device contacts for the "contact" group, and sends a server request when the parent is not
 * cached. Requests for the "contact" group are limited to one per lookup key every 5 seconds.
 * handleEvent applies incoming server entities and returns an event for the caller to post.
 * resolveName and resolveTemplate turn phone numbers into contact names by searching the device
 * contacts first and then the server "contact" group.
 */
package fnb.cache;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fnb.query.CacheResult;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.cache.elements.MoreData;
import za.co.selvevo.connect.itt.entity.BaseEntity;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.entity.Parent;
import android.support.v4.content.ContextCompat;
import za.co.selvevo.connect.itt.gui.widget.DataReference;
import za.co.selvevo.connect.itt.util.DaemonThreadFactory;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.PhoneNumbers;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class ContactCache
{
	private static final String TAG = ContactCache.class.getSimpleName();
	/**
	 * Non-greedy, so each "$contact{...}" is matched on its own; group 1 is the text between the
	 * braces, for example "12 34" in "$contact{12 34}".
	 */
	private static final Pattern CONTACT_PATTERN = Pattern.compile("\\$contact\\{(.*?)\\}");
	/**
	 * ContactLoader.readPhones reads this to turn an Android phone type into a display label.
	 */
	static final SparseArray<String> PHONE_LABELS = new PhoneLabels();
	/**
	 * Filled by handleEvent, registerParent and registerParentWithForms, emptied by clearAll; the
	 * device contacts group is not kept here but in contactsGroup.
	 */
	public final Map<String, ContactGroup> groups = new HashMap<String, ContactGroup>();
	/**
	 * Stays null until ContactLoader has built its first pass; reset sets it back to null, so the
	 * next lookup starts a fresh load.
	 */
	public final AtomicReference<ContactGroup> contactsGroup = new AtomicReference<ContactGroup>();
	/**
	 * Records which group each request lookup key belongs to; written by query and both
	 * registerParent methods.
	 */
	private final Map<String, String> lookupKeys = new ConcurrentHashMap<String, String>();
	/**
	 * One daemon worker, so ContactLoader jobs run one after another and never hold the process
	 * open.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(1, DaemonThreadFactory.getInstance());
	/**
	 * Time in milliseconds of the last "contact" request sent for each lookup key; query uses it
	 * for the 5 second limit and clearAll empties it.
	 */
	public final Map<String, Long> lastRequestTimes = new ConcurrentHashMap<String, Long>();
	/**
	 * ContactLoader posts progress through this handler so that the event bus is reached from the
	 * handler's thread rather than from the worker.
	 */
	final Handler handler = new CacheHandler(this);
	public EncryptedFileStore store;
	final FNBApp app;

	/**
	 * A null application is rejected with IllegalArgumentException, so app and store are set on
	 * every instance that is created.
	 */
	public ContactCache(FNBApp app)
	{
		if ( app != null )
		{
			this.app = app;
			this.store = new EncryptedFileStore(app);
		}
		else
			throw new IllegalArgumentException("Invalid application");
	}

	/**
	 * Always returns a new list, so callers may add to it without touching the cached lists. If
	 * the key or the value is blank every entry is copied; otherwise only entities whose field
	 * under key equals value exactly are kept. For example key "type" and value "a" keeps entities
	 * whose "type" field is "a".
	 */
	private static List<DataEntity> filterEntries(List<DataEntity> entries, String key, String value)
	{
		List<DataEntity> result = new ArrayList<DataEntity>();

		if ( ViewUtils.isBlankOrNull(key) || ViewUtils.isBlankOrNull(value) )
		{
			result.addAll(entries);
		}
		else
		{
			for ( DataEntity entity : entries )
				if ( value.equals(entity.getField(key)) )
					result.add(entity);
		}

		return result;
	}

	/**
	 * Normalises the number, then returns the first entity with the same normalised number,
	 * searching the device contacts and then the server "contact" group. It returns null when the
	 * normalised input is blank or nothing matches. Each entity's normalised number is stored in
	 * its "$normalised" field the first time it is seen, so later lookups skip normalising it
	 * again. While the device contacts are not loaded this call only searches the server group.
	 */
	private DataEntity findContact(String phone)
	{
		String p = PhoneNumbers.normalize(phone);
		DataEntity contact = null;

		if ( !ViewUtils.isBlankOrNull(p) )
		{
			ContactGroup contactGroup = contactsGroup.get();

			if ( contactGroup != null )
			{
				for ( DataEntity e : contactGroup.getAll() )
				{
					String normalisedNumber = e.getField("$normalised");
					if ( normalisedNumber == null )
					{
						normalisedNumber = PhoneNumbers.normalize(e.getField("number"));
						e.setField("$normalised", normalisedNumber);
					}

					if ( p.equals(normalisedNumber) )
					{
						contact = e;
						break;
					}
				}
			}
			else
			{
				loadContacts(); // on another thread
			}

			if ( contact == null )
			{
				ContactGroup contactCache = groups.get("contact");

				if ( contactCache != null )
					for ( DataEntity e : contactCache.getAll() )
					{
						String normalisedNumber = e.getField("$normalised");

						if ( normalisedNumber == null )
						{
							normalisedNumber = PhoneNumbers.normalize(e.getField("number"));
							e.setField("$normalised", normalisedNumber);
						}

						if ( p.equals(normalisedNumber) )
						{
							contact = e;
							break;
						}
					}
			}
		}

		return contact;
	}

	public final ContactGroup getGroup(String key)
	{
		return groups.get(key);
	}

	/**
	 * Builds a CacheResult for one data reference. A null ref is treated as empty group, lookup
	 * and parent names with no filter, and it still triggers a request. updated defaults to the
	 * current time when no timestamp is cached.
	 */
	public final CacheResult query(DataReference ref)
	{
		final String groupName = ref == null ? "" : ref.type;
		final String lookupKey = ref == null ? "" : ref.lookupKey;
		final String parentName = ref == null ? "" : ref.parent;
		final String filterKey = ref == null ? null : ref.filterKey;
		final String filterValue = ref == null ? null : ref.filterValue;
		List<DataEntity> results = null;
		boolean parentRegistered = false;
		boolean empty = false;
		boolean complete = false;
		boolean loading = false;
		long updated = System.currentTimeMillis();

		/* try to hit the cache */
		ContactGroup group = groups.get(groupName);

		if ( group != null )
		{
			List<DataEntity> cachedData = group.entriesByParent.get(parentName);

			if ( cachedData != null )
				results = filterEntries(cachedData, filterKey, filterValue);

			// True whenever a list exists for the parent, even an empty one such as the list
			// handleEvent creates for a moredata entity.
			parentRegistered = group.entriesByParent.get(parentName) != null;
			cachedData = group.entriesByParent.get(parentName);
			empty = cachedData != null && cachedData.isEmpty();
			Boolean completeFlag = group.fullFlags.get(parentName);
			// A missing flag counts as false, so a parent that has never been marked full is
			// reported as incomplete.
			complete = completeFlag != null ? completeFlag :  false;
			Boolean loadingFlag = group.loadingFlags.get(parentName);
			loading = loadingFlag != null ? loadingFlag : false;
			Long updatedFlag = group.timestamps.get(parentName);
			updated = updatedFlag != null ? updatedFlag : System.currentTimeMillis();
		}
		else
		{
			// With no group in memory, entries are read back from disk. The parent counts as
			// registered only if at least one entry is found, so an empty disk result still leads
			// to a server request below.
			List<DataEntity> cachedData = loadEntries(parentName, groupName);

			if ( cachedData.size() > 0 )
			{
				results = filterEntries(cachedData, filterKey, filterValue);
				parentRegistered = true;
			}
		}

		// Device contacts are merged only for the "contact" group. Here results is always a list
		// made by filterEntries, so adding to it never changes the cached lists.
		if ( "contact".equals(groupName) )
		{	// try to merge with local contacts
			ContactGroup contactGroup = contactsGroup.get();

			if ( contactGroup == null )
			{
				loadContacts();
			}
			else
			{
				List<DataEntity> cachedData = contactGroup.getAll();

				if ( results == null )
					results = filterEntries(cachedData, filterKey, filterValue);
				else
					results.addAll(filterEntries(cachedData, filterKey, filterValue));
			}

			// Found entries override the empty flag, so a parent that has no server entries but
			// does have matching device contacts is not reported as empty.
			if ( results != null && !results.isEmpty() )
				empty = false;
		}

		// A request goes out when nothing was found or when the parent has no list yet.
		if ( results == null || !parentRegistered )
		{
			lookupKeys.put(lookupKey, groupName);

			if ( "contact".equals(groupName) )
			{
				final long THROTTLE_INTERVAL = 5000L;
				final long now = System.currentTimeMillis();
				Long lastRequested = lastRequestTimes.get(lookupKey);

				// Example: with the last request at 10000 ms, a query at 14000 ms (4000 apart)
				// sends nothing, while one at 15001 ms (5001 apart) sends a request and records
				// 15001.
				if ( lastRequested == null || now - lastRequested > THROTTLE_INTERVAL )
				{
					lastRequestTimes.put(lookupKey, now);
					FNBApp.sendRequest(groupName, lookupKey, new Parent(parentName));
				}
			}
			else
				FNBApp.sendRequest(groupName, lookupKey, new Parent(parentName));
		}

		// The complete flag is passed negated, and the fifth argument is always true.
		return new CacheResult(results, parentRegistered, empty, !complete, true, loading, updated);
	}

	/**
	 * Lists, decrypts and parses every file in DATA storage, so the cost grows with the number of
	 * stored files. It keeps entities whose parent and type both match, and returns an empty list,
	 * never null, when none do.
	 */
	public final List<DataEntity> loadEntries(String parentName, String groupName)
	{
		List<DataEntity> results = new ArrayList<DataEntity>();

		for ( File file : store.listFiles(StorageType.DATA) )
		{
			String encrypted = store.readDecrypted(StorageType.DATA, file.getName());
			DataEntity entity = DataEntity.fromTagName(app, encrypted);

			if ( entity.parent.equals(parentName) && entity.type.equals(groupName) )
			{
				results.add(entity);
			}
		}

		return results;
	}

	/**
	 * Each group is invalidated before the map is cleared, so any code still holding a group
	 * reference sees it empty and not live. contactsGroup is left untouched; reset handles that.
	 * The return value is always null.
	 */
	public final Event clearAll()
	{
		Event ev = null;

		for ( ContactGroup group : groups.values() )
		{
			group.invalidate();
		}

		this.groups.clear();
		this.lastRequestTimes.clear();

		return ev;
	}

	/**
	 * Only a moredata entity that is added can produce a result, a DM_UPDATED event naming its
	 * group and parent for the caller to post. Delete entities change memory, disk or images and
	 * return null, as do null and unknown entities.
	 */
	public final Event handleEvent(BaseEntity entity)
	{
		Event ev = null;

		if ( entity != null )
		{
			if ( "moredata".equals(entity.entityType) )
			{
				MoreData moreData = (MoreData) entity;
				String groupName = moreData.type;
				String parentName = moreData.parent;
				boolean cacheModified = false;

				if ( !ViewUtils.isBlankOrNull(groupName) && !ViewUtils.isBlankOrNull(parentName) )
				{
					ContactGroup group = groups.get(groupName);

					if ( group == null )
					{
						// A group created here takes this moredata's parent as its own parentName,
						// which removeParent later checks.
						group = new ContactGroup(groupName, parentName);
						groups.put(groupName, group);
					}

					if ( !ViewUtils.isBlankOrNull(moreData.parent) )
					{
						// An empty list is registered so that query reports the parent as
						// registered and empty until entries arrive.
						if ( group.entriesByParent.get(moreData.parent) == null )
						{
							group.entriesByParent.put(moreData.parent, new CopyOnWriteArrayList<DataEntity>());
							group.timestamps.put(moreData.parent, System.currentTimeMillis());
						}

						// hasKey decides whether the moredata is kept or dropped for this parent.
						if ( moreData.hasKey )
							group.moreDataByParent.put(moreData.parent, moreData);
						else
							group.moreDataByParent.remove(moreData.parent);

						cacheModified = true;
					}

					if ( cacheModified )
					{
						ev = new Event(EventType.DM_UPDATED).withStrings("keys", new String[] { groupName }).withStrings("parents", new String[] { parentName });
					}
				}
			}
			else if ( "deletechildren".equals(entity.entityType) )
			{
				removeChildren(entity.getProperty("parent", null));
			}
			else if ( "deleteparent".equals(entity.entityType) )
			{
				removeParent(entity.getProperty("parent", null));
			}
			else if ( "deleteicon".equals(entity.entityType) )
			{
				// Deletes the stored image, whose file name is ImageLoader.remove(url) lower-cased
				// in the UK locale inside the app's "images" directory, and then drops the url
				// from the in-memory image cache.
				String url = entity.getProperty("id", null);
				String parent = entity.getProperty("parent", null);
				ImageLoader imageLoader = this.app.serviceManager;
				File imagesDir = new File(imageLoader.app.getFilesDir(), "images");
				File imageFile = new File(imagesDir, ImageLoader.remove(url).toLowerCase(Locale.UK));

				if ( imageFile.exists() )
				{
					imageFile.delete();
				}

				imageLoader.memoryCache.remove(url);
			}
		}

		return ev;
	}

	/**
	 * Drops all cached state for the parent, creating the group first if needed, so the next query
	 * fetches it again. When a lookup key is given a request is also sent; with a null group only
	 * the request is sent.
	 */
	public final void registerParent(String group, String parent, String lookupKey)
	{
		if ( group != null )
		{
			ContactGroup d = groups.get(group);

			if ( d == null )
			{
				d = new ContactGroup(group, parent);
				groups.put(group, d);
			}

			d.evict(parent);
		}

		if ( lookupKey != null )
		{
			lookupKeys.put(lookupKey, group);
			FNBApp.sendRequest(group, lookupKey, new Parent(parent));
		}
	}

	/**
	 * Works like registerParent, but the request carries the given forms as criteria.
	 */
	public final void registerParentWithForms(String group, String parent, String lookupKey, Form ... criteria)
	{
		if ( group != null )
		{
			ContactGroup d = groups.get(group);

			if ( d == null )
			{
				d = new ContactGroup(group, parent);
				groups.put(group, d);
			}

			d.evict(parent);
		}

		if ( lookupKey != null )
		{
			lookupKeys.put(lookupKey, group);
			FNBApp.sendRequestWithForms(group, lookupKey, new Parent(parent), criteria);
		}
	}

	/**
	 * Replaces each "$contact{...}" with a contact name. For "$contact{12 34}", whitespace is
	 * removed to give "1234"; if a contact with that number has a non-blank name, the name is
	 * used, otherwise "1234" is kept. quoteReplacement makes any "$" or "\" in a name literal
	 * text.
	 */
	public final String resolveTemplate(String input)
	{
		Matcher m = CONTACT_PATTERN.matcher(ViewUtils.nullToEmpty(input));
		StringBuffer buf = new StringBuffer();

		while ( m.find() )
		{
			String contact = m.group(1).replaceAll("\\s+", "");
			DataEntity de = findContact(contact);

			if ( de != null )
			{
				String name = de.getField("name");

				if ( !ViewUtils.isBlankOrNull(name) )
				{
					contact = name;
				}
			}

			m.appendReplacement(buf, Matcher.quoteReplacement(contact));
		}

		m.appendTail(buf);

		return buf.toString();
	}

	/**
	 * Removes entities whose id equals parent from every group, then drops any group whose list
	 * under its own parentName is missing or empty. Removing through the iterator lets groups be
	 * dropped while the map is being walked.
	 */
	private void removeParent(String parent)
	{
		if ( !ViewUtils.isBlankOrNull(parent) )
		{
			Iterator<Map.Entry<String, ContactGroup>> it = groups.entrySet().iterator();

			while ( it.hasNext() )
			{
				Map.Entry<String, ContactGroup> entry = it.next();
				ContactGroup group = entry.getValue();
				removeParentRecursive(group, parent);

				List<DataEntity> entries = group.entriesByParent.get(group.parentName);

				if ( entries == null || entries.isEmpty() )
				{
					it.remove();
				}
			}
		}
	}

	/**
	 * Drops the parent's lists and flags from every in-memory group, then deletes each stored file
	 * whose entity has this parent. Matches are collected first and deleted only after the listing
	 * has been read through.
	 */
	private void removeChildren(String parent)
	{
		if ( !ViewUtils.isBlankOrNull(parent) )
		{
			for ( ContactGroup group : groups.values() )
			{
				group.removeParent(parent);
			}

			List<DataEntity> toDelete = new ArrayList<DataEntity>();

			for ( File file : store.listFiles(StorageType.DATA) )
			{
				String encrypted = store.readDecrypted(StorageType.DATA, file.getName());
				DataEntity entity = DataEntity.fromTagName(app, encrypted);

				if ( entity.parent.equals(parent) )
				{
					toDelete.add(entity);
				}
			}

			for ( DataEntity entity : toDelete )
			{
				store.deleteFile(StorageType.DATA, entity.id);
			}
		}
	}

	/**
	 * The matches in each list are gathered before removeAll, so no list is changed while it is
	 * being iterated. The parent's own key is then evicted from the group.
	 */
	private static void removeParentRecursive(ContactGroup group, String parent)
	{
		if (!ViewUtils.isBlankOrNull(parent) )
		{
			for ( List<DataEntity> entries : group.entriesByParent.values() )
			{
				List<DataEntity> toRemove = new ArrayList<DataEntity>();

				for ( DataEntity entity : entries )
				{
					if ( entity.id.equals(parent) )
					{
						toRemove.add(entity);
					}
				}

				entries.removeAll(toRemove);
			}
			group.evict(parent);
		}
	}

	/**
	 * Clears the server groups and request times, then takes and clears the device contacts group
	 * in one atomic step, so the next lookup starts a new load.
	 */
	public final void reset()
	{
		clearAll();
		final ContactGroup aGroup = contactsGroup.getAndSet(null);

		if ( aGroup != null )
		{
			aGroup.invalidate();
		}
	}

	/**
	 * Returns key unchanged when no contact matches or the matched contact has a blank name.
	 */
	public final String resolveName(String key)
	{
		DataEntity contact = findContact(key);
		String s = key;

		if ( contact != null )
		{
			String name = contact.getField("name");

			if ( !ViewUtils.isBlankOrNull(name) )
			{
				s = name;
			}
		}

		return s;
	}

	/* The names other screens use for resolveName, getEntries and registerParent. */
	public final String formatNumber(String number) { return resolveName(number); }
	public final String get(String number) { return resolveName(number); }
	public final String lookup(String number) { return resolveName(number); }
	public final List<DataEntity> getEntities(String key) { return getEntries(key); }
	public final List<DataEntity> getData(String key) { return getEntries(key); }
	public final void requestData(String group, String parent, String lookupKey) { registerParent(group, parent, lookupKey); }

	/**
	 * Does nothing without READ_CONTACTS permission, so contactsGroup stays null. Several calls
	 * can queue several loaders, but each loader returns at once if a group is already set, so
	 * only the first one reads the contacts.
	 */
	public final synchronized void loadContacts()
	{
		int permission = ContextCompat.checkSelfPermission(app, Manifest.permission.READ_CONTACTS);

		if ( permission == PackageManager.PERMISSION_GRANTED )
		{
			executor.submit(new ContactLoader(this));
		}
	}

	/**
	 * A missing group yields a new empty list, never null; for the key "phone-contact" it also
	 * starts a device contacts load.
	 */
	public final List<DataEntity> getEntries(String key)
	{
		List<DataEntity> results = null;
		ContactGroup aGroup = groups.get(key);

		if ( aGroup != null )
		{
			results = aGroup.getAll();
		}
		else
		{
			results = new ArrayList<DataEntity>();

			if ( key.equals("phone-contact") )
			{
				loadContacts();
			}
		}

		return results;
	}
}
