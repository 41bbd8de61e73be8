/*
 * Provides the behaviour that concrete screens inherit. It covers a navigation drawer whose menu
 * switches between signed-in and signed-out variants, and sign-in state kept in default shared
 * preferences. It also offers helpers for dialogs, snackbars, progress indicators and connectivity
 * checks. onCreate loads resources, the database adapter, preferences and the stored access token,
 * while initToolbar and initNavigationDrawer find views by id and so work only once a layout with
 * those ids is set. Sign-in and profile screens report back through onActivityResult, which
 * rebuilds the drawer menu, and signOut clears the stored credentials and queues background work
 * on two services.
 */
package com.lorrorio.gminy.activities.common;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.nullwire.trace.ExceptionHandler;
import com.lorrorio.gminy.Aapplication;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.user.ActivityProfile;
import com.lorrorio.gminy.activities.user.ActivityRegister;
import com.lorrorio.gminy.activities.user.ActivitySignIn;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.services.FirebaseDeleteTokenService;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

import java.io.File;

@SuppressWarnings("unused")
public abstract class ActivityBase extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Log tag used by the progress helpers when their views are missing.
     */
    protected final static String TAG = "gminylog";
    /**
     * While false, onCreate registers the remote exception handler for every screen.
     */
    private static final boolean DEBUG = false;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: an OK
     * sign-in result only rebuilds the drawer menu, while an OK profile result signs the user out
     * first.
     */
    protected static final int REQUEST_SIGN_IN = 12521;
    protected static final int REQUEST_UPDATE_USER_DATA = 12567;

    /**
     * Intent extra keys read by getModuleId and getParentCategoryId; an absent extra yields 0 from
     * either getter.
     */
    public static final String EXTRA_MODULE_ID = "module_id";
    public static final String EXTRA_PARENT_CATEGORY_ID = "parent_cat_id";

    protected Resources mRes;

    /**
     * Kept between showProgressDialog calls so that a second call only changes the message;
     * hideProgressDialog dismisses it and sets it back to null.
     */
    protected ProgressDialog mProgressDialog;
    /**
     * These views are looked up lazily on first use and then cached; they stay null if the current
     * layout lacks the matching id.
     */
    private ProgressBar mProgressBar;
    private View mProgressWheel;
    /**
     * Holds only the indefinite snackbar from showMessageWithAction so hideMessage can dismiss it;
     * the timed snackbars are never stored.
     */
    private Snackbar mSnackbar;
    private CoordinatorLayout mCoordinatorLayout;

    protected DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected NavigationView mNavigationView;

    protected DBAdapter mDb;
    /**
     * Default shared preferences holding access_token, user_id, user_data_full and the FCM
     * registration keys read below.
     */
    protected volatile SharedPreferences mPrefs;
    /**
     * Null means not yet loaded or signed out; isSignedIn reloads it from preferences whenever it
     * is null.
     */
    protected String mAccessToken;
    /**
     * Set only by recallSignedIn, which gives 0 when no user_id is stored; signOut resets it to 0.
     */
    protected long mUserId;

    /**
     * Pixel sizes filled by getScreenDimensions; both stay 0 until it runs.
     */
    protected int mScreenHeight, mScreenWidth;
    /**
     * Reset to 0 before the retry in offlineMessageDialog; no other use appears here.
     */
    protected int contentRequestsCount = 0;

    protected long getModuleId() {
        return getIntent().getLongExtra(EXTRA_MODULE_ID, 0L);
    }

    protected long getParentCategoryId() {
        return getIntent().getLongExtra(EXTRA_PARENT_CATEGORY_ID, 0L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRes = getResources();
        mDb = DBAdapter.getInstance(getApplicationContext());
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Only the token is loaded here; mUserId keeps its default of 0 until recallSignedIn runs.
        mAccessToken = mPrefs.getString("access_token", null);

        if (!DEBUG) {
            ExceptionHandler.register(this,
                                      getString(R.string.url_exceptions));
        }
    }

    @Override
    protected void onResume() {
        // Registration here and removal in onPause must stay paired, because unregisterReceiver
        // throws when the receiver is not registered.
        super.onResume();
        Aapplication.activityResumed();
        registerReceiver(mFCMBroadcastReceiver, Aapplication.getBroadcastsIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Aapplication.activityPaused();
        unregisterReceiver(mFCMBroadcastReceiver);
    }

    /**
     * Because it is registered in onResume and removed in onPause, this receiver hears broadcasts
     * only while the screen is in the foreground.
     */
    protected BroadcastReceiver mFCMBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isSignedIn()) {
                intent.getAction();
            }
        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncs the drawer indicator with the drawer's restored open or closed state; the toggle
        // is null on screens without a drawer.
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Handles drawer menu taps. The profile screen is started for a result so that an OK result
     * leads to sign-out in onActivityResult. The drawer is closed after every tap, whether or not
     * an item matched, and returning false leaves the tapped item unhighlighted.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        Intent intent;
        switch (menuItem.getItemId()) {
            case R.id.navFavourites:
                intent = new Intent(this, ActivityFavouritesList.class);
                startActivity(intent);
                break;

            case R.id.navSignIn:
                goToSignIn();
                break;

            case R.id.navRegister:
                intent = new Intent(this, ActivityRegister.class);
                startActivity(intent);
                break;

            case R.id.navMyProfile:
                intent = new Intent(this, ActivityProfile.class);
                startActivityForResult(intent, REQUEST_UPDATE_USER_DATA);
                break;

            case R.id.navSignOut:
                signOut();
                break;

            case R.id.navPrivacyPolicy:
                // Opening the policy URL needs another app; when no app can handle ACTION_VIEW, a
                // snackbar explains this and the activity keeps running.
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_privacy_policy)));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showMessage(R.string.no_app_to_handle_intent);
                }
                break;

            case R.id.navAboutApp:
                AlertDialog dialog = AboutAppAlertDialog.create(this);
                dialog.show();
                break;
        }
        mDrawerLayout.closeDrawers();
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at the home button, so on drawer screens it
        // opens the drawer; without a toggle, home finishes the screen.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, and any result other than OK, falls through to the superclass
        // handling.
        if (requestCode == REQUEST_SIGN_IN && resultCode == RESULT_OK) {
            inflateNavigationMenu();
        } else if (requestCode == REQUEST_UPDATE_USER_DATA && resultCode == RESULT_OK) {
            signOut();
            inflateNavigationMenu();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void goToSignIn() {
        Intent intent = new Intent(this, ActivitySignIn.class);
        startActivityForResult(intent, REQUEST_SIGN_IN);
    }

    /**
     * Reads both values fresh from preferences; when nothing is stored the token becomes null and
     * the id becomes 0.
     */
    protected void recallSignedIn() {
        mAccessToken = mPrefs.getString("access_token", null);
        mUserId = mPrefs.getLong("user_id", 0L);
    }

    /**
     * The token is reloaded only while it is null, so a token saved by the sign-in screen after
     * onCreate is picked up on the first check. A stored token of length zero still counts as
     * signed out.
     */
    protected boolean isSignedIn() {
        if (mAccessToken == null) recallSignedIn();

        return mAccessToken != null && mAccessToken.length() > 0;
    }

    protected void signOut() {
        // The extra is filled before mAccessToken is cleared below, because the deletion service
        // is handed the token being signed out.
        Intent signOutIntent = new Intent(getApplicationContext(), FirebaseDeleteTokenService.class);
        signOutIntent.putExtra("token", mAccessToken);
        FirebaseDeleteTokenService.enqueueWork(getApplicationContext(), signOutIntent);

        // apply updates the in-memory preferences at once, so when inflateNavigationMenu calls
        // isSignedIn and the token reload finds nothing, the signed-out menu is shown.
        mAccessToken = null;
        mUserId = 0L;
        mPrefs.edit()
                .remove("access_token")
                .remove("user_data_full")
                .remove("user_id")
                .apply();
        inflateNavigationMenu();

        // After clearing the session, queues a get-modules request on ConnectionService with no
        // extras.
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.get_modules_action");
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    protected boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all, which yields false.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.isConnected();
    }

    /**
     * True only when a Wi-Fi network exists and is connected; a device online through another
     * transport still gets false.
     */
    protected boolean isConnectedViaWiFi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi != null && mWifi.isConnected();
    }

    /**
     * BadTokenException, which show throws when the activity's window is no longer valid, is
     * caught so the message is dropped instead of crashing.
     */
    protected void messageDialog(int messageResID) {
        try {
            new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setMessage(messageResID)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers a choice between retry and close. Retry resets contentRequestsCount and calls
     * downloadCategoryContent, which does nothing here unless a subclass overrides it; close
     * finishes the screen.
     */
    protected void offlineMessageDialog(int messageResID) {
        try {
            new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setMessage(messageResID)
                    .setPositiveButton(R.string.download_data_error_try_again,
                                       new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int which) {
                                               dialog.dismiss();
                                               contentRequestsCount = 0;
                                               downloadCategoryContent();
                                           }
                                       })
                    .setNegativeButton(R.string.download_data_error_close_window,
                                       new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int which) {
                                               finish();
                                           }
                                       })
                    .create()
                    .show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the resource-id overload, this variant does not catch BadTokenException.
     */
    protected void messageDialog(String messageStr) {
        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setMessage(messageStr)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Not cancelable, so back presses and outside taps cannot dismiss it; OK is the only way out
     * and always finishes the screen.
     */
    protected void messageDialogQuit(int messageResID) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(messageResID)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .create()
                .show();
    }

    protected void messageDialogQuit(String messageStr) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(messageStr)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * Sets RESULT_OK before finishing so that a caller which used startActivityForResult receives
     * a success result.
     */
    protected void messageDialogQuitResultOK(int messageResID) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(messageResID)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .create()
                .show();
    }

    protected void messageDialogQuitResultOK(String messageStr) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(messageStr)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * The coordinator layout is cached on first use; the current layout must contain
     * R.id.coordinator_layout, since Snackbar.make throws when given a null view.
     */
    protected void showMessage(int messageResID) {

        if (mCoordinatorLayout == null) {
            mCoordinatorLayout = findViewById(R.id.coordinator_layout);
        }

        Snackbar snackbar = Snackbar.make(mCoordinatorLayout, messageResID, Snackbar.LENGTH_LONG);

        View snackbarView = snackbar.getView();
        if (snackbarView != null) {
            // Recolours the message text with the accent colour; each lookup is null-checked, so
            // if the view is not found the colour change is skipped without error.
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            if (textView != null) {
                textView.setTextColor(mRes.getColor(R.color.colorAccent));
            }
        }

        snackbar.show();
    }

    /**
     * Works like showMessage, but its action opens the sign-in screen for a result, so a
     * successful sign-in rebuilds the drawer menu through onActivityResult.
     */
    protected void showSignInMessage() {

        if (mCoordinatorLayout == null) {
            mCoordinatorLayout = findViewById(R.id.coordinator_layout);
        }

        Snackbar snackbar = Snackbar.make(mCoordinatorLayout, R.string.sign_in_required, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.sign_in_camel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSignIn();
            }
        });

        View snackbarView = snackbar.getView();
        if (snackbarView != null) {
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            if (textView != null) {
                textView.setTextColor(mRes.getColor(R.color.colorAccent));
            }
        }

        snackbar.show();
    }

    protected void showMessage(String messageStr) {

        if (mCoordinatorLayout == null) {
            mCoordinatorLayout = findViewById(R.id.coordinator_layout);
        }

        Snackbar snackbar = Snackbar.make(mCoordinatorLayout, messageStr, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        if (snackbarView != null) {
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            if (textView != null) {
                textView.setTextColor(mRes.getColor(R.color.colorAccent));
            }
        }

        snackbar.show();
    }

    /**
     * The indefinite duration keeps the bar visible until its action is tapped or hideMessage
     * runs. A second call overwrites mSnackbar, so hideMessage then reaches only the latest bar.
     */
    protected void showMessageWithAction(String messageStr, String actionStr, View.OnClickListener listener) {

        if (mCoordinatorLayout == null) {
            mCoordinatorLayout = findViewById(R.id.coordinator_layout);
        }

        mSnackbar = Snackbar.make(mCoordinatorLayout, messageStr, Snackbar.LENGTH_INDEFINITE)
                .setAction(actionStr, listener)
                .setActionTextColor(mRes.getColor(R.color.colorAccent));

        View snackbarView = mSnackbar.getView();
        if (snackbarView != null) {
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            if (textView != null) {
                textView.setTextColor(mRes.getColor(R.color.colorAccent));
            }
        }

        mSnackbar.show();
    }

    protected void showMessageWithAction(int messageResID, int actionStrResID, View.OnClickListener listener) {

        if (mCoordinatorLayout == null) {
            mCoordinatorLayout = findViewById(R.id.coordinator_layout);
        }

        mSnackbar = Snackbar.make(mCoordinatorLayout, messageResID, Snackbar.LENGTH_INDEFINITE)
                .setAction(actionStrResID, listener)
                .setActionTextColor(mRes.getColor(R.color.colorAccent));

        View snackbarView = mSnackbar.getView();
        if (snackbarView != null) {
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            if (textView != null) {
                textView.setTextColor(mRes.getColor(R.color.colorAccent));
            }
        }

        mSnackbar.show();
    }

    /**
     * Does nothing when no indefinite snackbar is held; nulling the field makes repeated calls
     * no-ops.
     */
    protected void hideMessage() {
        if (mSnackbar != null) {
            mSnackbar.dismiss();
            mSnackbar = null;
        }
    }

    protected void showProgressWheel() {
        if (mProgressWheel == null) {
            mProgressWheel = findViewById(R.id.progress_wheel);
        }
        if (mProgressWheel != null) {
            // The wheel uses GONE, so it frees its space, while the progress bar below uses
            // INVISIBLE and keeps its space, so the layout does not shift.
            mProgressWheel.setVisibility(View.VISIBLE);
        } else {
            Log.e(TAG, "Progress wheel NULL!");
        }
    }

    protected void hideProgressWheel() {
        if (mProgressWheel == null) {
            mProgressWheel = findViewById(R.id.progress_wheel);
        }
        if (mProgressWheel != null) {
            mProgressWheel.setVisibility(View.GONE);
        } else {
            Log.e(TAG, "Progress wheel NULL!");
        }
    }

    protected void showProgressBar() {
        if (mProgressBar == null) {
            mProgressBar = findViewById(R.id.progress_bar);
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            Log.e(TAG, "Progress bar NULL!");
        }
    }

    protected void hideProgressBar() {
        if (mProgressBar == null) {
            mProgressBar = findViewById(R.id.progress_bar);
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
        } else {
            Log.e(TAG, "Progress bar NULL!");
        }
    }

    /**
     * When a dialog already exists only its message changes; isQuitable and the style apply only
     * when a new dialog is built and shown.
     */
    protected void showProgressDialog(String message, boolean isQuitable) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(message);
        } else {
            mProgressDialog = new ProgressDialog(this, R.style.MyProgressDialogStyle);
            mProgressDialog.setMessage(message);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(isQuitable);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.show();
        }
    }

    /**
     * Nulling the field makes the next showProgressDialog build and show a fresh dialog instead of
     * just updating a dismissed one.
     */
    protected void hideProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }

    /**
     * Reads the default display's metrics in pixels; call it again after a rotation, because the
     * fields are not refreshed on their own.
     */
    public void getScreenDimensions() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        mScreenHeight = displaymetrics.heightPixels;
        mScreenWidth = displaymetrics.widthPixels;
    }

    /**
     * Returns a path that ends in a slash: the external storage root followed by /Android/data/,
     * the package name and a slash. If mkdirs fails it falls back to the storage root itself, and
     * it returns null when external storage is not mounted.
     */
    public String getAppFolder() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            String destination = Environment.getExternalStorageDirectory() +
                    "/Android/data/" + getPackageName() + "/";
            File folder = new File(destination);
            boolean success = true;

            if (!folder.exists()) {
                success = folder.mkdirs();
            }

            if (!success) {
                destination = Environment.getExternalStorageDirectory() + "/";
            }

            return destination;
        } else {
            return null;
        }
    }

    /**
     * Linear scan that returns the first index whose row id matches; for ids 7, 12 and 30, id 12
     * gives 1. No match also returns 0, which is the same as a match on the first row.
     */
    protected int getItemPosition(SimpleCursorAdapter adapter, long id) {
        int count = adapter.getCount();
        int position = 0;
        for (int i = 0; i < count; i++) {
            if (adapter.getItemId(i) == id) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Acts only when the layout has R.id.toolbar; after setSupportActionBar the toolbar is the
     * action bar, so getSupportActionBar returns it here, with the up arrow shown and the title
     * and logo hidden.
     */
    protected void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
        }
    }

    /**
     * Requires a layout with R.id.navigation_view; the menu is inflated before the listener is
     * attached. The toggle is created only when a drawer layout is also present, and
     * setDrawerListener replaces any listener set earlier on that drawer.
     */
    protected void initNavigationDrawer() {
        mNavigationView = findViewById(R.id.navigation_view);
        if (mNavigationView != null) {
            inflateNavigationMenu();

            mNavigationView.setNavigationItemSelectedListener(this);

            mDrawerLayout = findViewById(R.id.drawer_layout);
            if (mDrawerLayout != null) {
                mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
                };

                mDrawerToggle.setDrawerIndicatorEnabled(true);
                mDrawerLayout.setDrawerListener(mDrawerToggle);
            }
        }
    }

    protected void inflateNavigationMenu() {
        if (mNavigationView != null) {
            // inflateMenu adds items to the existing menu, so clearing first keeps repeated calls
            // from duplicating the drawer entries.
            mNavigationView.getMenu().clear();
            if (isSignedIn()) {
                mNavigationView.inflateMenu(R.menu.drawer_view_signed_in);
            } else {
                mNavigationView.inflateMenu(R.menu.drawer_view_signed_out);
            }
        }
    }

    /**
     * Queues registration of the stored FCM id only when the sent flag is false, a user is signed
     * in and an id is stored; this method never sets the flag itself.
     */
    protected void checkSendFCMToken() {
        if (!mPrefs.getBoolean("fcm_reg_id_sent", false)
                && isSignedIn()) {
            String registrationId = mPrefs.getString("fcm_reg_id", null);
            if (registrationId != null) {
                Intent intent = new Intent();
                intent.putExtra("com.lorrorio.gminy.action_id", 0L);
                intent.setClass(getApplicationContext(), ConnectionService.class);
                intent.setAction("com.lorrorio.gminy.register_push_action");
                intent.putExtra("param_push_id", registrationId);
                ConnectionService.enqueueWork(getApplicationContext(), intent);
            }
        }
    }

    /**
     * Leading and trailing whitespace is removed, so input that is only spaces becomes an empty
     * string.
     */
    protected String getTrimmedString(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Empty hook; the retry button in offlineMessageDialog calls it, so a subclass overrides it to
     * reload its content.
     */
    protected void downloadCategoryContent() {

    }

    /**
     * Builds, but does not show, the about dialog; the drawer handler calls show on the result.
     */
    protected static class AboutAppAlertDialog {

        public static AlertDialog create(final Context context) {

            // versionName stays null if the package lookup fails, and the title then ends with the
            // text null.
            String versionName = null;
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogLayout = inflater.inflate(R.layout.about_app_dialog, null);

            TextView tvTitle = dialogLayout.findViewById(R.id.about_app_TV_title);
            String title = context.getString(R.string.app_name) + " " + versionName;
            tvTitle.setText(title);

            TextView tvMessage = dialogLayout.findViewById(R.id.about_app_TV_message);
            // Linkify turns web URLs in the credits text into link spans, and the movement method
            // set below is what makes taps on those spans respond.
            SpannableString spannableString = new SpannableString(context.getString(R.string.made_by));
            Linkify.addLinks(spannableString, Linkify.WEB_URLS);
            tvMessage.setText(spannableString);
            tvMessage.setMovementMethod(SafeLinkMovementMethod.getInstance());

            TextView tvAppUses = dialogLayout.findViewById(R.id.about_app_TV_app_uses);
            // Appends a fixed list of library coordinates to the localized prefix text.
            String appUsesString = context.getString(R.string.app_uses_libs) +
                                    " com.nostra13.universalimageloader:universal-image-loader, de.hdodenhof:circleimageview, com.github.PhilJay:MPAndroidChart";
            tvAppUses.setText(appUsesString);

            // The OK button has a null listener, which simply closes the dialog when tapped.
            return new AlertDialog.Builder(context)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, null)
                    .setView(dialogLayout)
                    .create();

        }
    }
}
