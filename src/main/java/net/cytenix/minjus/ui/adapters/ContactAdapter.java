/*
 * Shows one flat list of contact-directory entries that are all categories, all cities or all
 * contacts, and supports alphabetical fast scrolling. changeItems swaps the list, picks the row
 * style from the class of the first item and rebuilds the letter index. getView then binds each
 * recycled row through the matching init method. Clicks go to the shared listener as
 * selectCategory, selectCity or selectContact, with the position included for cities and contacts.
 * The letter index in alphaIndexer and sections only matches the current list after changeItems or
 * createSections has run on it.
 */
package net.cytenix.minjus.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.cytenix.minjus.model.dto.contact.ContactCategoryDto;
import net.cytenix.minjus.model.dto.contact.ContactCityDto;
import net.cytenix.minjus.model.dto.contact.ContactDto;
import net.cytenix.minjus.model.dto.contact.ContactListItem;
import net.cytenix.minjus.model.listeners.ContactListClickedListener;
import net.cytenix.minjus.utils.CLog;

import rijksoverheid.minvenj.R;

public class ContactAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Row styles chosen in changeItems; with TYPE_NONE, getView inflates rows but binds nothing
     * into them.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_CATEGORY = 1;
    private static final int TYPE_CITY = 2;
    private static final int TYPE_CONTACT = 3;

    private final LayoutInflater inflater;
    private final ContactListClickedListener listener;
    private int type = TYPE_NONE;
    /**
     * Text colour selector applied to contact rows only, so their text colour follows the enabled
     * state.
     */
    private final ColorStateList stateList;
    private List<? extends ContactListItem> items;

    /**
     * First index for each upper-cased initial, for example {A=0, B=2}; getPositionForSection
     * reads it through the sorted sections array.
     */
    private HashMap<String, Integer> alphaIndexer;
    private String[] sections;

    /**
     * Items given here are stored without being classified or indexed, so type stays TYPE_NONE and
     * sections stays null until changeItems is called.
     */
    public ContactAdapter(Context context,
                           ArrayList<ContactListItem> _items,
                           ContactListClickedListener _listener) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listener = _listener;
        stateList = context.getResources().getColorStateList(R.color.btn_section_txt_selector);

        items = _items;
    }

    public void changeItems(List<? extends ContactListItem> _items) {
        items = _items;

        //decide type
        if(items != null && !items.isEmpty()) {
            ContactListItem item = items.get(0);
            if(item instanceof ContactCategoryDto) {
                type = TYPE_CATEGORY;
            } else if(item instanceof ContactCityDto) {
                type = TYPE_CITY;
            } else if(item instanceof ContactDto) {
                type = TYPE_CONTACT;
            }
        }

        // Rebuilt on every change so fast-scroll positions match the new list.
        createSections(items);
    }

    /**
     * Maps each upper-cased first letter to the index of its first item. For example, "Apple",
     * "avocado", "Bean" gives A→0 and B→2.
     */
    public void createSections(List<? extends ContactListItem> _items) {
        alphaIndexer = new HashMap<String, Integer>();
        int size = _items.size();
        for (int x = 0; x < size; x++) {
            ContactListItem s = _items.get(x);
            String ch = s.getName().substring(0, 1);
            // upper case the characters. Undeterministic problems may
            // occur when sorting
            // strings with characters in different cases
            ch = ch.toUpperCase(Locale.ENGLISH);
            if (!alphaIndexer.containsKey(ch)) alphaIndexer.put(ch, x);

        }

        Set<String> sectionLetters = alphaIndexer.keySet();
        // create a list from the set to sort
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        // Sorted in String order so that section numbers follow the alphabet; for example, keys B
        // and A become [A, B], and section 1 then maps to B.
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }

    public int getType() {
        return type;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public ContactListItem getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getType();
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_contact, parent, false);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.list_item_contact_title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may still be disabled or carry the category arrow from an earlier item,
        // so every row starts enabled with no drawable before the type-specific setup.
        holder.title.setEnabled(true);
        holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        convertView.setEnabled(true);

        switch (type) {
            case TYPE_CATEGORY:
                initCategory(holder, position, convertView);
                break;
            case TYPE_CITY:
                initCity(holder, position, convertView);
                break;
            case TYPE_CONTACT:
                initContact(holder, position, convertView);
                break;
            default: //do nothing
                break;
        }

        return convertView;
    }

    private void initCategory(ViewHolder holder, final int position, View convertView) {
        final ContactCategoryDto cat = (ContactCategoryDto)getItem(position);
        holder.title.setText(cat.getId());
        // Only category rows get this icon, placed in the left drawable slot; city rows clear it
        // again.
        holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_contact_black_arrow_right, 0, 0, 0);
        convertView.setBackgroundResource(R.drawable.btn_section_bg_selector);

        // The listener captures this row's item and is replaced on each bind, so a recycled row
        // never reports its previous item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CLog.v("category clicked: " + cat.getId());
                listener.selectCategory(cat);
            }
        });
    }

    private void initCity(ViewHolder holder, final int position, View convertView) {
        final ContactCityDto city = (ContactCityDto)getItem(position);
        holder.title.setText(city.getId());
        holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        convertView.setBackgroundResource(R.drawable.btn_section_bg_selector);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CLog.v("city clicked: " + city.getId());
                listener.selectCity(city, position);
            }
        });
    }

    private void initContact(ViewHolder holder, final int position, View convertView) {
        final ContactDto contact = (ContactDto)getItem(position);
        holder.title.setTextColor(stateList);
        holder.title.setText(contact.getContactId());

        // When the singlescreen resource is true, every contact row stays clickable; otherwise the
        // contact marked selected is drawn disabled.
        if(inflater.getContext().getResources().getBoolean(R.bool.singlescreen)) {
            holder.title.setEnabled(true);
            convertView.setEnabled(true);
        } else {
            if (contact.isSelected()) {
                holder.title.setEnabled(false);
                convertView.setEnabled(false);
            } else {
                holder.title.setEnabled(true);
                convertView.setEnabled(true);
            }
        }

        convertView.setBackgroundResource(R.drawable.btn_section_bg_gray_selector);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CLog.v("contact clicked: " + contact.getContactId());
                // The tapped row is disabled before the listener runs; a later bind re-enables it,
                // except for a selected contact when singlescreen is false.
                v.setEnabled(false);
                listener.selectContact(contact, position);
            }
        });
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns 0 when section lies outside the sections array; for example, with sections [A,
        // B], section 5 is caught and gives 0.
        int pos = 0;
        try {
            pos =  alphaIndexer.get(sections[section]);
        } catch(ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return pos;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 1;
    }

    /**
     * Null until the first changeItems or createSections call.
     */
    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * Keeps the title view in the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView title;
    }
}
