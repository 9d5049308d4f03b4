package com.pelvinex.cbp.sdk.facade.util;

/**
 * Declares no members and has no behaviour of its own.
 */
class GsonHelper$1 {
}
