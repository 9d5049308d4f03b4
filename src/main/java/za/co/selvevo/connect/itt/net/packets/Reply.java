package za.co.selvevo.connect.itt.net.packets;

import java.util.Map;

import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * A container class mapping server responses.
 */
public final class Reply {

	@SuppressWarnings("unused")
	private static final String TAG = Reply.class.getSimpleName();

	/**
	 * These defaults are always overwritten, because only parse creates instances through the
	 * private constructor.
	 */
	public int					code	= -1;
	public String				message	= "";
	public String				type	= "";
	String						id		= "";

	protected String			detail	= "";

	private Reply(String id, String type, int code, String message) {
		this.id = ViewUtils.nullToEmpty(id);
		this.type = ViewUtils.nullToEmpty(type);
		this.code = code;
		this.message = ViewUtils.nullToEmpty(message);
	}

	/**
	 * Parses a Map and returns a Reply.
	 * 
	 * The Map is expected to contain the keys {@code id}, {@code type}, {@code code} and {@code message}.
	 * 
	 * @param metaData
	 *            A Map which has been obtained by parsing an XML stream.
	 * @return A Reply which has been built from the data, or null if the data could not be parsed.
	 */
	public static Reply parse(Map<String, String> metaData) {
		Reply reply = null;
		try {
			String id = metaData.get("id");
			String type = metaData.get("type");
			// A missing or non-numeric code throws here, and parse then returns null; so does a
			// null map. A missing id, type or message becomes an empty string.
			int code = Integer.parseInt(metaData.get("code"));
			String message = metaData.get("message");

			reply = new Reply(id, type, code, message);
		} catch (Throwable t) {
		}
		return reply;
	}

	@Override
	public final String toString(){
		return type;
	}

}
