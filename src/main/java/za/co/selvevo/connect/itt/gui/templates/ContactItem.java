/*
 * Name and number of one contact, built fresh by SmsContactAdapter.getItem for a given row.
 */
package za.co.selvevo.connect.itt.gui.templates;

final class ContactItem
{
    final String name;
    final String number;

    ContactItem(final String name, final String number)
    {
        this.name = name;
        this.number = number;
    }
}
