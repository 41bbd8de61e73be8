/*
 * Exercises the social features shared by the news, document and obituary modules: likes and
 * dislikes, favourites, comments and condolences, sharing, and what signed-out users get. Each
 * test goes through Host, a per-test rule, to sign in, open modules, type and read snackbars. It
 * checks both what the list rows show and what the server's store holds. The row helpers bind a
 * fresh view from the adapter on every call, so reading a count after a tap shows the state the
 * list holds at that moment.
 */
package com.lorrorio.gminy.social;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityAbstractCommentsList;
import com.lorrorio.gminy.activities.common.ActivityCommentsList;
import com.lorrorio.gminy.activities.common.ActivityCondolencesList;
import com.lorrorio.gminy.activities.common.ActivityFavouritesList;
import com.lorrorio.gminy.activities.details.ActivityNewsDetails;
import com.lorrorio.gminy.activities.user.ActivitySignIn;
import com.lorrorio.gminy.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SocialTest {

    @Rule
    public final Host host = new Host();

    /** The row of the top screen's list whose cursor row has the value in the column, as the list binds it. */
    private View row(String column, String value) {
        ListView list = host.top().findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor c = (Cursor) adapter.getItem(i);
            // Binds the first matching cursor row into a new view, with no recycled view passed,
            // so each call reflects the cursor as it is now; if no row matches, the test fails.
            if (value.equals(c.getString(c.getColumnIndex(column)))) return adapter.getView(i, null, list);
        }
        throw new AssertionError("no row with " + column + " " + value);
    }

    private View row(long id) {
        // Matches on the cursor's _id column, so id 1 means the item with that key, not the first
        // row.
        return row("_id", String.valueOf(id));
    }

    /** Taps the list's row of the item with the id, which opens its details. */
    private Activity openRow(long id) {
        ListAdapter adapter = ((ListView) host.top().findViewById(R.id.listView)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches by the adapter's item id and clicks that position through Host, which
            // returns the screen the click leads to.
            if (adapter.getItemId(i) == id) return host.clickListItem(i);
        }
        throw new AssertionError("no row " + id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Activity tap(View root, int id) {
        return tap(root.findViewById(id));
    }

    private Activity tap(View view) {
        view.performClick();
        // Idling lets the click's queued work run before settle reports the top screen, which may
        // be a newly opened one.
        Host.idle();
        return host.settle();
    }

    /** Taps the view and waits for the snackbar with the message. */
    private void tapForMessage(View root, int id, String message) {
        tap(root, id);
        // The snackbar can appear only after a server reply, so this polls the top screen until
        // its snackbar text equals the message.
        Host.waitUntil(message, () -> message.equals(Host.snackbar(host.top())));
    }

    private static boolean favourite(View root) {
        ImageView heart = root.findViewById(R.id.social_IMG_favourite);
        // The heart counts as set only when its drawable was made from love_full, as read through
        // Robolectric's shadow.
        return shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.love_full;
    }

    private Store.Item item(String table, long id) {
        return host.server().store().get(table, id);
    }

    private int count(String table, long id, String field) {
        // Reads a numeric field from the server's copy rather than the screen, such as the likes
        // count of news 1.
        return item(table, id).data.get(field).getAsInt();
    }

    /** The comments of the object the server keeps, removed ones left out. */
    private List<Store.Item> comments(String key) {
        List<Store.Item> list = new ArrayList<>();
        for (Store.Item c : host.server().store().children("comments", key)) {
            // Removed comments stay in the store flagged deleted, so they are left out here to
            // match what the list shows.
            if (!c.deleted) list.add(c);
        }
        return list;
    }

    private Activity signedInModule(String module) {
        host.mainMenu();
        host.signIn(Host.USER, Host.PASSWORD);
        return host.openModule(module);
    }

    @Test
    public void likeAndDislikeFromListAndDetails() {
        signedInModule("Aktualności");
        // News 1's like count starts at 14, and one like raises it to 15 on the list row.
        assertEquals("14", text(row(1), R.id.social_TV_likes_count));
        tap(row(1), R.id.social_TV_likes_count);
        assertEquals("15", text(row(1), R.id.social_TV_likes_count));

        Activity details = openRow(1);
        assertTrue(details instanceof ActivityNewsDetails);
        // a dislike replaces the user's like
        View bar = tap(details.getWindow().getDecorView(), R.id.social_TV_dislikes_count).getWindow().getDecorView();
        // The likes drop back to 14 because the like is withdrawn, and the dislike count reads 2.
        assertEquals("14", text(bar, R.id.social_TV_likes_count));
        assertEquals("2", text(bar, R.id.social_TV_dislikes_count));
        host.back();
        // Back on the list, the rebound row shows the dislike made on the details screen.
        assertEquals("2", text(row(1), R.id.social_TV_dislikes_count));
    }

    @Test
    public void favouritesFromTheSocialBarAndTheDrawer() {
        signedInModule("Dokumenty");
        // One favourite set from a document row and one from a news details screen give the two
        // entries the drawer list shows.
        tap(row(1), R.id.social_IMG_favourite);
        assertTrue(favourite(row(1)));
        host.back();
        host.openModule("Aktualności");
        View details = openRow(1).getWindow().getDecorView();
        tap(details, R.id.social_IMG_favourite);
        assertTrue(favourite(details));
        host.back();
        host.back();

        Activity favourites = host.drawer(R.id.navFavourites);
        assertTrue(favourites instanceof ActivityFavouritesList);
        Host.waitUntil("the favourites", () -> host.rows() == 2);
        Host.screenshot(favourites, "favourites");

        Activity news = tap(row("object_type", "NEWS"));
        assertTrue(news instanceof ActivityNewsDetails);
        // The news row opens the details of news 1, passed in the news_id extra.
        assertEquals(1, news.getIntent().getLongExtra("news_id", 0));
        host.back();
        // the list shows the cursor its loader reloads on resume
        Host.waitUntil("the favourites again", () -> !((CursorAdapter) ((ListView) host.top().findViewById(R.id.listView)).getAdapter()).getCursor().isClosed());
        tap(row("object_type", "FILE"));
        // A file favourite opens no screen of the app; it hands another app a view intent whose
        // data ends with the file's url.
        Intent file = host.nextExternal();
        assertEquals(Intent.ACTION_VIEW, file.getAction());
        assertTrue(file.getDataString().endsWith(item("files", 1).data.get("url").getAsString()));

        // Clearing the heart from the favourites list itself removes that row, leaving only the
        // file.
        tap(row("object_type", "NEWS"), R.id.social_IMG_favourite);
        Host.waitUntil("the news removed", () -> host.rows() == 1);
    }

    @Test
    public void commentsListAddLikeReportRemove() {
        signedInModule("Aktualności");
        Activity comments = tap(row(1), R.id.social_TV_comments_count);
        assertTrue(comments instanceof ActivityCommentsList);
        // News 1 starts with two comments, the one with id 1 written by annan.
        assertEquals(2, host.rows());
        assertEquals("annan", text(row(1), R.id.list_item_comment_TV_author));

        host.type(R.id.activity_comments_ET_comment, "Dziękujemy za sprawne prace!");
        host.clickForMessage(R.id.activity_comments_IV_send, "Komentarz został dodany");
        // The server now holds three live comments, and the third, the newest, belongs to the
        // signed-in user.
        assertEquals(3, comments("news/1").size());
        Store.Item mine = comments("news/1").get(2);
        assertEquals("jank", mine.data.get("author").getAsString());
        View own = row(mine.id);
        // The remove option shows on the user's own comment.
        assertEquals(View.VISIBLE, own.findViewById(R.id.list_item_comment_TV_remove).getVisibility());

        tap(row(1), R.id.list_item_comment_TV_likes);
        // Liking comment 1 takes it to 4; the dislike then swaps that like for a dislike, giving 3
        // likes and 1 dislike.
        assertEquals("4", text(row(1), R.id.list_item_comment_TV_likes));
        tap(row(1), R.id.list_item_comment_TV_dislikes);
        assertEquals("3", text(row(1), R.id.list_item_comment_TV_likes));
        assertEquals("1", text(row(1), R.id.list_item_comment_TV_dislikes));

        // a report flags the comment; the third user's report removes it
        tap(row(1), R.id.list_item_comment_report);
        host.dialog(DialogInterface.BUTTON_POSITIVE);
        Host.waitUntil("reported", () -> "Komentarz został zgłoszony".equals(Host.snackbar(comments)));
        // After this first report the comment is still listed, so the list keeps 3 rows.
        assertEquals(3, host.rows());
        tap(row(2), R.id.list_item_comment_report);
        host.dialog(DialogInterface.BUTTON_POSITIVE);
        Host.waitUntil("the reported comment removed", () -> host.rows() == 2);
        // Comment 2 stays in the store, flagged deleted.
        assertTrue(item("comments", 2).deleted);
        Host.screenshot(comments, "comments");

        tap(row(mine.id), R.id.list_item_comment_TV_remove);
        host.dialog(DialogInterface.BUTTON_POSITIVE);
        Host.waitUntil("removed", () -> "Komentarz został usunięty".equals(Host.snackbar(comments)));
        // Removing the user's own comment leaves one row and one live comment on the server, and
        // the news row's counter shows 1 once the user is back on the list.
        assertEquals(1, host.rows());
        assertEquals(1, comments("news/1").size());
        host.back();
        assertEquals("1", text(row(1), R.id.social_TV_comments_count));
    }

    @Test
    public void condolencesOnAnObituary() {
        signedInModule("Nekrologi");
        openRow(1);
        Activity condolences = host.click(R.id.activity_details_obits_BT_condolences);
        assertTrue(condolences instanceof ActivityCondolencesList);
        // The toolbar title is the name taken from obituary 1.
        assertEquals("Stanisław Wiśniewski", text(condolences.getWindow().getDecorView(), R.id.toolbar_TV_title));
        assertEquals(2, host.rows());

        host.type(R.id.activity_condolences_ET_body, "Szczere wyrazy współczucia.");
        host.type(R.id.activity_condolences_ET_author, "Jan Kowalski z rodziną");
        host.clickForMessage(R.id.activity_condolences_IV_send, "Kondolencje zostały dodane");
        assertEquals(3, host.rows());
        Store.Item mine = comments("obits/1").get(2);
        // The stored author is the text typed into the author field, here with the family added.
        assertEquals("Jan Kowalski z rodziną", mine.data.get("author").getAsString());
        assertEquals(View.GONE, row(3).findViewById(R.id.list_item_condolence_TV_remove).getVisibility());
        Host.screenshot(condolences, "condolences");

        tap(row(mine.id), R.id.list_item_condolence_TV_remove);
        host.dialog(DialogInterface.BUTTON_POSITIVE);
        Host.waitUntil("removed", () -> "Kondolencje zostały usunięte".equals(Host.snackbar(condolences)));
        // After the confirmation the list and the server are back to the two condolences from
        // before.
        assertEquals(2, host.rows());
        assertEquals(2, comments("obits/1").size());
    }

    @Test
    public void shareFromDetails() {
        host.mainMenu();
        // The user is not signed in, and sharing still works.
        host.openModule("Aktualności");
        openRow(1);
        host.click(R.id.activity_details_BT_share);
        Intent chooser = host.nextExternal();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose text is the news title, a blank line and then
        // the body.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Remont ulicy Lipowej zakończony\n\nZakończył się remont"));
    }

    @Test
    public void signedOutUsersAreAskedToSignIn() {
        host.mainMenu();
        host.openModule("Aktualności");
        tapForMessage(row(1), R.id.social_TV_likes_count, "Ta funkcja wymaga zalogowania");
        // The refused like leaves the server's count at 14.
        assertEquals(14, count("news", 1, "likes"));
        tap(row(1), R.id.social_IMG_favourite);
        // For a signed-out user, tapping the heart leaves it empty.
        assertFalse(favourite(row(1)));

        Activity comments = tap(row(1), R.id.social_TV_comments_count);
        // Comments can be read without an account; only writing is gated, through the hint and a
        // tap on the field.
        assertEquals(2, host.rows());
        EditText field = comments.findViewById(R.id.activity_comments_ET_comment);
        assertEquals("Zaloguj się, aby dodać komentarz", field.getHint().toString());
        assertTrue(tap(field) instanceof ActivitySignIn);
        host.signIn(Host.USER, Host.PASSWORD);
        // Signing in returns to the same comments screen, and its hint now invites writing.
        assertEquals(comments, host.top());
        assertEquals("Napisz komentarz…", field.getHint().toString());
    }

    @Test
    public void emptyCommentsAndOthersCommentsAreRefused() {
        signedInModule("Aktualności");
        ActivityAbstractCommentsList comments = (ActivityAbstractCommentsList) tap(row(1), R.id.social_TV_comments_count);
        host.type(R.id.activity_comments_ET_comment, "   ");
        // A comment of spaces alone is refused with a message, and the server still holds two
        // comments.
        host.clickForMessage(R.id.activity_comments_IV_send, "Wpisz treść komentarza");
        assertEquals(2, comments("news/1").size());

        // another's comment offers no removal, and the server refuses it
        assertEquals(View.GONE, row(1).findViewById(R.id.list_item_comment_TV_remove).getVisibility());
        // Calls the removal directly on the activity, since the button is hidden, so the server's
        // own refusal to delete another user's comment 1 can be checked.
        comments.removeComment(1, R.string.are_you_sure_to_delete_comment);
        host.dialog(DialogInterface.BUTTON_POSITIVE);
        Host.waitUntil("refused", () -> "Można usunąć tylko własny komentarz".equals(Host.snackbar(comments)));
        assertEquals(2, host.rows());
        assertEquals(2, comments("news/1").size());
    }
}
