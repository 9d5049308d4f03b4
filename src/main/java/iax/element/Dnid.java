/*
 * Holds the dialed number identifier string and encodes it as type code, length byte and the
 * string's bytes in the platform default charset. A null value is stored as an empty string with
 * length 0.
 */
package iax.element;

import java.io.ByteArrayOutputStream;

/**
 * DNID identifica il terminale chiamato.
 * 
 * Tipo:String Dim:Qualunque
 */
public class Dnid extends Element
{
    /** Tag per il logging. */
    private static final String tag11 = Dnid.class.getSimpleName();

    private final String value;

    public Dnid(String value)
    {
        super(IeType.DNID, (value == null) ? 0 : value.length());
        // Storing an empty string keeps encode from failing on null.
        this.value = (value == null) ? "" : value;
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
            baos.write(value.getBytes());
        }
        catch (Throwable t)
        {
        }
        return baos.toByteArray();
    }
}
