package iax.element;

import java.io.ByteArrayOutputStream;

public class CauseCode extends Element
{
    /** Tag per il logging. */
    private static final String tag7 = CauseCode.class.getSimpleName();

    public final CauseValue causeCode;

    /**
     * Costruttore dell'elemento.
     * 
     * @param value Dati dell'elemento.
     */
    public CauseCode(CauseValue value)
    {
        super(IeType.CAUSECODE, 1);
        causeCode = value;
    }

    /**
     * Pocessore del frame fornito.
     * 
     * @param data Frame da processare.
     * @param offset Dove iniziare a leggere dall'array di byte.
     * @return Object che descrive l'elemento causeCode.
     */
    public static CauseCode parse(byte[] data, int offset)
    {
        byte value = (byte) data[offset];
        return new CauseCode(CauseValue.fromCode(value));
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
            if (causeCode != null)
            {
                baos.write(type.code);
                baos.write(length);
                baos.write(causeCode.code);
            }
        }
        catch (Throwable t)
        {
        }
        return baos.toByteArray();
    }
}
