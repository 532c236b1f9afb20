/*
 * Three callbacks: one passes a contact with an index, one a city with an index, and one a
 * category alone.
 */
package net.cytenix.minjus.model.listeners;

import net.cytenix.minjus.model.dto.contact.ContactCategoryDto;
import net.cytenix.minjus.model.dto.contact.ContactCityDto;
import net.cytenix.minjus.model.dto.contact.ContactDto;

public interface ContactListClickedListener {

    void selectContact(ContactDto contact, int index);

    void selectCity(ContactCityDto city, int index);

    void selectCategory(ContactCategoryDto category);
}
