/*
 * Encodes a capability element: the codecs given at construction are OR-ed into one bit mask,
 * which is written after the type code and a fixed length of 4 as four big-endian bytes.
 */
package iax.element;

import java.io.ByteArrayOutputStream;

public class Capabilities extends Element
{
    /** Tag per il logging. */
    private static final String tag5 = Capabilities.class.getSimpleName();

    private final Codec[] capabilities;

    /**
     * Costruisce l'elemento capabilities.
     * 
     * @param capabilities Capabilities supportate.
     */
    public Capabilities(Codec... capabilities)
    {
        super(IeType.CAPABILITY, 4);
        // The copy keeps later changes to the caller's array out of the mask.
        this.capabilities = capabilities.clone();
    }

    /**
     * @see iax.element.Element#encode()
     */
    @Override
    public final byte[] encode()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int value = 0;

        // Calcola il codice delle capability
        for (Codec capability : capabilities)
        {
            value |= capability.value;
        }
        try
        {
            baos.write(type.code);
            baos.write(length);
            // High byte first, so mask 0x00000102 becomes 00 00 01 02; with no codecs, four zero
            // bytes are written.
            baos.write((byte) ((value >>> 24) & 255));
            baos.write((byte) ((value >>> 16) & 255));
            baos.write((byte) ((value >>> 8) & 255));
            baos.write((byte) (value & 255));
        }
        catch (Throwable t)
        {
        }
        return baos.toByteArray();
    }
}
