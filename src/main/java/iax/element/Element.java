package iax.element;

import java.io.ByteArrayOutputStream;

/**
 * Classe base per tutte ie che compone la parte variabile del pacchetto IAX.
 */
public class Element
{
    /** Tag per il logging. */
    private static final String tag = Element.class.getSimpleName();

    public final IeType type;
    public int length;

    /**
     * Costruttore di elemento vuoto.
     * 
     * @param type Tipo di ie.
     */
    public Element(IeType type)
    {
        this(type, 0);
    }

    /**
     * Costruttore dell'elemento.
     * 
     * @param type Tipo di ie.
     * @param length Lunghezza risultante del payload.
     */
    public Element(IeType type, int length)
    {
        this.type = type;
        this.length = length;
    }

    /**
     * Permette di ricostruire l'object ie a partire da un pacchetto binario.
     * 
     *      0                   1
     *      0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5
     *     | IE Type       | IE Length     |
     *     |                               /
     *     / IE Data                       / 
     *     \                               \
     *     /                               /
     * 
     * @param frame Dati IAX in formato binario.
     * @param offset Posizione nell'array dove iniziare la lettura.
     * @param length Quantità di byte utili nell'array
     * @return Il primo elemento trovato nel pacchetto binario o NULL in errore.
     */
    public static Element parseElement(byte[] frame, int offset, int length)
    {
        assert (frame != null) : "Invalid byte array";
        assert (offset >= 0) : "Invalid offset";
        assert (length <= frame.length) : "Invalid length";

        Element ie = null;
        byte value;
        int limit = Math.min(length, frame.length);

        // Verifica che ci siano almeno 2 byte. 
        if ((offset + 1) < limit)
        {
            // Ricava il codice del tipo di ie.
            value = frame[offset];

            // Ricava la lunghezza del payload
            length = frame[offset + 1] & 0xff;

            // Verifica che il payload sia contenuto nei byte disponibili
            if ((offset + 2 + length) > limit)
            {
                return null;
            }

            // Istanzia l'ie corrispondente al valore
            switch (IeType.fromCode(value))
            {
                case ADSICPE:
                    ie = AdsiCpeElement.parse(frame, offset + 2);
                    break;

                case APPARENT_ADDRESS:
                    ie = ApparentAddressElement.parse(frame, offset + 2, length);
                    break;

                case AUTHMETHODS:
                    ie = AuthMethodsElement.parse(frame, offset + 2);
                    break;

                case CALLING_NAME:
                    ie = CallingName.parse(frame, offset + 2, length);
                    break;

                case CALLING_NUMBER:
                    ie = CallingNumber.parse(frame, offset + 2, length);
                    break;

                case CALLNUMBER:
                    ie = CallNumber.parse(frame, offset + 2, length);
                    break;

                case CAUSE:
                    ie = Cause.parse(frame, offset + 2, length);
                    break;

                case CAUSECODE:
                    ie = CauseCode.parse(frame, offset + 2);
                    break;

                case CHALLENGE:
                    ie = Challenge.parse(frame, offset + 2, length);
                    break;

                case DATETIME:
                    ie = (length < 4) ? null : DateTime.parse(frame, offset + 2);
                    break;

                case FORMAT:
                    ie = (length < 4) ? null : Format.parse(frame, offset + 2);
                    break;

                case LANGUAGE:
                    ie = LanguageElement.parse(frame, offset + 2, length);
                    break;

                case MSGCOUNT:
                    ie = MsgCountElement.parse(frame, offset + 2);
                    break;

                case REFRESH:
                    ie = RefreshElement.parse(frame, offset + 2);
                    break;

                case TOKEN:
                    ie = TokenElement.parse(frame, offset + 2, length);
                    break;

                case TRANSFERID:
                    ie = TransferIdElement.parse(frame, offset + 2);
                    break;

                case USERNAME:
                    ie = UsernameElement.parse(frame, offset + 2, length);
                    break;

                default:
                    ie = new Element(IeType.UNKNOWN, length);
                    break;
            }
        }
        return ie;
    }

    // ---------------------------------------------------------------------
    // METODI DA SOVRASCRIVERE NELL'OBJECT SPECIFICO
    // ---------------------------------------------------------------------

    /**
     * Codifica l'elemento in formato binario; la classe base restituisce un array vuoto.
     * 
     * @return Array di byte dell'elemento.
     */
    public byte[] encode()
    {
        return new byte[0];
    }

    /**
     * Converte una stringa in un array di byte.
     * 
     * @param value Stringa da convertire.
     * @return Array di byte corrispondente alla stringa.
     */
    protected final byte[] encodeString(String value)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            byte[] data = (value == null) ? new byte[0] : value.getBytes();
            baos.write(type.code);
            baos.write((byte) data.length);
            baos.write(data);
        }
        catch (Throwable t)
        {
        }
        return baos.toByteArray();
    }

    /**
     * Converte un valore short in un array di byte.
     * 
     * @param value Valore da convertire.
     * @return Array di byte corrispondente al valore.
     */
    protected final byte[] encodeShort(short value)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            baos.write(type.code);
            baos.write(2);
            baos.write((byte) ((value >>> 8) & 255));
            baos.write((byte) (value & 255));
        }
        catch (Throwable t)
        {
        }
        return baos.toByteArray();
    }
}
