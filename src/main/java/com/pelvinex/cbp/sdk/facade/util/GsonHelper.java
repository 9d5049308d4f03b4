package com.pelvinex.cbp.sdk.facade.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHelper
{
    public static final Gson customGson;
    
    // Builds the shared instance with the byte[] <-> Base64 adapter registered.
    static {
        // customGson is built once, at class load.
        final GsonBuilder builder = new GsonBuilder();
        final Class type = byte[].class;
        final GsonHelper$ByteArrayToBase64TypeAdapter adapter = new GsonHelper$ByteArrayToBase64TypeAdapter();
        builder.registerTypeHierarchyAdapter(type, adapter);
        customGson = builder.create();
    }
}
