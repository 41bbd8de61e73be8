/*
 * Robolectric tests of the account screens reached from the main menu's drawer: sign-in, password
 * reset, registration, the profile with its save and delete, and sign-out. Each test acts through
 * the Host rule and checks three places. These are the screen on top with its snackbar or dialog,
 * the preferences the session is kept in (access_token, user_id, user_data_full, fcm_reg_id), and
 * the "users" rows in the server's store, found by e-mail with user(). signedInMenu reads the
 * drawer's items to tell which state the menu shows. Pictures of the drawer and the forms are
 * written on the way with Host.screenshot.
 */
package com.lorrorio.gminy.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.lorrorio.gminy.ActivityMainMenuModulesGrid;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.user.ActivityProfile;
import com.lorrorio.gminy.activities.user.ActivityRegister;
import com.lorrorio.gminy.activities.user.ActivitySignIn;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.host.Host;
import com.lorrorio.gminy.services.MyFirebaseMessagingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {

    @Rule
    public final Host host = new Host();

    /**
     * Counts as signed in only when the drawer offers Sign out and no longer offers Sign in; a
     * menu with both items, or with neither, counts as signed out.
     */
    private static boolean signedInMenu(Activity activity) {
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        return drawer.getMenu().findItem(R.id.navSignOut) != null && drawer.getMenu().findItem(R.id.navSignIn) == null;
    }

    /**
     * Opens the drawer without animation and lets pending work run so it is drawn before the
     * picture. It then closes the drawer again, so the rest of the test sees the screen as before.
     */
    private void drawerPicture(String name) {
        DrawerLayout layout = host.top().findViewById(R.id.drawer_layout);
        layout.openDrawer(GravityCompat.START, false);
        Host.idle();
        Host.screenshot(host.top(), name);
        layout.closeDrawer(GravityCompat.START, false);
    }

    /**
     * Linear search of the store's "users" rows by their "email" value; returns null when no row
     * matches.
     */
    private Store.Item user(String email) {
        for (Store.Item u : host.server().store().all("users")) {
            if (u.data.get("email").getAsString().equals(email)) return u;
        }
        return null;
    }

    @Test
    public void signInFromTheDrawer() {
        Activity menu = host.mainMenu();
        assertFalse(signedInMenu(menu));
        drawerPicture("drawer_signed_out");

        Activity signIn = host.drawer(R.id.navSignIn);
        assertTrue(signIn instanceof ActivitySignIn);
        Host.screenshot(signIn, "sign_in");

        // host.signIn must hand back the very menu activity that opened the sign-in screen, so
        // signing in returns to it rather than starting a new one.
        assertEquals(menu, host.signIn(Host.USER, Host.PASSWORD));
        assertTrue(signedInMenu(menu));
        drawerPicture("drawer_signed_in");
        JsonObject user = user(Host.USER).data;
        // The token saved on the phone must appear among the tokens the server's row lists for the
        // user; the "-" default only keeps getString from returning null.
        assertTrue(user.getAsJsonArray("tokens").toString().contains(host.prefs().getString("access_token", "-")));
        // The seeded user has id 1, and the full user JSON saved at sign-in carries the PESEL from
        // the server's row.
        assertEquals(1, host.prefs().getLong("user_id", 0));
        assertTrue(host.prefs().getString("user_data_full", "").contains("\"pesel\":\"90030512356\""));
    }

    @Test
    public void aScreenThatNeedsAUserAsksToSignIn() {
        host.mainMenu();
        host.openModule("Zgłoszenia");
        host.click(R.id.list_fab_add);
        // With no one signed in, the add button of the Zgłoszenia list answers with the
        // sign-in-required snackbar.
        assertEquals(host.top().getString(R.string.sign_in_required), Host.snackbar(host.top()));
    }

    @Test
    public void signInAndResetRefuseWhatTheyShould() {
        host.mainMenu();
        // An empty password leaves the sign-in screen on top with the prompt to enter both e-mail
        // and password.
        Activity signIn = host.signIn(Host.USER, "");
        assertEquals(signIn.getString(R.string.enter_email_and_password), Host.snackbar(signIn));

        host.type(R.id.activity_sign_in_ET_password, "zlehaslo");
        // A wrong password gets the invalid-credentials message, and no access token is saved.
        host.clickForMessage(R.id.activity_sign_in_BTN_sign_in, "Nieprawidłowy e-mail lub hasło");
        assertNull(host.prefs().getString("access_token", null));

        // Reset needs an e-mail. An empty field gives the enter-email prompt, an unknown address
        // gives the not-found message, and in both cases the sign-in screen stays on top.
        host.type(R.id.activity_sign_in_ET_email, "");
        host.clickForMessage(R.id.activity_sign_in_TV_reset_password, signIn.getString(R.string.enter_email_to_reset_password));
        host.type(R.id.activity_sign_in_ET_email, "nikt@example.pl");
        host.clickForMessage(R.id.activity_sign_in_TV_reset_password, "Nie znaleziono konta z tym adresem e-mail");
        assertTrue(host.top() instanceof ActivitySignIn);
    }

    @Test
    public void resetPasswordFromTheSignInScreen() {
        host.mainMenu();
        Activity signIn = host.drawer(R.id.navSignIn);
        host.type(R.id.activity_sign_in_ET_email, Host.USER);
        host.clickForMessage(R.id.activity_sign_in_TV_reset_password, signIn.getString(R.string.password_reset_sent));
        // A reset that succeeds leaves a passwordResetTs value on the user's row in the store.
        assertTrue(user(Host.USER).data.has("passwordResetTs"));
    }

    @Test
    public void registerFromTheDrawerThenSignIn() {
        host.mainMenu();
        Activity register = host.drawer(R.id.navRegister);
        assertTrue(register instanceof ActivityRegister);
        host.type(R.id.user_form_ET_email, "ewa.wisniewska@example.pl");
        host.type(R.id.user_form_ET_password, "tajne1");
        host.type(R.id.user_form_ET_name, "Ewa");
        host.type(R.id.user_form_ET_surname, "Wiśniewska");
        host.type(R.id.user_form_ET_nick, "ewaw");
        host.type(R.id.user_form_ET_city, "Dębowa Wola");
        host.click(R.id.user_form_ET_birth);
        // The birth field opens a DatePickerDialog, which the test takes as the latest dialog and
        // sets directly. Its month is zero-based, so (1995, 5, 20) is 20 June and the row reads
        // "20-06-1995".
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1995, 5, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.click(R.id.user_form_RB_female);
        host.click(R.id.user_form_CB_allow_communication);
        Host.screenshot(register, "register");

        host.click(R.id.activity_register_BTN_register);
        // OK on the success dialog returns to the module grid, which the next line checks.
        host.dialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.top() instanceof ActivityMainMenuModulesGrid);
        JsonObject user = user("ewa.wisniewska@example.pl").data;
        assertEquals("20-06-1995", user.get("birth").getAsString());
        // The female radio button is stored as "f" and the nick as "username"; the ticked box
        // gives allowCommunication true.
        assertEquals("f", user.get("sex").getAsString());
        assertEquals("ewaw", user.get("username").getAsString());
        assertTrue(user.get("allowCommunication").getAsBoolean());

        host.signIn("ewa.wisniewska@example.pl", "tajne1");
        assertTrue(signedInMenu(host.top()));
    }

    @Test
    public void registerRefusesMissingFieldsAndATakenEmail() {
        host.mainMenu();
        Activity register = host.drawer(R.id.navRegister);
        host.type(R.id.user_form_ET_email, Host.USER);
        host.type(R.id.user_form_ET_password, "tajne1");
        host.type(R.id.user_form_ET_name, "Jan");
        host.type(R.id.user_form_ET_surname, "Kowalski");
        // Every field but the nick is filled, so the form is refused as incomplete.
        host.clickForMessage(R.id.activity_register_BTN_register, register.getString(R.string.fill_required_fields));

        host.type(R.id.user_form_ET_nick, "jank2");
        // With the nick added, the form is complete, but the e-mail is already taken; the store
        // still holds its two seeded users and no new one.
        host.clickForMessage(R.id.activity_register_BTN_register, "Konto z tym adresem e-mail już istnieje");
        assertEquals(2, host.server().store().all("users").size());
    }

    @Test
    public void profileIsShownFromTheServerAndUpdated() {
        host.mainMenu();
        host.signIn(Host.USER, Host.PASSWORD);
        // The district is added to the server's row only after sign-in, so seeing it in the form
        // shows that the profile screen downloads the user again rather than using only what
        // sign-in saved.
        user(Host.USER).data.addProperty("district", "Zielona");
        Activity profile = host.drawer(R.id.navMyProfile);
        assertTrue(profile instanceof ActivityProfile);
        Host.waitUntil("the profile from the server", () -> host.text(R.id.user_form_ET_district).equals("Zielona"));
        assertEquals("jank", host.text(R.id.user_form_ET_nick));
        assertEquals("90030512356", host.text(R.id.activity_profile_ET_pesel));
        Host.screenshot(profile, "profile");

        host.type(R.id.activity_profile_ET_pesel, "85111212345");
        host.type(R.id.user_form_ET_password, "nowehaslo");
        host.clickForMessage(R.id.activity_profile_BTN_save, profile.getString(R.string.profile_updated));
        JsonObject user = user(Host.USER).data;
        assertEquals("85111212345", user.get("pesel").getAsString());
        assertEquals("nowehaslo", user.get("password").getAsString());
        // After a save, the password field is emptied, and the user JSON kept in preferences
        // follows the new PESEL.
        assertEquals("", host.text(R.id.user_form_ET_password));
        assertTrue(host.prefs().getString("user_data_full", "").contains("\"pesel\":\"85111212345\""));
    }

    @Test
    public void profileRefusesABadPesel() {
        host.mainMenu();
        host.signIn(Host.USER, Host.PASSWORD);
        host.drawer(R.id.navMyProfile);
        host.type(R.id.activity_profile_ET_pesel, "12345");
        // A five-digit PESEL is refused with the invalid-PESEL message, and the server's row keeps
        // the seeded number.
        host.clickForMessage(R.id.activity_profile_BTN_save, "Nieprawidłowy numer PESEL");
        assertEquals("90030512356", user(Host.USER).data.get("pesel").getAsString());
    }

    @Test
    public void deleteProfileEndsTheSession() {
        Activity menu = host.mainMenu();
        host.signIn(Host.USER, Host.PASSWORD);
        host.drawer(R.id.navMyProfile);
        host.click(R.id.activity_profile_TV_delete);
        // Deleting takes two confirmations, one OK per dialog. Afterwards the same menu is on top
        // and signed out, no token is kept, and the user's row is marked deleted rather than
        // removed.
        host.dialog(DialogInterface.BUTTON_POSITIVE);
        host.dialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals(menu, host.top());
        assertFalse(signedInMenu(menu));
        assertNull(host.prefs().getString("access_token", null));
        assertTrue(user(Host.USER).deleted);
    }

    @Test
    public void signOutClearsThePushIdAndFetchesTheModulesAgain() {
        Activity menu = host.mainMenu();
        // Hands the messaging service a push token as if one had just been issued; after sign-in
        // it must reach the user's row as fcmId, which is waited for.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-telefon-1");
        host.signIn(Host.USER, Host.PASSWORD);
        Host.waitUntil("the push id on the server", () -> user(Host.USER).data.has("fcmId"));
        assertEquals("fcm-telefon-1", user(Host.USER).data.get("fcmId").getAsString());

        // Renames module 1 on the server and touches it before signing out; the first module in
        // the database then carries the new name, which shows that the modules are fetched again
        // at sign-out.
        Store.Item module = host.server().store().get("modules", 1);
        module.data.addProperty("name", "Wiadomości");
        host.server().store().touch(module);
        host.drawer(R.id.navSignOut);
        // Clearing fcmId on the server is waited for, as it may land after the drawer tap returns.
        // The phone must drop both the access token and fcm_reg_id.
        Host.waitUntil("the push id cleared", () -> !user(Host.USER).data.has("fcmId"));
        assertFalse(signedInMenu(menu));
        assertNull(host.prefs().getString("access_token", null));
        assertNull(host.prefs().getString("fcm_reg_id", null));
        assertEquals("Wiadomości", DBAdapter.getInstance(Host.app()).getAllModules().get(0).name);
    }
}
