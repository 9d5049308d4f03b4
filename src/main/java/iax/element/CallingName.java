package iax.element;

import java.io.ByteArrayOutputStream;

/**
 * Nome identificativo del chiamante.
 */
public class CallingName extends Element
{
    /** Tag per il logging. */
    private static final String tag2 = CallingName.class.getSimpleName();

    public final String name;

    /**
     * Costruttore dell'elemento.
     * 
     * @param name Stringa del chiamante.
     */
    public CallingName(String name)
    {
        super(IeType.CALLING_NAME, (name == null) ? 0 : name.getBytes().length);
        this.name = (name == null) ? "" : name;
    }

    /**
     * Converte il payload dell'elemento in un object ie.
     * 
     * @param value Payload.
     * @param offset Offset del payload.
     * @param length Lunghezza del payload in byte.
     * @return Object specifico per l'elemento.
     */
    public static CallingName parse(byte[] value, int offset, int length)
    {
        return new CallingName(new String(value, offset, length));
    }

    // ---------------------------------------------------------------------
    // METODI SOVRASCRITTI CLASSE BASE 
    // ---------------------------------------------------------------------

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
            baos.write(name.getBytes());
        }
        catch (Throwable t)
        {
        }
        return baos.toByteArray();
    }
}
