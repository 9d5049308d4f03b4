package com.pelvinex.cbp.external.enp;

/**
 * Outcome reported in a provisioning acknowledgement.
 */
public enum ProvisioningStatus {
    SUCCESS
}
