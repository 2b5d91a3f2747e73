/*
 * Runs the checkout screen. onCreate reads the launch intent's extras, where legacy alias keys
 * back up the ZOOZ_ ones, checks the currency, amount and app key, and writes the results into the
 * SessionStore singleton, which FlowController and the dialogs read later. onStart, unless
 * FORCE_EXIT is set or fund sources are already loaded, starts FlowController and runs an
 * InitRequestTask whose request type depends on whether SecureStorage holds a SYMMETRIC_KEY value.
 * The IS_PORTRAIT flag is set in onCreate, flipped in onConfigurationChanged and used by showError
 * to lock the orientation. onActivityResult updates the selected card fund source from a child
 * activity's result, and onPause may save user details before the activity leaves the foreground.
 */
package com.elnerio.android.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;

import com.elnerio.android.lib.a.BaseRequest;
import com.elnerio.android.lib.a.DetailsSaver;
import com.elnerio.android.lib.a.OperatorRequest;
import com.elnerio.android.lib.a.ServerRequest;
import com.elnerio.android.lib.b.c.BillingDialog;
import com.elnerio.android.lib.b.c.FundSourceDialog;
import com.elnerio.android.lib.b.c.MessageDialog;
import com.elnerio.android.lib.b.c.ProcessingDialog;
import com.elnerio.android.lib.b.c.SessionGuard;
import com.elnerio.android.lib.b.c.WaitDialog;
import com.elnerio.android.lib.c.ActivityInitializer;
import com.elnerio.android.lib.c.CallbackRegistry;
import com.elnerio.android.lib.c.FlowController;
import com.elnerio.android.lib.c.ResourceHelper;
import com.elnerio.android.lib.c.SecureStorage;
import com.elnerio.android.lib.c.ServiceException;
import com.elnerio.android.lib.c.StringUtils;
import com.elnerio.android.lib.model.CardFundSource;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.FundStatus;
import com.elnerio.android.lib.model.IntentParams;
import com.elnerio.android.lib.model.SubscriptionInfo;
import com.elnerio.android.lib.model.TrxItems;
import com.elnerio.android.lib.model.ZooZInvoice;

import java.util.Locale;

/**
 * Main zooz activity
 * <p/>
 * This activity is executed when the ZooZ checkout intent is invoked.
 */
public class CheckoutActivity extends Activity {

    /**
     * Log tag for every Log call in this class.
     */
    public static final String TAG = CheckoutActivity.class.getSimpleName();

    /**
     * Controls the app key to be used
     */
    public static final String ZOOZ_APP_KEY = "com.elnerio.android.lib.ZOOZ_APP_KEY";

    /**
     * Controls the currency code to be used
     */
    public static final String ZOOZ_CURRENCY_CODE = "com.elnerio.android.lib.ZOOZ_CURRENCY_CODE";

    /**
     * Controls the purchase amount to be made. Mandatory for all flows except Authorize
     */
    public static final String ZOOZ_AMOUNT = "com.elnerio.android.lib.ZOOZ_AMOUNT";

    /**
     * Set this extra to define flow of Authorize payment.
     */
    public static final String ZOOZ_IS_AUTHORIZE = "com.elnerio.android.lib.ZOOZ_IS_AUTHORIZE";

    /**
     * Parameter determines if sand box environment should be used.
     */
    public static final String ZOOZ_IS_SANDBOX = "com.elnerio.android.lib.ZOOZ_IS_SANDBOX";

    /**
     * Parameter determines if Ixrerex should be used.
     */
    public static final String ZOOZ_IXREREX = "com.elnerio.android.lib.ZOOZ_IXREREX";

    /**
     * Parameter determines if the activity should run in portrait mode only regardless of device rotation.
     */
    public static final String ZOOZ_FORCE_PORTRAIT_ORIENTATION = "com.elnerio.android.lib.ZOOZ_FORCE_PORTRAIT_ORIENTATION";

    /**
     * Zooz Ixrerex Api token and secret
     */
    public static final String ZOOZ_IXREREX_API_TOKEN = "com.elnerio.android.lib.ZOOZ_IXREREX_API_TOKEN";
    public static final String ZOOZ_IXREREX_API_SECRET = "com.elnerio.android.lib.ZOOZ_IXREREX_API_SECRET";

    /**
     * Callback action
     */
    public static final String ZOOZ_CALLBACK_ACTION = "com.elnerio.android.lib.ZOOZ_CALLBACK_ACTION";

    /**
     * Parameter that defines the price level for carrier billing
     */
    public static final String ZOOZ_CARRIER_BILLING_PRICE_LEVEL = "com.elnerio.android.lib.ZOOZ_CARRIER_BILLING_PRICE_LEVEL";

    /**
     * Parameter that determines if payment price is set by carrier billing
     */
    public static final String ZOOZ_SET_PRICE_BY_CARRIER_BILLING = "com.elnerio.android.lib.ZOOZ_SET_PRICE_BY_CARRIER_BILLING";

    /**
     * Ixrerex app name
     */
    public static final String ZOOZ_IXREREX_APP_NAME = "com.elnerio.android.lib.ZOOZ_IXREREX_APP_NAME";

    /**
     * Parameter filled with transaction id if user succeeded to pay
     */
    public static final String ZOOZ_TRANSACTION_ID = "com.elnerio.android.lib.ZOOZ_TRANSACTION_ID";

    /**
     * Parameter filled with transaction id that should be presented to user
     */
    public static final String ZOOZ_TRANSACTION_DISPLAY_ID = "com.elnerio.android.lib.ZOOZ_TRANSACTION_DISPLAY_ID";

    /**
     * Parameter filled with user token id
     */
    public static final String ZOOZ_TOKEN_ID = "com.tactus.android.lib.ZOOZ_TOKEN_ID";

    /**
     * Parameter filled with transaction id if user succeeded to pay
     */
    public static final String ZOOZ_TRX_ID = "com.tactus.android.lib.ZOOZ_TRX_ID";

    /**
     * Parameter filled with if the last checkout succeeded or not.
     */
    public static final String ZOOZ_PAYMENT_STATUS = "com.elnerio.android.lib.ZOOZ_PAYMENT_STATUS";

    /**
     * Parameter filled with last four digits of credit card if payment succeeded
     */
    public static final String ZOOZ_LAST_FOUR_DIGITS = "com.elnerio.android.lib.ZOOZ_LAST_FOUR_DIGITS";

    /**
     * Parameter filled with fund source type that user selected.
     */
    public static final String ZOOZ_FUND_SOURCE_TYPE = "com.elnerio.android.lib.ZOOZ_FUND_SOURCE_TYPE";

    /**
     * Parameter filled with error code if payment failed.
     */
    public static final String ZOOZ_ERROR_CODE = "com.tactus.android.lib.ZOOZ_ERROR_CODE";

    /**
     * Parameter filled with error message if payment failed.
     */
    public static final String ZOOZ_ERROR_MSG = "com.tactus.android.lib.ZOOZ_ERROR_MSG";

    /**
     * Determine mandatory input patterns
     */
    public static final String ZOOZ_REQUIRE_PATTERN = "com.elnerio.android.lib.ZOOZ_REQUIRE_PATTERN";

    /**
     * Determines if zip is mandatory
     */
    public static final String ZOOZ_REQUIRE_ZIP_CODE = "com.elnerio.android.lib.ZOOZ_REQUIRE_ZIP_CODE";

    /**
     * Sets title bar background color
     */
    public static final String ZOOZ_HEADER_BACKGROUND_COLOR = "com.elnerio.android.lib.ZOOZ_HEADER_BACKGROUND_COLOR";

    /**
     * Sets title color
     */
    public static final String ZOOZ_HEADER_TITLE_COLOR = "com.elnerio.android.lib.ZOOZ_HEADER_TITLE_COLOR";

    /**
     * Sets state of card holder name
     */
    public static final String ZOOZ_IS_CARD_HOLDER_NAME_REQUIRED = "com.elnerio.android.lib.ZOOZ_IS_CARD_HOLDER_NAME_REQUIRED";

    /**
     * User info Keys
     */
    public static final String ZOOZ_USER_EMAIL = "com.elnerio.android.lib.ZOOZ_USER_EMAIL";
    /**
     * EMAIL_ADDRESS and the other short keys below are alias extra names. Several of them back up
     * a ZOOZ_ key of the same meaning in onCreate.
     */
    public static final String EMAIL_ADDRESS = "com.elnerio.android.lib.EMAIL_ADDRESS";
    public static final String EMAIL_ADDRESS_ATTRIBUTE = "com.elnerio.android.lib.EMAIL_ADDRESS_ATTRIBUTE";

    /**
     * Phone keys are split into a country code part and a number part, each with a ZOOZ_ form and
     * a short form.
     */
    public static final String ZOOZ_USER_PHONE_COUNTRY_CODE = "com.elnerio.android.lib.ZOOZ_USER_PHONE_COUNTRY_CODE";
    public static final String ZOOZ_USER_PHONE_NUMBER = "com.elnerio.android.lib.ZOOZ_USER_PHONE_NUMBER";
    public static final String COUNTRY_CODE = "com.elnerio.android.lib.COUNTRY_CODE";
    public static final String PHONE_NUMBER = "com.elnerio.android.lib.PHONE_NUMBER";
    public static final String PHONE_NUMBER_ATTRIBUTE = "com.elnerio.android.lib.PHONE_NUMBER_ATTRIBUTE";

    public static final String ZOOZ_USER_FIRST_NAME = "com.elnerio.android.lib.ZOOZ_USER_FIRST_NAME";
    public static final String FIRST_NAME = "com.elnerio.android.lib.FIRST_NAME";
    public static final String FIRST_NAME_ATTRIBUTE = "com.elnerio.android.lib.FIRST_NAME_ATTRIBUTE";

    public static final String ZOOZ_USER_LAST_NAME = "com.elnerio.android.lib.ZOOZ_USER_LAST_NAME";
    public static final String LAST_NAME = "com.elnerio.android.lib.LAST_NAME";
    public static final String LAST_NAME_ATTRIBUTE = "com.elnerio.android.lib.LAST_NAME_ATTRIBUTE";

    /**
     * onCreate reads this extra as a serializable invoice. If it is absent, an invoice is built
     * from the transaction items extras.
     */
    public static final String ZOOZ_INVOICE = "com.elnerio.android.lib.ZOOZ_INVOICE";
    /**
     * Used only when the transaction items object has no additional details of its own.
     */
    public static final String TRANSACTION_ADDITIONAL_INFO = "com.elnerio.android.lib.TRANSACTION_ADDITIONAL_INFO";
    /**
     * Used only when the transaction items object has no transaction number of its own.
     */
    public static final String TRX_NUM = "com.elnerio.android.lib.TRX_NUM";
    /**
     * onCreate checks this key first and falls back to TRX_ITEMS only when it yields null.
     */
    public static final String TRANSACTION_ITEMS = "com.elnerio.android.lib.TRANSACTION_ITEMS";
    public static final String TRX_ITEMS = "com.elnerio.android.lib.TRX_ITEMS";
    public static final String ZOOZ_USER_ADDITIONAL_DETAILS = "com.elnerio.android.lib.ZOOZ_USER_ADDITIONAL_DETAILS";

    public static final String USER_EXTRA = "com.elnerio.android.lib.USER_EXTRA";
    public static final String USER_EXTRA_ATTRIBUTE = "com.elnerio.android.lib.USER_EXTRA_ATTRIBUTE";

    public static final String ADDRESS_STREET = "com.elnerio.android.lib.ADDRESS_STREET";
    public static final String ADDRESS_CITY = "com.elnerio.android.lib.ADDRESS_CITY";
    public static final String ADDRESS_STATE = "com.elnerio.android.lib.ADDRESS_STATE";
    public static final String ADDRESS_ZIP = "com.elnerio.android.lib.ADDRESS_ZIP";
    public static final String ADDRESS_ZIP_ATTRIBUTE = "com.elnerio.android.lib.ADDRESS_ZIP_ATTRIBUTE";
    public static final String ADDRESS_COUNTRY = "com.elnerio.android.lib.ADDRESS_COUNTRY";

    public static final String SHIPPING_ADDRESS_STREET_ATTRIBUTE = "com.elnerio.android.lib.SHIPPING_ADDRESS_STREET_ATTRIBUTE";
    public static final String SHIPPING_ADDRESS_CITY_ATTRIBUTE = "com.elnerio.android.lib.SHIPPING_ADDRESS_CITY_ATTRIBUTE";
    public static final String SHIPPING_ADDRESS_STATE_ATTRIBUTE = "com.elnerio.android.lib.SHIPPING_ADDRESS_STATE_ATTRIBUTE";
    public static final String SHIPPING_ADDRESS_ZIP_ATTRIBUTE = "com.elnerio.android.lib.SHIPPING_ADDRESS_ZIP_ATTRIBUTE";
    public static final String SHIPPING_ADDRESS_COUNTRY_ATTRIBUTE = "com.elnerio.android.lib.SHIPPING_ADDRESS_COUNTRY_ATTRIBUTE";

    public static final String BILLING_ADDRESS_STREET_ATTRIBUTE = "com.elnerio.android.lib.BILLING_ADDRESS_STREET_ATTRIBUTE";
    public static final String BILLING_ADDRESS_CITY_ATTRIBUTE = "com.elnerio.android.lib.BILLING_ADDRESS_CITY_ATTRIBUTE";
    public static final String BILLING_ADDRESS_STATE_ATTRIBUTE = "com.elnerio.android.lib.BILLING_ADDRESS_STATE_ATTRIBUTE";
    public static final String BILLING_ADDRESS_ZIP_ATTRIBUTE = "com.elnerio.android.lib.BILLING_ADDRESS_ZIP_ATTRIBUTE";
    public static final String BILLING_ADDRESS_COUNTRY_ATTRIBUTE = "com.elnerio.android.lib.BILLING_ADDRESS_COUNTRY_ATTRIBUTE";

    /**
     * OR'ed with ZOOZ_REQUIRE_PATTERN. The combined value goes to the MANDATORY_PATTERN session
     * key, which also gates detail saving in onPause.
     */
    public static final String MANDATORY_PATTERN = "com.elnerio.android.lib.MANDATORY_PATTERN";
    /**
     * OR'ed with ZOOZ_REQUIRE_ZIP_CODE, so either extra set to true makes the zip code required.
     */
    public static final String ZIP_CODE_REQUIRED = "com.elnerio.android.lib.ZIP_CODE_REQUIRED";
    /**
     * OR'ed with ZOOZ_FORCE_PORTRAIT_ORIENTATION in onCreate. Either one set to true locks
     * portrait and stops IS_PORTRAIT from being written there.
     */
    public static final String ORIENTATION_ALWAYS_PORTRAIT = "com.elnerio.android.lib.ORIENTATION_ALWAYS_PORTRAIT";
    /**
     * OR'ed with ZOOZ_DONATE_TEXT into the DONATE_TEXT session key.
     */
    public static final String DONATE_TEXT = "com.elnerio.android.lib.DONATE_TEXT";
    public static final String ZOOZ_DONATE_TEXT = "com.elnerio.android.lib.ZOOZ_DONATE_TEXT";
    /**
     * The value string is EXTRA_CURRENCY_CODE, not the constant's name, so senders must use the
     * constant. It is read only when ZOOZ_CURRENCY_CODE is null or empty.
     */
    public static final String CURRENCY_CODE = "com.elnerio.android.lib.EXTRA_CURRENCY_CODE";
    /**
     * Read only when ZOOZ_AMOUNT yields exactly 0.0, which includes the case where that extra is
     * absent.
     */
    public static final String PAY_AMOUNT = "com.elnerio.android.lib.EXTRA_PAY_AMOUNT";
    /**
     * Read only when ZOOZ_APP_KEY is empty. Its value string also carries the EXTRA_ prefix.
     */
    public static final String APP_KEY = "com.elnerio.android.lib.EXTRA_APP_KEY";
    public static final String IS_PAYPAL_ACCEPTED = "com.elnerio.android.lib.IS_PAYPAL_ACCEPTED";
    /**
     * OR'ed with ZOOZ_IS_SANDBOX into the IS_SANDBOX session key.
     */
    public static final String IS_SANDBOX = "com.elnerio.android.lib.IS_SANDBOX";

    public static final String ZOOZ_ADDRESS_BILLING_STREET = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_STREET";
    public static final String ZOOZ_ADDRESS_BILLING_CITY = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_CITY";
    public static final String ZOOZ_ADDRESS_BILLING_STATE = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_STATE";
    /**
     * Unlike the street, city and state keys, this value string and the country one have no lib
     * segment, so senders must use the constant rather than build the string.
     */
    public static final String ZOOZ_ADDRESS_BILLING_ZIP_CODE = "com.elnerio.android.ZOOZ_ADDRESS_BILLING_ZIP_CODE";
    public static final String ZOOZ_ADDRESS_BILLING_COUNTRY = "com.elnerio.android.ZOOZ_ADDRESS_BILLING_COUNTRY";
    public static final String ZOOZ_ADDRESS_SHIPPING_STREET = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_STREET";
    public static final String ZOOZ_ADDRESS_SHIPPING_CITY = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_CITY";
    public static final String ZOOZ_ADDRESS_SHIPPING_STATE = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_STATE";
    public static final String ZOOZ_ADDRESS_SHIPPING_ZIP_CODE = "com.elnerio.android.ZOOZ_ADDRESS_SHIPPING_ZIP_CODE";
    public static final String ZOOZ_ADDRESS_SHIPPING_COUNTRY = "com.elnerio.android.ZOOZ_ADDRESS_SHIPPING_COUNTRY";
    public static final String ZOOZ_ADDRESS_BILLING_FIRST_NAME_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_FIRST_NAME_ATTRIBUTE";
    public static final String ZOOZ_ADDRESS_BILLING_LAST_NAME_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_LAST_NAME_ATTRIBUTE";
    public static final String ZOOZ_ADDRESS_SHIPPING_FIRST_NAME_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_FIRST_NAME_ATTRIBUTE";
    public static final String ZOOZ_ADDRESS_SHIPPING_LAST_NAME_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_LAST_NAME_ATTRIBUTE";
    public static final String ZOOZ_ADDRESS_BILLING_PHONE_NUMBER_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_PHONE_NUMBER_ATTRIBUTE";
    public static final String ZOOZ_ADDRESS_BILLING_PHONE_COUNTRY_CODE_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_PHONE_COUNTRY_CODE_ATTRIBUTE";
    public static final String ZOOZ_ADDRESS_SHIPPING_PHONE_NUMBER_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_PHONE_NUMBER_ATTRIBUTE";
    public static final String ZOOZ_ADDRESS_SHIPPING_PHONE_COUNTRY_CODE_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_PHONE_COUNTRY_CODE_ATTRIBUTE";

    /**
     * Logs the message and sets a cancelled result that carries error code 1 and the message. It
     * then shows a message dialog whose dismissal is handled by a DismissListener bound to this
     * activity.
     */
    public final void showError(String errorMessage) {
        // Locks the orientation recorded in IS_PORTRAIT on the activity that FlowController holds.
        // This replaces the sensor rotation that onCreate may have enabled, so the error dialog
        // stays in one orientation.
        if (SessionStore.getInstance().getBoolean("IS_PORTRAIT")) {
            FlowController.getInstance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            FlowController.getInstance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        Log.e(TAG, errorMessage);
        Intent intent = new Intent();
        // 1 is the only error code this class sets. The message travels with it in ZOOZ_ERROR_MSG.
        intent.putExtra(ZOOZ_ERROR_CODE, 1);
        intent.putExtra(ZOOZ_ERROR_MSG, errorMessage);
        // The result is set before the dialog appears, so it is already in place whenever the
        // activity finishes.
        setResult(RESULT_CANCELED, intent);
        MessageDialog dialog = new MessageDialog(
                CheckoutActivity.this,
                ResourceHelper.getString(R.string.error),
                errorMessage,
                false,
                null,
                false);

        // The listener gets this activity, not the one FlowController holds, as its context.
        dialog.setOnDismissListener(new DismissListener(this));
        dialog.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Only a card fund source stored under SELECTED_FUND_SOURCE is updated. For any other
        // source, or none, the result is ignored. requestCode is not checked, so every child
        // result takes this path.
        FundSource source = (FundSource) SessionStore.getInstance().get("SELECTED_FUND_SOURCE");
        if (source != null && source instanceof CardFundSource) {
            CardFundSource fundSource = (CardFundSource) source;
            FundSourceDialog fundSourceDialog = FlowController.getInstance().getFundSourceDialog();
            ProcessingDialog processingDialog = FlowController.getInstance().getProcessingDialog();

            switch (resultCode) {
                // For RESULT_OK (-1) the source becomes PENDING. If the fund source dialog is
                // showing, it gets status 1. Otherwise the processing dialog gets it, if that one
                // is showing, so at most one dialog is updated.
                case Activity.RESULT_OK:
                    fundSource.setStatus(FundStatus.PENDING);
                    if (fundSourceDialog != null && fundSourceDialog.isShowing()) {
                        ListView fundSourceDialogListView = fundSourceDialog.getListView();
                        if (fundSourceDialogListView != null) {
                            // Clearing the checked item and enabling the list lets the user pick a
                            // source again after returning.
                            fundSourceDialogListView.clearChoices();
                            fundSourceDialogListView.setEnabled(true);
                        }
                        fundSourceDialog.setStatus(1);
                    } else if (processingDialog != null && processingDialog.isShowing()) {
                        processingDialog.setStatus(1);
                    }
                    break;
                // For RESULT_CANCELED (0) the source becomes INACTIVE and the list is reset, but
                // no dialog status is changed.
                case Activity.RESULT_CANCELED:
                    fundSource.setStatus(FundStatus.INACTIVE);
                    if (fundSourceDialog != null && fundSourceDialog.isShowing()) {
                        ListView fundSourceDialogListView = fundSourceDialog.getListView();
                        if (fundSourceDialogListView != null) {
                            fundSourceDialogListView.clearChoices();
                            fundSourceDialogListView.setEnabled(true);
                        }
                    }
                    break;
                // Result code 2 is treated as a failure reported by the child activity. The source
                // is deactivated and the child's error message is shown.
                case 2:
                    fundSource.setStatus(FundStatus.INACTIVE);
                    if (fundSourceDialog != null && fundSourceDialog.isShowing()) {
                        ListView fundSourceDialogListView = fundSourceDialog.getListView();
                        if (fundSourceDialogListView != null) {
                            fundSourceDialogListView.clearChoices();
                            fundSourceDialogListView.setEnabled(true);
                        }
                    }
                    // data is dereferenced here, so this result code needs a non-null intent. A
                    // missing extra gives null, which the string concatenation below prints as
                    // "null".
                    String paypalErrorMessage = data.getStringExtra("com.paypal.android.ERROR_MESSAGE");
                    FlowController.getInstance().showError("PayPal: " + paypalErrorMessage);
                    break;
                // Any other result code leaves the source's status as it was.
                default:
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // No toggle happens while a server call runs or when portrait is forced. In the forced
        // case the flag keeps its value.
        if (!SessionStore.getInstance().getBoolean("IS_SERVER_CALL") &&
                !SessionStore.getInstance().getBoolean("IS_FORCE_PORTRAIT")) {
            // The flag is inverted, not read from newConfig, so each call flips it: true becomes
            // false, then FlowController.refresh is called.
            boolean isPortrait = SessionStore.getInstance().getBoolean("IS_PORTRAIT");
            SessionStore.getInstance().put("IS_PORTRAIT", !isPortrait);
            FlowController.getInstance().refresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "Start ZooZ CheckoutActivity");
        super.onCreate(savedInstanceState);

        // Either alias set to true forces portrait. The default for both is false.
        if (getIntent().getBooleanExtra(ZOOZ_FORCE_PORTRAIT_ORIENTATION, false) ||
                getIntent().getBooleanExtra(ORIENTATION_ALWAYS_PORTRAIT, false)) {
            // IS_FORCE_PORTRAIT also blocks the IS_PORTRAIT toggling in onConfigurationChanged.
            SessionStore.getInstance().put("IS_FORCE_PORTRAIT", true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // screenLayout masked with SCREENLAYOUT_SIZE_MASK gives the size class. Large and
            // xlarge count as tablet. In this branch IS_TABLET is written only when true and
            // otherwise keeps whatever value the store already held.
            if (((getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) ||
                    ((getResources().getConfiguration().screenLayout &
                            Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
                SessionStore.getInstance().put("IS_TABLET", true);
            }
        } else {
            SessionStore.getInstance().put("IS_FORCE_PORTRAIT", false);
            // Seeds IS_PORTRAIT from the current configuration. Every later flip in
            // onConfigurationChanged starts from this value.
            boolean isPortrait = getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT;
            SessionStore.getInstance().put("IS_PORTRAIT", isPortrait);
            // Sensor orientation lets the device rotate freely, which is what produces the
            // configuration changes tracked above.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            if (((getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) ||
                    ((getResources().getConfiguration().screenLayout &
                            Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
                SessionStore.getInstance().put("IS_TABLET", true);
            } else {
                SessionStore.getInstance().put("IS_TABLET", false);
            }
        }

        // requestWindowFeature must run before any content view is set. This is the only window
        // setup in the method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Stored as the OR of the two extras, so the session key is always written, false by
        // default.
        SessionStore.getInstance().put("MANDATORY_PATTERN",
                getIntent().getBooleanExtra(ZOOZ_REQUIRE_PATTERN, false) || getIntent().getBooleanExtra(MANDATORY_PATTERN, false));

        SessionStore.getInstance().put("ZIP_CODE_REQUIRED",
                getIntent().getBooleanExtra(ZOOZ_REQUIRE_ZIP_CODE, false) || getIntent().getBooleanExtra(ZIP_CODE_REQUIRED, false));

        SessionStore.getInstance().setActivity(this);

        // IntentParams gets every extra of the launch intent together with this activity.
        SessionStore.getInstance().setIntentParams(new IntentParams(getIntent().getExtras(), this));

        boolean isSandbox = getIntent().getBooleanExtra(ZOOZ_IS_SANDBOX, false) || getIntent().getBooleanExtra(IS_SANDBOX, false);
        Log.i(TAG, "Is sandbox: " + isSandbox);
        SessionStore.getInstance().put("IS_SANDBOX", isSandbox);

        // Only ZOOZ_IS_AUTHORIZE is read here, with no alias. onStart writes the same key again
        // from the same extra.
        boolean isAuthorize = getIntent().getBooleanExtra(ZOOZ_IS_AUTHORIZE, false);
        Log.i(TAG, "Is authorize: " + isAuthorize);
        SessionStore.getInstance().put("IS_AUTHORIZE", isAuthorize);

        // These initializers run before the camera check, whose failure path calls
        // ResourceHelper.getString.
        ActivityInitializer.initialize(this);
        ResourceHelper.init(this);
        SecureStorage.initialize();

        boolean hasCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        boolean isIxrerex = getIntent().getBooleanExtra(ZOOZ_IXREREX, false);

        Log.i(TAG, "Ixrerex: " + isIxrerex);

        // Opening and at once releasing the camera probes whether it can be used. If Camera.open
        // throws, FORCE_EXIT makes onStart skip initialisation, and the return skips all remaining
        // setup, including the currency and app key checks.
        if (isIxrerex) {
            try {
                Camera camera = Camera.open();
                camera.release();
            } catch (RuntimeException r) {
                SessionStore.getInstance().put("FORCE_EXIT", true);
                showError(ResourceHelper.getString(R.string.missing_permission) + "CAMERA" + ResourceHelper.getString(R.string.missing_premission_instructions));
                return;
            }
        }

        Log.i(TAG, "Camera: " + hasCamera);

        // IXREREX is only written when the extra asks for it, so without the extra the key is never
        // set by this method. An all-zero device id turns Ixrerex off, and otherwise it also needs a
        // camera feature.
        if (isIxrerex) {
            // The TelephonyManager comes from the session store, not from getSystemService.
            TelephonyManager telephonyManager = SessionStore.getInstance().getTelephonyManager();
            // Try to find fake IMEI and disable ixrerex if needed.
            if (telephonyManager != null && "000000000000000".equals(telephonyManager.getDeviceId())) {
                SessionStore.getInstance().put("IXREREX", false);
            } else {
                // isIxrerex is always true inside this block, so the stored value equals
                // hasCamera.
                SessionStore.getInstance().put("IXREREX", isIxrerex && hasCamera);
            }
        }

        // Items come from TRANSACTION_ITEMS, then TRX_ITEMS, then an empty TrxItems. The number
        // and details strings fill only fields that are still null. For example, items with no
        // number plus TRX_NUM="42" end up with number 42.
        TrxItems trxItemsList = (TrxItems) getIntent().getSerializableExtra(TRANSACTION_ITEMS);
        if (trxItemsList == null) {
            trxItemsList = (TrxItems) getIntent().getSerializableExtra(TRX_ITEMS);
        }
        if (trxItemsList == null) {
            trxItemsList = new TrxItems();
        }
        if (trxItemsList.getTrxNum() == null) {
            trxItemsList.setTrxNum(getIntent().getStringExtra(TRX_NUM));
        }
        if (trxItemsList.getTrxAdditionalDetails() == null) {
            trxItemsList.setTrxAdditionalDetails(getIntent().getStringExtra(TRANSACTION_ADDITIONAL_INFO));
        }
        // A supplied invoice is used as it is, and the items' number, details and items string are
        // copied only into a newly built invoice.
        ZooZInvoice zoozInvoice = (ZooZInvoice) getIntent().getSerializableExtra(ZOOZ_INVOICE);
        if (zoozInvoice == null) {
            zoozInvoice = new ZooZInvoice();
            zoozInvoice.setInvoiceAdditionalDetails(trxItemsList.getTrxAdditionalDetails());
            zoozInvoice.setInvoiceNumber(trxItemsList.getTrxNum());
            zoozInvoice.setInvoiceItemsString(trxItemsList.getTrxItemsString());
        }
        String appKey = getIntent().getStringExtra(ZOOZ_APP_KEY);
        SessionStore.getInstance().setInvoice(zoozInvoice);

        SessionStore.getInstance().put("DONATE_TEXT",
                getIntent().getBooleanExtra(ZOOZ_DONATE_TEXT, false) || getIntent().getBooleanExtra(DONATE_TEXT, false));

        // Registers this activity with the CallbackRegistry singleton.
        CallbackRegistry.getInstance().register(this);

        String headerBackground = getIntent().getStringExtra(ZOOZ_HEADER_BACKGROUND_COLOR);
        if (headerBackground != null) {
            try {
                // The text is parsed as hexadecimal and OR'ed with 0xFF000000 for full alpha:
                // "1A2B3C" gives 0xFF1A2B3C. Text that does not parse, such as "#1A2B3C", or that
                // exceeds Integer.MAX_VALUE, such as "FF1A2B3C", throws and stores 0.
                int headerBackgroundColor = Integer.parseInt(headerBackground, 16) | 0xFF000000;
                SessionStore.getInstance().put("HEADER_BACKGROUND_COLOR", headerBackgroundColor);

            } catch (NumberFormatException e) {
                Log.e(TAG, e.getMessage());
                // 0 is also the value stored when the extra is absent, so a bad value and a
                // missing one look the same to readers of the key.
                SessionStore.getInstance().put("HEADER_BACKGROUND_COLOR", 0);
            }
        } else {
            SessionStore.getInstance().put("HEADER_BACKGROUND_COLOR", 0);
        }

        String headerTitle = getIntent().getStringExtra(ZOOZ_HEADER_TITLE_COLOR);
        if (headerTitle != null) {
            try {
                // Parsed and alpha-forced the same way as the header background, with 0 on parse
                // failure or absence.
                int headerColor = Integer.parseInt(headerTitle, 16) | 0xFF000000;
                SessionStore.getInstance().put("HEADER_TITLE_COLOR", headerColor);

            } catch (NumberFormatException e) {
                Log.e(TAG, e.getMessage());
                SessionStore.getInstance().put("HEADER_TITLE_COLOR", 0);
            }
        } else {
            SessionStore.getInstance().put("HEADER_TITLE_COLOR", 0);
        }
        // Defaults to true, so the card holder name is required unless the caller passes false.
        SessionStore.getInstance().put("IS_CARD_HOLDER_NAME_REQUIRED",
                getIntent().getBooleanExtra(ZOOZ_IS_CARD_HOLDER_NAME_REQUIRED, true));
        // Stored even when the extra is absent, in which case the key holds null.
        SessionStore.getInstance().put("CALLBACK_ACTION", getIntent().getStringExtra(ZOOZ_CALLBACK_ACTION));

        Log.d(TAG, "Start verify mandatory inputs.");

        // Reads back the flag written earlier in this method, so the amount check follows
        // ZOOZ_IS_AUTHORIZE.
        boolean isAuth = SessionStore.getInstance().getBoolean("IS_AUTHORIZE");
        String appKeyVal = getIntent().getStringExtra(ZOOZ_APP_KEY);
        // ZOOZ_APP_KEY wins. APP_KEY is consulted only when the first is empty.
        if (StringUtils.isEmpty(appKeyVal)) {
            appKeyVal = getIntent().getStringExtra(APP_KEY);
        }
        String currencyCode = getIntent().getStringExtra(ZOOZ_CURRENCY_CODE);
        // Same fallback order as the app key: ZOOZ_CURRENCY_CODE first, then CURRENCY_CODE.
        if (StringUtils.isEmpty(currencyCode)) {
            currencyCode = getIntent().getStringExtra(CURRENCY_CODE);
        }

        if (StringUtils.isEmpty(currencyCode)) {
            showError("Missing required parameter - ZOOZ_CURRENCY_CODE");
        }
        // Stored even when both extras were empty.
        SessionStore.getInstance().put("CURRENCY_CODE", currencyCode);

        // In the authorize flow PAY_AMOUNT is not written by this method.
        if (!isAuth) {  // Validate pay amount if this is not an Auth flow
            Double payAmount;
            // Both reads default to 0, so an explicit 0 under ZOOZ_AMOUNT also falls through to
            // PAY_AMOUNT.
            payAmount = getIntent().getDoubleExtra(ZOOZ_AMOUNT, 0);
            if (payAmount.doubleValue() == 0.0) {
                payAmount = getIntent().getDoubleExtra(PAY_AMOUNT, 0);
            }
            if (payAmount < 0) {
                showError("Missing required parameter - ZOOZ_AMOUNT");
            }

            // Convert double to string to double
            String payAmountStr = StringUtils.formatAmount(payAmount);
            // The amount goes through StringUtils.formatAmount and back to a double. If the
            // formatted text cannot be parsed, the stored amount stays 0.
            double payAmountDouble = 0;
            try {
                payAmountDouble = Double.parseDouble(payAmountStr);
            } catch (NumberFormatException e) {
                // nop
            }

            SessionStore.getInstance().put("PAY_AMOUNT", payAmountDouble);
        }

        if (StringUtils.isEmpty(appKeyVal)) {
            showError("Missing required parameter - ZOOZ_APP_KEY");
        }
        // Stored even when both app key extras were empty.
        SessionStore.getInstance().put("APP_KEY", appKeyVal);
        Log.d(TAG, "Finish verify mandatory inputs.");

        // This extra key is a literal with no public constant. The subscription is set only when
        // the extra is present, so an earlier value in the store is not cleared.
        SubscriptionInfo subscriptionInfo = (SubscriptionInfo) getIntent().getSerializableExtra("com.elnerio.android.lib.ZOOZ_SUBSCRIPTION");
        if(subscriptionInfo != null) {
            SessionStore.getInstance().setSubscription(subscriptionInfo);
        }
    }

    @Override
    protected void onDestroy() {
        if (!SessionGuard.isInProgress()) {
            super.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        // Details are saved only in FlowController states 3 or 4, and only if remembering is on,
        // the mandatory pattern is on and no PIN is set.
        int state = FlowController.getInstance().getState();

        // Remember details
        if ((state == 4 || state == 3)
                && (SessionStore.getInstance().getBoolean("REMEMBER_USER_DETAILS"))
                && (SessionStore.getInstance().getBoolean("MANDATORY_PATTERN"))
                && (!SessionStore.getInstance().getBoolean("IS_PIN_SET"))) {
            try {
                // DetailsSaver gets this activity and false.
                DetailsSaver detailSaver = new DetailsSaver(this, false);
                detailSaver.save();

                BillingDialog billingDialog = FlowController.getInstance().getBillingDialog();
                WaitDialog waitDialog = FlowController.getInstance().getWaitDialog();
                if ((billingDialog != null && billingDialog.isShowing()) || (waitDialog != null && waitDialog.isShowing())) {
                    // Dialogs are dismissed only if the save succeeds, because a ServiceException
                    // from save jumps past this step to the catch.
                    FlowController.getInstance().dismissDialogs();
                }

            } catch (ServiceException s) {
                // nop
            }
        }
        // Runs whether or not the save happened or threw.
        super.onPause();
    }

    @Override
    protected void onStart() {
        // FORCE_EXIT is set when the camera probe in onCreate fails. In that case onStart does
        // nothing beyond the super call.
        if (!SessionStore.getInstance().getBoolean("FORCE_EXIT")) {
            Log.d(TAG, "Start onStart");
            // If the fund sources are already set, skip the init flow.
            if (FlowController.getInstance().getFundSources() == null
                    || FlowController.getInstance().getFundSources().isEmpty()) {
                FlowController.getInstance().start(this);
                // The SYMMETRIC_KEY value read here decides which request runs below.
                String installationID = SecureStorage.read(this,
                        SecureStorage.STORE_NAME,
                        "SYMMETRIC_KEY");

                // Resets the remember flag on every initialisation. onPause reads it to decide
                // whether to save details.
                SessionStore.getInstance().put("REMEMBER_USER_DETAILS", false);
                TelephonyManager telephonyManager = SessionStore.getInstance().getTelephonyManager();
                // Operator name and country come from the SIM through the stored TelephonyManager,
                // which must be non-null here.
                SessionStore.getInstance().put("MOBILE_OPERATOR_NAME", telephonyManager.getSimOperatorName());
                SessionStore.getInstance().put("MOBILE_OPERATOR_COUNTRY", telephonyManager.getSimCountryIso());
                String mobileOperatorPriceLavel = getIntent().getStringExtra(ZOOZ_CARRIER_BILLING_PRICE_LEVEL);
                if (mobileOperatorPriceLavel != null) {
                    mobileOperatorPriceLavel = mobileOperatorPriceLavel.toUpperCase(Locale.US);
                }

                // The price level extra is stored as the caller sent it.
                SessionStore.getInstance().put("MOBILE_OPERATOR_PRICE_LEVEL",
                        getIntent().getStringExtra(ZOOZ_CARRIER_BILLING_PRICE_LEVEL));

                SessionStore.getInstance().put("SET_PRICE_BY_CARRIER_BILLING",
                        getIntent().getBooleanExtra(ZOOZ_SET_PRICE_BY_CARRIER_BILLING, false));

                // Writes IS_AUTHORIZE again from the same extra that onCreate used.
                SessionStore.getInstance().put("IS_AUTHORIZE",
                        getIntent().getBooleanExtra(ZOOZ_IS_AUTHORIZE, false));

                SessionStore.getInstance().put("",
                        getIntent().getStringExtra(ZOOZ_IXREREX_APP_NAME));

                /**
                 * Execute server requests
                 */
                if (StringUtils.isEmpty(installationID)) {
                    // With no stored key, the task gets mode 0 and a ServerRequest. Otherwise it
                    // gets mode 1 and an OperatorRequest. This activity is passed as both of its
                    // first two arguments.
                    new InitRequestTask(this, this, 0).
                            execute(new BaseRequest[]{new ServerRequest(this)});
                } else {
                    new InitRequestTask(this, this, 1).
                            execute(new BaseRequest[]{new OperatorRequest(this)});
                }
            }

        }
        // Runs on every start, including when FORCE_EXIT skipped initialisation.
        super.onStart();
    }
}
