/*
 * Callback that receives the total item count, the last visible item and the visible item count.
 */
package net.cytenix.minjus.model.listeners;

public interface NewsBatchRequestedListener {

    void onNewBatchRequested(int totalItems, int lastVisibleItem, int visibleItemCount);
}
