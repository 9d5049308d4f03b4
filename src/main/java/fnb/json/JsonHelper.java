/*
 * Wraps one Gson instance whose naming strategy reads the Label annotation, so fromJson and toJson
 * use the same field names.
 */
package fnb.json;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;

import fnb.streetview.Label;

/**
 * Reads and writes JSON with Gson. A field's {@link Label} name (else its value) is its JSON name.
 */
public class JsonHelper {

    private final Gson gson = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
        @Override
        public String translateName(Field field) {
            final Label label = field.getAnnotation(Label.class);
            // name takes precedence over value, and an empty attribute counts as unset. A field
            // with neither, or with no Label, keeps its Java name.
            if (label != null && label.name().length() > 0) return label.name();
            if (label != null && label.value().length() > 0) return label.value();
            return field.getName();
        }
    }).create();

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }

    /**
     * Serialises value as the given declared type instead of its runtime class.
     */
    public String toJson(Object value, Class<?> type) {
        return gson.toJson(value, type);
    }
}
