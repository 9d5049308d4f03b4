/*
 * Builds the device contacts group in two passes on ContactCache's executor. The first pass reads
 * visible contacts that have phone numbers, turns each into an entity, publishes the group in
 * contactsGroup and sends message 1000. The second pass queries each contact's numbers and swaps
 * the entity for one that carries them, sending 1001 every 128 contacts and once at the end. A
 * load is skipped entirely if a group already exists, and any failure stops it without being
 * reported.
 */
package fnb.cache;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.PhoneContact;

final class ContactLoader implements Runnable
{
	final ContactCache cache;

	ContactLoader(ContactCache cache)
	{
		this.cache = cache;
	}

	/**
	 * Returns an empty list when less than 20 MB of heap headroom is left. For example, with a 64
	 * MB maximum and 50 MB already allocated the headroom is 14 MB, so nothing is read. The same
	 * check after each row stops reading early. A row that throws is skipped, and a failure of the
	 * query itself returns whatever was read so far.
	 */
	private static List<PhoneContact> readContacts(ContentResolver cr)
	{
		List<PhoneContact> contacts = new ArrayList<PhoneContact>();
		Cursor cursor = null;

		try
		{
			float max = (float) Runtime.getRuntime().maxMemory();
			float total = (float) Runtime.getRuntime().totalMemory();

			if ( max - total < (1024 * 1024 * 20) )
			{	// don't read when less than 20 MB of heap is left
				return contacts;
			}

			cursor = cr.query(Contacts.CONTENT_URI, null, null, null, null);

			if ( cursor != null && cursor.getCount() > 0 )
			{
				int idColumn = cursor.getColumnIndex(Contacts._ID);
				int nameColumn = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
				int hasNumberColumn = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
				int visibleColumn = cursor.getColumnIndex(Contacts.IN_VISIBLE_GROUP); // listed (1) contacts or hidden (0) ones

				while ( cursor.moveToNext() )
				{
					try
					{
						String serverId = cursor.getString(idColumn);
						String name = cursor.getString(nameColumn);
						int hasNumbersInt = cursor.getInt(hasNumberColumn);
						int visibleInt = cursor.getInt(visibleColumn);

						// Only contacts in a visible group that have at least one phone number are
						// kept.
						if ( hasNumbersInt == 1 && visibleInt == 1 )
						{
							contacts.add(new PhoneContact(serverId, "local", name));
						}

						if ( max - (float) Runtime.getRuntime().totalMemory() < (1024 * 1024 * 20) )
						{	// stop reading when less than 20 MB of heap is left
							break;
						}
					}
					catch ( Throwable t )
					{
						// skip this contact
					}
				}
			}
		}
		catch ( Throwable t )
		{
			// return what was read so far
		}
		finally
		{
			if ( cursor != null )
				try
				{
					cursor.close();
				}
				catch ( Throwable t )
				{
					// ignore, silently fail
				}
		}

		return contacts;
	}

	/**
	 * Returns an entity that carries all of the contact's numbers and labels, or null if the
	 * cursor is null or anything throws.
	 */
	private DataEntity readPhones(ContentResolver cr, PhoneContact contact)
	{
		Cursor cursor = null;

		try
		{
			cursor = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[] { contact.key }, null);

			if ( cursor != null )
			{
				int totalCount = cursor.getCount();
				// Both arrays are sized from the cursor count, so index i stays in range for every
				// row.
				String[] phoneNumbers = new String[totalCount];
				String[] phoneLabels = new String[totalCount];
				int labelColumn = cursor.getColumnIndex(Phone.TYPE);
				int unformatted = cursor.getColumnIndex(Phone.NUMBER);
				int i = 0;

				while ( cursor.moveToNext() )
				{
					int type = cursor.getInt(labelColumn);
					String offsetLabel = null;
					String number = cursor.getString(unformatted);

					offsetLabel = ContactCache.PHONE_LABELS.get(type);
					phoneNumbers[i] = number;
					// Types that are not in PHONE_LABELS get the label "Other".
					phoneLabels[i] = offsetLabel == null ? "Other" : offsetLabel;

					i++;
				}

				DataEntity de = contact.toEntityWithNumbers(cache.app, phoneNumbers, phoneLabels);

				return de;
			}

			return null;
		}
		catch ( Throwable t )
		{
			return null;
		}
		finally
		{
			if ( cursor != null )
				try
				{
					cursor.close();
				}
				catch ( Throwable t )
				{
					// ignore, silently fail
				}
		}
	}

	@Override
	public final void run()
	{
		try
		{
			// Another loader has already built the group, so this run does nothing.
			ContactGroup group = cache.contactsGroup.get();

			if ( group == null )
			{
				ContentResolver cr = cache.app.getContentResolver();
				List<PhoneContact> contacts = readContacts(cr);
				Map<PhoneContact, DataEntity> entityMap = new HashMap<PhoneContact, DataEntity>();

				group = new ContactGroup("phone-contact", "me");

				for ( PhoneContact contact : contacts )
				{
					DataEntity d = contact.toEntity(cache.app);

					if ( d != null )
					{
						entityMap.put(contact, d);
					}
				}

				Collection<DataEntity> values = entityMap.values();
				// Each entity is filed under its own parent field; "me" only gets an empty list if
				// no entity uses it.
				group.mergeEntries("me", values);
				// The group is published before any numbers are read, so names are available to
				// lookups before the second pass finishes.
				cache.contactsGroup.set(group);
				cache.handler.sendEmptyMessage(1000);
				int i = 0;

				for ( PhoneContact contact : contacts )
				{
					DataEntity d = entityMap.get(contact);

					if ( d != null )
					{
						DataEntity newEntity = readPhones(cr, contact);

						if ( d != null )
						{
							String parentId = d.parent;
							List<DataEntity> children = group.entriesByParent.get(parentId);

							if ( children != null )
							{
								// The name-only entity is removed by equality; if readPhones
								// returned null, it is not replaced.
								children.remove(d);

								if ( newEntity != null )
								{
									children.add(newEntity);
								}
							}
						}

						i++;

						// For example, notifications go out after the 128th and 256th contacts,
						// plus the final one after the loop.
						if ( i % 128 == 0 )
						{	// notify listeners again every 128 contacts loaded
							cache.handler.sendEmptyMessage(1001);
						}
					}
				}

				cache.handler.sendEmptyMessage(1001);
			}
		}
		catch ( Throwable t )
		{
			// contacts load failed, ignore
		}
	}
}
