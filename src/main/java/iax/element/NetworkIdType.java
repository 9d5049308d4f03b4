/*
 * Lists network identification type codes, packed into the high nibble of the CALLINGTNS data
 * byte.
 */
package iax.element;

public enum NetworkIdType {
  USER_SPECIFIED((byte) 0),
  NATIONAL_NETWORK_IDENTIFICATION((byte) 2),
  INTERNATIONAL_NETWORK_IDENTIFICATION((byte) 3);

  final byte code;

  NetworkIdType(byte code) {
    this.code = code;
  }
}
