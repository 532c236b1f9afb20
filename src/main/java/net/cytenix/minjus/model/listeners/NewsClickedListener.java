/*
 * Single-method callback that hands a NewDto to its implementer.
 */
package net.cytenix.minjus.model.listeners;

import net.cytenix.minjus.model.dto.news.NewDto;

public interface NewsClickedListener {

    void onNewClicked(NewDto news);
}
