/*
 * Drives the app's polls screens end to end through the Host rule. The tests seed and inspect the
 * poll data in the store behind `host.server()`. They cover opening a finished poll's results from
 * the list or from a push notification, and filling and sending an active poll. They also cover
 * the form's checks, a recycled form row keeping its own answer, and a poll the server already
 * holds an answer for. The helpers share one path: `activePollForm` signs in and opens the form,
 * `answer` ticks its radio buttons, and `legends` reads back each result chart's legend.
 * `answerFromElsewhere` writes an answer straight into the store, so the app learns of it only
 * from the server.
 */
package com.lorrorio.gminy.polls;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.LegendEntry;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityTerms;
import com.lorrorio.gminy.activities.polls.ActivityPollFill;
import com.lorrorio.gminy.activities.polls.ActivityPollResults;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PollsTest {

    @Rule
    public final Host host = new Host();

    /**
     * Indexed by the answer codes `answer` takes, so position 0 is yes, 1 is no and 2 is no
     * opinion; a code outside 0..2 throws `ArrayIndexOutOfBoundsException`.
     */
    private static final int[] BUTTONS = {R.id.list_item_poll_question_RB_Y, R.id.list_item_poll_question_RB_N, R.id.list_item_poll_question_RB_NA};

    /** The legend lines of each question's pie chart on the results screen. */
    private static List<String> legends(Activity results) {
        ListView list = results.findViewById(R.id.listView);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing `null` as the convert view makes the adapter build a fresh row for every
            // position, so each question's chart is read even if its row is off screen.
            PieChart chart = list.getAdapter().getView(i, null, list).findViewById(R.id.list_item_poll_answer_chart);
            // Labels of all charts are joined in list order, so the expected strings list the
            // first question's three entries, then the second's.
            for (LegendEntry e : chart.getLegend().getEntries()) lines.add(e.label);
        }
        return lines;
    }

    /** Picks the answers (0 yes, 1 no, 2 no opinion) in the form's rows, in order. */
    private static void answer(Activity fill, int... answers) {
        ListView list = fill.findViewById(R.id.listView);
        // `getChildAt` counts only rows already laid out, so this needs every answered row to be
        // on screen; `Host.idle` then runs what the clicks posted.
        for (int i = 0; i < answers.length; i++) list.getChildAt(i).findViewById(BUTTONS[answers[i]]).performClick();
        Host.idle();
    }

    /** Signs in, opens the polls module and taps the active poll, which opens its form. */
    private Activity activePollForm() {
        host.mainMenu();
        host.signIn(Host.USER, Host.PASSWORD);
        host.openModule("Ankiety");
        // In the seeded list the active poll is row 0 and the finished one row 1, as the results
        // test relies on.
        return host.clickListItem(0);
    }

    private void answerFromElsewhere(long pollId, long userId) {
        // Example: `pollId` 1 and `userId` 1 store an answer for poll 1 under "polls/1" with all
        // three questions set to "N"; the app is not told, so only a server check can reveal it.
        host.server().store().add("pollAnswers", "polls/" + pollId, JsonParser.parseString("{\"pollId\":" + pollId
                + ",\"userId\":" + userId + ",\"answers\":[{\"qId\":1,\"answer\":\"N\"},{\"qId\":2,\"answer\":\"N\"},{\"qId\":3,\"answer\":\"N\"}]}").getAsJsonObject());
    }

    @Test
    public void finishedPollOpensItsResults() {
        host.mainMenu();
        Activity polls = host.openModule("Ankiety");
        Host.screenshot(polls, "polls");
        // Row 1 is the finished poll, so a tap goes to results rather than to the form.
        Activity results = host.clickListItem(1);
        assertTrue(results instanceof ActivityPollResults);
        Host.screenshot(results, "poll_results");
        assertEquals("Godziny otwarcia urzędu", ((TextView) results.findViewById(R.id.activity_poll_results_TV_name)).getText().toString());
        // Two questions, each with three legend entries; the shares of the first add to 60+20+20
        // and of the second to 40+40+20.
        assertEquals("[Tak: 60%, Nie: 20%, Nie mam zdania: 20%, Tak: 40%, Nie: 40%, Nie mam zdania: 20%]", legends(results).toString());
        // The progress wheel hidden shows loading has ended.
        assertEquals(View.GONE, results.findViewById(R.id.progress_wheel).getVisibility());

        host.back();
        ListView list = polls.findViewById(R.id.listView);
        // The row's own result button must lead to the same results screen as tapping the row.
        list.getChildAt(1).findViewById(R.id.list_item_poll_BTN_result).performClick();
        assertTrue(host.settle() instanceof ActivityPollResults);
    }

    @Test
    public void pollFromANotificationIsFetchedThenShowsItsResultsWithNoError() {
        host.mainMenu();
        Map<String, String> push = new HashMap<>();
        push.put("type", "NEW_ELEMENT");
        push.put("subject", "Wyniki ankiety");
        push.put("text", "Godziny otwarcia urzędu");
        push.put("elementType", "POLL");
        push.put("elementId", "2");
        push.put("moduleId", "10");
        // `setupService` creates the service and delivers the message on the test thread.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        Notification notification = shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification's content intent wraps the intent that opens the poll; the shadow hands
        // it back so the test can start it as a tap would.
        Activity results = host.start(shadowOf(notification.contentIntent).getSavedIntent(), -1);
        // Poll 2's results appear even though the polls list was never opened, so the poll was
        // fetched by its id.
        assertEquals("[Tak: 60%, Nie: 20%, Nie mam zdania: 20%, Tak: 40%, Nie: 40%, Nie mam zdania: 20%]", legends(results).toString());
        // No dialog at all means no error was shown while fetching.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void activePollIsFilledAndSent() {
        Activity fill = activePollForm();
        assertTrue(fill instanceof ActivityPollFill);
        Activity terms = host.click(R.id.activity_poll_fill_TV_terms);
        assertTrue(terms instanceof ActivityTerms);
        assertTrue(((TextView) terms.findViewById(R.id.activity_details_text_TV_text)).getText().toString().startsWith("Ankieta jest anonimowa."));
        host.back();

        // Yes, no and no opinion for questions 1 to 3, which the server stores as "Y", "N" and
        // "NA".
        answer(fill, 0, 1, 2);
        host.click(R.id.activity_poll_fill_CB_terms_accept);
        // Ends the check and radio animations so the screenshot shows their final states.
        fill.getWindow().getDecorView().jumpDrawablesToCurrentState();
        Host.screenshot(fill, "poll_fill");
        host.click(R.id.activity_poll_fill_BTN_send);
        // The form closes only after the server accepts the answers, so the wait ends when the top
        // activity is no longer the form.
        Host.waitUntil("the form closed", () -> host.settle() != fill);
        assertEquals(fill.getString(R.string.poll_filled_thanks), ShadowToast.getTextOfLatestToast());
        assertEquals("[{\"qId\":1,\"answer\":\"Y\"},{\"qId\":2,\"answer\":\"N\"},{\"qId\":3,\"answer\":\"NA\"}]",
                host.server().store().children("pollAnswers", "polls/1").get(0).data.get("answers").toString());

        // Tapping the same poll again shows the "filled already" snackbar instead of a form, so
        // the app remembers what it sent.
        host.clickListItem(0);
        assertEquals(fill.getString(R.string.poll_filled_already), Host.snackbar(host.top()));
    }

    @Test
    public void formNeedsASignedInUserEveryAnswerAndTheTerms() {
        host.mainMenu();
        Activity polls = host.openModule("Ankiety");
        // Signed out, the tap shows a sign-in snackbar and no form opens.
        host.clickListItem(0);
        assertEquals(polls.getString(R.string.sign_in_required), Host.snackbar(polls));

        host.click(com.google.android.material.R.id.snackbar_action);
        host.signIn(Host.USER, Host.PASSWORD);
        Activity fill = host.clickListItem(0);
        String unanswered = fill.getString(R.string.poll_fill_answer_all_questions);
        answer(fill, 0, 0);
        // Two of three answered and terms not yet accepted gives the "answer all" message, so
        // missing answers are checked before the terms.
        host.clickForMessage(R.id.activity_poll_fill_BTN_send, unanswered);
        answer(fill, 0, 0, 1);
        host.clickForMessage(R.id.activity_poll_fill_BTN_send, fill.getString(R.string.terms_accept_error));

        // a poll no longer stored has nothing to answer
        host.start(new Intent(Host.app(), ActivityPollFill.class).putExtra(ActivityPollFill.EXTRA_POLL_ID, 99L), -1);
        // A poll id the store lacks yields a form with no questions, and sending reports the same
        // "answer all" message.
        host.clickForMessage(R.id.activity_poll_fill_BTN_send, unanswered);
        // 5 is the count the store starts with (the filled-already test expects 6 after adding
        // one), so none of the attempts above posted an answer.
        assertEquals(5, host.server().store().all("pollAnswers").size());
    }

    @Test
    public void aRecycledRowShowsTheAnswerOfTheQuestionItNowShows() {
        Activity fill = activePollForm();
        answer(fill, 0);
        ListView list = fill.findViewById(R.id.listView);
        View row = list.getChildAt(0);
        RadioGroup answers = row.findViewById(R.id.list_item_poll_question_RG_answers);
        // Reusing row 0's view for question 2, which has no answer, clears the group; `-1` is
        // `RadioGroup`'s "nothing checked".
        list.getAdapter().getView(1, row, list);
        assertEquals(-1, answers.getCheckedRadioButtonId());
        // Binding the same view back to question 1 restores yes, so answers are kept per position
        // by the adapter, not in the views.
        list.getAdapter().getView(0, row, list);
        assertEquals(R.id.list_item_poll_question_RB_Y, answers.getCheckedRadioButtonId());
    }

    @Test
    public void aPollFilledAlreadyIsNotSentAgain() {
        Activity fill = activePollForm();
        // The server now holds an answer from user 1 for poll 1 while the app still treats the
        // poll as open.
        answerFromElsewhere(1, 1);
        answer(fill, 2, 2, 2);
        host.click(R.id.activity_poll_fill_CB_terms_accept);
        // The server refuses the send; its message is shown and the form stays open, as the next
        // line checks.
        host.clickForMessage(R.id.activity_poll_fill_BTN_send, "Ta ankieta została już wypełniona");
        assertEquals(fill, host.top());
        // 5 seeded plus the one from `answerFromElsewhere`; the refused send added none.
        assertEquals(6, host.server().store().all("pollAnswers").size());

        // signing in again learns which polls the user has filled
        host.back();
        // Two backs leave the form and the polls list, reaching the screen whose drawer holds
        // sign-out.
        host.back();
        host.drawer(R.id.navSignOut);
        host.signIn(Host.USER, Host.PASSWORD);
        host.openModule("Ankiety");
        host.clickListItem(0);
        assertEquals(fill.getString(R.string.poll_filled_already), Host.snackbar(host.top()));
    }
}
