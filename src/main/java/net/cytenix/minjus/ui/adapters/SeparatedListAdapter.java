/*
 * Joins several child adapters into one list and puts a header row before each section's items.
 * Every position-based method walks the sections in insertion order and subtracts each section's
 * size, which is its item count plus one for the header, until the position falls inside a
 * section. Within a section, offset 0 is the header and any other offset maps to item offset minus
 * 1 of the child adapter. Header views come from an ArrayAdapter of titles indexed by section
 * number, so headers and sections must stay in the same order. View type 0 is for headers, and
 * each child's types are shifted by a running offset so they never collide.
 */
package net.cytenix.minjus.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

import rijksoverheid.minvenj.R;

public class SeparatedListAdapter extends BaseAdapter {

  public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
  public final ArrayAdapter<String> headers;
  public final static int TYPE_SECTION_HEADER = 0;

  public SeparatedListAdapter(Context context) {
    headers = new ArrayAdapter<>(context, R.layout.list_item_header);
  }

  public void addSection(String section, Adapter adapter) {
    // Adds the title both as a header entry and as the map key, which keeps the header index equal
    // to the section's place in the map.
    headers.add(section);
    sections.put(section, adapter);
  }
  
  /**
   * For a title that was already added, this swaps in a new adapter, and the map keeps the
   * section's original position and header.
   */
  public void updateSections( String section, Adapter adapter ) {
    sections.put(section, adapter);
  }

  @Override
  public Object getItem(int position) {
    for (Object section : this.sections.keySet()) {
      final Adapter adapter = sections.get(section);
      // For example, with section A of 2 items and section B of 3 items, position 0 gives "A",
      // position 2 gives A's item 1, position 3 gives "B" and position 4 gives B's item 0.
      final int size = adapter.getCount() + 1;

      if (position == 0)
        return (section);
      if (position < size)
        return (adapter.getItem(position - 1));

      position -= size;
    }
    return null;
  }

  @Override
  public void notifyDataSetInvalidated() {
    super.notifyDataSetInvalidated();
  }
  
  @Override
  public int getCount() {
    int total = 0;
    for (Adapter adapter : this.sections.values())
      total += adapter.getCount() + 1;

    return total;
  }

  @Override
  public int getViewTypeCount() {
    // One type is for headers, and each child adapter adds its own type count.
    int total = 1;
    for (Adapter adapter : this.sections.values())
      total += adapter.getViewTypeCount();

    return total;
  }

  @Override
  public int getItemViewType(int position) {
    // Item types start at 1, after the header type. For example, if A has 1 type and B has 2, A's
    // items get type 1 and B's items get types 2 and 3.
    int type = 1;
    for (Object section : this.sections.keySet()) {
      final Adapter adapter = sections.get(section);
      final int size = adapter.getCount() + 1;

      if (position == 0)
        return (TYPE_SECTION_HEADER);
      if (position < size)
        return (type + adapter.getItemViewType(position - 1));

      position -= size;
      type += adapter.getViewTypeCount();
    }

    // Positions past the last section return -1.
    return (-1);
  }

  public boolean areAllItemsSelectable() {
    return (false);
  }

  @Override
  public boolean isEnabled(int position) {
    // Header rows report as disabled, so the list does not treat them as clickable items.
    return (getItemViewType(position) != TYPE_SECTION_HEADER);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int sectionnum = 0;
    for (Object section : this.sections.keySet()) {
      final Adapter adapter = sections.get(section);
      final int size = adapter.getCount() + 1;

      // sectionnum counts the sections passed so far, so it picks the matching title from headers.
      if (position == 0)
        return (headers.getView(sectionnum, convertView, parent));
      if (position < size)
        return (adapter.getView(position - 1, convertView, parent));

      position -= size;
      sectionnum++;
    }
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

}
