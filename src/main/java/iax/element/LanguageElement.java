/*
 * Holds a LANGUAGE element's text, decoded from frame bytes with the platform charset and written
 * back through encodeString.
 */
package iax.element;

public class LanguageElement extends Element {
  private static final String TAG = LanguageElement.class.getSimpleName();

  private final String value;

  private LanguageElement(String value) {
    // Length is the decoded character count, which can differ from the number of bytes read when
    // characters span several bytes.
    super(IeType.LANGUAGE, value.length());
    this.value = value;
  }

  public static LanguageElement parse(byte[] frame, int offset, int length) {
    return new LanguageElement(new String(frame, offset, length));
  }

  @Override
  public final byte[] encode() {
    return encodeString(value);
  }
}
