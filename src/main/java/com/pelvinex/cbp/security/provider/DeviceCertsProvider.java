package com.pelvinex.cbp.security.provider;

import com.pelvinex.cbp.external.common.EnrollDeviceCerts;

/**
 * A crypto provider that hands out the device enrolment certificates itself.
 */
public interface DeviceCertsProvider {
    EnrollDeviceCerts getCerts();
}
