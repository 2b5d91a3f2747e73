/*
 * Shown right after signing up (from FragSignIn and FragRegistration, request 690): a grid of the
 * popular merchants of the current country, in store and online. Tapping a merchant picks it (a
 * heart shows); the button adds the picked merchants to the user's favourites in one request and
 * closes the screen, or skips when nothing is picked. The screen always ends with result 1.
 */
package com.jalritix.android;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.list.AdapterPickFavourites;
import com.jalritix.android.utils.GA;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdAddFavouriteVenue;
import com.jalritix.android.v3.commands.CmdOffersPopular;
import com.jalritix.android.v3.general.CoreConstants;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.v3.responses.ResponseAddFavouriteVenue;
import com.jalritix.android.v3.responses.ResponseOffersPopular;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.views.Filler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActPickFavourites extends VCCommandActivity implements AdapterPickFavourites.RecyclerViewClickListener {

    private static final String TAG = "ActPickFavourites";

    private RecyclerView gridView;
    private Filler filler;
    private Button bDone;
    private AdapterPickFavourites adapter;

    /**
     * Picks are counted here so the button can tell "skip" from "add"; the adapter's selector is
     * read only once, when the picks are sent.
     */
    private int picked = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pick_favourites);
        customizeActionBar(false, true, R.string.ActPickFavourites_title);
        initViews();
        initListeners();
        init();
        applyStatusBarInsets();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getRequestQueue().cleanListeners(TAG);
        Alerts.clearAlerts(this);
        BaseUtils.unbindReferences(this, R.id.ActPickFavourites_root);
    }

    private void initViews() {
        gridView = findViewById(R.id.venues_list);
        filler = findViewById(R.id.ActMain_img_filler);
        bDone = findViewById(R.id.ActPickFavourites_btn_done);
        gridView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.pick_favourites_columns)));
    }

    private void initListeners() {
        bDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picked > 0) {
                    addFavourites();
                } else {
                    close();
                }
            }
        });
        filler.setListener(new Filler.RefreshListener() {
            public void onRequestRefresh() {
                getMerchants();
            }
        });
    }

    private void init() {
        getMerchants();
    }

    /**
     * Popular merchants of the current country (first page), of every in-store and online type.
     */
    private void getMerchants() {
        setFiller(Filler.LOADING_OFFERS);

        CmdOffersPopular cmd = new CmdOffersPopular(Settings.server_type, Settings.login_cookie,
                ApplicationContext.getInstance().getCurrentLatitude(),
                ApplicationContext.getInstance().getCurrentLongitude(), 1,
                ApplicationContext.getInstance().getCurrentCountryCode(), CoreConstants.INSTORE_ONLINE,
                null, null, ApplicationContext.getInstance().getUUID());

        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseOffersPopular>>() {
            @Override
            public void onResponse(ResponseWrapper<ResponseOffersPopular> response) {
                if (isFinishing()) {
                    return;
                }
                ResponseOffersPopular merchants = response.getResponse();
                if (merchants != null && merchants.merchants != null && merchants.merchants.size() > 0) {
                    // The list holds one entry per popular offer: each merchant is offered once.
                    ArrayList<Merchant> unique = new ArrayList<>();
                    Set<Integer> ids = new HashSet<>();
                    for (Merchant merchant : merchants.merchants) {
                        if (ids.add(merchant.merchantId)) {
                            unique.add(merchant);
                        }
                    }
                    L.d(TAG, "CmdOffersPopular", "Merchants: " + unique.size());
                    adapter = new AdapterPickFavourites(ActPickFavourites.this, unique, ActPickFavourites.this);
                    gridView.setAdapter(adapter);
                    hideFiller();
                } else {
                    setFiller(Filler.NO_OFFERS);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()) {
                    return;
                }
                String errorType = ErrorHandler.analyzeError(mAnalyticsHelper, ActPickFavourites.this, error,
                        "GET - /offers/popular", null, null, 0);
                if ("NoConnectionError".equals(errorType)) {
                    setFiller(Filler.NO_NETWORK);
                } else {
                    setFiller(Filler.UNKOWN_ERROR);
                }
            }
        });

        cmd.setTag(TAG);
        cmd.execute();
    }

    /**
     * Sends every picked merchant in one request; the screen closes whatever the answer.
     */
    private void addFavourites() {
        // Names first: getVenueIdsToFavorite turns the selector's positions into merchant ids.
        List<String> names = adapter.getVenueNamesToFavorite();
        List<Integer> ids = adapter.getVenueIdsToFavorite();

        for (String name : names) {
            mAnalyticsHelper.sendEvent(GA.FAVOURITES_ACTIONS, name, "Pick favourites page");
        }

        message = getString(R.string.ActPickFavourites_dlg_saving);
        showProgressDialog();

        CmdAddFavouriteVenue cmd = new CmdAddFavouriteVenue(Settings.server_type, Settings.login_cookie,
                ApplicationContext.getInstance().getCurrentLatitude(),
                ApplicationContext.getInstance().getCurrentLongitude(), ids,
                ApplicationContext.getInstance().getUUID());

        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseAddFavouriteVenue>>() {
            @Override
            public void onResponse(ResponseWrapper<ResponseAddFavouriteVenue> response) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    L.d(TAG, "CmdAddFavouriteVenue", "Favourites added");
                    // Cached favourite lists are out of date now.
                    App.getRequestQueue().getCache().clear();
                    close();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    ErrorHandler.analyzeError(mAnalyticsHelper, ActPickFavourites.this, error,
                            "PUT - /user/favourites", null, null, 0);
                    close();
                }
            }
        });

        cmd.setTag(TAG);
        cmd.execute();
    }

    @Override
    public void itemClicked(int adapterPosition) {
        // The adapter has already toggled the position; the heart is redrawn from the selector.
        if (adapterPosition < 0) {
            return;
        }
        adapter.notifyItemChanged(adapterPosition);
        picked = adapter.getVenueNamesToFavorite().size();
        if (picked > 0) {
            bDone.setText(getString(R.string.ActPickFavourites_btn_done, picked));
        } else {
            bDone.setText(R.string.ActPickFavourites_btn_skip);
        }
    }

    private void close() {
        setResult(1);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setFiller(int state) {
        if (!isFinishing()) {
            filler.setup(state);
            filler.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }

    private void hideFiller() {
        if (!isFinishing()) {
            gridView.setVisibility(View.VISIBLE);
            filler.setVisibility(View.GONE);
        }
    }
}
