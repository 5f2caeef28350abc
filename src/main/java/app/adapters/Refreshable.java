/*
 * Declares an empty interface, with no methods or constants.
 */
package app.adapters;

public interface Refreshable {
}
