package net.cytenix.minjus.model.dto.contact;

/**
 * A row of the contacts lists: a category, a city or a contact. The selected flag is screen state
 * only and is not parcelled.
 */
public abstract class ContactListItem {

    private boolean selected;

    public abstract String getName();

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
