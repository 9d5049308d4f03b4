/*
 * Declares an empty final class with no declared fields or methods.
 */
package za.co.selvevo.connect.session;

public final class Session {
}
