/*
 * Declares an empty interface containing no methods or constants.
 */
package app.adapters;

public interface Scrollable {
}
