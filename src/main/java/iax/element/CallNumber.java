package iax.element;

public class CallNumber extends Element
{
    /** Tag per il logging. */
    private static final String tag4 = CallNumber.class.getSimpleName();

    private final String number;

    /**
     * Costruttore dell'elemento.
     * 
     * @param number Stringa della direzione della call.
     */
    private CallNumber(String number)
    {
        super(IeType.CALLNUMBER, number.length());
        this.number = number;
    }

    /**
     * Converte il payload dell'elemento in un object ie.
     * 
     * @param data array di byte.
     * @param offset Offset del payload.
     * @param length Lunghezza del payload in byte.
     * @return Object specifico per l'elemento.
     */
    public static CallNumber parse(byte[] data, int offset, int length)
    {
        return new CallNumber(new String(data, offset, length));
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
        return encodeString(number);
    }
}
