package com.lorrorio.gminy.polls;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.JsonObject;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityBudgetProjectDetails;
import com.lorrorio.gminy.activities.details.ActivityTerms;
import com.lorrorio.gminy.activities.lists.ActivityBudgetProjectsList;
import com.lorrorio.gminy.activities.user.ActivityProfile;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Budget;
import com.lorrorio.gminy.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics are needed by Host.screenshot; the fixed qualifiers give each test a 360 × 640
 * dp window, which at xhdpi's scale of 2 is 720 × 1280 pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BudgetTest {

    /**
     * As a rule, Host starts the server before each test, and after it destroys the task's
     * activities and stops the server.
     */
    @Rule
    public final Host host = new Host();

    private Store store() {
        return host.server().store();
    }

    /**
     * The count comes from the server's store, not from the screen.
     */
    private int votes(long projectId) {
        return store().get("projects", projectId).data.get("votes").getAsInt();
    }

    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** Opens the budget's project (list positions) from the main menu. */
    private Activity project(int budget, int project) {
        host.openModule("Budżet obywatelski");
        host.clickListItem(budget);
        return host.clickListItem(project);
    }

    /** Ticks both consents and taps vote; expects the snackbar to read the message. */
    private void vote(String message) {
        host.click(R.id.activity_details_budget_project_CB_terms_accept);
        host.click(R.id.activity_details_budget_project_CB_privacy_accept);
        host.clickForMessage(R.id.activity_details_budget_project_BT_vote, message);
    }

    /**
     * The seed has two budgets: the first lists three projects, and the second, whose results are
     * out, lists only its single winner, id 4, whose details hide the vote form.
     */
    @Test
    public void budgetsListShowsTheProjectsAndOnlyTheWinnersOnceResultsAreOut() {
        host.mainMenu();
        Activity budgets = host.openModule("Budżet obywatelski");
        assertEquals(2, ((ListView) budgets.findViewById(R.id.listView)).getAdapter().getCount());
        Host.screenshot(budgets, "budgets");

        Activity projects = host.clickListItem(0);
        assertTrue(projects instanceof ActivityBudgetProjectsList);
        assertEquals(3, ((ListView) projects.findViewById(R.id.listView)).getAdapter().getCount());
        host.back();
        ListView winners = host.clickListItem(1).findViewById(R.id.listView);
        assertEquals(1, winners.getAdapter().getCount());
        assertEquals(4, winners.getAdapter().getItemId(0));

        Activity details = host.clickListItem(0);
        assertEquals("Wiata przystankowa na Rynku", text(details, R.id.activity_details_budget_project_TV_name));
        assertEquals(View.GONE, details.findViewById(R.id.activity_details_budget_project_LL_vote).getVisibility());
        assertEquals(details.getString(R.string.budget_project_winner_message, 210), text(details, R.id.activity_details_budget_project_TV_winner_message));
    }

    @Test
    public void projectIsVotedFromItsDetails() {
        host.mainMenu();
        host.signIn(Host.USER, Host.PASSWORD);
        Activity details = project(0, 0);
        assertTrue(details instanceof ActivityBudgetProjectDetails);
        assertEquals(View.VISIBLE, details.findViewById(R.id.activity_details_budget_project_LL_vote).getVisibility());
        Activity terms = host.click(R.id.activity_details_budget_project_TV_terms);
        assertTrue(terms instanceof ActivityTerms);
        assertEquals("Głosować mogą pełnoletni mieszkańcy gminy. Każdy może oddać głos na dwa projekty.", text(terms, R.id.activity_details_text_TV_text));
        host.back();
        assertTrue(text(host.click(R.id.activity_details_budget_project_TV_privacy), R.id.activity_details_text_TV_text).startsWith("Numer PESEL głosującego"));
        host.back();

        host.click(R.id.activity_details_budget_project_CB_terms_accept);
        host.click(R.id.activity_details_budget_project_CB_privacy_accept);
        // Collapses the app bar and scrolls the form into view so that the screenshot shows the
        // ticked consents and the button.
        View form = details.findViewById(R.id.activity_details_budget_project_LL_vote);
        ((AppBarLayout) details.findViewById(R.id.toolbar).getParent().getParent()).setExpanded(false, false);
        ((View) form.getParent().getParent()).scrollTo(0, form.getBottom());
        // Ends the checkboxes' tick animations, so that the screenshot shows their final state.
        details.getWindow().getDecorView().jumpDrawablesToCurrentState();
        Host.idle();
        Host.screenshot(details, "budget_project_vote");
        host.click(R.id.activity_details_budget_project_BT_vote);
        // Success is shown as a toast, awaited while the request runs; project 1 then goes from
        // 120 to 121, the count a refused vote leaves unchanged.
        Host.waitUntil("the vote counted", () -> details.getString(R.string.budget_project_voted_thanks).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(121, votes(1));
        assertEquals(1, store().all("budgetVotes").size());

        // The second tap is refused by the app itself, so the snackbar is checked right after the
        // click without waiting.
        host.click(R.id.activity_details_budget_project_BT_vote);
        assertEquals(details.getString(R.string.budget_project_already_voted), Host.snackbar(details));
        host.back();
        assertEquals(View.VISIBLE, ((ListView) host.top().findViewById(R.id.listView)).getChildAt(0)
                .findViewById(R.id.list_item_budget_project_IMG_vote).getVisibility());
    }

    @Test
    public void voteNeedsASignedInUserBothConsentsAndAPesel() {
        host.mainMenu();
        Activity details = project(0, 0);
        host.click(R.id.activity_details_budget_project_BT_vote);
        assertEquals(details.getString(R.string.sign_in_required), Host.snackbar(details));
        // The snackbar's action opens the sign-in screen, so signIn finds it on top and skips the
        // drawer.
        host.click(com.google.android.material.R.id.snackbar_action);
        host.signIn(Host.USER_NO_PESEL, Host.PASSWORD_NO_PESEL);

        host.click(R.id.activity_details_budget_project_BT_vote);
        assertEquals(details.getString(R.string.terms_accept_error), Host.snackbar(details));
        host.click(R.id.activity_details_budget_project_CB_terms_accept);
        host.click(R.id.activity_details_budget_project_BT_vote);
        assertEquals(details.getString(R.string.privacy_accept_error), Host.snackbar(details));
        host.click(R.id.activity_details_budget_project_CB_privacy_accept);
        host.click(R.id.activity_details_budget_project_BT_vote);
        assertEquals(details.getString(R.string.budget_project_pesel_required), host.dialog(DialogInterface.BUTTON_POSITIVE));
        assertTrue(host.top() instanceof ActivityProfile);
        assertEquals(0, store().all("budgetVotes").size());
    }

    @Test
    public void projectsListOfABudgetASyncRemovedIsEmptyOnReturn() {
        host.mainMenu();
        host.openModule("Budżet obywatelski");
        Activity projects = host.clickListItem(0);
        host.clickListItem(0);
        Budget removed = new Budget();
        removed.id = 1;
        removed.isDeleted = true;
        DBAdapter.getInstance(Host.app()).storeBudget(new Budget[]{removed}, 11, 0);
        assertEquals(projects, host.back());
        assertEquals(0, ((ListView) projects.findViewById(R.id.listView)).getAdapter().getCount());
    }

    /**
     * Adds a vote for user id 1 straight to the server's store, as if it had been cast from
     * another device.
     */
    private void voteElsewhere(long projectId) {
        JsonObject vote = new JsonObject();
        vote.addProperty("userId", 1);
        vote.addProperty("budgetId", 1);
        vote.addProperty("projectId", projectId);
        store().add("budgetVotes", "", vote);
    }

    @Test
    public void aSecondVoteOnAProjectIsRefusedByTheAppOrTheServer() {
        host.mainMenu();
        voteElsewhere(2);
        host.signIn(Host.USER, Host.PASSWORD);
        project(0, 1);
        host.click(R.id.activity_details_budget_project_BT_vote);
        assertEquals(host.top().getString(R.string.budget_project_already_voted), Host.snackbar(host.top()));
        host.back();

        voteElsewhere(1);
        host.clickListItem(0);
        vote("Głos na ten projekt został już oddany");
        assertEquals(120, votes(1));
        assertEquals(2, store().all("budgetVotes").size());
    }
}
