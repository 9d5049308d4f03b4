/*
 * Serializable record of a device's location readings and platform details, held in public fields
 * that each carry a @Label name; only locationEnabled is a boolean, the rest are strings.
 */
package fnb.device2;

import fnb.streetview.Label;

import java.io.Serializable;

public class DeviceInfo2 implements Serializable {

    /**
     * Coordinates are stored as text, so no numeric format or range is checked here.
     */
    @Label(
            name = "@latitude"
    )
    public String latitude;

    @Label(
            name = "@longitude"
    )
    public String longitude;

    @Label(
            name = "@altitude"
    )
    public String altitude;

    @Label(
            name = "@accuracy"
    )
    public String accuracy;

    @Label(
            name = "@locationenabled"
    )
    public boolean locationEnabled;

    @Label(
            name = "@platform"
    )
    public String platform;

    @Label(
            name = "@os"
    )
    public String os;

    @Label(
            name = "@resolution"
    )
    public String resolution;

    @Label(
            name = "@device"
    )
    public String device;

}
