/*
 * Holds connection details (number, password, IP and port) as a connect entity that can be built
 * from an attribute map, copied through a Parcel and written as a connect XML tag. The public
 * constructor also copies each value into the attributes map inherited from BaseEntity, with the
 * port as a decimal string. Identity rests on the number alone: equals, hashCode and toString all
 * use only that field.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Connection details: number, password, IP and port.
 */
public class ConnectNumber extends BaseEntity implements Parcelable {
    private static final String TAG = ConnectNumber.class.getSimpleName();
    public static final Parcelable.Creator<ConnectNumber> CREATOR = new Parcelable.Creator<ConnectNumber>() {

        @Override
        public ConnectNumber createFromParcel(final Parcel source) {
            return new ConnectNumber(source);
        }

        @Override
        public ConnectNumber[] newArray(final int size) {
            return new ConnectNumber[size];
        }

    };
    public final String number;
    public final String password;
    public final String ip;
    public final int port;

    /**
     * Reads number, password and ip as strings, then port as an int, in the order writeToParcel
     * writes them.
     */
    ConnectNumber(final Parcel in) {
        super("connect");
        this.number = ViewUtils.nullToEmpty(in.readString());
        this.password = ViewUtils.nullToEmpty(in.readString());
        this.ip = ViewUtils.nullToEmpty(in.readString());
        this.port = in.readInt();
    }

    public ConnectNumber(final String number, final String password, final String ip,
            final int port) {
        super("connect");
        this.number = ViewUtils.nullToEmpty(number);
        this.password = ViewUtils.nullToEmpty(password);
        this.ip = ViewUtils.nullToEmpty(ip);
        this.port = port;
        // Put attributes into the parent's map
        attributes.put("number", this.number);
        attributes.put("password", this.password);
        attributes.put("ip", this.ip);
        // For example, port 8080 is stored as "8080".
        attributes.put("port", Integer.toString(port));
    }

    public static ConnectNumber fromMap(final Map<String, String> entry) {
        // Any failure, such as a null map, is caught and turned into a null result.
        try {
            final String number = entry.get("number");
            final String password = entry.get("password");
            final String ip = entry.get("ip");
            // A missing port falls back to 4569 through ViewUtils.parseIntOrDefault.
            final int port = ViewUtils.parseIntOrDefault(entry.get("port"), 4569);
            ConnectNumber right = new ConnectNumber(number, password, ip, port);
            return right;
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public final void writeXml(final XmlSerializer serializer) throws IOException {
        serializer.startTag(null, "connect");
        // Every attribute is written, including empty strings.
        serializer.attribute(null, "number", this.number);
        serializer.attribute(null, "password", this.password);
        serializer.attribute(null, "ip", this.ip);
        serializer.attribute(null, "port", Integer.toString(this.port));
        serializer.endTag(null, "connect");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Two instances with the same number but a different password, ip or port compare equal.
        if (o instanceof ConnectNumber && this.number.equals(((ConnectNumber) o).number)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which also looks only at number.
        return this.number.hashCode();
    }

    @Override
    public String toString() {
        // Gives just the number, with no password.
        return this.number;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.number);
        dest.writeString(this.password);
        dest.writeString(this.ip);
        dest.writeInt(this.port);
    }

}
