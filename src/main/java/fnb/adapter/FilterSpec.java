package fnb.adapter;

/**
 * Which entities a FilteredWheelAdapter keeps: those whose keyField holds keyValue; typeField and
 * filterField name the fields compared with the adapter's typeFilter and keyFilter.
 */
public class FilterSpec {
    public final String keyField;
    public final String keyValue;
    public final String typeField;
    public final String filterField;

    public FilterSpec(final String keyField, final String keyValue, final String typeField, final String filterField) {
        this.keyField = keyField;
        this.keyValue = keyValue;
        this.typeField = typeField;
        this.filterField = filterField;
    }
}
