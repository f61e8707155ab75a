/*
 * Wraps one package-visible int array with no behaviour of its own.
 */
package app.game;

public final class IntHolder {
    int[] values;
}
