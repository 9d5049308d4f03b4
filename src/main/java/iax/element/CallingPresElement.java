/*
 * Encodes an outgoing CALLINGPRES element as three bytes: the type code, length 1 and the
 * presentation code.
 */
package iax.element;

import java.io.ByteArrayOutputStream;

public class CallingPresElement extends Element {
  private static final String TAG = CallingPresElement.class.getSimpleName();

  public CallingPresElement(CallingPresentation presentation) {
    super(IeType.CALLINGPRES, 1);
    // A null presentation falls back to ALLOWED_USER_NUMBER_PASSED_SCREEN, code 1, not to the
    // not-screened code 0.
    this.presentation =
        (presentation == null) ? CallingPresentation.ALLOWED_USER_NUMBER_PASSED_SCREEN : presentation;
  }

  private final CallingPresentation presentation;

  @Override
  public final byte[] encode() {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try {
      b.write(type.code);
      b.write(length);
      b.write(presentation.code);
    } catch (final Throwable unused) {

    }
    return b.toByteArray();
  }
}
