package iax.element;

public class Challenge extends Element
{
    /** Tag per il logging. */
    private static final String tag8 = Challenge.class.getSimpleName();

    public final String challenge;

    /**
     * Costruttore dell'elemento.
     * 
     * @param text Stringa della challenge.
     */
    private Challenge(String text)
    {
        super(IeType.CHALLENGE);
        challenge = text;
        length = (byte) challenge.length();
    }

    /**
     * Analizza il frame inviato.
     * 
     * @param data Frame da analizzare.
     * @param offset Offset delle informazioni dell'ie da esaminare.
     * @param length Lunghezza del contenuto in byte.
     * @return Object con le informazioni relative al challenge.
     */
    public static Challenge parse(byte[] data, int offset, int length)
    {
        return new Challenge(new String(data, offset, length));
    }
}
