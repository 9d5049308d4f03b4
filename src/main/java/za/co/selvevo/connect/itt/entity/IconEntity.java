/*
 * Holds an icon ID with its image bytes, decoded from the Base64 "contents" entry of a map. It
 * writes nothing to XML.
 */
package za.co.selvevo.connect.itt.entity;

import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

import com.pelvinex.cbp.external.common.Base64;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class IconEntity extends BaseEntity {

    @SuppressWarnings("hiding")
    private static final String TAG = IconEntity.class.getSimpleName();
    public final byte[] iconData;
    public final String iconId;

    /**
     * Throws on a blank or null ID or on null data; fromMap turns that into a null result.
     */
    private IconEntity(final String id, final byte[] data) throws Exception {
        super("icon");
        if (ViewUtils.isBlankOrNull(id)) {
            throw new Exception("Invalid icon ID");
        }
        if (data == null) {
            throw new Exception("Invalid icon image data");
        }
        iconId = id;
        iconData = data;
    }

    /**
     * Returns null if decoding throws or validation fails, so callers must check before using the
     * icon.
     */
    public static IconEntity fromMap(final Map<String, String> map) {
        IconEntity res = null;
        try {
            final String id = map.get("id");
            final byte[] data = Base64.decode(map.get("contents"));
            res = new IconEntity(id, data);
        } catch (Throwable t) { }
        return res;
    }

    @Override
    public final void writeXml(final XmlSerializer serializer) {
        // Do nothing.
    }

}
