package fnb.model;

/**
 * Callback for an item being selected, or a key being chosen with its uiid and options.
 * The controls also call the value/control names below; each stands for one of the two.
 */
public interface ItemListener
{
    void onItemSelected(Item item);
    void onItemChosen(String key, String uiid, String options);

    default void onItemChanged(Item item) { onItemSelected(item); }
    default void onValueChanged(Item item) { onItemSelected(item); }
    default void onDynamicRequest(String key, String uiid, String options) { onItemChosen(key, uiid, options); }
    default void onControlChanged(String key, String uiid, String options) { onItemChosen(key, uiid, options); }
    default void requestUpdate(String key, String uiid, String options) { onItemChosen(key, uiid, options); }
}
