package com.pelvinex.cbp.sdk.facade.util;

import fnb.q.aj;
import fnb.q.ak;
import fnb.q.k;
import fnb.q.r;
import fnb.model2.a;
import fnb.t.y;

public class GsonHelper
{
    public static final k customGson;
    
    // Builds the shared instance with the byte[] <-> Base64 adapter registered.
    static {
        // The adapter is inserted at index 0 of builder.c, ahead of any entries already there.
        // customGson is built once, at class load.
        final r builder = new r();
        final Class type = byte[].class;
        final GsonHelper$ByteArrayToBase64TypeAdapter adapter = new GsonHelper$ByteArrayToBase64TypeAdapter();
        a.a(true);
        builder.c.add(0, new aj(adapter, null, type, (byte) 0));
        if ((Object) adapter instanceof ak) {
            builder.b.add(y.b(type, (ak) (Object) adapter));
        }
        customGson = builder.a();
    }
}
