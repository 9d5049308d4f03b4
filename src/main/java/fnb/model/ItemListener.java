package fnb.model;

/**
 * Callback for an item being selected, or a key being chosen with its uiid and options.
 */
public interface ItemListener
{
    void onItemSelected(Item item);
    void onItemChosen(String key, String uiid, String options);
}
