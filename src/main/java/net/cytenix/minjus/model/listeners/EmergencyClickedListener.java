/*
 * Single-method callback that hands a ContactEmergencyDto to its implementer.
 */
package net.cytenix.minjus.model.listeners;

import net.cytenix.minjus.model.dto.contact.ContactEmergencyDto;

public interface EmergencyClickedListener {

    void onEmergencyClicked(ContactEmergencyDto contact);
}
