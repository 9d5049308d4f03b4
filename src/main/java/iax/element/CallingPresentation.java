/*
 * Lists the one-byte calling-presentation codes that CallingPresElement writes. The
 * package-private code is readable only inside iax.element, and there is no lookup from a code
 * back to a constant.
 */
package iax.element;

public enum CallingPresentation {
  ALLOWED_USER_NUMBER_NOT_SCREENED((byte) 0),
  ALLOWED_USER_NUMBER_PASSED_SCREEN((byte) 1),
  ALLOWED_USER_NUMBER_FAILED_SCREEN((byte) 2),
  ALLOWED_NETWORK_NUMBER((byte) 3),
  PROHIBITED_USER_ALLOWED_NUMBER_NOT_SCREENED((byte) 0x20),
  PROHIBITED_USER_ALLOWED_NUMBER_PASSED_SCREEN((byte) 0x21),
  PROHIBITED_USER_ALLOWED_NUMBER_FAILED_SCREEN((byte) 0x22),
  PROHIBITED_NETWORK_NUMBER((byte) 0x23),
  NUMBER_NOT_AVAILABLE((byte) 0x43);

  final byte code;

  CallingPresentation(byte code) {
    this.code = code;
  }
}
