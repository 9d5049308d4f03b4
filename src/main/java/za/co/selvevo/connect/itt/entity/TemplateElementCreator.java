/*
 * Parcelable creator for the nested Template.TemplateElement type: it rebuilds each element from a
 * Parcel and allocates arrays of the requested length.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class TemplateElementCreator implements Parcelable.Creator<Template.TemplateElement> {
	@Override
	public final Template.TemplateElement createFromParcel(Parcel in) {
		return new Template.TemplateElement(in);
	}

	@Override
	public final Template.TemplateElement[] newArray(int size) {
		return new Template.TemplateElement[size];
	}
}
