/*
 * Lists calling number type codes sent in CALLINGTON; each code is a multiple of 16, and there is
 * no lookup from a code back to a constant.
 */
package iax.element;

public enum NumberType {
  UNKNOWN((byte) 0),
  INTERNATIONAL_NUMBER((byte) 16),
  NATIONAL_NUMBER((byte) 32),
  NETWORK_SPECIFIC_NUMBER((byte) 48),
  SUBSCRIBER_NUMBER((byte) 64),
  ABBREVIATED_NUMBER((byte) 96),
  RESERVED((byte) 112);

  final byte code;

  NumberType(byte code) {
    this.code = code;
  }
}
