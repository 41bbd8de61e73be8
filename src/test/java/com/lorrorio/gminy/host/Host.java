package com.lorrorio.gminy.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrorio.gminy.ActivityMainMenuModulesGrid;
import com.google.android.material.navigation.NavigationView;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.user.ActivitySignIn;
import com.lorrorio.gminy.adapters.ModulesGridAdapter;
import com.lorrorio.gminy.data.DBAdapter;

import org.junit.rules.ExternalResource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves to the test: the stand-in server at the address the app
 * names, the task's back stack (the activity an activity starts comes on top, the one below is
 * paused, a finished one hands its result back down), the main looper and pictures of a screen.
 */
public final class Host extends ExternalResource {

    /** The seed's users: one with a full profile (PESEL included), one without a PESEL. */
    public static final String USER = "jan.kowalski@example.pl", PASSWORD = "haslo123";
    public static final String USER_NO_PESEL = "anna.nowak@example.pl", PASSWORD_NO_PESEL = "haslo456";

    private StandInServer server;
    /**
     * The top of each deque is its head: push and peek work there. requestCodes runs in step with
     * stack, one code per activity, and -1 means it was not started for a result.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    /**
     * Intents with no component, meant for another app, in the order they were started;
     * nextExternal takes them from the front.
     */
    private final Deque<Intent> external = new ArrayDeque<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static StandInServer startServer() throws IOException {
        // The server listens at the app's own production base address, so the app's requests reach
        // it unchanged.
        return StandInServer.start(app().getString(R.string.url_base_prod));
    }

    /** As a test rule: the stand-in server runs for each test, and the app's database starts empty. */
    @Override
    protected void before() throws Exception {
        server = startServer();
        // FileProvider keeps the folders it shares for the process, but each test's app has its own
        Field sharedFolders = FileProvider.class.getDeclaredField("sCache");
        // sCache is static, hence get(null).
        sharedFolders.setAccessible(true);
        ((Map<?, ?>) sharedFolders.get(null)).clear();
        // Android creates the manifest's content providers (e.g. Picasso's) as the app starts;
        // Robolectric only when one is first asked for
        for (ProviderInfo provider : app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // The client is closed at once: acquiring it is only there to get the provider
            // created.
            app().getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    @Override
    protected void after() {
        // This waits until no work item is pending, so none is still running once the server and
        // the database close below, and a failure one threw is rethrown here.
        idle();
        // the task ends with the test: its activities are destroyed, and their timers with them
        if (!stack.isEmpty()) stack.peek().pause().stop();
        // Iteration runs from the head, so activities are destroyed from the top down.
        for (ActivityController<? extends Activity> controller : stack) controller.destroy();
        stack.clear();
        server.stop();
        DBAdapter.getInstance(app()).close();
    }

    public StandInServer server() {
        return server;
    }

    /** Runs what is due on the main looper, until the background work is done too. */
    public static void idle() {
        // There is no time limit here: a work item that never ends hangs the test, and waitUntil's
        // 10 s is only checked between calls.
        while (true) {
            ShadowLooper.idleMainLooper();
            // isIdle throws if a work item has failed since the last check.
            if (JobHost.isIdle()) {
                // once more for what the last work item posted
                ShadowLooper.idleMainLooper();
                if (JobHost.isIdle()) {
                    return;
                }
            }
            // A short sleep lets the worker thread get on instead of the loop spinning.
            pause();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the test fails.
            Thread.currentThread().interrupt();
            fail("interrupted");
        }
    }

    /** Runs the main looper until the condition holds, while timers and other threads go on. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The condition is tested before the deadline, so a condition that becomes true on the
        // last round still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            pause();
            // the clock goes on too, for timers and the delayed messages of other threads' loopers
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /** Starts the app as the launcher does, from the manifest's launcher intent. */
    public Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // -1: the launcher wants no result, so finishTop hands none down.
        return start(intent, -1);
    }

    /** Launches the app and waits until the main menu grid shows the modules. */
    public Activity mainMenu() {
        launch();
        // settle each round follows whatever the launched activity starts on its way to the menu;
        // the grid counts only once its adapter has items.
        waitUntil("the main menu grid", () -> settle() instanceof ActivityMainMenuModulesGrid
                && ((RecyclerView) top().findViewById(R.id.main_grid_recycler_view)).getAdapter().getItemCount() > 0);
        return top();
    }

    /** Taps the main menu's tile with the given name. */
    public Activity openModule(String name) {
        RecyclerView grid = top().findViewById(R.id.main_grid_recycler_view);
        ModulesGridAdapter adapter = (ModulesGridAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (name.equals(adapter.getItem(i).name)) {
                // The holder for position i exists only after a layout pass with it on screen;
                // without the measure and layout, findViewHolderForAdapterPosition gives null for
                // a tile outside the first screen.
                grid.scrollToPosition(i);
                grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
                grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
                idle();
                return settle();
            }
        }
        // Names must match exactly.
        throw new AssertionError("no module " + name);
    }

    /** Taps the row at the position in the top activity's list (R.id.listView). */
    public Activity clickListItem(int position) {
        ListView list = top().findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        // With a null convertView the adapter builds a fresh row, so this also works for rows the
        // list has not laid out.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        idle();
        return settle();
    }

    /**
     * Signs in as a user does: opens the sign-in screen from the top activity's drawer, unless it
     * is on top already (e.g. from a "sign in" snackbar), types the e-mail and password and taps
     * the button. Returns the top activity once the screen has closed or shows a message.
     */
    public Activity signIn(String email, String password) {
        if (!(top() instanceof ActivitySignIn)) {
            drawer(R.id.navSignIn);
        }
        // Read after the drawer step, so this is the sign-in activity.
        Activity signIn = top();
        ((EditText) signIn.findViewById(R.id.activity_sign_in_ET_email)).setText(email);
        ((EditText) signIn.findViewById(R.id.activity_sign_in_ET_password)).setText(password);
        click(R.id.activity_sign_in_BTN_sign_in);
        // Done when sign-in is no longer on top (it closed or started another screen) or it shows
        // a snackbar, e.g. for wrong credentials.
        waitUntil("the sign-in reply", () -> settle() != signIn || snackbar(signIn) != null);
        return top();
    }

    /** Starts the app, taps the module's tile, then the list rows in turn. */
    public Activity open(String module, int... rows) {
        mainMenu();
        openModule(module);
        for (int row : rows) {
            clickListItem(row);
        }
        return top();
    }

    /** Taps the item of the top activity's drawer. */
    public Activity drawer(int item) {
        ((NavigationView) top().findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        idle();
        return settle();
    }

    /** The text of the top activity's view. */
    public String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    /** Types the text into the top activity's field. */
    public void type(int id, String text) {
        ((EditText) top().findViewById(id)).setText(text);
    }

    /** The number of rows in the top activity's list (R.id.listView). */
    public int rows() {
        return ((ListView) top().findViewById(R.id.listView)).getAdapter().getCount();
    }

    /** Clicks a view and waits for the snackbar it brings, which should read the message. */
    public void clickForMessage(int viewId, String message) {
        click(viewId);
        // Any other snackbar text keeps the wait going until it times out.
        waitUntil(message, () -> message.equals(snackbar(top())));
    }

    /** The shown dialog's message after it comes up; its button is then tapped. */
    public String dialog(int button) {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(button).performClick();
        idle();
        // The button may start or finish an activity.
        settle();
        return message;
    }

    /** The app's default preferences. */
    public SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * Starts an activity on top of the stack, pausing the one below, and follows what it starts
     * or finishes at once. Returns the activity started, which may have moved on already.
     */
    public Activity start(Intent intent, int requestCode) {
        ActivityController<? extends Activity> below = stack.peek();
        // A top that finished but was not settled yet is removed first, without handing a result
        // down, so the new activity does not land on top of it.
        if (below != null && below.get().isFinishing()) {
            stack.pop();
            requestCodes.pop();
            below.pause().stop().destroy();
            below = stack.peek();
        }
        if (below != null) {
            // The one below is paused before the new one is created, but stopped only after the
            // new one is visible.
            below.pause();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
            stack.push(controller);
            requestCodes.push(requestCode);
            // what the resumed activity queued (e.g. the start of work it enqueued) runs before its window is drawn
            idle();
            controller.visible().topActivityResumed(true);
            if (below != null) {
                below.stop();
            }
            idle();
            // settle may call start again, so a chain of starts is followed before this returns;
            // the activity returned may no longer be on top.
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on top, after the next one the top started has been started and finished ones removed. */
    public Activity settle() {
        while (true) {
            Activity top = top();
            ShadowActivity shadow = shadowOf(top);
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            if (next != null) {
                // No component: an implicit intent for another app, recorded for the test rather
                // than started.
                if (next.intent.getComponent() == null) {
                    external.add(next.intent);
                } else {
                    start(next.intent, next.requestCode);
                }
                continue;
            }
            if (top.isFinishing()) {
                finishTop();
                // When the last activity finishes the stack is empty, and top() would fail, so the
                // finished one is returned.
                if (stack.isEmpty()) {
                    return top;
                }
                continue;
            }
            return top;
        }
    }

    /** The next intent the app started for another app (view, dial, share…), or null. */
    public Intent nextExternal() {
        return external.poll();
    }

    /**
     * The user allows what the top activity asked for in the system's permission dialog, which the
     * activity started for a result: the permissions are granted and the dialog answers with them.
     */
    public Activity allowPermissions() {
        Intent request = nextExternal();
        // This fails if another external intent is still waiting ahead of the permission request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(app()).grantPermissions(names);
        // every result PERMISSION_GRANTED (0)
        return answer(request, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
    }

    /** Another app (a gallery, a camera) answers an intent the top activity started for a result. */
    public Activity answer(Intent request, int resultCode, Intent data) {
        shadowOf(top()).receiveResult(request, resultCode, data);
        idle();
        return settle();
    }

    public Activity top() {
        // On an empty stack peek gives null and this throws NullPointerException.
        return stack.peek().get();
    }

    /** Presses back on the top activity. */
    public Activity back() {
        top().onBackPressed();
        idle();
        return settle();
    }

    private void finishTop() {
        ActivityController<? extends Activity> controller = stack.pop();
        int requestCode = requestCodes.pop();
        Activity finished = controller.get();
        ShadowActivity shadow = shadowOf(finished);
        controller.pause().stop().destroy();
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            // A result goes down only when the finished activity was started for one (code >= 0);
            // its own intent lets receiveResult find the request code.
            if (requestCode >= 0) {
                shadowOf(below.get()).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            }
            below.restart().resume();
            idle();
        }
    }

    /** The text of the snackbar the activity shows, or null. */
    public static String snackbar(Activity activity) {
        // Searching the decor view finds a snackbar anywhere in the window; null when none is
        // attached.
        android.widget.TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Clicks a view of the top activity and follows what the click starts or finishes. */
    public Activity click(int viewId) {
        top().findViewById(viewId).performClick();
        idle();
        return settle();
    }

    /** Writes a picture of the activity's window to target/screens/name.png (with @GraphicsMode(NATIVE)). */
    public static File screenshot(Activity activity, String name) {
        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a width or height of 0, which a window not laid out yet has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the test run's working directory.
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file.getAbsoluteFile();
    }
}
