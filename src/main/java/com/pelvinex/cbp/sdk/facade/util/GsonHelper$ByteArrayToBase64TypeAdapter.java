package com.pelvinex.cbp.sdk.facade.util;

import android.util.Base64;

import fnb.q.ab;
import fnb.q.ac;
import fnb.q.ad;
import fnb.q.u;
import fnb.q.v;
import fnb.q.w;

import java.lang.reflect.Type;

class GsonHelper$ByteArrayToBase64TypeAdapter implements v<byte[]>, ad<byte[]>
{
    @Override
    public byte[] deserialize(final w json, final Type type, final u context) {
        // Flag 2 is Base64.NO_WRAP, the same flag serialize uses, so round trips match and the
        // encoded text has no line breaks.
        return Base64.decode(json.b(), 2);
    }
    
    @Override
    public w serialize(final byte[] array, final Type type, final ac context) {
        return new ab(Base64.encodeToString(array, 2));
    }
}
