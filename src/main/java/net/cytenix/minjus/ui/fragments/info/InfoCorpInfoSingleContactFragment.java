/*
 * Shows the details of one organization contact and offers buttons to call, mail, view it on a map
 * or get a route to it. The contact comes either directly from the arguments bundle or, for a
 * search result, from an InfoManager fetch using the result's internal link, whose reply reaches
 * handleContactMessage. displayContactInfo fills the text views, hides the ones with no data,
 * disables buttons that cannot work, and attaches the click listeners. The route button first
 * checks location permission, then asks LocationProvider for a fix; onLocationChange receives it
 * and opens directions from there to the contact. onClick and the route callbacks all read the
 * contact field set earlier.
 */
package net.cytenix.minjus.ui.fragments.info;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import net.cytenix.minjus.io.comm.api.ImageDownloadService;
import net.cytenix.minjus.io.comm.api.InfoManager;
import net.cytenix.minjus.location.LocationProvider;
import net.cytenix.minjus.model.dto.contact.ContactDto;
import net.cytenix.minjus.model.dto.info.ContactExtra;
import net.cytenix.minjus.model.dto.info.InfoContactDto;
import net.cytenix.minjus.model.dto.info.InfoContactsDto;
import net.cytenix.minjus.model.dto.search.SearchDto;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.fragments.INavInfo;
import net.cytenix.minjus.ui.interfaces.DetailInterface;
import net.cytenix.minjus.utils.CLog;
import net.cytenix.minjus.utils.Utils;

import rijksoverheid.minvenj.R;

public class InfoCorpInfoSingleContactFragment extends CustomFragment implements View.OnClickListener, INavInfo, DetailInterface, LocationProvider.LocationObserver {
    LinearLayout peopleWrapper;
    TextView title;
    TextView description;
    TextView postAddressLabel;
    TextView postAddressDetails;
    TextView visitAddressLabel;
    TextView visitAddressDetails;
    TextView phone;
    TextView fax;
    TextView mail;
    TextView website1;
    TextView website2;
    ImageButton mapButton;
    ImageButton routeButton;
    ImageButton callButton;
    ImageButton mailButton;


    /**
     * Non-null only when the fragment was opened from a search result; isSearchResult tests
     * exactly this.
     */
    private SearchDto searchResult;
    /**
     * Filled from the arguments or by handleContactMessage, then read by displayContactInfo and
     * every button action.
     */
    private InfoContactDto contact;

    /**
     * Kept from onCreateView because getContactExtra inflates its rows later, so getContactExtra
     * must not run before onCreateView.
     */
    private LayoutInflater inflater;

    /**
     * Request code that onRequestPermissionsResult matches to recognise the location permission
     * reply.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1144;

    /**
     * Bound to the looper of the thread that constructs the fragment, so the fetched contact is
     * handled there and can update views.
     */
    private Handler contactHandler = new Handler() {
        public void handleMessage(Message msg) {
            handleContactMessage(msg);
        }
    };


    /**
     *
     * @param args arguments passed from parent
     * @return the new Fragment associated with these arguments
     */
    public static InfoCorpInfoSingleContactFragment newInstance(Bundle args) {
        // A null bundle leaves the fragment without arguments, which later leads onCreateView to
        // its logging branch.
        InfoCorpInfoSingleContactFragment myFragment = new InfoCorpInfoSingleContactFragment();
        if(args!=null)
            myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View root = inflater.inflate(R.layout.fragment_info_corp_info_single_contact, container, false);

        title = (TextView) root.findViewById(R.id.fragment_info_corp_info_single_contact_title);
        description = (TextView) root.findViewById(R.id.fragment_info_corp_info_single_contact_description);
        postAddressLabel = (TextView) root.findViewById(R.id.fragment_info_corp_info_single_contact_postaddress_label);
        postAddressDetails = (TextView) root.findViewById(R.id.fragment_info_corp_info_single_contact_postaddress_details);
        visitAddressLabel = (TextView) root.findViewById(R.id.fragment_info_corp_info_single_contact_visitaddress_label);
        visitAddressDetails = (TextView) root.findViewById(R.id.fragment_info_corp_info_single_contact_visitaddress_details);
        phone = (TextView) root.findViewById(R.id.fragment_info_corp_info_single_contact_phone);
        fax = (TextView) root.findViewById(R.id.fragment_info_corp_info_single_contact_fax);
        mail = (TextView) root.findViewById(R.id.fragment_info_corp_info_single_contact_email);
        website1 = (TextView) root.findViewById(R.id.fragment_info_corp_info_single_contact_website1);
        website2 = (TextView) root.findViewById(R.id.fragment_info_corp_info_single_contact_website2);
        peopleWrapper = (LinearLayout) root.findViewById(R.id.fragment_info_corp_info_single_people_wrapper);

        mapButton = (ImageButton) root.findViewById(R.id.fragment_contacts_single_contact_maps_button);
        routeButton = (ImageButton) root.findViewById(R.id.fragment_contacts_single_contact_route_button);
        callButton = (ImageButton) root.findViewById(R.id.fragment_contacts_single_contact_call_button);
        mailButton = (ImageButton) root.findViewById(R.id.fragment_contacts_single_contact_mail_button);

        // On devices where Utils.hasPhoneAbility returns false, the call button is removed from
        // the layout as well as disabled.
        if (!Utils.hasPhoneAbility(getActivity())) {
            callButton.setVisibility(View.GONE);
            callButton.setEnabled(false);
        } else {
            callButton.setEnabled(true);
            callButton.setVisibility(View.VISIBLE);
        }

        // Three cases: a contact in the bundle is used at once; a search result triggers a fetch,
        // and if that entry is null the hosting activity is finished; otherwise only a warning is
        // logged and the views keep their layout defaults.
        if (getArguments() != null && getArguments().containsKey(ContactDto.INTENT_ID)) {
            contact = getArguments().getParcelable(InfoContactDto.INTENT_ID);
        } else if (getArguments() != null && getArguments().containsKey("INTENT_SEARCH_RESULT")){
            searchResult = getArguments().getParcelable("INTENT_SEARCH_RESULT");
            if(searchResult!=null){
                InfoManager.getSingleCorpInformation(getActivity(), searchResult.getInternalLink(), contactHandler);
            }else{
                getActivity().finish();
            }
        } else {
            CLog.w(getClass().getSimpleName() + "onCreateView() Houston, we have a problem: getArguments() == null");
        }

        // For a search result, nothing is displayed here; displayContactInfo runs later from
        // handleContactMessage once the fetch succeeds.
        if(!isSearchResult()){
            if(contact!=null){
                displayContactInfo();
            }else{
                CLog.e(getClass().getSimpleName() + ".onCreateView(): ERROR contact == null");
            }
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // For search results the toolbar title is left as the caller set it.
        if(!isSearchResult())
            setToolbarTitle(R.string.fragment_info_section_organization);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_contacts_single_contact_call_button:
                CLog.v(getClass().getSimpleName() + ".onClick() call clicked");
                call(contact.getPhone());
                break;
            case R.id.fragment_contacts_single_contact_mail_button:
                CLog.v(getClass().getSimpleName() + ".onClick() mail clicked");
                mail(contact.getEmail());
                break;
            case R.id.fragment_contacts_single_contact_maps_button:
                CLog.v(getClass().getSimpleName() + ".onClick() maps clicked");
                openGoogleMapsAddress(contact.getLatitude(), contact.getLongitude());
                break;
            case R.id.fragment_contacts_single_contact_route_button:
                CLog.v(getClass().getSimpleName() + ".onClick() route clicked");
                // Without permission the route is resumed from onRequestPermissionsResult after
                // the user answers; with permission the location is requested straight away.
                if (!LocationProvider.hasLocationPermission(getContext())) {
                    requestLocationPermission();
                } else {
                    requestLocation();
                }
                break;
        }
    }

    public void handleContactMessage(Message msg) {
        CLog.v(getClass().getSimpleName() + ".handleContactMessage()");
        // A result that arrives after the fragment left its activity is dropped.
        if (!isAdded()) return;
        // Only OK and OFFLINE are acted on; any other code leaves the screen as it is.
        switch (msg.what) {
            case HANDLER_MSG_OK:
                // The fetched contact replaces the current one before display, so the buttons act
                // on it.
                contact = msg.getData().getParcelable(InfoContactsDto.INTENT_ID);
                displayContactInfo();
                break;
            case HANDLER_MSG_OFFLINE:
                onShowDialogMessage(getString(R.string.err_offline_title), getString(R.string.err_offline));
                break;
        }
    }

    private void displayContactInfo(){
        // Guards the getString calls and view updates, which need the fragment attached to an
        // activity.
        if(isAdded()){
            Double lat;
            Double lon;

            title.setText(contact.getContactId());
            description.setText(contact.getDescription());

            // An address counts only if it is non-null and its formatted text is not blank; for
            // example, "   " trims to length 0, so the details and their label are both hidden.
            if(contact.getMailAddress() != null && contact.getMailAddress().getFormattedAddress().trim().length()>0){
                postAddressDetails.setText(contact.getMailAddress().getFormattedAddress());
            } else {
                // Views are only ever hidden or disabled in this method, never made visible or
                // enabled again, so a later call with a fuller contact does not bring them back.
                postAddressDetails.setVisibility(View.GONE);
                postAddressLabel.setVisibility(View.GONE);
            }

            if (contact.getVisitAddress() != null && contact.getVisitAddress().getFormattedAddress().trim().length()>0) {
                visitAddressDetails.setText(contact.getVisitAddress().getFormattedAddress());
            } else {
                visitAddressDetails.setVisibility(View.GONE);
                visitAddressLabel.setVisibility(View.GONE);
                // without a visit address there is no location to show
                mapButton.setEnabled(false);
                routeButton.setEnabled(false);
            }

            // An empty or null phone number hides the text and disables the call button, so
            // onClick never dials an empty number.
            if(contact.getPhone() != null && contact.getPhone().length() > 0){
                phone.setText(getString(R.string.format_phone, contact.getPhone()));
            } else {
                phone.setVisibility(View.GONE);
                callButton.setEnabled(false);
            }

            if(contact.getFax() != null && contact.getFax().length() > 0){
                fax.setText(getString(R.string.format_fax, contact.getFax()));
            } else {
                fax.setVisibility(View.GONE);
            }
            
            if(contact.getEmail() != null && contact.getEmail().length() > 0){
                // A value starting with "http" is treated as a web link: it is formatted as a URL
                // and LinkMovementMethod makes the link in the text clickable. mail() applies the
                // same test when the button is pressed.
                if(contact.getEmail().startsWith("http")){
                    mail.setText(getString(R.string.format_url, contact.getEmail()));
                    mail.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    mail.setText(getString(R.string.format_mail, contact.getEmail()));
                }
            } else {
                mail.setVisibility(View.GONE);
                mailButton.setEnabled(false);
            }

            if(contact.getWebsite1() != null && contact.getWebsite1().length() > 0){
                website1.setText(contact.getWebsite1());
            } else {
                website1.setVisibility(View.GONE);
            }

            if(contact.getWebsite2() != null && contact.getWebsite2().length() > 0){
                website2.setText(contact.getWebsite2());
            } else {
                website2.setVisibility(View.GONE);
            }

            // All rows are removed first so that repeated display does not duplicate them. A
            // non-null but empty list leaves the wrapper visible and empty.
            if(contact.getExtras() != null){
                peopleWrapper.removeAllViews();
                ArrayList<ContactExtra> extras = contact.getExtras();
                for(ContactExtra extra : extras){
                    peopleWrapper.addView(getContactExtra(extra));
                }
            } else {
                peopleWrapper.setVisibility(View.GONE);
            }

            // If either coordinate fails to parse as a number, for example "", the map and route
            // buttons are disabled, since both pass these coordinates on to the map URLs.
            try {
                lat = Double.valueOf(contact.getLatitude()) * 1E6;
                lon = Double.valueOf(contact.getLongitude()) * 1E6;
            } catch (NumberFormatException e) {
                mapButton.setEnabled(false);
                routeButton.setEnabled(false);
            }

            // Listeners are attached only here, so the buttons do nothing until a contact has been
            // displayed.
            mapButton.setOnClickListener(this);
            routeButton.setOnClickListener(this);
            callButton.setOnClickListener(this);
            mailButton.setOnClickListener(this);
        }
    }

    private View getContactExtra(ContactExtra extra){
        // With a null parent, layout parameters from the item layout's root are not applied; the
        // row takes peopleWrapper's defaults when it is added.
        View view = inflater.inflate(R.layout.list_item_contact_extra, null);
        TextView title = (TextView)view.findViewById(R.id.list_item_contact_extra_title );
        TextView subtitle = (TextView)view.findViewById(R.id.list_item_contact_extra_subtitle );
        ImageView img = (ImageView) view.findViewById(R.id.list_item_contact_extra_img);
        TextView function = (TextView) view.findViewById(R.id.list_item_contact_extra_function);
        TextView about = (TextView) view.findViewById(R.id.list_item_contact_extra_about);

        title.setText(extra.getTitle());
        subtitle.setText(extra.getSubTitle());
        // The extra's 2x image and the ImageView are handed to ImageDownloadService together with
        // a new Handler bound to the current thread.
        ImageDownloadService.downloadImage(extra.getImg2x(),img,null,getActivity(),new Handler());
        function.setText(extra.getFunction());
        about.setText(extra.getAbout());
        return view;
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                boolean hasLocationPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (hasLocationPermission) {
                    requestLocation();
                } else {
                    Toast.makeText(getContext(), getString(R.string.location_not_available_route_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onLocationChange(@NonNull Location location) {
        // The device location is the origin and the contact's coordinates are the destination.
        getRouteInfo(location);
    }

    private void requestLocationPermission() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
    }

    private void requestLocation() {
        // A new provider is made for each request, with this fragment as the observer that
        // receives onLocationChange.
        LocationProvider locationProvider = new LocationProvider(getContext(), this);
        locationProvider.getLocation(getActivity());
    }

    /**
     * getRouteInfo
     *     Builds google maps URL and opens it
     *
     * @param location - current location
     */
    private void getRouteInfo(@NonNull Location location) {
        // Reached only through onLocationChange, after contact has been set by display.
        openGoogleMapsDirections(location.getLatitude(), location.getLongitude(),
                contact.getLatitude(),
                contact.getLongitude());
    }


    /**
     * Despite the parameter names, onClick passes the contact's own coordinates here, so the map
     * is centred on the contact.
     */
    private void openGoogleMapsAddress(double originLat, double originLong){
        String url = "http://maps.google.com/maps?z=12&t=m&q=loc:%f+%f";
        // Locale.UK keeps a dot as the decimal separator; for example, 52.08 becomes "52.080000"
        // rather than "52,080000" in a locale that uses commas, which would corrupt the query.
        url = String.format(Locale.UK, url, originLat, originLong);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private void openGoogleMapsDirections(double originLat, double originLong, double destinationLat, double destinationLong) {
        String url = "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f";
        // Fills the four %f slots in order: origin latitude and longitude, then destination
        // latitude and longitude, each with six decimals.
        url = String.format(Locale.UK, url, originLat, originLong, destinationLat, destinationLong);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private void call(String to) {
        String number = "tel:" + to;
        // ACTION_VIEW with a tel: URI hands the number to whatever app handles that scheme, for
        // example "tel:0123". No call permission is requested here.
        Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(number));
        startActivity(callIntent);
    }

    private void mail(String to){
        // Links open in a viewer; anything else becomes a mailto: address sent through
        // ACTION_SENDTO with a fixed subject.
        if(to.startsWith("http")){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(to));
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"+to));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Ministerie van Justitie & Veiligheid Android App");
            startActivity(intent);
        }
    }

    private boolean isSearchResult() {
        return searchResult != null;
    }
}
