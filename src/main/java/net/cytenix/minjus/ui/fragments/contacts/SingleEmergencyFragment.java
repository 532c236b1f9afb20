/*
 * Shows one emergency number with its title and description, and dials it from a single button.
 * onCreateView reads the ContactEmergencyDto from the arguments before filling the views. onClick
 * passes that object's URL field to call as the number. onResume resets the toolbar title each
 * time the fragment returns to the foreground.
 */
package net.cytenix.minjus.ui.fragments.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.cytenix.minjus.model.dto.contact.ContactEmergencyDto;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.fragments.INavContacts;
import net.cytenix.minjus.ui.interfaces.DetailInterface;
import net.cytenix.minjus.utils.CLog;
import net.cytenix.minjus.utils.Utils;

import rijksoverheid.minvenj.R;

/**
 * This fragment will display info about a certain emergency number.
 */
public class SingleEmergencyFragment extends CustomFragment implements
                View.OnClickListener, INavContacts, DetailInterface {
    private ContactEmergencyDto emergency;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The emergency object is read before any view is filled, because the setText calls
            // further down read its fields.
            this.emergency = getArguments().getParcelable(
                        ContactEmergencyDto.INTENT_ID);
        } else {
            CLog.w(getClass().getSimpleName()
                    + "onCreateView() Houston, we have a problem: getArguments() == null");
        }

        View root = inflater.inflate(
                R.layout.fragment_contacts_single_emergency, container, false);

        TextView title = root
                .findViewById(R.id.fragment_contacts_single_emergency_title);
        Button callMe = root
                .findViewById(R.id.fragment_contacts_single_emergency_call_btn);
        // The listener is attached even when the button is hidden below, and a GONE button
        // receives no clicks.
        callMe.setOnClickListener(this);
        TextView url = root
                .findViewById(R.id.fragment_contacts_single_emergency_phone);
        TextView desc = root
                        .findViewById(
                        R.id.fragment_contacts_single_emergency_description);

        // On devices without phone ability the button is removed; otherwise it is explicitly
        // enabled.
        if (Utils.hasPhoneAbility(getActivity()) == false) {
            callMe.setVisibility(Button.GONE);
        } else {
            callMe.setEnabled(true);
        }

        title.setText(emergency.getTitle());
        // The URL field holds the dialable number, and onClick passes the same value to call.
        url.setText(emergency.getUrl());
        desc.setText(emergency.getDescription());

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(R.string.emergencynumbers);
    }

    @Override
    public void onClick(View view) {
        // Only one view has this fragment as its listener, so the clicked view is not checked.
        call(emergency.getUrl());
    }

    /**
     * This method will call the contact with the phone number 'aNr'
     * 
     * @param aNr
     *            The phone number
     */
    private void call(String aNr) {
        // The value is prefixed with tel: unchanged, and ACTION_VIEW hands it to the dialing app.
        String number = "tel:" + aNr;
        Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(number));
        startActivity(callIntent);
    }
}
