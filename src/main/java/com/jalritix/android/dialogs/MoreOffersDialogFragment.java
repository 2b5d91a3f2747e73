/*
 * Shows one venue in a dialog: the first branch's address or an affiliate link, the logo, the
 * offer count and a list of offers, plus buttons to get directions to or call that branch.
 * onCreateDialog reads the "Venue", "Offer_type" and "display_branch_info" arguments, lays out and
 * wires the views, then fills them. Tapping an offer either opens ActSingleOffer straight away
 * with a cached venue, or sends a CmdVenueAllOffersWithLocation on a background thread behind a
 * progress dialog. The handler then caches the reply and opens the offer. The hosting activity
 * must implement MoreOffersListener, which supplies the analytics helper used by every click.
 */
package com.jalritix.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.core.commands.CmdVenueAllOffersWithLocation;
import com.android.core.commands.Command;
import com.android.core.communications.ExecuteCommand;
import com.android.core.items.Branch;
import com.android.core.items.OfferInfo;
import com.android.core.items.Venue;
import com.android.core.responses.RspVenueAllOffersWithLocation;
import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.ActSingleOffer;
import com.jalritix.android.ApplicationContext;
import com.jalritix.android.R;
import com.jalritix.android.cache.ResponsesCache;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.list.ListAdapterMapOffers;
import com.jalritix.android.utils.Alerts;
import com.jalritix.android.utils.AnalyticsHelper;
import com.jalritix.android.utils.GA;
import com.jalritix.android.utils.Settings;

import java.util.Locale;

public class MoreOffersDialogFragment extends BaseDialogFragment {

    /**
     * Venue from the arguments; it supplies the branch details, trading name, offer count and
     * offer lookups for the whole dialog.
     */
    private Venue mVenue;
    private MoreOffersListener mMoreOffersListener;
    private AnalyticsHelper mAnalyticsHelper;

    /**
     * Built in onCreateDialog; initViews finds the views through it, so it must run after
     * setContentView.
     */
    private Dialog md;

    private View bottomLine;
    private NetworkImageView iLogo;
    private TextView tAddress;
    private ListView list;
    private LinearLayout bDirections;
    private LinearLayout bCall;
    private TextView tOffers;
    /**
     * offerType comes from the arguments and is forwarded to the server request; offerId is set on
     * each list tap and read later by openOffer(Venue), possibly after an asynchronous reply.
     */
    private int offerType, offerId;
    private int mCurrentBranchId;
    /**
     * Static, so it is shared by every instance of this fragment; it holds the thread returned by
     * ExecuteCommand and is interrupted and cleared in onDestroy.
     */
    protected static Thread loadData;
    /**
     * Created lazily by createHandlerIfNeeded on the calling thread's looper; it receives the
     * command results.
     */
    protected Handler handler;
    private LinearLayout bButtonsContainer;
    protected ProgressDialog dialog;

    /**
     * Defaults to true and is overwritten from the argument, which also defaults to true.
     */
    private boolean displayBranchInfo = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here with a message naming the
            // activity, instead of later on the first click.
            mMoreOffersListener = (MoreOffersListener) activity;
            mAnalyticsHelper = mMoreOffersListener.getGoogleAnalytics();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MoreOffersListener");
        }
    }

    @Override
    public void onDestroy() {
        // The static thread is interrupted, the handlers are dropped and the progress dialog is
        // dismissed so none of them outlive this fragment.
        super.onDestroy();
        if (loadData != null) {
            loadData.interrupt();
            loadData = null;
        }
        if (handler != null) {
            handler = null;
        }
        if (handlerDialog != null) {
            handlerDialog = null;
        }
        dismissProgressDialog();
    }


    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        //receive arguments
        mVenue = getArguments().getParcelable("Venue");
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle; only "Venue" may be missing.
        offerType = getArguments().getInt("Offer_type");
        displayBranchInfo = getArguments().getBoolean("display_branch_info", true);

        md = new Dialog(getActivity());
        // requestWindowFeature has to come before setContentView, which is an Android rule.
        md.requestWindowFeature(Window.FEATURE_NO_TITLE);

        md.setContentView(R.layout.dialog_map_branch);
        initViews();
        initListeners();
        // With no venue argument, fillViewsIfPossible returns early and the views stay as laid
        // out in the XML.
        if (mVenue != null)
            fillViews(mVenue);
        else
            fillViewsIfPossible();


        return md;
    }

    private void initViews() {
        final View view = md.findViewById(R.id.root_view);
        tAddress = (TextView) view.findViewById(R.id.ActMap_ListBanner_address);
        iLogo = (NetworkImageView) view.findViewById(R.id.ActMap_ListBanner_logo);
        list = (ListView) view.findViewById(R.id.ActMap_ListBanner_list);
        bDirections = (LinearLayout) view.findViewById(R.id.ActMap_ListBanner_btn_navigation);
        bCall = (LinearLayout) view.findViewById(R.id.ActMap_ListBanner_btn_call);
        bButtonsContainer = (LinearLayout) view.findViewById(R.id.ActMap_ListBanner_buttons);
        bottomLine = view.findViewById(R.id.ActMap_ListBanner_line2);
        tOffers = (TextView) view.findViewById(R.id.ActMap_ListBanner_offers_available);
    }

    private void initListeners() {
        bDirections.setOnClickListener(onClickListener);
        bCall.setOnClickListener(onClickListener);
        list.setOnItemClickListener(onItemClickListener);
    }

    private void fillViewsIfPossible() {
        if (mVenue == null)
            return;
        mCurrentBranchId = mVenue.getFirstBranchId();
        // The ids are joined as text, not added: venue 12 and branch 345 give "12345", parsed to
        // 12345L.
        String key = "" + mVenue.getVenuId() + mVenue.getFirstBranchId();

        Venue venueAllOfferResponse = ResponsesCache.getInstance().getVenueMultipleOfferObjectFromCache(Long.valueOf(key));
        if (venueAllOfferResponse != null)
            fillViews(venueAllOfferResponse);
    }

    //Branch details come from mVenue, while the offer list comes from the passed venue,
    //which may be the branch-specific one taken from the cache
    private void fillViews(final Venue allOffers) {
        Branch branchSelected = mVenue.getFirstBranch();
        // The address shows only when a first branch exists and branch info is wanted. Otherwise
        // an affiliate URL, if there is one, becomes a clickable anchor through
        // LinkMovementMethod; with neither, the address text is left as laid out.
        if (branchSelected != null && displayBranchInfo) {
            tAddress.setText(mVenue.getFirstBranch().getAddressSummary());
        } else {
            if (mVenue.getAffiliateUrlIfAvailable() != null) {
                tAddress.setText(Html.fromHtml("<a href=\"" + mVenue.getAffiliateUrlIfAvailable() + "\">" + getString(R.string.visit_website) + "</a> "));
                tAddress.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        updateBannerLogo(mVenue.getImagePath());
        updateOffersAvailable(allOffers);

        if (branchSelected != null) {
            // Numbers shorter than five characters, such as "123", disable the call button.
            if (mVenue.getFirstBranch().getPhoneNumber().length() < 5) {
                bCall.setEnabled(false);
            } else {
                bCall.setEnabled(true);
            }
        } else {
            // With no branch, the whole button row and its separator are hidden, so
            // startNavigation and makeCall, which read the first branch, cannot be reached.
            bButtonsContainer.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
        }


        // The count comes from mVenue's total, not from the size of the list that was just filled.
        tOffers.setText("" + mVenue.getTotalOffers() + " " + getActivity().getResources().getString(R.string.ActMain_txt_offers));
    }

    private void updateBannerLogo(String logoUrl) {
        String url = Utils.getImagePath(null, logoUrl, null, getActivity(), Constants.LOGO);
        iLogo.setImageUrl(url, App.getImageLoader());
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // The id is kept in a field because the intent that uses it may be built only after
            // the server replies.
            offerId = ((OfferInfo) list.getAdapter().getItem(position)).getId();
            openOffer(offerType);
        }

    };

    private void updateOffersAvailable(Venue venue) {
        // The offers come from the passed venue (possibly a cached, branch-specific one), while
        // the trading name always comes from mVenue.
        ListAdapterMapOffers adapt = new ListAdapterMapOffers(getActivity(), venue.getOffersInfo());
        adapt.setTradingName(mVenue.getTradingName());
        list.setAdapter(adapt);
    }


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons share one listener and are told apart by view id; any other id does
            // nothing.
            switch (v.getId()) {
                case R.id.ActMap_ListBanner_btn_navigation:
                    startNavigation();
                    break;

                case R.id.ActMap_ListBanner_btn_call:
                    makeCall();
                    break;
            }
        }
    };

    private void startNavigation() {
        mAnalyticsHelper.sendEvent(GA.MORE_OFFERS_DIALOG, GA.MORE_OFFERS_DIALOG_DIRECTIONS, mVenue.getTradingName());
        // Uses the first branch's coordinates as the destination, such as daddr=-33.9,18.4;
        // ACTION_VIEW lets the system choose the app that handles the URL.
        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?daddr=" + mVenue.getFirstBranch().getLatitude() +
                        "," + mVenue.getFirstBranch().getLongitude())
        );

        startActivity(intent);
    }

    private void makeCall() {
        mAnalyticsHelper.sendEvent(GA.MORE_OFFERS_DIALOG, GA.MORE_OFFERS_DIALOG_CALL, mVenue.getTradingName());
        BaseUtils.makeACall(getActivity(), mVenue.getFirstBranch().getPhoneNumber());
    }


    /* Open Single Offer related methods */

    private Handler handlerDialog = new Handler() {
        // Messages sent here are ignored; this handler only fills the dialog-handler argument of
        // ExecuteCommand.executeCommandInThread.
        public void handleMessage(android.os.Message msg) {
        }
    };

    // Open offer selected from banner
    private void openOffer(int offerType) {
        mAnalyticsHelper.sendEvent(GA.MORE_OFFERS_DIALOG, GA.MORE_OFFERS_DIALOG_OPEN_OFFER, mVenue.getTradingName());
        // The cache key uses the selected offer's first branch rather than the venue's first
        // branch.
        String key = "" + mVenue.getVenuId() + mVenue.getOfferById(offerId).getFirstBranchId();
        Venue venueAllOfferResponse = ResponsesCache.getInstance().getVenueMultipleOfferObjectFromCache(Long.valueOf(key));
        // A cached venue is reused only when its offer total equals mVenue's, for example 7 and 7;
        // with 6 cached against 7, the server is asked again.
        if (venueAllOfferResponse != null && mVenue.getTotalOffers() == venueAllOfferResponse.getTotalOffers()) {
            L.d("ActMap", "ExecuteOfferSingleWithLocationCommand", "This offer is on cache");
            openOffer(venueAllOfferResponse);
            return;
        }

        // The venue's total offers is passed as the page size so all its offers can come back in
        // one page.
        executeVenueAllOffersWithLocation(mVenue.getVenuId(), mVenue.getTotalOffers(), mVenue.getOfferById(offerId).getFirstBranchId(), offerType);
    }

    private void openOffer(Venue venue) {
// For GA
        if (venue.getFirstOffer().isOnlineCode()) {
            mAnalyticsHelper.openOffer("Online", venue.getTradingName());
        } else {
            mAnalyticsHelper.openOffer("In-Store", venue.getTradingName());
        }


        final Intent intent = new Intent(getActivity(), ActSingleOffer.class);
        intent.putExtra("Venue", venue);
        intent.putExtra("Offer_id", offerId);
        intent.putExtra("Branch_id", venue.getFirstBranchId());
        // The result goes to the hosting activity with request code 10, not to this fragment.
        // dismissAllowingStateLoss lets the dialog close even when the reply arrives after the
        // state has been saved.
        getActivity().startActivityForResult(intent, 10);
        dismissAllowingStateLoss();
    }

    //Asks the server for the venue's offers at the given branch
    private void executeVenueAllOffersWithLocation(int venueID, int pageSize, int branchID, int offerType) {
        L.d("ActMap", "ExecuteOfferSingleWithLocationCommand", "Ask server for this offer");
        int[] channelIds;
        // When Utils.isVodacom is true, a second channel id is sent next to Settings.channel.
        if (Utils.isVodacom(getActivity())) {
            channelIds = new int[]{Settings.channel, 15};
        } else {
            channelIds = new int[]{Settings.channel};
        }

        // Builds a code such as "en-US" from the default locale; an empty country gives "en-".
        String languageCode = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        CmdVenueAllOffersWithLocation cmd = new CmdVenueAllOffersWithLocation(ApplicationContext.getInstance().getSessionID(), Settings.token, venueID, 0, pageSize,
                ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(),
                Settings.radius, Settings.city_id, 0, branchID, channelIds, languageCode, Settings.hiding, offerType,
                0, ApplicationContext.getInstance().getCurrentCountryId(),
                Settings.unit, Settings.category);
        // The what value 60 routes the reply to the matching case in createHandler.
        cmd.setWhat(60);
        executeCommandInThread(cmd);
    }


    protected void executeCommandInThread(Command cmd) {
        // The handler must exist before the thread starts so the reply has a target. An
        // IllegalArgumentException from the progress dialog is swallowed so the request is still
        // sent.
        createHandlerIfNeeded();
        try {
            showProgressDialog();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // The previous thread is passed in, and the returned one is stored so onDestroy can
        // interrupt it.
        loadData = ExecuteCommand.executeCommandInThread(cmd, loadData, handler, handlerDialog, getActivity().getApplicationContext(),
                ApplicationContext.getInstance().getServerUrl(), Settings.token);
    }

    public void showProgressDialog() {
        try {
            // Any earlier progress dialog is dismissed first, so at most one is on screen; it can
            // be cancelled with back but not by touching outside.
            dismissProgressDialog();
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getResources().getString(R.string.ActMain_dlg_loadingOffer));
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);

            // Get our background animation
            Drawable anim = getResources().getDrawable(R.drawable.loading);
            dialog.setIndeterminateDrawable(anim);

            createHandlerIfNeeded();

            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            // The window is no longer valid; the dialog is simply not shown
        }
    }

    protected void dismissProgressDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    protected void createHandlerIfNeeded() {
        if (handler == null) {
            handler = createHandler();
        }
    }

    protected Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                // Replies that arrive after the activity is gone or finishing are dropped; every
                // other message first dismisses the progress dialog.
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                dismissProgressDialog();
                switch (msg.what) {
                    case 60:
                        // arg1 of 1 means success and -1 means error; any other value only
                        // dismisses the progress dialog.
                        if (msg.arg1 == 1) {
                            L.d("ActMap", "Handler", "We got the offer information");
                            if (msg.obj instanceof RspVenueAllOffersWithLocation) {
                                L.d("ActMap", "Handler", "We store the offer in cache");
                                Venue venue = ((RspVenueAllOffersWithLocation) msg.obj).getVenue();
                                String key;
                                // Venues without branches use 0 as the branch part, so venue 12
                                // gives key "120".
                                key = "" + venue.getVenuId() + (venue.getTotalBranches() > 0 ? venue.getFirstBranchId() : 0);
                                try {
                                    // A key that does not parse only skips caching; the offer
                                    // still opens.
                                    ResponsesCache.getInstance().addVenueMultipleOfferObjectToCache(Long.valueOf(key), ((RspVenueAllOffersWithLocation) msg.obj).getVenue());
                                } catch (NumberFormatException ex) {
                                }

                                openOffer(venue);

                            }
                        } else if (msg.arg1 == -1) {
                            com.android.core.items.Error error = (com.android.core.items.Error) msg.obj;
                            if (error != null) {
                                String errorMessage = error.getErrorMessage();
                                L.d("ActMap", "Handler", "ERROR: " + errorMessage);
                                // Only the exact message "OFFER_UNAVAILABLE" gets its own alert;
                                // any other message, or a null error, shows the general error.
                                if (errorMessage.equals("OFFER_UNAVAILABLE")) {
                                    Alerts.displayError(getActivity(), R.string.ActMain_toast_offerNotAvailable);
                                } else {
                                    Alerts.displayError(getActivity(), R.string.ActMain_toast_generalError);
                                }
                            } else {

                                L.d("ActMap", "Handler", "Error from server when asking for offer information");
                                Alerts.displayError(getActivity(), R.string.ActMain_toast_generalError);
                            }
                        }
                        break;
                    case 3:
                        if (msg.arg1 == -2) {

                            // For what 3 with arg1 -2, the alert depends on connectivity: offline
                            // shows the no-network text, online shows the slow-connection text.
                            if (!BaseUtils.isOnline(getActivity().getApplicationContext())) {
                                Alerts.displayError(getActivity(), R.string.Filler_message_no_network);
                            } else {
                                Alerts.displayError(getActivity(), R.string.ActSingleOffer_txt_noSlowConnection);
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * The hosting activity must implement this; onAttach reads the analytics helper from it once.
     */
    public interface MoreOffersListener {
        AnalyticsHelper getGoogleAnalytics();
    }
}
