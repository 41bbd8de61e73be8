/*
 * Stand-in for the app's content server (not the real server): polls and the participatory
 * budget. Answers live in the Store's "pollAnswers" table (seed "pollAnswers"), one item per user
 * and poll, and each question's percentages are counted from them; votes live in "budgetVotes",
 * and a vote also adds to its project's "votes".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import standin.Store.Item;

public class PollsApi {

    /** The answers in the order the results go out (the app colours slices by position). */
    static final String[] ANSWERS = {"Y", "N", "NA"};

    public static void register(StandInServer server) {
        Store store = server.store();
        JsonElement answers = store.settings.remove("pollAnswers");
        if (answers != null) {
            for (JsonElement a : answers.getAsJsonArray()) store.add("pollAnswers", "polls/" + a.getAsJsonObject().get("pollId").getAsLong(), a.getAsJsonObject());
        }
        server.handle("get_poll_results", PollsApi::results);
        server.handle("send_poll_answers", PollsApi::sendAnswers);
        server.handle("get_completed_polls", PollsApi::completedPolls);
        server.handle("send_budget_vote", PollsApi::vote);
        server.handle("get_veted_budget_projects", PollsApi::votedProjects);
    }

    /**
     * poll_id → {"answers":[{"qID":q,"answers":[{"text":"Y","percent":p},{"text":"N",…},{"text":"NA",…}]}]},
     * one entry per question, in whole percents of the answers given to it.
     */
    static void results(Request req) throws IOException {
        Item poll = req.store().get("polls", req.longParam("poll_id"));
        if (poll == null || poll.deleted) {
            req.error("Nie znaleziono ankiety");
            return;
        }
        JsonArray results = new JsonArray();
        for (JsonElement q : poll.data.getAsJsonArray("questions")) {
            long qId = q.getAsJsonObject().get("id").getAsLong();
            Map<String, Integer> counts = new HashMap<>();
            int total = 0;
            for (Item a : req.store().children("pollAnswers", poll.key())) {
                for (JsonElement given : a.data.getAsJsonArray("answers")) {
                    if (given.getAsJsonObject().get("qId").getAsLong() != qId) continue;
                    counts.merge(given.getAsJsonObject().get("answer").getAsString(), 1, Integer::sum);
                    total++;
                }
            }
            JsonArray answers = new JsonArray();
            for (String text : ANSWERS) {
                JsonObject share = new JsonObject();
                share.addProperty("text", text);
                share.addProperty("percent", total == 0 ? 0 : Math.round(100f * counts.getOrDefault(text, 0) / total));
                answers.add(share);
            }
            JsonObject result = new JsonObject();
            result.addProperty("qID", qId);
            result.add("answers", answers);
            results.add(result);
        }
        JsonObject reply = req.ok();
        reply.add("answers", results);
        req.reply(reply);
    }

    /**
     * token, poll_id, answers=[{"qId":q,"answer":"Y|N|NA"}] → stored once per user while the poll
     * is open; every question of the poll is answered exactly once.
     */
    static void sendAnswers(Request req) throws IOException {
        Item user = AccountApi.signedIn(req);
        if (user == null) return;
        Item poll = req.store().get("polls", req.longParam("poll_id"));
        if (poll == null || poll.deleted) {
            req.error("Nie znaleziono ankiety");
            return;
        }
        if (!poll.data.get("active").getAsBoolean() || poll.data.get("activeTill").getAsLong() < Store.now()) {
            req.error("Ankieta jest już zakończona");
            return;
        }
        if (SocialApi.find(req.store(), "pollAnswers", poll, user.data) != null) {
            req.error("Ta ankieta została już wypełniona");
            return;
        }
        JsonArray answers = parse(req.param("answers"));
        if (answers == null || !answersAll(poll, answers)) {
            req.error("Odpowiedz na wszystkie pytania");
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("pollId", poll.id);
        data.add("userId", user.data.get("id"));
        data.add("answers", answers);
        req.store().add("pollAnswers", poll.key(), data);
        req.reply(req.ok());
    }

    private static JsonArray parse(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** One answer, Y, N or NA, for each of the poll's questions and for nothing else. */
    private static boolean answersAll(Item poll, JsonArray answers) {
        JsonArray questions = poll.data.getAsJsonArray("questions");
        if (answers.size() != questions.size()) return false;
        for (JsonElement q : questions) {
            int found = 0;
            for (JsonElement a : answers) {
                JsonObject o = a.getAsJsonObject();
                if (o.has("qId") && o.get("qId").getAsLong() == q.getAsJsonObject().get("id").getAsLong()
                        && o.has("answer") && Arrays.asList(ANSWERS).contains(o.get("answer").getAsString())) found++;
            }
            if (found != 1) return false;
        }
        return true;
    }

    /**
     * token → {"data":[poll ids the user has answered]}.
     */
    static void completedPolls(Request req) throws IOException {
        ids(req, "pollAnswers", "pollId");
    }

    /**
     * token → {"data":[project ids the user has voted for]}.
     */
    static void votedProjects(Request req) throws IOException {
        ids(req, "budgetVotes", "projectId");
    }

    private static void ids(Request req, String table, String field) throws IOException {
        Item user = AccountApi.signedIn(req);
        if (user == null) return;
        JsonArray data = new JsonArray();
        for (Item it : req.store().all(table)) {
            if (it.data.get("userId").getAsLong() == user.data.get("id").getAsLong()) data.add(it.data.get(field));
        }
        JsonObject reply = req.ok();
        reply.add("data", data);
        req.reply(reply);
    }

    /**
     * token, budget_id, project_id → one vote for the project, while the budget is open, from a
     * user with a PESEL, once per project and at most the budget's maxVotes per user.
     */
    static void vote(Request req) throws IOException {
        Item user = AccountApi.signedIn(req);
        if (user == null) return;
        Store store = req.store();
        Item budget = store.get("budgets", req.longParam("budget_id"));
        Item project = store.get("projects", req.longParam("project_id"));
        if (budget == null || budget.deleted || project == null || project.deleted || !project.parent.equals(budget.key())) {
            req.error("Nie znaleziono projektu");
            return;
        }
        if (budget.data.get("status").getAsInt() != 0 || budget.data.get("lastsTillTs").getAsLong() <= Store.now()) {
            req.error("Głosowanie w tym budżecie jest zakończone");
            return;
        }
        if (!user.data.has("pesel") || user.data.get("pesel").getAsString().isEmpty()) {
            req.error("Do głosowania potrzebny jest numer PESEL");
            return;
        }
        int votes = 0;
        for (Item v : store.all("budgetVotes")) {
            if (v.data.get("userId").getAsLong() != user.data.get("id").getAsLong() || v.data.get("budgetId").getAsLong() != budget.id) continue;
            if (v.data.get("projectId").getAsLong() == project.id) {
                req.error("Głos na ten projekt został już oddany");
                return;
            }
            votes++;
        }
        if (votes >= budget.data.get("maxVotes").getAsInt()) {
            req.error("Wykorzystano już wszystkie głosy w tym budżecie");
            return;
        }
        JsonObject data = new JsonObject();
        data.add("userId", user.data.get("id"));
        data.addProperty("budgetId", budget.id);
        data.addProperty("projectId", project.id);
        store.add("budgetVotes", "", data);
        project.data.addProperty("votes", project.data.get("votes").getAsInt() + 1);
        store.touch(project);
        req.reply(req.ok());
    }
}
