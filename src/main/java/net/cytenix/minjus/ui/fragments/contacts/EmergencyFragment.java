/*
 * Shows emergency contacts in a list and opens a detail for the one that is clicked. onCreateView
 * requests the data from ContactManager, and the result arrives through emergencyHandler into
 * handleEmergencyMessage, which fills the list. A click reaches onEmergencyClicked and pushes a
 * SingleEmergencyFragment with that entry.
 */
package net.cytenix.minjus.ui.fragments.contacts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.cytenix.minjus.io.comm.api.ContactManager;
import net.cytenix.minjus.model.dto.contact.ContactEmergencyDto;
import net.cytenix.minjus.model.dto.contact.ContactsDto;
import net.cytenix.minjus.model.dto.contact.EmergencysDto;
import net.cytenix.minjus.model.listeners.EmergencyClickedListener;
import net.cytenix.minjus.ui.adapters.EmergencyAdapter;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.fragments.INavContacts;
import net.cytenix.minjus.ui.interfaces.DetailInterface;
import net.cytenix.minjus.utils.CLog;

import rijksoverheid.minvenj.R;

public class EmergencyFragment extends CustomFragment implements INavContacts, EmergencyClickedListener, DetailInterface{

        private EmergencysDto emergency;
        private EmergencyAdapter adapter;
        private ListView list;

        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                View root = inflater.inflate(R.layout.fragment_contacts_emergency, container, false);
                
                // The list stays without an adapter until the first successful result arrives.
                list = (ListView) root.findViewById(R.id.fragment_contact_list_listview); 
                
                // Asynchronous: the list is filled later by handleEmergencyMessage, and each new
                // view creation sends a new request.
                ContactManager.getEmergencyContacts(getActivity(), emergencyHandler);
                
                return root;
        }

        private Handler emergencyHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                      // Forwards every message unchanged, so handleEmergencyMessage holds all
                      // result handling.
                      handleEmergencyMessage(msg);
                }
        };
        public void handleEmergencyMessage(Message msg) {
                CLog.v(this.getClass().getSimpleName() + ".handleEmergencyMessage()");
                // A result that arrives after the fragment left its activity is dropped.
                if (!isAdded()) return;

                switch (msg.what) {
                case HANDLER_MSG_OK: {
                        // The emergency data is read from the bundle under the ContactsDto key.
                        emergency = msg.getData().getParcelable(ContactsDto.INTENT_ID);
                        // The first result creates the adapter. Later results reuse it, attach it
                        // to the current list, which may have been inflated again, and replace its
                        // items.
                        if (adapter == null) {
                                adapter = new EmergencyAdapter(getActivity(), emergency, this);
                                list.setAdapter(adapter);
                        }
                        else {
                                list.setAdapter(adapter);
                                adapter.setItems(emergency);
                                adapter.notifyDataSetChanged();
                        }
                        break;
                }
                case HANDLER_MSG_OFFLINE: {
                        // After the dialog, control falls through to default, so the list keeps
                        // whatever it showed before.
                        this.onShowDialogMessage(getString(R.string.err_offline_title), getString(R.string.err_offline));
                }
                default:
                        break;
                }
        }

        @Override
        public void onEmergencyClicked(ContactEmergencyDto dto) {
                SingleEmergencyFragment contactFragment = new SingleEmergencyFragment();
                Bundle args = new Bundle();
                // The clicked entry is passed whole as the detail's only argument.
                args.putParcelable(ContactEmergencyDto.INTENT_ID, dto);
                contactFragment.setArguments(args);

                addFragmentToMainContainer(contactFragment);
        }
}
