/*
 * Drives the branch panel of an offer screen. It shows the selected branch on a live Google map,
 * or on a static map image when Play Services are unavailable, and wires the call, directions,
 * add-to-contacts and change-branch actions. The host must call create with the panel's root view
 * first, since every other method uses the child views it finds; initMap then starts the MapView
 * and requests the map asynchronously. setData stores the branch and draws it at once only if the
 * map is ready or Play Services are missing; otherwise onMapReadyCallback draws it. A branch
 * picked on the more-branches screen returns through onActivityResult and is handed to the
 * registered listener rather than redrawn here.
 */
package com.jalritix.android.viewcontrollers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.jalritix.android.ActMoreBranches;
import com.jalritix.android.ApplicationContext;
import com.jalritix.android.R;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.v3.items.Branch;

public class CtrlBranchInfo extends BaseController {

    /**
     * Anchor view for the no-location Snackbar. It is set by setData and is separate from
     * mRootView, which holds the panel's own views.
     */
    private View rootView;

    /**
     * Told about a branch picked on the more-branches screen; it is package-private and set to
     * null in destroy.
     */
    OnBranchSelectedListener branchSelectedListener;
    /**
     * Used to start the navigation, contacts, settings and branch-picker activities and to read
     * resources; it is set to null in destroy.
     */
    private Activity activity;
    private ViewGroup mRootView;

    private LinearLayout
            lTelephone,
            lDirections,
            lAddToContacts;

    private Button tChangeBranch;

    private TextView
            tTelephone,
            branchAddressLine1;

    private RelativeLayout
            rChooseBranch,
            rMapImageContainer;

    private Branch branchSelected;
    /**
     * The change-branch button is shown only when this is above 1.
     */
    private int totalBranches;
    /**
     * Sent to the more-branches screen as the "Offer_id" extra.
     */
    private int offerID;

    private MapView mapView;
    /**
     * Stays null until onMapReadyCallback fires. refreshBranchInfo uses it directly on the Play
     * Services path, which is why setData holds back drawing until then.
     */
    private GoogleMap map;
    private NetworkImageView mapSnapShot;
    /**
     * Sent to the more-branches screen as "brand_color"; it stays 0 unless setBrandColor is
     * called.
     */
    private int brandColor = 0;

    public CtrlBranchInfo(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void create(View view) {
        // The view must be a ViewGroup or the cast fails. Views are looked up before listeners are
        // attached because initListeners uses the fields that initViews fills.
        this.mRootView = (ViewGroup) view;
        initViews();
        initListeners();
    }

    /**
     * Relays the host's pause to the MapView, which needs its lifecycle calls forwarded; this does
     * nothing before create has found the map view.
     */
    public void pause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void resume() {
        super.resume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void destroy() {
        // Drops the activity reference, relays onDestroy to the MapView and clears the map's
        // markers. An IllegalArgumentException from clear is swallowed so the rest of teardown
        // still runs.
        super.destroy();
        this.activity = null;
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (map != null) {
            try {
                map.clear();
            } catch (IllegalArgumentException ex) {
                //ignore
            }
        }

        if (branchSelectedListener != null) {
            branchSelectedListener = null;
        }
    }


    /**
     * Must follow create, because it uses mapView. This is the only caller of getMapAsync, so
     * onMapReadyCallback runs only after this method.
     */
    public void initMap(final Bundle savedInstanceState) {

        mapView.setEnabled(false);
        // If onCreate throws with the saved state, it is retried once with null state. Failures of
        // the retry and an OutOfMemoryError are ignored, so getMapAsync is still reached.
        try {
            mapView.onCreate(savedInstanceState);
        } catch (Exception ex) {
            // retry without the saved state
            try {
                mapView.onCreate(null);
            } catch (Exception exx) {
                //ignore
            }
        } catch (OutOfMemoryError out) {
            //ignore
        }
        mapView.getMapAsync(onMapReadyCallback);
    }


    public void setListener(OnBranchSelectedListener branchSelectedListener) {
        this.branchSelectedListener = branchSelectedListener;
    }


    //BRANCH INFO

    public void setData(Branch branchSelected, int totalBranches, int offerID, View rootview) {
        // Stores all inputs before any drawing, because refreshBranchInfo reads the fields rather
        // than taking parameters.
        this.rootView = rootview;
        this.branchSelected = branchSelected;
        this.totalBranches = totalBranches;
        this.offerID = offerID;
        // Draws now only when the map is ready or Play Services are missing, since the
        // static-image path needs no map. For example, with Play Services present and the map
        // still loading, the branch is only stored and onMapReady draws it later.
        if (map != null || GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS)
            refreshBranchInfo();

    }

    public void setBrandColor(int brandColor) {
        this.brandColor = brandColor;
    }


    /**
     * The host must forward its activity results here. Only REQUEST_SELECTED_BRANCH with
     * resultCode 1 is handled: the "Current_branch" extra replaces the stored branch and is passed
     * to the listener, and the panel is not redrawn here. Any other request code returns at once.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.d("CtrlBranchInfo", "onActivityResult", "RequestCode: " + requestCode + " ResultCode: " + resultCode);

        switch (requestCode) {
            case Constants.REQUEST_SELECTED_BRANCH:
                L.d("CtrlBranchInfo", "OnActivityResult", "I came from ActMap" + resultCode);
                if (resultCode == 1) {
                    branchSelected = data.getParcelableExtra("Current_branch");
                    branchSelectedListener.onBranchSelected(branchSelected);
                }
                break;
            default:
                return;
        }

    }

    /**
     * initListeners and refreshBranchInfo call these fields directly, so each id must exist in the
     * layout passed to create. The title is set to bold here.
     */
    private void initViews() {

        mapView = (MapView) mRootView.findViewById(R.id.Branch_map);

        rChooseBranch = (RelativeLayout) mRootView.findViewById(R.id.Branch_header);

        mapSnapShot=(NetworkImageView) mRootView.findViewById(R.id.Branch_snapshot);

        lTelephone = (LinearLayout) mRootView.findViewById(R.id.Branch_btn_layout_call);
        tTelephone = (TextView) mRootView.findViewById(R.id.Branch_btn_call);
        lDirections = (LinearLayout) mRootView.findViewById(R.id.Branch_btn_layout_directions);
        lAddToContacts = (LinearLayout) mRootView.findViewById(R.id.Branch_btn_layout_contacts);

        branchAddressLine1 = (TextView) mRootView.findViewById(R.id.Branch_txt_address);
        tChangeBranch = (Button) mRootView.findViewById(R.id.Branch_txt_change);
        rMapImageContainer = (RelativeLayout) mRootView.findViewById(R.id.Branch_map_image);

        TextView title = (TextView) mRootView.findViewById(R.id.Branch_txt_title);
        title.setTypeface(null, Typeface.BOLD);

    }


    /**
     * One shared listener serves all five views and dispatches on the view id.
     */
    private void initListeners() {
        lTelephone.setOnClickListener(onClickListener);
        lDirections.setOnClickListener(onClickListener);
        lAddToContacts.setOnClickListener(onClickListener);
        tChangeBranch.setOnClickListener(onClickListener);
        rMapImageContainer.setOnClickListener(onClickListener);
    }


    /**
     * Runs once the map is ready. Until then map stays null, so setData only stores the branch and
     * the branch is drawn from here; without Play Services setData draws the static map itself.
     */
    OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googlemap) {
            // The field is assigned before drawing because refreshBranchInfo reads map, not the
            // callback argument.
            map = googlemap;
            if (map != null) {
                //Disabling GMaps navigate button which shows up when a marker is clicked
                map.getUiSettings().setMapToolbarEnabled(false);
                refreshBranchInfo();
            }
        }
    };

    /**
     * Checks Play Services on every call and picks a display: a live map with one marker when they
     * are available, or a static image otherwise. With no branch stored, the header and call row
     * are hidden and nothing else changes. On the live-map path map must already be set; setData
     * and onMapReady call this only when that holds or Play Services are missing.
     */
    public void refreshBranchInfo() {

        final int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);


        if (branchSelected != null) {

            if (errorCode == ConnectionResult.SUCCESS) {
                mapSnapShot.setVisibility(View.GONE);
                mapView.setVisibility(View.VISIBLE);
                LatLng latLong = new LatLng(branchSelected.latitude, branchSelected.longitude);

                // Earlier markers are cleared first, so only the current branch is marked.
                map.clear();
                map.addMarker(new MarkerOptions()
                        .position(latLong)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapmarker)));

                // Zoom 15 with no tilt and no bearing, centred on the branch. The camera is
                // animated only after the click listeners are set.
                CameraPosition cameraPosition = new CameraPosition(latLong, 15.0F, 0, 0);
                // A tap anywhere on the map, or on the marker, opens navigation to the branch. The
                // marker handler returns true to consume the tap, so the map's default marker
                // behaviour of moving the camera and showing an info window does not run.
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        startNavigation();
                    }
                });
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        startNavigation();

                        return true;
                    }
                });
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            } else {
                // no Play Services: show a static map image instead
                mapSnapShot.setErrorImageResId(R.drawable.no_img_yet);
                mapSnapShot.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.GONE);
                // The image width is known only after layout, so the URL is built in a
                // global-layout listener that removes itself after its first call. The height,
                // zoom and scale come from integer resources.
                mapSnapShot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        int hw = mapSnapShot.getWidth();
                        // The snapshot width matches the view's measured width.
                        String imgUrl = Utils.getStaticMapPath(branchSelected.longitude, branchSelected.latitude,
                                activity.getResources().getInteger(R.integer.map_zoom), hw, activity.getResources().getInteger(R.integer.offer_map_height),
                                activity.getResources().getInteger(R.integer.map_scale));
                        mapSnapShot.setImageUrl(imgUrl, App.getImageLoader(), true);
                        mapSnapShot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
            rChooseBranch.setVisibility(View.VISIBLE);
            lTelephone.setVisibility(View.VISIBLE);
            // The address summary and the formatted distance are shown on two lines.
            branchAddressLine1.setText(branchSelected.getAddressSummary() + "\n" + Utils.getDistanceOffer(branchSelected.distance, context));
            // Numbers shorter than 5 characters are treated as unusable: the call row is disabled
            // and shows the generic call label. For example, "123" disables the row, while
            // "0123456" enables it and shows the number.
            if (branchSelected.phoneNumber.length() < 5) {
                lTelephone.setEnabled(false);
                tTelephone.setText(getResources().getString(R.string.map_header_call));
            } else {
                lTelephone.setEnabled(true);
                tTelephone.setText(branchSelected.phoneNumber);

            }
            // Change-branch is offered only when there is another branch to pick.
            if (totalBranches > 1) {
                tChangeBranch.setVisibility(View.VISIBLE);
            } else {
                tChangeBranch.setVisibility(View.GONE);
            }

        } else {
            rChooseBranch.setVisibility(View.GONE);
            lTelephone.setVisibility(View.GONE);

        }

    }

    /**
     * Opens a Google Maps directions URL with the branch as destination, for example
     * daddr=51.5,-0.12. Callers must make sure branchSelected is set; each caller here reaches
     * this only when it is.
     */
    private void startNavigation() {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?daddr=" + branchSelected.latitude + "," + branchSelected.longitude));
        activity.startActivity(intent);

    }

    /**
     * The picker opens only when both stored current coordinates are non-zero. A zero in either is
     * taken as no location, and a Snackbar with a Settings action is shown on rootView instead, so
     * setData must have supplied rootView. The picked branch comes back through onActivityResult
     * under REQUEST_SELECTED_BRANCH.
     */
    private void openMoreBranchesScreen() {

        if (ApplicationContext.getInstance().getCurrentLatitude() != 0 && ApplicationContext.getInstance().getCurrentLongitude() != 0) {

            Intent i = new Intent(activity, ActMoreBranches.class);
            i.putExtra("brand_color", brandColor);
            i.putExtra("Offer_id", offerID);
            activity.startActivityForResult(i, Constants.REQUEST_SELECTED_BRANCH);
        } else {
            Snackbar.make(rootView, getString(R.string.Filler_message_no_location_permission), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.menu_settings), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettingsScreen();
                        }
                    })
                    .show();
        }
    }

    /**
     * Opens the system contact editor. With a branch stored it pre-fills the name, phone and
     * address summary; without one the editor opens empty.
     */
    private void openAddContacts() {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        if (branchSelected != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, branchSelected.name);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, branchSelected.phoneNumber);
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, branchSelected.getAddressSummary());
        }
        activity.startActivity(intent);


    }


    /**
     * Opens this app's system details page; it is reached from the Settings action of the
     * no-location Snackbar.
     */
    private void openAppSettingsScreen(){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package",activity.getPackageName(), null));
        activity.startActivity(intent);
    }


    //INTERFACES

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ids not listed do nothing. Call and directions need a stored branch, while contacts
            // opens even without one.
            switch (v.getId()) {

                case R.id.Branch_btn_layout_call:
                    if (branchSelected != null) {
                        BaseUtils.makeACall(context, branchSelected.phoneNumber);
                    }
                    break;

                case R.id.Branch_txt_change:
                    openMoreBranchesScreen();
                    break;

                case R.id.Branch_btn_layout_contacts:
                    openAddContacts();
                    break;

                case R.id.Branch_btn_layout_directions:
                // The directions row and the map image container both start navigation.
                case R.id.Branch_map_image:
                    if (branchSelected != null) {
                        startNavigation();
                    }
                    break;

            }

        }

    };

    // CALLBACKS

    public interface OnBranchSelectedListener {
        /**
         * Receives the branch chosen on the more-branches screen, after it has already been stored
         * as the selection.
         */
        void onBranchSelected(Branch branch);
    }


}
