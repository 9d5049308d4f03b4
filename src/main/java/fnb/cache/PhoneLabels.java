/*
 * Maps Android Phone.TYPE constants to display labels for ContactLoader, which falls back to
 * "Other" for any type not listed here. The map is filled once, in the constructor, and holds
 * eleven labels.
 */
package fnb.cache;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.SparseArray;

final class PhoneLabels extends SparseArray<String>
{
	PhoneLabels()
	{
		this.put(Phone.TYPE_HOME, "Home");
		this.put(Phone.TYPE_FAX_HOME, "Fax (Home)");
		this.put(Phone.TYPE_FAX_WORK, "Fax (Work)");
		this.put(Phone.TYPE_MOBILE, "Mobile");
		this.put(Phone.TYPE_MAIN, "Main");
		this.put(Phone.TYPE_OTHER_FAX, "Fax (Other)");
		this.put(Phone.TYPE_PAGER, "Pager");
		this.put(Phone.TYPE_WORK_MOBILE, "Mobile (Work)");
		this.put(Phone.TYPE_WORK_PAGER, "Pager (Work)");
		this.put(Phone.TYPE_OTHER, "Other");
		this.put(Phone.TYPE_WORK, "Work");
	}
}
