/*
 * Shows a list of organization contacts and opens a detail fragment for the one the user picks.
 * onCreateView starts an InfoManager request, and the reply arrives as a Message on infoHandler;
 * handleInfoMessage then builds the adapter over the received InfoContactsDto. A click, or
 * onLoadFirstDetailFragment, marks that contact as the only selected one and pushes an
 * InfoCorpInfoSingleContactFragment carrying it. A request to open the first detail before the
 * list has arrived is stored in loadFirstDetailFragment and carried out once the list arrives.
 */
package net.cytenix.minjus.ui.fragments.info;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.cytenix.minjus.io.comm.api.InfoManager;
import net.cytenix.minjus.model.dto.info.InfoContactDto;
import net.cytenix.minjus.model.dto.info.InfoContactsDto;
import net.cytenix.minjus.model.listeners.InfoCorpInfoClickedListener;
import net.cytenix.minjus.ui.adapters.InfoCorpInfoAdapter;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.fragments.INavInfo;
import net.cytenix.minjus.ui.interfaces.ListInterface;
import net.cytenix.minjus.utils.CLog;

import rijksoverheid.minvenj.R;

public class InfoCorpInfoFragment extends CustomFragment implements InfoCorpInfoClickedListener, INavInfo, ListInterface {

     private ListView corpInfoListview;
     /**
      * Set when the first detail was requested before the adapter existed, and cleared as soon as
      * that request is served.
      */
     private boolean loadFirstDetailFragment = false;
     private InfoCorpInfoAdapter adapter;
     private InfoContactsDto contacts;

    /**
     * Bound to the looper of the thread that constructs the fragment, so InfoManager replies are
     * handled on that thread and may touch views.
     */
    private Handler infoHandler = new Handler() {
        public void handleMessage(Message msg) {
            handleInfoMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_info_corp_info, container, false);

        corpInfoListview = (ListView) root.findViewById(R.id.fragment_info_corpinfo_listview);
        // Each newly created view starts a fresh fetch, and the list stays empty until the reply
        // reaches handleInfoMessage.
        InfoManager.getCorpInformation(getActivity(), infoHandler);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(R.string.fragment_info_section_organization);
    }

    public void handleInfoMessage(Message msg) {
        CLog.v(getClass().getSimpleName() + ".handleInfoMessage()");
        // A result that arrives after the fragment left its activity is dropped.
        if (!isAdded()) return;

        // NOT_OK and ERROR are only logged and OFFLINE shows a dialog; any other message code is
        // ignored.
        switch (msg.what) {
            case HANDLER_MSG_OK:
                contacts = msg.getData().getParcelable(InfoContactsDto.INTENT_ID);
                adapter = new InfoCorpInfoAdapter(getActivity(), contacts, this);
                corpInfoListview.setAdapter(adapter);
                // The flag is cleared before the call so a deferred request is served once, not on
                // every later reload.
                if(loadFirstDetailFragment){
                    loadFirstDetailFragment = false;
                    onLoadFirstDetailFragment();
                }
                break;
            case HANDLER_MSG_NOT_OK:
            case HANDLER_MSG_ERROR:
                CLog.e(getClass().getSimpleName() + ".handleInfoMessage() HANDLER_MSG_NOT_OK or HANDLER_MSG_ERROR");
                break;
            case HANDLER_MSG_OFFLINE:
                onShowDialogMessage(getString(R.string.err_offline_title), getString(R.string.err_offline));
                break;
        }
    }

    @Override
    public void onLoadFirstDetailFragment() {
        // Example: if this is called before the reply arrives, adapter is null and the flag is
        // set; the OK branch later opens item 0. This assumes the loaded list has at least one
        // item.
        if(adapter!=null){
            onCorpInfoClicked(adapter.getItem(0));
        }else{
            loadFirstDetailFragment=true;
        }
    }

    @Override
    public void onCorpInfoClicked(InfoContactDto contact) {
        CUSTOM_VIEW_NAME = contact.getName();

        // Every flag is cleared first so exactly one row shows as selected after the adapter
        // redraws.
        for(InfoContactDto dto : contacts.getContactList()){
            dto.setSelected(false);
        }

        contact.setSelected(true);
        adapter.notifyDataSetChanged();

        InfoCorpInfoSingleContactFragment infoCorpFragment = new InfoCorpInfoSingleContactFragment();
        Bundle args = new Bundle();
        args.putParcelable(InfoContactDto.INTENT_ID, contact);
        infoCorpFragment.setArguments(args);
        addFragmentToMainContainer(infoCorpFragment);
    }

    @Override
    public void onRestoreStateAfterBack() {

    }
}
