/*
 * Lists contacts from its fragment arguments and opens a single-contact detail when one is
 * clicked. The view is inflated empty in onCreateView; initView fills it in onActivityCreated,
 * because it needs getView. The arguments decide what is listed: a single contact, else all
 * contacts of a city, else all contacts of every city in a category. A location built from the
 * latitude and longitude arguments is passed to ContactsAdapter.
 */
package net.cytenix.minjus.ui.fragments.contacts;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.cytenix.minjus.model.dto.BaseContactDto;
import net.cytenix.minjus.model.dto.contact.ContactCategoryDto;
import net.cytenix.minjus.model.dto.contact.ContactCityDto;
import net.cytenix.minjus.model.dto.contact.ContactDto;
import net.cytenix.minjus.model.dto.info.InfoContactDto;
import net.cytenix.minjus.model.listeners.ContactClickedListener;
import net.cytenix.minjus.ui.adapters.ContactsAdapter;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.fragments.INavContacts;
import net.cytenix.minjus.utils.CLog;

import rijksoverheid.minvenj.R;

public class ContactsListFragment extends CustomFragment implements ContactClickedListener, INavContacts {
        
        private ListView contactListview;
        /**
         * Points to whichever of normalcontact or infocontact was read from the arguments.
         */
        private BaseContactDto contact;
        private ContactDto normalcontact;
        private InfoContactDto infocontact;
        
        private ContactCategoryDto category;
        private ContactCityDto city;
        
        /**
         * Read from integer arguments, then divided by 1E6 to get degrees for the Location below.
         */
        private double latitudeE6 = 0;
        private double longitudeE6 = 0;
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                View root = inflater.inflate(R.layout.fragment_contacts_list, container, false);
                
                
                return root;
        }
        
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
                super.onActivityCreated(savedInstanceState);
                initView();
        }
        
        private void initView() {
                if(this.getArguments() != null) {
                        try {
                                // The same key can hold an InfoContactDto instead; reading it as
                                // ContactDto then throws ClassCastException, and the catch reads
                                // it again as InfoContactDto.
                                normalcontact = getArguments().getParcelable(ContactDto.INTENT_ID);
                                contact = normalcontact;
                        }
                        catch(java.lang.ClassCastException ccef) {
                                infocontact = getArguments().getParcelable(ContactDto.INTENT_ID);
                                contact = infocontact;                          
                        }
                        
                        city = getArguments().getParcelable(ContactCityDto.INTENT_ID);
                        category = getArguments().getParcelable(ContactCategoryDto.INTENT_ID);

                        // Bundle.getInt returns 0 when the key is missing, so the location then
                        // becomes latitude 0, longitude 0.
                        latitudeE6 = this.getArguments().getInt("INTENT_ID_LATITUDE");
                        longitudeE6 = this.getArguments().getInt("INTENT_ID_LONGITUDE");
                } else {
                        CLog.w(this.getClass().getSimpleName() + "onCreateView() Houston, we have a problem: getArguments() == null");
                }
                
                contactListview = (ListView) getView().findViewById(R.id.fragment_contact_list_listview);
                
               
                List<BaseContactDto> contactList = getContactList();
                
                Location here = new Location("local");
                // For example, a stored 52370000 becomes 52.37 degrees.
                here.setLatitude(latitudeE6/1E6);
                here.setLongitude(longitudeE6/1E6);
                
                ContactsAdapter adapter = new ContactsAdapter(getActivity(),  contactList, this, here);
                contactListview.setAdapter(adapter);
        }
        
        private List<BaseContactDto> getContactList() {
                ArrayList<BaseContactDto> contactList = new ArrayList<BaseContactDto>();
                // Order of precedence: contact, then city, then every city of the category, in
                // list order.
                if(contact != null) {
                        contactList.add(contact);
                }
                else if(city != null) {
                        contactList.addAll(city.getContactList());
                }
                else {
                        for (ContactCityDto city : category.getCitiesList()){
                                contactList.addAll(city.getContactList());
                        }
                }
                return contactList;
        }

        
        
        @Override
        public void onContactClicked(BaseContactDto contact) {
                SingleContactFragment contactFragment = new SingleContactFragment();
                Bundle args = new Bundle();
                args.putParcelable(ContactDto.INTENT_ID, contact);
                contactFragment.setArguments(args);

                // Unlike ContactsFragment, this detail gets no pop listener, so nothing here
                // reacts when it is closed.
                addFragmentToMainContainer(contactFragment);                
        }
}
