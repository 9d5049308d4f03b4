/*
 * Holds three mutable strings that are passed to item listeners when an item is selected.
 */
package fnb.model;

public final class Item
{
    public String first;
    public String second;
    public String third;

    public Item(String first, String second, String third)
    {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
