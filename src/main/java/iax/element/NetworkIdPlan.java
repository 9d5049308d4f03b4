/*
 * Lists network identification plan codes; CallingTransitNetworkElement packs one into its low
 * nibble.
 */
package iax.element;

public enum NetworkIdPlan {
  UNKNOWN((byte) 0),
  CALLER_IDENTIFICATION_CODE((byte) 1),
  DATA_NETWORK_IDENTIFICATION_CODE((byte) 3);

  final byte code;

  NetworkIdPlan(byte code) {
    this.code = code;
  }
}
