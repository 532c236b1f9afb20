/*
 * Single-method callback that hands a BaseContactDto to its implementer.
 */
package net.cytenix.minjus.model.listeners;

import net.cytenix.minjus.model.dto.BaseContactDto;

public interface ContactClickedListener {

    void onContactClicked(BaseContactDto contact);
}
