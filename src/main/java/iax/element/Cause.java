package iax.element;

import java.io.ByteArrayOutputStream;

public class Cause extends Element
{
    /** Tag per il logging. */
    private static final String tag6 = Cause.class.getSimpleName();

    public final String text;

    /**
     * Inizializza l'elemento.
     * 
     * @param text Stringa descrittiva.
     */
    public Cause(String text)
    {
        super(IeType.CAUSE, (text == null) ? 0 : text.getBytes().length);
        this.text = (text == null) ? "" : text;
    }

    /**
     * Estrae il contenuto dal frame binario.
     *  
     * @param value Frame binario.
     * @param offset Dove iniziare a leggere dall'array di byte.
     * @param length LUnghezza ralativa all'elemento da estrarre.
     * @return Object che descrive l'elemento ie.
     */
    public static Cause parse(byte[] value, int offset, int length)
    {
        return new Cause(new String(value, offset, length));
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
            baos.write(text.getBytes());
        }
        catch (Throwable t)
        {
        }
        return baos.toByteArray();
    }
}
