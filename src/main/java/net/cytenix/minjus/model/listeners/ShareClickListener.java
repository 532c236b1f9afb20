/*
 * Single-method callback that receives an Android Intent through onShare.
 */
package net.cytenix.minjus.model.listeners;

import android.content.Intent;

public interface ShareClickListener {
    void onShare(Intent shareIntent);
}
