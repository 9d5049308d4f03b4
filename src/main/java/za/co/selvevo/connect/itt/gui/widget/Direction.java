/*
 * Four directions as constants: right, left, up and down.
 */
package za.co.selvevo.connect.itt.gui.widget;

public enum Direction
{
    RIGHT,
    LEFT,
    UP,
    DOWN;
}
