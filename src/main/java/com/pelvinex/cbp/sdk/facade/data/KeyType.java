package com.pelvinex.cbp.sdk.facade.data;

/**
 * Kinds of device key in the enrolment certificates TLV, by tag.
 */
public enum KeyType {
    CONFIDENTIALITY, INTEGRITY
}
