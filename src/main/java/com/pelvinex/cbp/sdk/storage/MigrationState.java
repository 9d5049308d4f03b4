/*
 * Mutable record of a migration's direction flags and its from and to versions.
 */
package com.pelvinex.cbp.sdk.storage;

public class MigrationState {
    public boolean upgraded = false;
    public boolean downgraded = false;
    public int fromVersion = 1;
    /**
     * Field initializers run in textual order, so toVersion also starts at 1.
     */
    public int toVersion = this.fromVersion;
}
