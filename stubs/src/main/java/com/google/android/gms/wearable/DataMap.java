package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' com.google.android.gms.wearable.DataMap: a typed key/value map
 * that travels to and from the watch as bytes. The stand-in writes its own compact format (count,
 * then key, type and value per entry); fromByteArray reads it back and rejects anything else.
 */
public class DataMap {

    private static final int INT = 1;
    private static final int STRING = 2;
    private static final int BOOLEAN = 3;
    private static final int ASSET = 4;

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putAsset(String key, Asset value) {
        values.put(key, value);
    }

    public int getInt(String key) {
        Object v = values.get(key);
        return v instanceof Integer ? (Integer) v : 0;
    }

    public String getString(String key) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : null;
    }

    /**
     * There is no putBoolean here, unlike the real class, so a true value only arrives through
     * fromByteArray.
     */
    public boolean getBoolean(String key) {
        Object v = values.get(key);
        return v instanceof Boolean && (Boolean) v;
    }

    /**
     * Bytes from the real DataMap cannot be read by fromByteArray, and the real class cannot read
     * these.
     */
    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(values.size());
            for (Map.Entry<String, Object> e : values.entrySet()) {
                out.writeUTF(e.getKey());
                Object v = e.getValue();
                if (v instanceof Integer) {
                    out.writeByte(INT);
                    out.writeInt((Integer) v);
                } else if (v instanceof Boolean) {
                    out.writeByte(BOOLEAN);
                    out.writeBoolean((Boolean) v);
                } else if (v instanceof Asset) {
                    out.writeByte(ASSET);
                    out.writeInt(((Asset) v).data.length);
                    out.write(((Asset) v).data);
                } else {
                    out.writeByte(STRING);
                    out.writeBoolean(v != null);
                    if (v != null) {
                        byte[] s = ((String) v).getBytes("UTF-8");
                        out.writeInt(s.length);
                        out.write(s);
                    }
                }
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static DataMap fromByteArray(byte[] bytes) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            DataMap map = new DataMap();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String key = in.readUTF();
                int type = in.readByte();
                if (type == INT) {
                    map.values.put(key, in.readInt());
                } else if (type == BOOLEAN) {
                    map.values.put(key, in.readBoolean());
                } else if (type == ASSET || type == STRING) {
                    if (type == STRING && !in.readBoolean()) {
                        map.values.put(key, null);
                        continue;
                    }
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    map.values.put(key, type == ASSET ? Asset.createFromBytes(data) : new String(data, "UTF-8"));
                } else {
                    throw new IllegalArgumentException("Unknown DataMap type " + type);
                }
            }
            if (in.available() > 0) {
                throw new IllegalArgumentException("Trailing bytes after DataMap");
            }
            return map;
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a DataMap", e);
        }
    }
}
