/*
 * Typing states passed to sendTypingEvent, each holding a lowercase label string.
 */
package za.co.selvevo.connect.itt.gui.templates;

enum TypingEvent
{
    TYPING("typing"), STOPTYPING("stoptyping");

    String label;

    private TypingEvent(String label)
    {
        this.label = label;
    }
}
