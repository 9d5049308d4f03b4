package iax.element;

import java.io.ByteArrayOutputStream;

/**
 * Indica il tipo di codec da usare durante la comunicazione.
 * 
 * Tipo:Uint32 Dim:4
 */
public class Format extends Element
{
    /** Tag per il logging. */
    private static final String tag12 = Format.class.getSimpleName();

    private final Codec format;

    /**
     * Costruisce l'elemento formato.
     * 
     * @param format Codec da utilizzare
     */
    public Format(Codec format)
    {
        super(IeType.FORMAT, 4);
        this.format = (format == null) ? Codec.UNKNOWN : format;
    }

    /**
     * Analizza il frame fornito.
     * 
     * @param data Frame da esaminare.
     * @param offset Offset della ie da esaminare.
     * @return Object con codec associato a questa ie.
     */
    public static Format parse(byte[] data, int offset)
    {
        // protocollo big ending
        int value =
            (((((data[offset + 0]) << 24) & 0xFF000000) + (((data[offset + 1]) << 16) & 16711680))
                + (((data[offset + 2]) << 8) & 65280) + ((data[offset + 3]) & 255));
        return new Format(Codec.fromValue(value));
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
            baos.write((byte) ((format.value >>> 24) & 255));
            baos.write((byte) ((format.value >>> 16) & 255));
            baos.write((byte) ((format.value >>> 8) & 255));
            baos.write((byte) (format.value & 255));
        }
        catch (Throwable t)
        {
        }
        return baos.toByteArray();
    }
}
