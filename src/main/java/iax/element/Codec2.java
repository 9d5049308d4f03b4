/*
 * A single-constant codec enum whose code byte, 2, CodecList writes.
 */
package iax.element;

public enum Codec2
{
    GSM;

    final byte code = 2;

    /**
     * Costruttore dell'object
     */
    Codec2()
    {

    }
}
