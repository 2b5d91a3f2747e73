/*
 * Shows one merchant's location on a map inside a collapsing toolbar, with that merchant's offers
 * listed in a fragment below it. The merchant and brand colour arrive as intent extras, and the
 * merchant's first branch is the one shown at first. The merchant logo is loaded twice: once to
 * derive a toolbar colour from its palette, and once to draw a bubble map marker on a background
 * task. A branch returned by a child activity re-centres the map and reloads the fragment's
 * offers, while result code 1 without data is passed back to the caller.
 */
package com.jalritix.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.palette.graphics.Palette;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.base.android.library.utils.App;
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
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.maps.BubbleIconGenerator;
import com.jalritix.android.v3.items.Branch;
import com.jalritix.android.v3.items.Merchant;

/**
 * Holds the merchant and current branch shared by the map, marker task and fragment; branch is
 * replaced when a child activity returns a different one.
 */
public class ActChooseOffer extends VCCommandActivity implements OnMapReadyCallback {
    private Merchant merchant;
    private Branch branch;
    private int brandColor;

    private MapView mapView;
    private GoogleMap map;
    private BubbleIconGenerator mIconGenerator;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private FragChooseOffer mFragMoreOffers;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The order matters: extras must be read before initViews uses merchant.merchantLogo, and
        // the map needs the mapView that initViews looks up.
        super.onCreate(savedInstanceState);
        readExtras();
        setContentView(R.layout.act_choose_offer);
        initViews();
        initMap(savedInstanceState);
        init();
        initFragment();
        applyStatusBarInsets(findViewById(R.id.collapsing_toolbar));
    }


    private void readExtras() {
        if (getIntent() != null) {
            brandColor = getIntent().getIntExtra("brand_color", 0);
            merchant = getIntent().getParcelableExtra("Merchant");
            // Only the first branch is used until onActivityResult supplies another.
            branch = merchant.getFirstBranch();
        }
    }

    private void initViews() {
        mapView = (MapView) findViewById(R.id.map);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.toolbarTitle);
        collapsingToolbarLayout.setContentScrimColor(Color.TRANSPARENT);

        App.getImageLoader().get(Utils.getImagePath(null,merchant.merchantLogo, null, ActChooseOffer.this,Constants.LOGO), new ImageLoader.ImageListener() {

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate) {
                if (response != null && response.getBitmap() != null) {
                    // Palette generation runs asynchronously, so the colour may change after init
                    // has already applied the extra's brand colour.
                    Palette.from(response.getBitmap()).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            // Falls back from dark vibrant to vibrant to muted; if the logo yields
                            // none of these, the colours set by init stay.
                            Palette.Swatch swatch = palette.getDarkVibrantSwatch();
                            if (swatch == null)
                                swatch = palette.getVibrantSwatch();
                            if (swatch == null)
                                swatch = palette.getMutedSwatch();
                            if (swatch != null && mToolbar != null) {
                                brandColor = swatch.getRgb();
                                ((CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar)).setContentScrimColor(brandColor);
                                findViewById(R.id.gradient_background).setBackgroundColor(brandColor);
                                // Masking drops the alpha byte so the hex has six digits, e.g.
                                // 0xFF336699 becomes "#336699", which Utils.getDarkerColor turns
                                // into the status bar colour.
                                getWindow().setStatusBarColor(Utils.getDarkerColor(String.format("#%06X", (0xFFFFFF & brandColor))));
                            }
                        }
                    });

                }
            }

            @Override
            public void onErrorResponse(final VolleyError error) {

            }
        });
    }


    private void init() {
        L.d("ActMoreOffers", "init", "Brandcolor: " + brandColor);
        // A brand colour of 0 (the default when the extra is absent) leaves the theme's toolbar
        // and status bar colours unchanged.
        if (brandColor != 0) {
            mToolbar.setBackgroundColor(brandColor);
            getWindow().setStatusBarColor(Utils.getDarkerColor(String.format("#%06X", (0xFFFFFF & brandColor))));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();

        // The icon generator is created in initMap and released here after the map view.
        synchronized (this) {
            if (mIconGenerator != null) {
                mIconGenerator.recycle();
                mIconGenerator = null;
            }
        }
    }


    private void initFragment() {
        if (getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof FragChooseOffer) {
            mFragMoreOffers = (FragChooseOffer) getSupportFragmentManager().findFragmentById(R.id.main_container);
            return;
        }
        mFragMoreOffers = new FragChooseOffer();
        // The fragment gets the same extras bundle as this activity, so it sees the same Merchant
        // and brand colour keys.
        Bundle merchantArgs= getIntent().getExtras();
        mFragMoreOffers.setArguments(merchantArgs);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_container, mFragMoreOffers);
        ft.commit();
    }

    public void initMap(Bundle savedInstanceState) {
        mIconGenerator = new BubbleIconGenerator(getApplicationContext());
        // If restoring the saved map state throws, the map view is created again with no saved
        // state. An OutOfMemoryError is caught without retrying, and getMapAsync is still called.
        mapView.setEnabled(false);
        try {
            mapView.onCreate(savedInstanceState);
        } catch (OutOfMemoryError oom) {

        } catch (Exception e) {
            // Retry without the saved state if restoring it fails
            try {
                mapView.onCreate(null);
            } catch (Exception e2) {
            }

        }
        mapView.getMapAsync(this);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is only usable from here on; refreshMap depends on map being set.
        map = googleMap;
        if (map != null) {
            map.getUiSettings().setMapToolbarEnabled(false);
            refreshMap();
        }
    }


    private void refreshMap() {

        collapsingToolbarLayout.setTitle(merchant.merchantName);
        // 0 is the Play Services success code; without it, no marker, listeners or camera move are
        // set up.
        int playServicesToCheck = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        if (branch != null && playServicesToCheck == 0) {
            App.getImageLoader().get(Utils.getImagePath(null,merchant.merchantLogo, null, ActChooseOffer.this,Constants.LOGO), new ImageLoader.ImageListener() {

                @Override
                public void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        new CreateIconForMap().execute(response.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(final VolleyError error) {

                }
            });

            // Tapping anywhere on the map or on the marker opens navigation to the current branch.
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
                    // Returning true consumes the click, so the map's default marker behaviour
                    // (info window, camera move) does not run.
                    return true;
                }
            });

            LatLng latlgn = new LatLng(branch.latitude, branch.longitude);
            // Zoom 17 with tilt 0 and bearing 0 gives a flat, north-up street-level view centred
            // on the branch.
            CameraPosition view = new CameraPosition(latlgn, 17, 0, 0);
            map.animateCamera(CameraUpdateFactory.newCameraPosition(view));
        }
    }

    private void startNavigation() {
        Intent navigation = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?daddr=" + branch.latitude + "," + branch.longitude));
        startActivity(navigation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d("ActChooseOffer", "onActivityResult", "RequestCode: " + requestCode + " ResultCode: " + resultCode);

        if (data != null) {

            Branch selectedBranch = data.getParcelableExtra("Branch");
            // This compares references, not contents, so a branch read from the result data counts
            // as a new one and triggers refreshMap.
            if (selectedBranch != null && selectedBranch != branch) {
                L.d("ActChooseOffer", "onActivityResult", "Refresh map and offers");
                branch = selectedBranch;
                if (map != null)
                    refreshMap();
            }
            // Whenever data is returned, the fragment reloads offers for the branch, whether or
            // not the branch changed.
            mFragMoreOffers.refreshOffersBranch(branch);
        } else if (resultCode == 1) {
            // Result code 1 with no data is forwarded to this activity's caller, which then
            // closes.
            setResult(1);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the marker bitmap off the main thread, using the shared mIconGenerator, and adds it
     * to the map on the main thread.
     */
    private class CreateIconForMap extends AsyncTask<Bitmap, Void, Bitmap> {
        protected Bitmap doInBackground(Bitmap... bmp) {
            synchronized (ActChooseOffer.this) {
                if (mIconGenerator == null)
                    return null;
                mIconGenerator.setImage(bmp[0]);
                return mIconGenerator.makeIcon();
            }

        }

        protected void onPostExecute(Bitmap icon) {
            if (icon != null && !icon.isRecycled()) {
                // The marker is placed at the branch current when the task finishes, which may
                // differ from the one current when the logo was requested.
                map.clear();
                map.addMarker(new MarkerOptions().position(new LatLng(branch.latitude, branch.longitude)).icon(BitmapDescriptorFactory.fromBitmap(icon)));

            }
        }

    }

}
