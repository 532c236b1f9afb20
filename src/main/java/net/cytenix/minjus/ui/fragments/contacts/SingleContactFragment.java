/*
 * Shows the details of one contact and offers call, mail, map and route actions for it. The
 * contact comes from the fragment arguments in one of two ways: directly as a parcelable, or as a
 * search result whose internal link is fetched through ContactManager. A fetched contact arrives
 * in contactHandler and is passed on to handleContactMessage. In both cases displayContactInfo
 * fills or hides each field and only then attaches the click listeners, so the buttons react only
 * once contact is set. The route action runs as a chain: a permission check, an optional
 * permission request, a one-off LocationProvider lookup, then onLocationChange opens a directions
 * URL from the device position to the contact.
 */
package net.cytenix.minjus.ui.fragments.contacts;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import net.cytenix.minjus.io.comm.api.ContactManager;
import net.cytenix.minjus.location.LocationProvider;
import net.cytenix.minjus.model.dto.BaseContactDto;
import net.cytenix.minjus.model.dto.contact.ContactAddressDto;
import net.cytenix.minjus.model.dto.contact.ContactDto;
import net.cytenix.minjus.model.dto.contact.ContactsDto;
import net.cytenix.minjus.model.dto.search.SearchDto;
import net.cytenix.minjus.ui.activities.contacts.ContactsMapActivity;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.fragments.INavContacts;
import net.cytenix.minjus.ui.interfaces.DetailInterface;
import net.cytenix.minjus.utils.CLog;
import net.cytenix.minjus.utils.Utils;

import rijksoverheid.minvenj.R;

/**
 * This fragment will display the {@link BaseContactDto}'s info.
 */
public class SingleContactFragment extends CustomFragment implements
            View.OnClickListener, INavContacts, DetailInterface, LocationProvider.LocationObserver {
    private ImageButton mailButton, callButton;
    private ImageButton mapButton, routeButton;
    /**
     * Set either from the arguments in onCreateView or from the fetched result in
     * handleContactMessage, and null until then.
     */
    private BaseContactDto contact;
    /**
     * Non-null only when the fragment was opened with a search result; isSearchResult reads it so
     * that onCreateView waits for the fetch instead of displaying at once.
     */
    private SearchDto searchResult;
    private TextView phone, fax, mail, contacturl;
    private TextView title, visitAddress, postAddress, visitAddressLabel,
            postAddressLabel;
    private WebView mOpeningTimeWebView;
    private FrameLayout mOpeningTimeContainer;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, where
     * any other code is ignored.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1144;

    // normal factory to create a new SingleContactFragment
    public static SingleContactFragment newInstance(Bundle args) {
        SingleContactFragment myFragment = new SingleContactFragment();

        // With null args no arguments are set, so onCreateView finds neither key, logs a warning
        // and fills nothing.
        if (args != null) {
            myFragment.setArguments(args);
        }

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        View root = inflater.inflate(
                R.layout.fragment_contacts_single_contact, container, false);

        title = root.findViewById(R.id.fragment_contacts_single_contact_title);
        postAddressLabel = root
                .findViewById(R.id.fragment_contacts_single_contact_postaddress_label);
        postAddress = root
                .findViewById(
                        R.id.fragment_contacts_single_contact_postaddress);
        visitAddressLabel = root
                .findViewById(
                        R.id.fragment_contacts_single_contact_visitaddress_label);
        visitAddress = root
                .findViewById(
                    R.id.fragment_contacts_single_contact_visitaddress);
        phone = root
                .findViewById(R.id.fragment_contacts_single_contact_phone);
        fax = root.findViewById(R.id.fragment_contacts_single_contact_fax);
        mail = root.findViewById(R.id.fragment_contacts_single_contact_email);
        contacturl = root
                .findViewById(R.id.fragment_contacts_single_contact_url);
        mOpeningTimeContainer = root
                .findViewById(R.id.fragment_contacts_single_contact_opening_time_container);
        mOpeningTimeWebView = root
                .findViewById(
                        R.id.fragment_contacts_single_contact_opening_time);
        mapButton = root
                .findViewById(
                        R.id.fragment_contacts_single_contact_maps_button);
        routeButton = root
                .findViewById(
                        R.id.fragment_contacts_single_contact_route_button);
        callButton = root
                .findViewById(
                        R.id.fragment_contacts_single_contact_call_button);
        mailButton = root
                .findViewById(
                        R.id.fragment_contacts_single_contact_mail_button);

        // On devices without phone ability the call button is removed from the layout;
        // displayContactInfo may still disable it later when the contact has no phone number.
        if (Utils.hasPhoneAbility(getActivity()) == false) {
            callButton.setEnabled(false);
            callButton.setVisibility(ImageButton.GONE);
        } else {
            callButton.setEnabled(true);
            callButton.setVisibility(ImageButton.VISIBLE);
        }

        // A direct contact takes precedence: the search-result key is only read when the contact
        // key is absent.
        if (getArguments() != null && getArguments().containsKey(
                ContactDto.INTENT_ID)) {
            contact = getArguments().getParcelable(ContactDto.INTENT_ID);
        } else if (getArguments() != null && getArguments().containsKey(
                "INTENT_SEARCH_RESULT")) {
            searchResult = getArguments().getParcelable("INTENT_SEARCH_RESULT");

            if (searchResult != null) {
                // The fetch replies through contactHandler, so contact is still null when this
                // returns and the display is deferred.
                ContactManager.getSingleContact(getActivity(),
                            searchResult.getInternalLink(), contactHandler);
            } else {
                // A search-result key holding null closes the host activity, because there is no
                // link to fetch.
                getActivity().finish();
            }
        } else {
            CLog.w(getClass().getSimpleName()
                    + "onCreateView() Houston, we have a problem: getArguments() == null");
        }

        // Only the direct-contact path displays here; the search path displays from
        // handleContactMessage once the fetch succeeds.
        if (!isSearchResult()) {
            if (contact != null) {
                displayContactInfo();
            } else {
                CLog.e(getClass().getSimpleName()
                        + ".onCreateView(): ERROR contact == null");
            }
        }

        return root;
    }

    @Override
    public void onClick(View view) {
        // Listeners are attached only at the end of displayContactInfo, so contact is non-null
        // whenever one of these cases runs.
        switch (view.getId()) {
        case R.id.fragment_contacts_single_contact_call_button:
            CLog.v(getClass().getSimpleName() + ".onClick() call clicked");
            call(contact.getPhone());
            break;
        // The mail button is disabled when the email is null or empty, so mail always receives a
        // non-empty string.
        case R.id.fragment_contacts_single_contact_mail_button:
            CLog.v(getClass().getSimpleName() + ".onClick() mail clicked");
            mail(contact.getEmail());
            break;
        case R.id.fragment_contacts_single_contact_maps_button:
            CLog.v(getClass().getSimpleName() + ".onClick() maps clicked");
            Intent intent = new Intent(getActivity(),
                        ContactsMapActivity.class);
            // The map screen receives the whole contact as a parcelable extra.
            intent.putExtra(BaseContactDto.INTENT_ID, contact);
            getActivity().startActivity(intent);
            break;
        case R.id.fragment_contacts_single_contact_route_button:
            CLog.v(getClass().getSimpleName() + ".onClick() route clicked");
            // Without location permission, the route continues from onRequestPermissionsResult
            // after the user answers; with it, the location lookup starts at once.
            if (!LocationProvider.hasLocationPermission(getContext())) {
                requestLocationPermission();
            } else {
                requestLocation();
            }
            break;
            default:
                break;
        }
    }

    /**
     * The {@link Handler} to handle the {@link Message} from the
     * {@link ContactManager}.
     */
    private Handler contactHandler = new Handler() {
        // Built with the no-argument Handler constructor, so messages run on the looper of the
        // thread that creates the fragment; forwarding keeps the handling logic in
        // handleContactMessage.
        @Override
        public void handleMessage(Message msg) {
            handleContactMessage(msg);
        };
    };

    /**
     * HANDLER_MSG_OK carries the fetched contact in the message data and triggers the display,
     * HANDLER_MSG_OFFLINE shows the offline dialog, and any other code is ignored.
     */
    public void handleContactMessage(Message msg) {
        CLog.v(getClass().getSimpleName() + ".handleContactMessage()");
        // A result that arrives after the fragment left its activity is dropped.
        if (!isAdded()) return;
        switch (msg.what) {
        case HANDLER_MSG_OK:
            contact = msg.getData().getParcelable(ContactsDto.INTENT_ID);
            displayContactInfo();
            break;
        case HANDLER_MSG_OFFLINE:
            onShowDialogMessage(getString(R.string.err_offline_title),
                            getString(R.string.err_offline));
            break;
            default:
                break;
        }
    }

    /**
     * This method will display the {@link BaseContactDto} information.
     */
    private void displayContactInfo() {
        // Each section below either fills its view or hides it with GONE, and hidden views are
        // never restored here, so the method relies on running once per inflated view.
        title.setText(contact.getContactId());

        ContactAddressDto mailAddress = contact.getMailAddress();
        // The postal address is shown only when it is present and isValid() accepts it; otherwise
        // both its label and its value disappear.
        if (mailAddress != null
                && mailAddress.isValid()) {
            postAddress.setText(contact.getMailAddress().getFormattedAddress());
        } else {
            postAddressLabel.setVisibility(TextView.GONE);
            postAddress.setVisibility(TextView.GONE);
        }

        // Unlike the postal address, the visit address is judged only by a non-empty formatted
        // string, not by isValid().
        if (contact.getVisitAddress() != null
                && contact.getVisitAddress().getFormattedAddress().length() > 0) {
            visitAddress.setText(
                    contact.getVisitAddress().getFormattedAddress());
        } else {
            // disable buttons when address is invalid
            visitAddressLabel.setVisibility(TextView.GONE);
            visitAddress.setVisibility(TextView.GONE);
            mapButton.setEnabled(false);
            routeButton.setEnabled(false);
        }

        // Phone, fax and email each need a non-null, non-empty value and are shown through their
        // own format string resource; only phone and email also switch off a button.
        if (contact.getPhone() != null && contact.getPhone().length() > 0) {
            phone.setText(getString(R.string.format_phone, contact.getPhone()));
        } else {
            // disable buttons when data is invalid
            phone.setVisibility(TextView.GONE);
            callButton.setEnabled(false);
        }

        if (contact.getFax() != null && contact.getFax().length() > 0) {
            fax.setText(getString(R.string.format_fax, contact.getFax()));
        } else {
            fax.setVisibility(TextView.GONE);
        }

        if (contact.getEmail() != null && contact.getEmail().length() > 0) {
            mail.setText(getString(R.string.format_mail, contact.getEmail()));
        } else {
            // disable buttons when data is invalid
            mail.setVisibility(TextView.GONE);
            mailButton.setEnabled(false);
        }

        // The URL row is handled only for ContactDto; for other BaseContactDto types it keeps its
        // state from the layout.
        if (contact instanceof ContactDto) {
            String url = ((ContactDto) contact).getContactUrl();

            if (url != null && url.length() > 0) {
                contacturl.setText(getString(R.string.format_url, url));
            } else {
                contacturl.setVisibility(TextView.GONE);
            }
        }

        // The opening-times container is revealed only for non-empty text, which is rendered as
        // HTML after a bold heading built from the opening_time string.
        if (!TextUtils.isEmpty(contact.getOpeningTimes())) {
            mOpeningTimeContainer.setVisibility(View.VISIBLE);
            mOpeningTimeWebView.loadDataWithBaseURL("",
                    "<p><b>" + getString(R.string.opening_time) + "</b></p>"
                            + contact.getOpeningTimes(), "text/html", "UTF-8",
                    "");
        }

        try {
            int lat = (int)
                            (Double.valueOf(contact.getLatitude()) * 1000000);
            int lng = (int)
                            (Double.valueOf(contact.getLongitude()) * 1000000);
        } catch (NumberFormatException e) {
            // disable map and route buttons when the coordinates are invalid
            mapButton.setEnabled(false);
            routeButton.setEnabled(false);
        }

        // Listeners are set last, after some buttons may have been disabled above; a disabled
        // button does not fire its listener.
        mapButton.setOnClickListener(this);
        routeButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // An empty grantResults array counts as denied, so the user only sees the toast.
                boolean hasLocationPermission = grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (hasLocationPermission) {
                    requestLocation();
                } else {
                    Toast.makeText(getContext(), getString(R.string
                            .location_not_available_route_not_available),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void onLocationChange(@NonNull Location location) {
        getRouteInfo(location);
    }

    private void requestLocationPermission() {
        requestPermissions(new String[]{
                Manifest.permission
                        .ACCESS_FINE_LOCATION},
                MY_PERMISSIONS_REQUEST_LOCATION);
    }

    private void requestLocation() {
        // A new provider is created for each request, with this fragment as its observer, and the
        // result comes back through onLocationChange.
        LocationProvider locationProvider = new LocationProvider(getContext
                (), this);
        locationProvider.getLocation(getActivity());
    }

    /**
     * Calculates the route from user's current location to the startPoint
     * {@link BaseContactDto}'s location.
     */
    private void getRouteInfo(@NonNull Location location) {
        // use google maps to obtain directions
        openGoogleMapsDirections(location.getLatitude(), location.getLongitude
                (), contact.getLatitude(), contact.getLongitude());
    }

    /**
     * This method opens Google Maps Directions in the Intent Resolver.
     */
    private void openGoogleMapsDirections(double originLat, double originLong,
                double destinationLat, double destinationLong) {
        // The four %f slots take the origin latitude and longitude, then the destination latitude
        // and longitude.
        String url = "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f";

        // Locale.UK forces a dot as the decimal separator and %f gives six decimals, so an origin
        // of 52.1, 4.3 becomes saddr=52.100000,4.300000; a locale that uses a decimal comma would
        // break the comma-separated coordinate pairs.
        url = String.format(Locale.UK, url, originLat, originLong,
                    destinationLat, destinationLong);

        // The URL is handed to whichever app handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
        startActivity(intent);
    }

    /**
     * This method will call the contact located at the phone number: 'aNr'
     * 
     * @param aNr
     *            The phone number.
     */
    private void call(String aNr) {
        // The number is appended unchanged, so 0123 becomes tel:0123; ACTION_VIEW, unlike
        // ACTION_CALL, needs no call permission.
        String number = "tel:" + aNr;
        Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(number));
        startActivity(callIntent);
    }

    /**
     * This method will mail the contact at email address: 'aUrl'
     * 
     * @param aUrl
     *            The email address
     */
    private void mail(String aUrl) {
        // if it's a http link
        if (aUrl.startsWith("http")) {
            // Values starting with http, including https, are opened as web links instead of being
            // used as mail addresses.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(aUrl));
            startActivity(intent);
        }// if its valid mail
        else {
            // ACTION_SENDTO with a mailto: URI targets mail apps, and the subject is prefilled as
            // an extra.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + aUrl));
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        "Ministerie van Justitie & Veiligheid Android App");
            startActivity(intent);
        }
    }

    /**
     * @return True if we are currently displaying the the user's search result.
     */
    private boolean isSearchResult() {
        return searchResult != null;
    }
}
