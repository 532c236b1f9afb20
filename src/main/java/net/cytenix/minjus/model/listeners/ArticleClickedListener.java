/*
 * Single-method callback that hands an ArticleDto to its implementer.
 */
package net.cytenix.minjus.model.listeners;

import net.cytenix.minjus.model.dto.topics.ArticleDto;

public interface ArticleClickedListener {
    void onArticleClicked(ArticleDto article);
}
