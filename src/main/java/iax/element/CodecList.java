/*
 * Encodes a codec list as the type code, the stored length, and then one code byte for each Codec2
 * entry in formats, in array order.
 */
package iax.element;

import java.io.ByteArrayOutputStream;

public class CodecList extends Element
{
    /** Tag per il logging. */
    private static final String tag9 = CodecList.class.getSimpleName();

    private Codec2[] formats;

    /**
     * Costruisce l'elemento.
     */
    protected CodecList()
    {
        super(null);
    }

    /**
     * @see iax.element.Element#encode()
     */
    @Override
    public final byte[] encode()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            baos.write(type.code);
            baos.write(length);
            // Each Codec2 adds its single code byte, so a GSM entry writes the byte 2.
            for (Codec2 codec : formats)
            {
                baos.write(codec.code);
            }
        }
        catch (Throwable t)
        {
        }
        return baos.toByteArray();
    }
}
