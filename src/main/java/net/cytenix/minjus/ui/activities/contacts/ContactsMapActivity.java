/*
 * Shows contacts as markers on a Google map, opened with exactly one of a single contact, a city
 * or a category in its intent. Once the map is ready the location permission is checked or
 * requested, and setupMap then draws the markers and sets the camera. When permission is granted,
 * setupMap also starts a location lookup whose result enables the my-location layer and is stored
 * for the list screen. Tapping a marker's info window opens that contact in a navigation activity.
 * The optional toolbar item opens the same contacts as a list, passing along the last known
 * position.
 */
package net.cytenix.minjus.ui.activities.contacts;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

import net.cytenix.minjus.location.LocationProvider;
import net.cytenix.minjus.model.dto.BaseContactDto;
import net.cytenix.minjus.model.dto.contact.ContactCategoryDto;
import net.cytenix.minjus.model.dto.contact.ContactCityDto;
import net.cytenix.minjus.model.dto.contact.ContactDto;
import net.cytenix.minjus.ui.activities.MainNavActivity;
import net.cytenix.minjus.ui.activities.SplitNavActivity;
import net.cytenix.minjus.ui.common.ToolbarActivity;
import net.cytenix.minjus.ui.fragments.contacts.ContactsListFragment;
import net.cytenix.minjus.ui.fragments.contacts.SingleContactFragment;
import net.cytenix.minjus.utils.CLog;
import net.cytenix.minjus.utils.Constants;
import net.cytenix.minjus.utils.Navigation;
import net.cytenix.minjus.utils.NavigationUtils;

import rijksoverheid.minvenj.R;

public class ContactsMapActivity extends ToolbarActivity implements OnMapReadyCallback, LocationProvider.LocationObserver {

    /**
     * Request code sent with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1144;

    /**
     * Maps each added marker back to its contact, for info-window taps and for fitting the camera
     * to all markers.
     */
    private final Map<Marker, BaseContactDto> mapMarkers = new HashMap<>();
    /**
     * Intent data; setupMap, getZoomLevel and getContactLocal all check contact first, then city,
     * then category.
     */
    private BaseContactDto contact;
    private ContactCityDto city;
    private ContactCategoryDto category;
    private LinearLayout bottomBar;
    /**
     * True when no single contact was given; onPrepareOptionsMenu uses it to show the list item.
     */
    private boolean hasContactListMenuItem;
    /**
     * Set in onMapReady so that the permission callback can reach the map later.
     */
    private GoogleMap mGoogleMap;
    /**
     * Last reported position; it stays null until LocationProvider reports one.
     */
    private Location location;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // layout settings & actionbar
        setContentView(R.layout.activity_contacts_map);
        bottomBar = (LinearLayout) findViewById(R.id.activity_main_nav_navbar_layout);

        // map
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady arrives later, and setupMap reads the contact, city and category fields
        // filled in below.
        mapFragment.getMapAsync(this);

        // get data from intent
        contact = getIntent().getParcelableExtra(BaseContactDto.INTENT_ID);
        city = getIntent().getParcelableExtra(ContactCityDto.INTENT_ID);
        category = getIntent().getParcelableExtra(ContactCategoryDto.INTENT_ID);
        // At least one of the three must be present; setupMap's final branch reads category
        // without a null check.
        if (contact == null && city == null && category == null) {
            throw new IllegalArgumentException("According to me ('Alex') either contact,city or category should NOT be null");
        }

        if (contact == null) {
            hasContactListMenuItem = true;
            // Rebuilds the menu so that onPrepareOptionsMenu can show the list item.
            supportInvalidateOptionsMenu();
            CLog.w("list button added to top bar");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fragment_contacts_map, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.item_contacts_list).setVisible(hasContactListMenuItem);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        switch (item.getItemId()) {
            case R.id.item_contacts_list:
                goToListClicked();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();

        setToolbarTitle(R.string.map);

        // Make sure the bottom bar is shown.
        if (bottomBar == null) {
            bottomBar = (LinearLayout) findViewById(R.id.activity_main_nav_navbar);
        }
        bottomBar.setVisibility(View.VISIBLE);

        // Make sure the correct navigation item is highlighted.
        ((TextView) bottomBar.findViewById(R.id.bottom_bar_contacts_textview)).setSelected(true);

        // Enable all buttons after a short delay.
        CountDownTimer timer = new CountDownTimer(200, 200) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Not used.
            }

            @Override
            public void onFinish() {
                bottomBar.findViewById(R.id.bottom_bar_news_textview).setClickable(true);
                bottomBar.findViewById(R.id.bottom_bar_topics_textview).setClickable(true);
                bottomBar.findViewById(R.id.bottom_bar_contacts_textview).setClickable(true);
                bottomBar.findViewById(R.id.bottom_bar_info_textview).setClickable(true);
            }
        };
        timer.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        boolean locationAllowed = false;

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // An interrupted request delivers empty result arrays, which count as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationAllowed = true;
                }
                // Whatever the outcome of the permissions check, the map is set up; the current location is only
                // requested when the permission was granted.
                setupMap(mGoogleMap, locationAllowed);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // Without the permission the map is set up only from onRequestPermissionsResult, after the
        // user answers.
        if (!LocationProvider.hasLocationPermission(getApplicationContext())) {
            requestLocationPermission();
        } else {
            setupMap(mGoogleMap, true);
        }
    }

    @Override
    public void onLocationChange(@NonNull Location location) {
        // Kept for the distance list.
        this.location = location;
        // Skips map updates when a location arrives while the activity is closing.
        if (!isFinishing()) {
            mGoogleMap.setMyLocationEnabled(true);
        }
    }

    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
    }

    /**
     * Location is requested only when permitted, because the my-location layer enabled in
     * onLocationChange needs that permission.
     */
    private void setupMap(final GoogleMap map, boolean hasLocationPermission) {
        if (hasLocationPermission) {
            LocationProvider locationProvider = new LocationProvider(getApplicationContext(), this);
            locationProvider.getLocation(this);
        }

        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setCompassEnabled(true);

        // One marker for a single contact, all of a city's contacts, or every contact in every
        // city of the category.
        if (contact != null) {
            addContactMapMarker(map, contact);
        } else if (city != null) {
            for (ContactDto contact : city.getContactList()) {
                addContactMapMarker(map, contact);
            }
        } else {
            for (ContactCityDto city : category.getCitiesList()) {
                for (ContactDto contact : city.getContactList()) {
                    addContactMapMarker(map, contact);
                }
            }
        }

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // On a split screen, a single-contact map returns to the screen that opened it
                // instead of starting a new one.
                if (contact != null && getResources().getBoolean(R.bool.splitscreen)) {
                    finish();
                } else {
                    // The lookup yields null for a marker not added through addContactMapMarker,
                    // and such a tap is ignored.
                    BaseContactDto item = mapMarkers.get(marker);
                    if (item != null) {
                        Intent intent;
                        if (getResources().getBoolean(R.bool.splitscreen)) {
                            // getThisActivity is used because inside the listener "this" refers to
                            // the listener, not the activity.
                            intent = new Intent(getThisActivity(), SplitNavActivity.class);
                        } else {
                            intent = new Intent(getThisActivity(), MainNavActivity.class);
                        }
                        intent.putExtra("INTENT_ID_NAVIGATION_FRAGMENT", SingleContactFragment.class.getCanonicalName());
                        intent.putExtra(ContactDto.INTENT_ID, item);
                        startActivity(intent);
                    }
                }
            }
        });

        // With several markers the camera is fitted to their bounds in onMapLoaded, because
        // newLatLngBounds without a size needs the map to be laid out first.
        if (mapMarkers.size() > 1) {
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for(Marker marker: mapMarkers.keySet()) {
                        builder.include(marker.getPosition());
                    }
                    LatLngBounds bounds = builder.build();
                    // The 48 is the padding in pixels between the bounds and the map edges.
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 48));
                }
            });
        } else {
            // With zero or one marker, the camera jumps to the first contact at a zoom level
            // chosen by data type.
            BaseContactDto contactLocal = getContactLocal();
            if (contactLocal != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(contactLocal.getLatitude(), contactLocal.getLongitude()),
                        getZoomLevel()));
            }
        }
    }

    /**
     * Zoom level by data type: 17 for a single contact, 12 for a city and 8 for a category, so a
     * wider set gets a wider view.
     */
    private int getZoomLevel() {
        int zoom;
        if (contact != null) {
            zoom = 17;
        } else if (city != null) {
            zoom = 12;
        } else {
            zoom = 8;
        }
        return zoom;
    }

    /**
     * Picks the camera target: the contact itself, or else the first contact of the city or of the
     * category's first city.
     */
    private BaseContactDto getContactLocal() {
        BaseContactDto contactLocal = null;
        if (contact != null) {
            contactLocal = contact;
        } else if (city != null) {
            contactLocal = city.getContactList().get(0);
        } else if (category != null) {
            contactLocal = category.getCitiesList().get(0).getContactList().get(0);
        }
        return contactLocal;
    }

    /**
     * Every marker uses the same drawable, shows the name as its title and the visit address as
     * its snippet, and is recorded in mapMarkers.
     */
    private void addContactMapMarker(final GoogleMap map, BaseContactDto contact) {
        Marker marker = map.addMarker(new MarkerOptions()
                .position(new LatLng(contact.getLatitude(), contact.getLongitude()))
                .title(contact.getName())
                .snippet(contact.getVisitAddress().getAddress())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));

        mapMarkers.put(marker, contact);
    }

    /**
     * Each bottom-bar handler logs the tap and switches to its section through NavigationUtils.
     */
    public void onNewsClicked(View view) {
        CLog.v(getClass().getSimpleName() + ".onNewsClicked()");
        NavigationUtils.gotoSection(this, Navigation.NEWS);
    }

    public void onTopicsClicked(View view) {
        CLog.v(getClass().getSimpleName() + ".onTopicsClicked()");
        NavigationUtils.gotoSection(this, Navigation.TOPICS);
    }

    public void onContactsClicked(View view) {
        CLog.v(getClass().getSimpleName() + ".onContactsClicked()");
        NavigationUtils.gotoSection(this, Navigation.CONTACTS);
    }

    public void onInfoClicked(View view) {
        CLog.v(getClass().getSimpleName() + ".onInfoClicked()");
        NavigationUtils.gotoSection(this, Navigation.INFO);
    }

    /**
     * The list opens in the split or the single-pane navigation activity, depending on the
     * splitscreen resource.
     */
    private void goToListClicked() {
        Intent intent;

        if (getResources().getBoolean(R.bool.splitscreen)) {
            intent = new Intent(this, SplitNavActivity.class);
        } else {
            intent = new Intent(this, MainNavActivity.class);
        }
        intent.putExtra("INTENT_ID_NAVIGATION_FRAGMENT", ContactsListFragment.class.getCanonicalName());
        // All three extras are put, even null ones, so the list receives the same selection as
        // this map.
        intent.putExtra(ContactDto.INTENT_ID, contact);
        intent.putExtra(ContactCityDto.INTENT_ID, city);
        intent.putExtra(ContactCategoryDto.INTENT_ID, category);
        // The device's fix in micro-degrees; without one the list measures from 0,0.
        if (location != null) {
            // For example, a latitude of 52.0907 becomes 52090700, and the cast drops any further
            // digits.
            intent.putExtra(Constants.INTENT_ID_LATITUDE, (int) (location.getLatitude() * 1E6));
            intent.putExtra(Constants.INTENT_ID_LONGITUDE, (int) (location.getLongitude() * 1E6));
        }
        startActivity(intent);
    }

    @Override
    public ContactsMapActivity getThisActivity() {
        return this;
    }
}
