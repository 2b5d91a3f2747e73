/*
 * Robolectric tests that drive the sign-in, registration, account, profile, favourites and logout
 * screens by clicking their views, then check what Settings holds and what the screens show.
 * Robolectric records started activities instead of running them, so each test builds the next
 * screen from the recorded intent and hands its result back with receiveResult. Server replies
 * come asynchronously, so checks on them go through waitFor. Helpers fill and submit the
 * registration form, pick spinner items and build the Facebook login result.
 */
package com.jalritix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.login.LoginClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.views.CustomSpinner;
import com.jalritix.server.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Sign-in, registration, the account, the profile and the favourites, run as a user would, from
 * the hub's side menu and the sign-in screen, against the backend stand-in.
 */
public class AccountTest extends AppTestCase {

    // ------------------------------------------------------------------ sign in

    @Test
    public void signInFromSideMenuKeepsTheUserAndReadsPushPreferences() {
        ActMain hub = Robolectric.buildActivity(ActMain.class, launch()).setup().get();
        hub.findViewById(R.id.row_account).performClick();
        // The intent the hub started builds the sign-in screen, so that screen's result can be
        // handed back to the hub.
        Intent login = nextStarted(hub);
        ActSignIn screen = Robolectric.buildActivity(ActSignIn.class, login).setup().get();
        type(screen, R.id.eMail, EMAIL);
        type(screen, R.id.ePassword, PASSWORD);
        screen.findViewById(R.id.ActSignIn_txt_logIn).performClick();
        // The screen finishes itself once the server accepts the login.
        assertTrue(waitFor(screen::isFinishing));

        // Result code 1 marks a successful sign-in, and the hub is handed the same code below.
        assertEquals(1, shadowOf(screen).getResultCode());
        // The session cookie is stored with its name prefix, ready to send as a Cookie header.
        assertTrue(Settings.login_cookie.startsWith("JTAUTH="));
        assertEquals("Jane", Settings.user_name);
        assertEquals("Tester", Settings.user_lastName);
        assertEquals(0, Settings.user_gender);
        assertEquals("Bristol", Settings.user_city);
        assertEquals("GB", Settings.user_country_code);
        assertEquals(PASSWORD, Settings.pass);
        // the stand-in has push messages on for this user
        assertTrue(waitFor(() -> Settings.subscribed));

        // With the result delivered, the hub's account row and my-account row show the signed-in
        // state.
        shadowOf(hub).receiveResult(login, 1, null);
        assertEquals(hub.getString(R.string.crs_str_account), ((TextView) hub.findViewById(R.id.row_account)).getText().toString());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.row_myaccount).getVisibility());
    }

    @Test
    public void signInShowsTheFormErrorsAndAWrongPassword() {
        ActSignIn screen = Robolectric.buildActivity(ActSignIn.class).setup().get();
        TextView email = screen.findViewById(R.id.eMail);
        TextView password = screen.findViewById(R.id.ePassword);
        View signIn = screen.findViewById(R.id.ActSignIn_txt_logIn);
        String badEmail = screen.getString(R.string.ActSignIn_dlg_enterValidEmail);

        // An empty e-mail is refused first, then one with nothing after the @ but a bare name.
        signIn.performClick();
        assertEquals(badEmail, String.valueOf(email.getError()));
        email.setText("test@jalritix");
        signIn.performClick();
        assertEquals(badEmail, String.valueOf(email.getError()));
        // Once the e-mail passes, the empty password is checked next.
        email.setText(EMAIL);
        signIn.performClick();
        assertEquals(screen.getString(R.string.ActSignIn_dlg_enterValidPassword), String.valueOf(password.getError()));

        // A well-formed but wrong password reaches the server, which refuses it: no cookie is kept
        // and the screen stays open.
        password.setText("password124");
        signIn.performClick();
        String problem = screen.getString(R.string.ActSignIn_dlg_loginProblemsMessage);
        assertTrue(waitFor(() -> shows(screen, problem)));
        assertNull(Settings.login_cookie);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void forgottenPasswordTellsAnUnknownUserAndSendsTheReminder() {
        ActSignIn screen = Robolectric.buildActivity(ActSignIn.class).setup().get();
        type(screen, R.id.eMail, "nobody@jalritix.example");
        // The link opens a dialog prefilled from the e-mail field.
        screen.findViewById(R.id.forgotten_password_link).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("nobody@jalritix.example", ((TextView) ask.findViewById(R.id.eMailForgot)).getText().toString());
        // The server does not know this address, so the not-found message is shown.
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(waitFor(() -> shows(screen, screen.getString(R.string.ActSignIn_dlg_sorryUserNotFound))));

        screen.findViewById(R.id.forgotten_password_link).performClick();
        ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((TextView) ask.findViewById(R.id.eMailForgot)).setText(EMAIL);
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        // The confirmation is told apart from the ask dialog by having no eMailForgot field; its
        // positive button opens an e-mail app.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.eMailForgot) == null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog() instanceof MaterialDialog));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_APP_EMAIL));
    }

    @Test
    public void facebookResultSignsInAndANewUserPicksFavourites() {
        // the app tells a new sign-up by the registration date being today on the device's clock
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ActSignIn screen = Robolectric.buildActivity(ActSignIn.class).setup().get();

        // a Facebook account without an e-mail address is refused
        facebookAnswers(screen, "fb-noemail-token");
        // Refused before any session, so the cookie stays null.
        assertTrue(waitFor(() -> shows(screen, screen.getString(R.string.ActSignIn_txt_facebooknoemail))));
        assertNull(Settings.login_cookie);

        // This token signs up a new user, so instead of finishing, the screen opens the favourites
        // picker.
        facebookAnswers(screen, "fb-new-token");
        Intent next = nextStarted(screen);
        assertEquals(ActPickFavourites.class.getName(), next.getComponent().getClassName());
        assertTrue(Settings.login_cookie.startsWith("JTAUTH="));
        assertEquals("Facebook", Settings.user_type);
        assertEquals("Fiona", Settings.user_name);
        assertEquals("new.facebook@jalritix.example", Settings.user_email);
        assertEquals("fb-new-token", Settings.facebook_token);

        // Only after the picker reports back with 1 does the sign-in screen finish, passing 1 on.
        shadowOf(screen).receiveResult(next, 1, null);
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void googleResultSignsInAnExistingUser() {
        ActSignIn screen = Robolectric.buildActivity(ActSignIn.class).setup().get();
        screen.findViewById(R.id.ActSignIn_btn_google).performClick();
        // The Google sign-in intent is checked by its action rather than by a class.
        Intent google = nextStarted(screen);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", google.getAction());

        // what Google's sign-in screen hands back: the account with the requested id token
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1", "google-test-token", EMAIL, "Jane Tester",
                "Jane", "Tester", null, System.currentTimeMillis() / 1000 + 3600, "1", new HashSet<>());
        // The account goes back under the googleSignInAccount extra of an OK result.
        shadowOf(screen).receiveResult(google, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        assertTrue(waitFor(screen::isFinishing));

        assertEquals(1, shadowOf(screen).getResultCode());
        assertTrue(Settings.login_cookie.startsWith("JTAUTH="));
        assertEquals("Google", Settings.user_type);
        assertEquals(EMAIL, Settings.user_email);
        // Gender 0, the same as the password sign-in with this e-mail gives.
        assertEquals(0, Settings.user_gender);
    }

    // ------------------------------------------------------------------ registration

    @Test
    public void registerANewUserAcceptsTheTermsAndPicksFavourites() throws Exception {
        // launch() runs first; its intent is not needed here.
        launch();
        ActSignIn signIn = Robolectric.buildActivity(ActSignIn.class).setup().get();
        // The register link's intent builds the form, so the form's result can go back to sign-in.
        signIn.findViewById(R.id.ActSignIn_lnk_register).performClick();
        Intent register = nextStarted(signIn);
        ActRegister form = Robolectric.buildActivity(ActRegister.class, register).setup().get();
        fill(form, "ann@jalritix.example");
        form.findViewById(R.id.birth_edittext).performClick();
        // Tapping the birth field opens a DatePickerDialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so 4 is May and the field shows 21/5/1990.
        picker.updateDate(1990, 4, 21);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("21/5/1990", text(form, R.id.birth_edittext));

        // Agreeing to the terms sends the registration, after which the form opens the favourites
        // picker.
        agreeToTerms(form);
        Intent pick = nextStarted(form);
        assertEquals(ActPickFavourites.class.getName(), pick.getComponent().getClassName());
        assertTrue(Settings.login_cookie.startsWith("JTAUTH="));
        assertEquals("Ann", Settings.user_name);
        // The postcode is stored lower case with a space added: fill typed sw1a1aa.
        assertEquals("sw1a 1aa", Settings.user_postcode);
        // the push preferences are sent with the new session
        assertTrue(waitFor(() -> Settings.marketingPreferencesSent));

        ActPickFavourites favourites = Robolectric.buildActivity(ActPickFavourites.class, pick).setup().get();
        RecyclerView grid = favourites.findViewById(R.id.venues_list);
        // The picker's grid fills from the server; its first entry is picked and done is pressed.
        assertTrue(waitFor(() -> grid.getChildCount() > 0));
        String picked = ((TextView) grid.getChildAt(0).findViewById(R.id.description)).getText().toString();
        grid.getChildAt(0).performClick();
        favourites.findViewById(R.id.ActPickFavourites_btn_done).performClick();
        assertTrue(waitFor(favourites::isFinishing));

        // Results go back by hand, picker to form and form to sign-in, and each screen passes 1
        // on.
        shadowOf(form).receiveResult(pick, shadowOf(favourites).getResultCode(), null);
        assertEquals(1, shadowOf(form).getResultCode());
        shadowOf(signIn).receiveResult(register, 1, null);
        assertTrue(signIn.isFinishing());
        assertEquals(1, shadowOf(signIn).getResultCode());

        // the new user's favourites hold the merchant of the picked branch
        ActFavourites list = Robolectric.buildActivity(ActFavourites.class).setup().get();
        RecyclerView saved = list.findViewById(R.id.gridView);
        assertTrue(waitFor(() -> saved.getChildCount() == 1));
        settle();
        // The saved text only has to begin the picked one, as the picker shows more than the
        // merchant.
        assertTrue(picked.startsWith(((TextView) saved.getChildAt(0).findViewById(R.id.description)).getText().toString()));
    }

    @Test
    public void registerWithAnEmailAlreadyUsedFails() {
        launch();
        ActRegister form = Robolectric.buildActivity(ActRegister.class).setup().get();
        // EMAIL belongs to the account the other tests sign in with, so the server refuses to
        // register it again after the terms.
        fill(form, EMAIL);
        type(form, R.id.birth_edittext, "21/5/1990");
        agreeToTerms(form);
        assertTrue(waitFor(() -> shows(form, form.getString(R.string.ActRegister_dlg_emailAlreadyRegistered))));
        // No favourites picker opens and no session is kept.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertNull(Settings.login_cookie);
    }

    @Test
    public void registrationRulesForNamesEmailPasswordAgeAndPostcode() {
        launch();
        ActRegister form = Robolectric.buildActivity(ActRegister.class).setup().get();
        fill(form, "ann@jalritix.example");
        type(form, R.id.birth_edittext, "21/5/1990");
        // refused() puts in one bad value and reads that field's error; the line after each call
        // mends the field, so the next rule is reached.
        assertEquals(form.getString(R.string.ActRegister_dlg_enterFirstName), refused(form, R.id.ActRegister_edit_firstName, ""));
        type(form, R.id.ActRegister_edit_firstName, "Ann");
        assertEquals(form.getString(R.string.ActRegister_dlg_enterValidEmail), refused(form, R.id.emailadresss_edit, "ann@jalritix"));
        type(form, R.id.emailadresss_edit, "ann@jalritix.example");

        String badPassword = form.getString(R.string.ActRegister_dlg_enterValidPassword);

        // The confirmation is checked against the password first: secret124 against secret123.
        assertEquals(form.getString(R.string.ActRegister_dlg_enterMatchingPassword), refused(form, R.id.password_edit2, "secret124"));
        type(form, R.id.password_edit2, "secret1");
        // secret1 and, below, secretpassword both match their confirmation yet get the
        // invalid-password error, while secret123 passes.
        assertEquals(badPassword, refused(form, R.id.password_edit, "secret1"));
        type(form, R.id.password_edit2, "secretpassword");
        assertEquals(badPassword, refused(form, R.id.password_edit, "secretpassword"));
        type(form, R.id.password_edit, "secret123");
        type(form, R.id.password_edit2, "secret123");

        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        // Born in the year twelve years back, the user is at most 12.
        assertEquals(form.getString(R.string.ActRegister_dlg_youMustBeOlder), refused(form, R.id.birth_edittext, "1/1/" + (year - 12)));
        // A birthday one day short of 13 years is still refused, so the age is counted to the day.
        String turns13Tomorrow = java.time.LocalDate.now().minusYears(13).plusDays(1)
                .format(java.time.format.DateTimeFormatter.ofPattern("d/M/yyyy"));
        assertEquals(form.getString(R.string.ActRegister_dlg_youMustBeOlder), refused(form, R.id.birth_edittext, turns13Tomorrow));
        // 31 February does not exist and gets the year error, not the age one.
        assertEquals(form.getString(R.string.ActRegister_dlg_enterValidYear), refused(form, R.id.birth_edittext, "31/2/1990"));
        // Born on 1 January thirteen years back, the user has turned 13 by today, which passes.
        type(form, R.id.birth_edittext, "1/1/" + (year - 13));

        String badPostcode = form.getString(R.string.ActRegister_dlg_enterValidPostCode);
        // With the country the form starts on, sw1a1aa passes but sw1a and 12345 do not.
        assertEquals(badPostcode, refused(form, R.id.ePostCode, "sw1a"));
        assertEquals(badPostcode, refused(form, R.id.ePostCode, "12345"));
        // With Germany, four digits fail and five pass.
        country(form, "Germany");
        assertEquals(badPostcode, refused(form, R.id.ePostCode, "1234"));
        type(form, R.id.ePostCode, "10115");
        // submit returns the terms intent, so non-null means the form was accepted.
        assertNotNull(submit(form));
        // After switching to the Netherlands, 1234ab is accepted.
        country(form, "Netherlands");
        type(form, R.id.ePostCode, "1234ab");
        assertNotNull(submit(form));
    }

    @Test
    public void irelandAsksForACountyAndACityFromTheRawFiles() {
        launch();
        ActRegister form = Robolectric.buildActivity(ActRegister.class).setup().get();
        fill(form, "ann@jalritix.example");
        type(form, R.id.birth_edittext, "21/5/1990");
        country(form, "Ireland");
        CustomSpinner counties = form.findViewById(R.id.sCounties);
        CustomSpinner cities = form.findViewById(R.id.sCities);
        // Ireland has no postcode field; county and city spinners take its place.
        assertEquals(View.GONE, form.findViewById(R.id.ePostCode).getVisibility());
        assertEquals(View.VISIBLE, counties.getVisibility());
        // The county spinner starts with nothing selected, so its closed view shows the prompt.
        assertEquals(form.getString(R.string.ActRegister_spn_selectCounty), ((TextView) counties.getSelectedView()).getText().toString());

        // Without a county the form is refused with the select-county message.
        assertNull(submit(form));
        assertTrue(shows(form, form.getString(R.string.ActRegister_dlg_selectCounty)));

        // Picking a county fills the cities and leaves them showing their prompt.
        pick(counties, "Cork");
        assertEquals(form.getString(R.string.ActRegister_spn_selectCity), ((TextView) cities.getSelectedView()).getText().toString());
        assertNull(submit(form));
        // the first city of the county is the one under the prompt
        cities.setSelection(0);
        settle();
        // Position 0 is already under the prompt, so this checks that CustomSpinner still replaces
        // the prompt with the item in that case.
        assertEquals(cities.getAdapter().getItem(0), ((TextView) cities.getSelectedView()).getText().toString());
        assertNotNull(submit(form));
    }

    // ------------------------------------------------------------------ account, profile, favourites

    @Test
    public void accountShowsTheStatsOfTheStandInAndOpensItsScreens() {
        ActMain hub = Robolectric.buildActivity(ActMain.class, launch()).setup().get();
        signIn(EMAIL, PASSWORD);
        hub.findViewById(R.id.row_account).performClick();
        Intent open = nextStarted(hub);
        assertEquals(ActMyAccount.class.getName(), open.getComponent().getClassName());
        ActMyAccount account = Robolectric.buildActivity(ActMyAccount.class, open).setup().get();
        // The stats come from the server, so the test waits on the downloads count before reading
        // the rest.
        assertTrue(waitFor(() -> "3".equals(text(account, R.id.downloaded_number))));

        assertEquals("Jane Tester", text(account, R.id.account_name));
        assertEquals("1", text(account, R.id.competition_number));
        assertEquals("2", text(account, R.id.favourites_number));
        assertEquals("2", text(account, R.id.redeemed_number));
        // endsWith, as the member-since text has words before the date.
        assertTrue(text(account, R.id.account_since).endsWith("15/01/2024"));

        // tap clicks a view and returns the intent it started.
        assertEquals(ActMyProfile.class.getName(), tap(account, R.id.account_edit).getComponent().getClassName());
        Intent competitions = tap(account, R.id.account_competitions);
        assertEquals(ActMyHistory.class.getName(), competitions.getComponent().getClassName());
        assertTrue(competitions.getBooleanExtra("competitions", false));
        assertEquals(ActFavourites.class.getName(), tap(account, R.id.account_favorites).getComponent().getClassName());
        assertEquals(ActMyWallet.class.getName(), tap(account, R.id.account_savedOffers).getComponent().getClassName());
        Intent history = tap(account, R.id.account_history);
        assertEquals(ActMyHistory.class.getName(), history.getComponent().getClassName());
        // Competitions and history open the same screen; only the competitions extra tells them
        // apart.
        assertFalse(history.hasExtra("competitions"));
    }

    @Test
    public void aProfileChangeIsStored() {
        signIn(EMAIL, PASSWORD);
        ActMyProfile profile = Robolectric.buildActivity(ActMyProfile.class).setup().get();
        // The profile form fills from the server, in the registration layout's field ids.
        assertTrue(waitFor(() -> "Jane".equals(text(profile, R.id.ActRegister_edit_firstName))));
        // The birth date comes back zero-padded and the postcode upper case with a space.
        assertEquals("21/05/1990", text(profile, R.id.birth_edittext));
        assertEquals("BS1 4DJ", text(profile, R.id.ePostCode));

        // the same rules as the registration
        assertEquals(profile.getString(R.string.ActRegister_dlg_enterValidPostCode), refused(profile, R.id.ePostCode, "bs1"));
        // Lower case without a space is accepted, and is read back below as BS1 4DJ once
        // upper-cased.
        type(profile, R.id.ePostCode, "bs14dj");
        type(profile, R.id.ActRegister_edit_firstName, "Janet");
        profile.findViewById(R.id.btn_register).performClick();
        assertTrue(waitFor(() -> shows(profile, profile.getString(R.string.ActMyAccount_toast_updateok))));
        assertEquals("Janet", Settings.user_name);

        // opened again, the profile is read from the stand-in
        Settings.user_name = "";
        // With the name cleared in Settings, the second screen can only show the new name if it
        // reads it from the server.
        ActMyProfile again = Robolectric.buildActivity(ActMyProfile.class).setup().get();
        assertTrue(waitFor(() -> "Janet".equals(text(again, R.id.ActRegister_edit_firstName))));
        assertEquals("BS1 4DJ", text(again, R.id.ePostCode).toUpperCase());
    }

    @Test
    public void anExpiredSessionOnTheProfileAsksForALogout() {
        signIn(EMAIL, PASSWORD);
        ActMyAccount account = Robolectric.buildActivity(ActMyAccount.class).setup().get();
        // The profile intent comes from the account screen, so the profile's result can go back to
        // it.
        Intent open = tap(account, R.id.account_edit);
        // the stand-in forgets its sessions
        ApiServer.reset();
        ActMyProfile profile = Robolectric.buildActivity(ActMyProfile.class, open).setup().get();
        // When the server no longer knows the session, the profile signs out and finishes.
        assertTrue(waitFor(profile::isFinishing));
        assertNull(Settings.login_cookie);

        shadowOf(account).receiveResult(open, shadowOf(profile).getResultCode(), null);
        assertTrue(account.isFinishing());
        // After getting the profile's result, the account screen closes too, with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
    }

    @Test
    public void removingAFavourite() {
        signIn(EMAIL, PASSWORD);
        ActFavourites favourites = Robolectric.buildActivity(ActFavourites.class).setup().get();
        RecyclerView grid = favourites.findViewById(R.id.gridView);
        // The signed-in user has two favourites; the first one is removed.
        assertTrue(waitFor(() -> grid.getChildCount() == 2));
        String removed = ((TextView) grid.getChildAt(0).findViewById(R.id.description)).getText().toString();
        String kept = ((TextView) grid.getChildAt(1).findViewById(R.id.description)).getText().toString();

        // The long press opens a menu whose delete item is found from the window's decor view, not
        // the activity content.
        grid.getChildAt(0).performLongClick();
        favourites.getWindow().getDecorView().findViewById(R.id.menuDelete).performClick();
        assertTrue(waitFor(() -> grid.getChildCount() == 1));
        settle();
        assertTrue(texts(grid).contains(kept));
        assertFalse(texts(grid).contains(removed));
    }

    @Test
    public void logoutClearsTheUserAndEndsTheSession() throws Exception {
        ActMain hub = Robolectric.buildActivity(ActMain.class, launch()).setup().get();
        signIn(EMAIL, PASSWORD);
        // The cookie is kept to ask the server afterwards whether the session still works.
        String cookie = Settings.login_cookie;
        hub.findViewById(R.id.row_account).performClick();
        Intent open = nextStarted(hub);
        ActMyAccount account = Robolectric.buildActivity(ActMyAccount.class, open).setup().get();
        // Choosing logout finishes the account screen at once.
        shadowOf(account).clickMenuItem(R.id.menuLogout);
        assertTrue(account.isFinishing());

        // Once the hub gets the account's result, the user is gone and the row offers login again.
        shadowOf(hub).receiveResult(open, shadowOf(account).getResultCode(), null);
        assertNull(Settings.login_cookie);
        assertNull(Settings.user_email);
        assertEquals("", Settings.user_name);
        assertEquals(hub.getString(R.string.menu_login), ((TextView) hub.findViewById(R.id.row_account)).getText().toString());
        // A 401 for the old cookie shows the server ended the session too, not only the app.
        assertTrue(waitFor(() -> status("/user", cookie, hub) == 401));
    }

    // ------------------------------------------------------------------ helpers

    private static void type(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * True if any text in the window's view tree contains the message, so longer texts around it
     * still match.
     */
    private static boolean shows(Activity screen, String message) {
        for (String text : texts(screen.getWindow().getDecorView())) {
            if (text.contains(message)) {
                return true;
            }
        }
        return false;
    }

    private static Intent tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Fills the registration form of a 35 year old woman in London. */
    private static void fill(ActRegister form, String email) {
        type(form, R.id.ActRegister_edit_firstName, "Ann");
        type(form, R.id.ActRegister_edit_lastName, "Other");
        type(form, R.id.emailadresss_edit, email);
        type(form, R.id.password_edit, "secret123");
        type(form, R.id.password_edit2, "secret123");
        form.findViewById(R.id.chkFemale).performClick();
        // A UK postcode without its space; fill leaves the birth date for each test to set.
        type(form, R.id.ePostCode, "sw1a1aa");
    }

    /** Sends the form: the terms screen it opens, or null. */
    private static Intent submit(Activity form) {
        form.findViewById(R.id.btn_register).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        // Any screen other than the terms fails the test here.
        if (next != null) {
            assertEquals(ActTermConditionsRegister.class.getName(), next.getComponent().getClassName());
        }
        return next;
    }

    /** Puts the value in the field and sends the form, which is refused: the field's error. */
    private static String refused(Activity form, int field, String value) {
        type(form, field, value);
        form.findViewById(R.id.btn_register).performClick();
        // Checking that nothing started shows the form was refused before its error is read.
        assertNull(shadowOf(form).getNextStartedActivity());
        // String.valueOf gives "null" when the field has no error, so a missing error fails the
        // caller's equality check.
        return String.valueOf(((TextView) form.findViewById(field)).getError());
    }

    /** Sends the form and agrees to the terms, which sends the registration. */
    private static void agreeToTerms(ActRegister form) {
        Intent terms = submit(form);
        ActTermConditionsRegister screen = Robolectric.buildActivity(ActTermConditionsRegister.class, terms).setup().get();
        screen.findViewById(R.id.btn_agree).performClick();
        // The terms screen's own result code is passed on, so whatever that screen returns is what
        // the form sees.
        shadowOf(form).receiveResult(terms, shadowOf(screen).getResultCode(), null);
    }

    private static void country(Activity form, String name) {
        pick(form.findViewById(R.id.sCountries), name);
    }

    private static void pick(CustomSpinner spinner, String name) {
        // Items are matched with equals against the name, so the adapter's items must be strings.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getAdapter().getItem(i))) {
                // setSelection goes through CustomSpinner, so the listener fires even for the item
                // under the prompt.
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        // A name the spinner does not offer fails the test.
        throw new AssertionError(name + " is not offered");
    }

    /** Clicks the Facebook button and hands back what Facebook's login screen returns for that token. */
    private static void facebookAnswers(ActSignIn screen, String token) {
        screen.findViewById(R.id.ActSignIn_btn_facebook_final).performClick();
        Intent facebook = nextStarted(screen);
        // The request is taken out of the started intent, so the result answers that same request.
        LoginClient.Request request = facebook.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // A token with public_profile and email granted; only the token string differs between
        // calls.
        AccessToken accessToken = new AccessToken(token, screen.getString(R.string.facebook_app_id), "1002",
                new HashSet<>(Arrays.asList("public_profile", "email")), null, null, null, null, null, null);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result",
                LoginClient.Result.createTokenResult(request, accessToken));
        // An OK result carrying the token result, as Facebook's login screen would send it.
        shadowOf(screen).receiveResult(facebook, Activity.RESULT_OK, result);
        settle();
    }

    /** The HTTP status of a GET to the stand-in with that session cookie. */
    private static int status(String path, String cookie, Activity app) {
        try {
            // Plain HTTP outside the app's own networking, with the API key and the old cookie.
            HttpURLConnection c = (HttpURLConnection) new URL(serverUrl + path).openConnection();
            c.setRequestProperty("X-ApiKey", app.getString(R.string.api_key));
            c.setRequestProperty("Cookie", cookie);
            // getResponseCode sends the request, a GET by default, and waits for the status.
            return c.getResponseCode();
        } catch (Exception e) {
            // A network failure fails the test instead of giving a status.
            throw new AssertionError(e);
        }
    }
}
