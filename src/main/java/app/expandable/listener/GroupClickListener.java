/*
 * Callback for a tap on a group row, given its flat position.
 */
package app.expandable.listener;

public interface GroupClickListener {
    boolean onGroupClick(int flatPos);
}
