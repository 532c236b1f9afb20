/*
 * Shows a drill-down list of contacts: top-level categories, then a category's cities, then a
 * city's contacts, and opens detail fragments alongside it. The full tree is requested once from
 * ContactManager in onCreateView and comes back through contactHandler into handleContactMessage.
 * It is stored in contacts and reused whenever initContactList resets to the top level.
 * selectedCategory and selectedCity hold the current drill-down step; the map menu item and
 * ContactsMapActivity read them. The fragments it opens report back through fragmentPoped, and the
 * navigation callbacks onLoadFirstDetailFragment and onRestoreStateAfterBack decide when the
 * splash detail is shown again.
 */
package net.cytenix.minjus.ui.fragments.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.cytenix.minjus.io.comm.api.ContactManager;
import net.cytenix.minjus.model.dto.contact.ContactCategoryDto;
import net.cytenix.minjus.model.dto.contact.ContactCityDto;
import net.cytenix.minjus.model.dto.contact.ContactDto;
import net.cytenix.minjus.model.dto.contact.ContactsDto;
import net.cytenix.minjus.model.listeners.ContactListClickedListener;
import net.cytenix.minjus.model.listeners.OnFragmentPopedListener;
import net.cytenix.minjus.ui.activities.contacts.ContactsMapActivity;
import net.cytenix.minjus.ui.adapters.ContactAdapter;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.fragments.INavContacts;
import net.cytenix.minjus.ui.interfaces.ListInterface;
import net.cytenix.minjus.utils.CLog;

import rijksoverheid.minvenj.R;

public class ContactsFragment extends CustomFragment implements OnFragmentPopedListener, ContactListClickedListener,
                INavContacts, ListInterface {

        /**
         * Kept from onCreateView so the header rows built later by getEmergencyView,
         * getCategoryView and getCityView can be inflated.
         */
        private LayoutInflater inflater;
        /**
         * Holds the header rows above the list: the emergency row at top level, or the selected
         * category row followed by the selected city row.
         */
        private LinearLayout fixedContainer;
        private ListView listContainer;
        /**
         * Full tree from the last successful load; it stays null until then, and several methods
         * skip their work while it is null.
         */
        private ContactsDto contacts;
        private ContactCategoryDto selectedCategory;
        private ContactCityDto selectedCity;
        private RelativeLayout backToRootLayout;
        private ContactAdapter adapter;
        /**
         * Read by onPrepareOptionsMenu; change it only through setMapMenuItemVisibility so the
         * menu is rebuilt.
         */
        private boolean hasMapMenuItem;

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are
                // never called, and the map item never appears.
                setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(final LayoutInflater _inflater, ViewGroup container, Bundle savedInstanceState) {
                this.inflater = _inflater;

                View root = this.inflater.inflate(R.layout.fragment_contacts, container, false);

                fixedContainer = (LinearLayout) root.findViewById(R.id.fragment_contacts_fixed_container);
                listContainer = (ListView) root.findViewById(R.id.fragment_contacts_list);

                // The adapter starts with no items and is filled by initContactList once the
                // contacts arrive; passing this routes clicks on categories, cities and contacts
                // back to the select methods.
                adapter = new ContactAdapter(root.getContext(), null, this);
                listContainer.setAdapter(adapter);

                backToRootLayout = (RelativeLayout) root
                                .findViewById(R.id.fragment_contacts_back_to_root_layout);
                backToRootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Uses the stored tree, so the header and list go back to the
                                // category level without a new request.
                                initContactList(contacts);
                        }
                });

                // Asynchronous: the result reaches handleContactMessage through contactHandler,
                // after this view has been returned.
                ContactManager.getContacts(getActivity(), contactHandler);

                return root;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
                super.onCreateOptionsMenu(menu, inflater);
                inflater.inflate(R.menu.fragment_contacts, menu);
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
                super.onPrepareOptionsMenu(menu);

                // The map item is shown only while a category with more than one city, or a city
                // with more than one contact, is selected.
                menu.findItem(R.id.item_map).setVisible(hasMapMenuItem);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                boolean retVal = true;
                switch (item.getItemId()) {
                case R.id.item_map:
                        startContactsMapActivity();
                        break;

                default:
                        retVal = super.onOptionsItemSelected(item);
                        break;
                }
                return retVal;
        }

        @Override
        public void onResume() {
                super.onResume();

                // On single-screen layouts a returning fragment always restarts at the category
                // level; until the first load has finished there is nothing to show.
                if (contacts != null && this.getResources().getBoolean(R.bool.singlescreen))
                        initContactList(contacts);
        }

        private Handler contactHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                        // Forwards every message unchanged, so handleContactMessage holds all
                        // result handling.
                        handleContactMessage(msg);
                }
        };

        public void handleContactMessage(Message msg) {
                CLog.v(this.getClass().getSimpleName() + ".handleContactMessage()");
                // A result that arrives after the fragment left its activity is dropped.
                if (!isAdded()) return;
                switch (msg.what) {
                case HANDLER_MSG_OK:
                        this.contacts = msg.getData().getParcelable(ContactsDto.INTENT_ID);
                        this.initContactList(this.contacts);
                        break;
                case HANDLER_MSG_OFFLINE: {
                        this.onShowDialogMessage(getString(R.string.err_offline_title), getString(R.string.err_offline));
                }
                // falls through: an offline result is also shown as an empty list
                case HANDLER_MSG_NOT_OK:
                case HANDLER_MSG_ERROR:
                        // With null the adapter's items are not replaced; only the header, the
                        // selection and the map item are reset.
                        this.initContactList(null);
                        break;
                default:
                        break;
                }
        }
        
        /**
         * Set when a splash request arrives before the contacts have loaded, or set by
         * onRestoreStateAfterBack; initContactList clears it and runs the request again.
         */
        private boolean loadFirstDetailFragment = false;
        /**
         * Set when a contact or emergency detail is pushed; onRestoreStateAfterBack uses it to
         * reset the list only once per back step.
         */
        private boolean goBack = false;

        /**
         * The parameter shadows the field. Resetting the selection and hiding the map item come
         * first, so no later step sees an old category or city.
         */
        private void initContactList(ContactsDto contacts) {
                backToRootLayout.setVisibility(View.GONE);

                selectedCategory = null;
                selectedCity = null;

                setMapMenuItemVisibility(false);

                fixedContainer.removeAllViews();
                // At the top level the header holds only the emergency row.
                fixedContainer.addView(getEmergencyView());

                if (contacts != null)
                        adapter.changeItems(contacts.getCategoryList());
                adapter.notifyDataSetChanged();
                
                if(loadFirstDetailFragment) {
                        loadFirstDetailFragment = false;
                        // If contacts is still null (an error result), onLoadFirstDetailFragment
                        // sets the flag again, so the splash waits for a later successful load.
                        onLoadFirstDetailFragment();
                }
        }

        private View getEmergencyView() {
                RelativeLayout contactLayout = (RelativeLayout) this.inflater.inflate(R.layout.list_item_contact, null);

                TextView title = (TextView) contactLayout.findViewById(R.id.list_item_contact_title);
                title.setText(R.string.emergencynumbers);
                title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_contact_black_arrow_right, 0, 0, 0);

                // The yellow selector sets this row apart from the plain category rows built by
                // getCategoryView.
                contactLayout.setBackgroundResource(R.drawable.btn_section_bg_yellow_selector);

                contactLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                CLog.v("category clicked: EMERGENCY NUMBERS");

                                selectEmergency();
                        }
                });

                return contactLayout;
        }

        private View getCategoryView(final ContactCategoryDto cat, boolean selected) {
                // A category with a single city opens that city directly
                if (selected && cat.getCitiesList().size() == 1) {
                        // selectCity runs before selectCategory adds this view at index 0. The
                        // city row is therefore appended first, and the category row then goes
                        // above it.
                        selectCity(cat.getCitiesList().get(0), 0);
                }

                RelativeLayout contactLayout = (RelativeLayout) this.inflater.inflate(R.layout.list_item_contact, null);

                TextView title = (TextView) contactLayout.findViewById(R.id.list_item_contact_title);
                title.setText(cat.getId());
                title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_contact_black_arrow_right, 0, 0, 0);

                contactLayout.setBackgroundResource(R.drawable.btn_section_bg_selector);

                contactLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                CLog.v("category clicked: " + cat.getId());

                                selectCategory(cat);
                        }
                });

                return contactLayout;
        }

        private View getCityView(ContactCityDto city, boolean selected) {
                // A city with a single contact opens that contact directly
                if (selected && city.getContactList().size() == 1) {
                        // Through selectContact this pushes the detail fragment at once. A
                        // category with one city whose city has one contact opens that contact
                        // straight from the category click.
                        selectContact(city.getContactList().get(0), 0);
                }

                backToRootLayout.setVisibility(View.VISIBLE);

                RelativeLayout contactLayout = (RelativeLayout) this.inflater.inflate(R.layout.list_item_contact, null);

                TextView title = (TextView) contactLayout.findViewById(R.id.list_item_contact_title);
                title.setText(city.getId());

                // Only a selected city gets the down arrow; this row has no click listener.
                if (selected)
                        title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_contact_gray_arrow_down, 0, 0, 0);

                contactLayout.setBackgroundResource(R.drawable.btn_section_bg_selector);

                return contactLayout;
        }

        @Override
        public void selectCategory(ContactCategoryDto cat) {
                addLoading();
                // Used only for the duration logged below.
                long startTime = System.currentTimeMillis();

                backToRootLayout.setVisibility(View.VISIBLE);

                selectedCategory = cat;
                selectedCity = null;

                fixedContainer.removeAllViews();
                View view = getCategoryView(cat, true);
                // Index 0 keeps the category row above a city row that getCategoryView may already
                // have appended.
                fixedContainer.addView(view, 0);

                listContainer.setSelection(0);

                // With three cities the list shows those three cities. With one city, selectCity
                // has already put that city's contacts in the list. With none, the adapter keeps
                // its current items.
                if (cat.getCitiesList().size() > 1) {
                        adapter.changeItems(cat.getCitiesList());
                        adapter.notifyDataSetChanged();
                }
                
                // For a one-city category selectCity has already set the map item from the
                // city's contacts.
                if (cat.getCitiesList().size() != 1)
                        setMapMenuItemVisibility(cat.getCitiesList().size() > 1);

                long duration = System.currentTimeMillis() - startTime;
                CLog.i("Request took " + duration + " milli secs for method:  selectCategory");

                removeLoading();
        }

        @Override
        public void selectCity(ContactCityDto city, int position) {
                addLoading();

                backToRootLayout.setVisibility(View.VISIBLE);

                selectedCity = city;

                View view = getCityView(city, true);
                // Appended after the category row added by selectCategory.
                fixedContainer.addView(view);

                adapter.changeItems(city.getContactList());
                adapter.notifyDataSetChanged();

                listContainer.setSelection(0);

                // For example, a city with two contacts shows the map item, and a city with one
                // contact hides it.
                setMapMenuItemVisibility(city.getContactList().size() > 1);

                removeLoading();
        }

        @Override
        public void selectContact(ContactDto contact, int position) {
                // Marks this contact as the only selected one among the current city's contacts
                // before the detail opens.
                handleSelectedItems(contact);
                
                goBack = true;
                
                listContainer.setSelection(position);

                SingleContactFragment contactFragment = new SingleContactFragment();
                Bundle args = new Bundle();
                args.putParcelable(ContactDto.INTENT_ID, contact);
                contactFragment.setArguments(args);
                // Registering this fragment makes the detail's pop call fragmentPoped here.
                contactFragment.setFragmentPopedListener(this);

                addFragmentToMainContainer(contactFragment);
        }

        private void handleSelectedItems(ContactDto contact) {
                if (selectedCity != null) {
                        // Clears the flag on every contact of the current city, so at most one
                        // stays selected after this method.
                        for (ContactDto dto : selectedCity.getContactList())
                                dto.setSelected(false);
                }

                if (contact != null)
                        contact.setSelected(true);

                adapter.notifyDataSetChanged();

        }

        private void selectEmergency() {
                goBack = true;
                
                EmergencyFragment contactFragment = new EmergencyFragment();
                Bundle args = new Bundle();
                // The emergency detail gets an empty argument bundle; it loads its own data.
                contactFragment.setArguments(args);
                contactFragment.setFragmentPopedListener(this);
                addFragmentToMainContainer(contactFragment);
                CLog.d("fragment removing maps button");
        }

        private void selectSplash() {
                SplashContactsFragment splashFragment = new SplashContactsFragment();
                splashFragment.setFragmentPopedListener(this);
                addFragmentToMainContainer(splashFragment);
        }

        // Handle back button pressed
        @Override
        public void fragmentPoped() {

                // On single-screen layouts, returning from a contact that was opened automatically
                // (its city had at most one contact and its category at most one city) resets to
                // the top level. Those intermediate levels held only the item that was opened.
                if (selectedCity != null && selectedCity.getContactList().size() <= 1 && getActivity() != null
                                && this.getResources().getBoolean(R.bool.singlescreen)
                                && selectedCategory.getCitiesList().size() <= 1)
                        initContactList(contacts);

        }

        @Override
        public void onLoadFirstDetailFragment() {
                // Before the contacts have loaded, the request is deferred through
                // loadFirstDetailFragment and initContactList replays it.
                if(contacts != null)
                        selectSplash();
                else
                        loadFirstDetailFragment = true;
        }

        @Override
        public void onRestoreStateAfterBack() {
                CLog.d("Alex", "stack count"+getFragmentManager().getBackStackEntryCount());
                if (contacts != null && goBack) {
                        goBack = false;
                        
                        // Setting the flag before initContactList makes that reset also show the
                        // splash detail again.
                        loadFirstDetailFragment = true;
                        initContactList(contacts);
                }
        }

        /*
         * Map stuff
         */

        private void setMapMenuItemVisibility(boolean visible) {
                hasMapMenuItem = visible;

                // Invalidating the menu makes onPrepareOptionsMenu read hasMapMenuItem again.
                // While detached, only the field changes, and it is applied when the menu is next
                // prepared.
                if (getActivity() != null)
                        getActivity().supportInvalidateOptionsMenu();
        }

        private void startContactsMapActivity() {
                Intent intent = new Intent(getActivity(), ContactsMapActivity.class);
                // A selected city takes precedence; the category is sent only when no city is
                // selected.
                if (selectedCity == null)
                        intent.putExtra(ContactCategoryDto.INTENT_ID, selectedCategory);
                else
                        intent.putExtra(ContactCityDto.INTENT_ID, selectedCity);
                
                getActivity().startActivity(intent);
        }
}
