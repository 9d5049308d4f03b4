package iax.element;

import java.io.ByteArrayOutputStream;

public class CallingNumber extends Element
{
    /** Tag per il logging. */
    private static final String tag3 = CallingNumber.class.getSimpleName();

    public final String number;

    /**
     * Costruttore dell'elemento.
     * 
     * @param number Numero del chiamante.
     */
    public CallingNumber(String number)
    {
        super(IeType.CALLING_NUMBER, (number == null) ? 0 : number.getBytes().length);
        this.number = (number == null) ? "" : number;
    }

    /**
     * Converte il payload dell'elemento in un object ie.
     * 
     * @param data Payload.
     * @param offset Offset del payload.
     * @param length Lunghezza del payload in byte.
     * @return Object specifico per l'elemento.
     */
    public static CallingNumber parse(byte[] data, int offset, int length)
    {
        return new CallingNumber(new String(data, offset, length));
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
            baos.write(number.getBytes());
        }
        catch (Throwable t)
        {
        }
        return baos.toByteArray();
    }
}
