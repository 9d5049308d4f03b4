package com.pelvinex.cbp.sdk.facade.util;

import android.util.Base64;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

class GsonHelper$ByteArrayToBase64TypeAdapter implements JsonDeserializer<byte[]>, JsonSerializer<byte[]>
{
    @Override
    public byte[] deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) {
        // Flag 2 is Base64.NO_WRAP, the same flag serialize uses, so round trips match and the
        // encoded text has no line breaks.
        return Base64.decode(json.getAsString(), 2);
    }
    
    @Override
    public JsonElement serialize(final byte[] array, final Type type, final JsonSerializationContext context) {
        return new JsonPrimitive(Base64.encodeToString(array, 2));
    }
}
