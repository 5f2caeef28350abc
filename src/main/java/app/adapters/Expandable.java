/*
 * Declares an empty interface; it has no methods or constants.
 */
package app.adapters;

public interface Expandable {
}
