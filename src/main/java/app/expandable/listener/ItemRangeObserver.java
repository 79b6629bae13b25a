/*
 * Receives inserted or removed ranges of flat list positions.
 */
package app.expandable.listener;

public interface ItemRangeObserver {
    void onItemRangeInserted(int positionStart, int itemCount);

    void onItemRangeRemoved(int positionStart, int itemCount);

}
