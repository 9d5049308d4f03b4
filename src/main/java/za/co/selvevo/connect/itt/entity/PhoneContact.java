/*
 * Turns a phone contact, made of a name plus optional numbers with parallel labels, into a PHONE
 * DataEntity built from an attribute map. Both conversion methods build the id as "phone."
 * followed by a URL-style query from buildQuery, which reads the numbers and labels fields.
 * toEntityWithNumbers stores copies of its arrays in those fields first, so it changes what a
 * later toEntity call produces. Either method returns null when anything inside it throws.
 */
package za.co.selvevo.connect.itt.entity;

import android.content.Context;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.selvevo.connect.itt.util.ViewUtils;

public class PhoneContact {
	private static final String TAG = PhoneContact.class.getSimpleName();

	public final String key;
	public final String parentId;
	public final String contactName;
	private String[] numbers = new String[0];
	private String[] labels = new String[0];

	public PhoneContact(String key, String parentId, String contactName) {
		this.key = key;
		this.parentId = parentId;
		this.contactName = contactName;
	}

	/**
	 * Builds name=<name> followed by label=number pairs joined with &, with spaces removed from
	 * numbers and both parts URL-encoded as UTF-8. If encoding throws, the raw text is appended
	 * instead. For name "Ann Lee", numbers {"082 123 4567"} and labels {"Mobile"}, the result is
	 * name=Ann+Lee&Mobile=0821234567. labels is read at the same index as numbers.
	 */
	private String buildQuery() {
		List<String> appended = new ArrayList<String>();
		StringBuilder query = new StringBuilder();
		try {
			query.append("name" + "=" + URLEncoder.encode(this.contactName, "utf-8") + "&");
		} catch (Throwable e) {
			query.append("name").append("=").append(this.contactName).append("&");
		}

		for (int i = 0; i < numbers.length; i++) {
			String n = numbers[i];

			// Only append each number once
			if (n != null && !appended.contains(numbers[i])) {
				appended.add(n);

				// Concatenate each parameter with & except for the last one
				if (i == this.numbers.length - 1) {
					try {
						query.append(URLEncoder.encode(labels[i], "utf-8") + "="
						     + URLEncoder.encode(n.replaceAll(" ", ""), "utf-8"));
					} catch (Throwable e) {
						query.append(labels[i]).append("=").append(n.replaceAll(" ", ""));
					}
				} else {
					try {
						query.append(URLEncoder.encode(labels[i], "utf-8") + "="
						     + URLEncoder.encode(n.replaceAll(" ", ""), "utf-8")
						     + "&");
					} catch (Throwable e) {
						query.append(labels[i]).append("=").append(n.replaceAll(" ", ""))
						     .append("&");
					}
				}
			}
		}

		return query.toString();
	}

	/**
	 * Uses whatever numbers are currently stored, which is none on a fresh object, so the id is
	 * then just phone.name=<name>&. totalnumbers is written as 0 and searchable is written empty.
	 */
	public final DataEntity toEntity(Context context) {
		DataEntity entity = null;
		try {
			Map<String, String> attributes = new HashMap<String, String>();

			attributes.put("type", "PHONE");
			attributes.put("id", "phone." + buildQuery());
			attributes.put("parent", parentId);
			attributes.put("name", contactName);
			attributes.put("iconid", "local.phone.contact.icon");
			attributes.put("toplabel", "");
			attributes.put("bottomlabel", "");
			attributes.put("totalnumbers", "0");
			attributes.put("searchable", "");
			attributes.put("cansms", "Y");

			entity = DataEntity.create(context, "PHONE", attributes);
		} catch (Throwable ignore) {
		}
		return entity;
	}

	public final DataEntity toEntityWithNumbers(Context context, String[] numbers,
	                                            String[] labels) {
		DataEntity entity = null;
		try {
			// Copies are stored before buildQuery so the id includes them. labels shorter than
			// numbers throws and makes the method return null.
			this.numbers = numbers.clone();
			this.labels = labels.clone();

			Map<String, String> attributes = new HashMap<String, String>();

			attributes.put("type", "PHONE");
			attributes.put("id", "phone." + buildQuery());
			attributes.put("parent", parentId);
			attributes.put("name", contactName);
			attributes.put("iconid", "local.phone.contact.icon");
			attributes.put("toplabel", "");
			attributes.put("bottomlabel", "");
			attributes.put("totalnumbers", Integer.toString(numbers.length));

			// Only index 0 fills toplabel and number. Index 1 fills bottomlabel and othernumber
			// only when it is non-null and differs from index 0. Every index also gets its own
			// entry holding the unstripped number and its label joined by ##, for example "082 123
			// 4567##Mobile".
			for (int i = 0; i < numbers.length; i++) {
				if (i == 0) {
					attributes.put("toplabel", "" + labels[i]);
					attributes.put("number", "" + numbers[i]);
				} else if (i == 1 && numbers[1] != null && !numbers[1].equals(numbers[0])) {
					attributes.put("bottomlabel", "" + labels[1]);
					attributes.put("othernumber", "" + numbers[1]);
				}
				attributes.put("number" + i + "76898", numbers[i] + "##" + labels[i]);
			}

			// Search terms are the non-blank name plus each non-blank number with whitespace
			// removed and a leading 27 or +27 replaced by 0, so "+27 82 123 4567" becomes
			// "0821234567". The list is stored in List.toString form, for example [Ann Lee,
			// 0821234567].
			List<String> searchTerms = new ArrayList<String>();
			if (!ViewUtils.isBlankOrNull(this.contactName)) {
				searchTerms.add(this.contactName);
			}
			for (String num : numbers) {
				if (!ViewUtils.isBlankOrNull(num)) {
					searchTerms.add(num.replaceAll("\\s+", "").replaceAll("^\\+?27(.*)", "0$1"));
				}
			}
			attributes.put("searchable", searchTerms.toString());
			attributes.put("cansms", "Y");

			entity = DataEntity.create(context, "PHONE", attributes);
		} catch (Throwable ignored) {
		}
		return entity;
	}
}
