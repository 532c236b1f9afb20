/*
 * Single-method callback that hands an InfoContactDto to its implementer.
 */
package net.cytenix.minjus.model.listeners;

import net.cytenix.minjus.model.dto.info.InfoContactDto;

public interface InfoCorpInfoClickedListener {

    void onCorpInfoClicked(InfoContactDto contact);
}
