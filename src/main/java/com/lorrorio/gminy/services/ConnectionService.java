/*
 * Runs the app's server calls in the background, one queued intent at a time. onHandleWork picks a
 * handler from the intent's action. Each handler reads its inputs from the intent extras and,
 * where needed, the saved "access_token" in the default SharedPreferences. It then calls the API
 * through Downloader, parses the JSON reply with Gson, and writes what came back into DBAdapter or
 * the preferences. Each handler builds a result intent carrying RESULT_CODE and sometimes
 * RET_ERROR_MSG, and onHandleWork broadcasts it with the caller's ACTION_ID. Sign-in chains
 * further work: it queues a module refresh and re-reads completed polls and voted budget projects,
 * so it depends on the token being saved first.
 */
package com.lorrorio.gminy.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.user.ActivityRegister;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Comment;
import com.lorrorio.gminy.data.models.Module;
import com.lorrorio.gminy.data.models.RadioSongInfo;
import com.lorrorio.gminy.data.responses.ResponseBase;
import com.lorrorio.gminy.data.responses.ResponseComment;
import com.lorrorio.gminy.data.responses.ResponseComments;
import com.lorrorio.gminy.data.responses.ResponseCompletedIds;
import com.lorrorio.gminy.data.responses.ResponseModuleOrCategoryContents;
import com.lorrorio.gminy.data.responses.ResponseModules;
import com.lorrorio.gminy.data.responses.ResponseNewsroomContents;
import com.lorrorio.gminy.data.responses.ResponsePollResults;
import com.lorrorio.gminy.data.responses.ResponseSignIn;
import com.lorrorio.gminy.data.responses.ResponseSocialData;
import com.lorrorio.gminy.data.responses.ResponseUserData;
import com.lorrorio.gminy.io.Downloader;
import com.lorrorio.gminy.utils.NameValuePair;
import com.lorrorio.gminy.utils.UrlHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ConnectionService extends JobIntentService {

    /**
     * Long extra key that callers may set on a request. onHandleWork copies it unchanged onto the
     * broadcast result so a listener can match a reply to the request it sent. When the extra is
     * absent, the result carries -1.
     */
    public static final String ACTION_ID = "com.lorrorio.gminy.action_id";

    /**
     * Request action strings; onHandleWork's switch maps each one to exactly one handler. An
     * action string that matches no case is dropped without a broadcast.
     */
    public static final String ACTION_GET_MODULES = "com.lorrorio.gminy.get_modules_action";
    public static final String ACTION_GET_MODULE_OR_CATEGORY_CONTENTS = "com.lorrorio.gminy.get_category_contents_action";

    public static final String ACTION_GET_SONG_INFO = "com.lorrorio.gminy.get_song_info_action";
    public static final String ACTION_GET_RSS = "com.lorrorio.gminy.get_rss_action";

    public static final String ACTION_SIGN_IN = "com.lorrorio.gminy.sign_in_action";
    public static final String ACTION_REGISTER = "com.lorrorio.gminy.register_action";
    public static final String ACTION_REGISTER_PUSH = "com.lorrorio.gminy.register_push_action";
    public static final String ACTION_GET_PROFILE = "com.lorrorio.gminy.get_profile_action";
    public static final String ACTION_UPDATE_PROFILE = "com.lorrorio.gminy.update_profile_action";
    public static final String ACTION_DELETE_PROFILE = "com.lorrorio.gminy.delete_profile_action";
    public static final String ACTION_RESET_PASSWORD = "com.lorrorio.gminy.reset_password_action";

    public static final String ACTION_GET_COMMENTS = "com.lorrorio.gminy.get_comments_action";
    public static final String ACTION_CREATE_COMMENT = "com.lorrorio.gminy.create_comment_action";
    public static final String ACTION_LIKE_DISLIKE_COMMENT = "com.lorrorio.gminy.like_dislike_comment_action";
    public static final String ACTION_REPORT_COMMENT = "com.lorrorio.gminy.report_comment_action";
    public static final String ACTION_REMOVE_COMMENT = "com.lorrorio.gminy.remove_comment_action";

    public static final String ACTION_CREATE_REPORT = "com.lorrorio.gminy.create_report_action";

    public static final String ACTION_LIKE_DISLIKE_CONTENT = "com.lorrorio.gminy.like_dislike_content_action";
    public static final String ACTION_GET_POLL_RESULTS = "com.lorrorio.gminy.get_poll_results_action";
    public static final String ACTION_SEND_POLL_ANSWERS = "com.lorrorio.gminy.send_poll_answers_action";
    public static final String ACTION_SEND_COUPON = "com.lorrorio.gminy.send_coupon_action";
    public static final String ACTION_SEND_LEAD = "com.lorrorio.gminy.send_lead_action";
    public static final String ACTION_SEND_VIEW_OFFER = "com.lorrorio.gminy.view_offer_action";
    public static final String ACTION_SEND_BUDGET_VOTE = "com.lorrorio.gminy.send_budget_vote_action";

    /**
     * Broadcast action strings, one per request action, set by the matching handler on its result
     * intent. Listeners filter on these, so a handler's result action must stay paired with its
     * request action. For example, ACTION_SIGN_IN is answered with RESULT_SIGN_IN.
     */
    public static final String RESULT_GET_MODULES = "com.lorrorio.gminy.get_modules_result";
    public static final String RESULT_GET_MODULE_OR_CATEGORY_CONTENTS = "com.lorrorio.gminy.get_category_contents_result";

    public static final String RESULT_GET_SONG_INFO = "com.lorrorio.gminy.get_song_info_result";
    public static final String RESULT_GET_RSS = "com.lorrorio.gminy.get_rss_result";

    public static final String RESULT_SIGN_IN = "com.lorrorio.gminy.sign_in_result";
    public static final String RESULT_REGISTER = "com.lorrorio.gminy.register_result";
    public static final String RESULT_REGISTER_PUSH = "com.lorrorio.gminy.register_push_result";
    public static final String RESULT_GET_PROFILE = "com.lorrorio.gminy.get_profile_result";
    public static final String RESULT_UPDATE_PROFILE = "com.lorrorio.gminy.update_profile_result";
    public static final String RESULT_DELETE_PROFILE = "com.lorrorio.gminy.delete_profile_result";
    public static final String RESULT_RESET_PASSWORD = "com.lorrorio.gminy.reset_password_result";

    public static final String RESULT_GET_COMMENTS = "com.lorrorio.gminy.get_comments_result";
    public static final String RESULT_CREATE_COMMENT = "com.lorrorio.gminy.create_comment_result";
    public static final String RESULT_LIKE_DISLIKE_COMMENT = "com.lorrorio.gminy.like_dislike_comment_result";
    public static final String RESULT_REPORT_COMMENT = "com.lorrorio.gminy.report_comment_result";
    public static final String RESULT_REMOVE_COMMENT = "com.lorrorio.gminy.remove_comment_result";

    public static final String RESULT_CREATE_REPORT = "com.lorrorio.gminy.create_report_result";

    public static final String RESULT_LIKE_DISLIKE_CONTENT = "com.lorrorio.gminy.like_dislike_content_result";
    public static final String RESULT_GET_POLL_RESULTS = "com.lorrorio.gminy.get_poll_results_result";
    public static final String RESULT_SEND_POLL_ANSWERS = "com.lorrorio.gminy.send_poll_answers_result";
    public static final String RESULT_SEND_COUPON = "com.lorrorio.gminy.send_coupon_result";
    public static final String RESULT_SEND_LEAD = "com.lorrorio.gminy.send_lead_result";
    public static final String RESULT_SEND_VIEW_OFFER = "com.lorrorio.gminy.view_offer_result";
    public static final String RESULT_SEND_BUDGET_VOTE = "com.lorrorio.gminy.send_budget_vote_result";

    /**
     * Extra keys put on the RESULT_GET_SONG_INFO broadcast only, filled from the parsed
     * RadioSongInfo when the download and parse succeed.
     */
    public static final String RET_ARTIST = "radio_artist";
    public static final String RET_SONG_TITLE = "radio_song_title";
    public static final String RET_COVER_IMAGE_URL = "radio_cover_image";
    public static final String RET_END_AT = "radio_end_at";

    /**
     * Key of the status string every broadcast result carries; its value is one of the
     * RESULT_CODE_* constants below.
     */
    public static final String RESULT_CODE = "result_code";

    /**
     * Handlers start from RESULT_CODE_ERROR and switch to RESULT_CODE_OK only after the server
     * reply parses and reports no error. An early return or an unexpected exception therefore
     * leaves the error code.
     */
    public static final String RESULT_CODE_OK = "result_ok";
    public static final String RESULT_CODE_ERROR = "error";
    /**
     * Not assigned by any handler in this class; the reachable codes are ok, error, network_error
     * and json_error.
     */
    public static final String RESULT_CODE_LOGIN_ERROR = "login_error";

    /**
     * Set only by the handlers that catch IOException and JsonParseException on their own:
     * sign-in, the profile, register and password calls, push registration (network only), coupon,
     * lead and view-offer. The other handlers catch Exception generally and report plain "error"
     * for the same failures.
     */
    public static final String RESULT_CODE_NETWORK_ERROR = "network_error";
    public static final String RESULT_CODE_JSON_ERROR = "json_error";

    /**
     * Integer extra naming the station for the song-info request; 0, also the default when it is
     * missing, makes the handler return an error without any download.
     */
    public static final String PARAM_RADIO_STATION_ID = "radio_station_id";

    /**
     * Long extras selecting what to download; processGetCategoryContents uses the category when it
     * is above 0 and falls back to the module otherwise.
     */
    public static final String PARAM_MODULE_ID = "module_id";
    public static final String PARAM_PARENT_CATEGORY_ID = "category_id";

    /**
     * Keys used twice: as intent extra names and, in the account, lead and registration handlers,
     * as the form field names posted to the server.
     */
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_SURNAME = "surname";
    public static final String PARAM_NICK = "nick";
    public static final String PARAM_BIRTH = "birth";
    public static final String PARAM_CITY = "city";
    public static final String PARAM_DISTRICT = "district";
    public static final String PARAM_PHONE = "phone";
    public static final String PARAM_SEX = "sex";
    public static final String PARAM_ALLOW_COMMUNICATIONS = "allow_communication";
    /**
     * Also the form field name under which the stored access token is posted.
     */
    public static final String PARAM_TOKEN = "token";
    public static final String PARAM_PESEL = "pesel";
    /**
     * Intent extra only; the value is posted to the server under "fcm_id", not under this key.
     */
    public static final String PARAM_PUSH_ID = "param_push_id";

    /**
     * Intent extras for the comment and like handlers; the server fields they feed are named "id",
     * "type", "comment", "author" and "like" instead.
     */
    public static final String PARAM_OBJECT_ID = "param_object_id";
    public static final String PARAM_OBJECT_TYPE = "param_object_type";
    public static final String PARAM_COMMENT = "param_comment";
    public static final String PARAM_COMMENT_ID = "param_comment_id";
    public static final String PARAM_COMMENT_AUTHOR = "param_author";
    public static final String PARAM_LIKE = "param_like";

    /**
     * Extras for the report upload. PARAM_NAME, PARAM_DESCR, PARAM_ADDRESS and PARAM_MODULE_ID are
     * also the posted field names there.
     */
    public static final String PARAM_FILE_PATH = "file_path";
    public static final String PARAM_DESCR = "descr";
    public static final String PARAM_LAT = "lat";
    public static final String PARAM_LON = "lon";
    public static final String PARAM_ADDRESS = "address";

    /**
     * PARAM_PIN is both the extra name and the posted field; the coupon id extra is posted under
     * "id".
     */
    public static final String PARAM_COUPON_ID = "coupon_id";
    public static final String PARAM_PIN = "pin";

    public static final String PARAM_OFFER_ID = "offer_id";

    /**
     * PARAM_POLL_ID and PARAM_POLL_ANSWERS are reused as posted field names; the answers string is
     * passed through unchanged.
     */
    public static final String PARAM_POLL_ID = "poll_id";
    public static final String PARAM_POLL_ANSWERS = "answers";

    /**
     * Both keys double as the posted field names for the budget vote.
     */
    public static final String PARAM_BUDGET_ID = "budget_id";
    public static final String PARAM_BUDGET_PROJECT_ID = "project_id";

    /**
     * Extra holding the server's "msg" text on a failed result. It is added only when the parsed
     * reply has a non-empty msg, so listeners must handle its absence.
     */
    public static final String RET_ERROR_MSG = "ret_error_msg";

    /**
     * Log tag for the handlers that log with Log.e; the others print stack traces instead.
     */
    private static final String TAG = "gminylogConnServ";

    /**
     * Unique job ID for this service.
     */
    static final int JOB_ID = 100011;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        // Delegates to JobIntentService with a single fixed job id, so all work for this service
        // shares one queue. Intents there run one after another on a background thread, each
        // through onHandleWork.
        enqueueWork(context, ConnectionService.class, JOB_ID, work);
    }

    /**
     * Runs on the JobIntentService worker thread, so the blocking network and database calls in
     * the handlers are allowed here. Each handler returns its result intent rather than
     * broadcasting itself, and this method adds the action id and sends it.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        // The framework may hand over a null or action-less intent; both are ignored without a
        // broadcast.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        // Read before dispatch so it can be echoed back whatever the handler does; -1 marks a
        // request sent without an id.
        long action_id = intent.getLongExtra(ACTION_ID, -1l);

        Intent result = null;

        // A String switch on the action constants. Because every case assigns result, a matching
        // action normally yields a broadcast. Adding a new action needs a case here as well as a
        // constant pair and a handler.
        switch (action) {
            case ACTION_GET_MODULES:
                result = processGetModules(intent);
                break;
            case ACTION_GET_MODULE_OR_CATEGORY_CONTENTS:
                result = processGetCategoryContents(intent);
                break;

            case ACTION_GET_SONG_INFO:
                result = processGetSongInfo(intent);
                break;

            case ACTION_SIGN_IN:
                result = processSignIn(intent);
                break;
            case ACTION_GET_COMMENTS:
                result = processGetComments(intent);
                break;
            case ACTION_CREATE_COMMENT:
                result = processCreateComment(intent);
                break;
            case ACTION_REMOVE_COMMENT:
                result = processRemoveComment(intent);
                break;
            case ACTION_LIKE_DISLIKE_COMMENT:
                result = processLikeComment(intent);
                break;
            case ACTION_LIKE_DISLIKE_CONTENT:
                result = processLikeContent(intent);
                break;
            case ACTION_REPORT_COMMENT:
                result = processReportComment(intent);
                break;
            case ACTION_SEND_VIEW_OFFER:
                result = processSendViewOffer(intent);
                break;
            case ACTION_SEND_COUPON:
                result = processSendCoupon(intent);
                break;
            case ACTION_SEND_LEAD:
                result = processSendLead(intent);
                break;
            case ACTION_GET_POLL_RESULTS:
                result = processGetPollResults(intent);
                break;
            case ACTION_SEND_POLL_ANSWERS:
                result = processSendPollAnswers(intent);
                break;
            case ACTION_SEND_BUDGET_VOTE:
                result = processSendBudgetVote(intent);
                break;
            case ACTION_CREATE_REPORT:
                result = processCreateReport(intent);
                break;
            case ACTION_GET_RSS:
                result = processGetRss(intent);
                break;

            case ACTION_REGISTER:
                result = processRegister(intent);
                break;
            case ACTION_GET_PROFILE:
                result = processGetProfile(intent);
                break;
            case ACTION_UPDATE_PROFILE:
                result = processUpdateProfile(intent);
                break;
            case ACTION_DELETE_PROFILE:
                result = processDeleteProfile(intent);
                break;
            case ACTION_RESET_PASSWORD:
                result = processResetPassword(intent);
                break;
            case ACTION_REGISTER_PUSH:
                result = processRegisterPush(intent);
                break;
        }

        // Null only when no case matched, since every handler returns a non-null intent.
        // sendBroadcast is a plain broadcast, so any registered receiver for that action sees it.
        if (result != null) {
            result.putExtra(ACTION_ID, action_id);
            sendBroadcast(result);
        }
    }

    /**
     * Posts the email and password, and on success saves the token, user id and full reply as JSON
     * in preferences. It then queues a module refresh and re-downloads the completed polls and
     * voted budget projects. The error message, if any, goes back in RET_ERROR_MSG.
     */
    private Intent processSignIn(Intent intent) {

        // define action
        Intent result = new Intent(RESULT_SIGN_IN);
        // Stays RESULT_CODE_ERROR for a null parse, an error reply, a reply without a token, and
        // any exception other than IOException or JsonParseException.
        String code = RESULT_CODE_ERROR;

        try {
            // Obtained up front so that, after a successful sign-in, the poll and budget flags can
            // be cleared before they are re-read from the server.
            DBAdapter db = DBAdapter.getInstance(getApplicationContext());
            Gson gson = new Gson();

            // get needed parameters
            String email = intent.getStringExtra(PARAM_EMAIL);
            String password = intent.getStringExtra(PARAM_PASSWORD);

            // prepare url
            String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_user_sign_in);

            // prepare params
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new NameValuePair(PARAM_EMAIL, email));
            params.add(new NameValuePair(PARAM_PASSWORD, password));
            // A fixed unit id sent with every sign-in; the same value is hard-coded in the modules
            // URL.
            params.add(new NameValuePair("unit_id", String.valueOf(18)));

            // download sign in response
            String response = Downloader.downloadString(url, params);
            // Gson returns null for an empty or null body, which the next check turns into an
            // error result without touching preferences.
            ResponseSignIn responseSignIn = gson.fromJson(response, ResponseSignIn.class);

            if (responseSignIn == null) {
                result.putExtra(RESULT_CODE, code);
                return result;
            }

            // Success needs both error false and a token. A reply with error false but no token
            // falls to the else branch and reports error, with the server msg if it has one.
            if (!responseSignIn.error && responseSignIn.token != null) {

                // store access token
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                // These keys are shared state: every token-requiring handler reads "access_token",
                // and the profile handlers overwrite "user_data_full" later.
                editor.putString("access_token", responseSignIn.token);
                editor.putLong("user_id", responseSignIn.userId);
                editor.putString("user_data_full", new Gson().toJson(responseSignIn));

                // Queues a separate ACTION_GET_MODULES job instead of calling processGetModules
                // directly. It runs after this job, and its RESULT_GET_MODULES broadcast carries
                // no action id, so the extra reads back as -1.
                Intent msgIntent = new Intent();

                msgIntent.setClass(getApplicationContext(), ConnectionService.class);
                msgIntent.setAction(ACTION_GET_MODULES);
                enqueueWork(getApplicationContext(), msgIntent);

                // apply() writes the in-memory preferences at once, so the getCompletedPolls and
                // getVotedBudgetProjects calls below, which read "access_token" from preferences,
                // already see the new token.
                editor.apply();

                // Each clear runs before the matching re-download, so flags from an earlier
                // account do not survive. If a download fails, the flags stay empty until the next
                // sign-in, and the sign-in still reports OK.
                db.clearFilledPolls();
                getCompletedPolls();

                db.clearVotedBudgetProjects();
                getVotedBudgetProjects();

                code = RESULT_CODE_OK;

            } else {
                // Only a non-empty msg is forwarded; otherwise the listener receives just the
                // error code.
                if (responseSignIn.msg != null && responseSignIn.msg.length() > 0) {
                    result.putExtra(RET_ERROR_MSG, responseSignIn.msg);
                }
            }


        } catch (IOException e) {
            // IOException from Downloader is reported as network_error and JsonParseException from
            // Gson as json_error. Any other exception is only logged and keeps the default error
            // code.
            Log.e(TAG, "IOException: " + e.getMessage());
            code = RESULT_CODE_NETWORK_ERROR;
        } catch (JsonParseException e) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            code = RESULT_CODE_JSON_ERROR;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }


        // prepare result intent
        result.putExtra(RESULT_CODE, code);

        return result;
    }

    /**
     * Downloads the signed-in user's data with the stored token and replaces "user_data_full" with
     * it. It needs a prior sign-in: without a token it returns error without any request.
     */
    private Intent processGetProfile(Intent intent) {
        // define action
        Intent result = new Intent(RESULT_GET_PROFILE);
        String code = RESULT_CODE_ERROR;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Gson gson = new Gson();

            // The token lookup sits inside the try, but it returns early, so a missing token never
            // reaches the network or error catches.
            String token = prefs.getString("access_token", null);
            if (token == null) {
                result.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
                return result;
            }

            // prepare url
            String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_user_get);

            // prepare params
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new NameValuePair(PARAM_TOKEN, token));

            // download user data response
            String response = Downloader.downloadString(url, params);
            ResponseUserData responseUserData = gson.fromJson(response, ResponseUserData.class);

            if (responseUserData == null) {
                result.putExtra(RESULT_CODE, code);
                return result;
            }

            if (!responseUserData.error) {

                // store user data
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                // Overwrites the sign-in reply stored under the same key with a ResponseUserData
                // JSON. Readers of "user_data_full" must therefore accept the shape written by
                // whichever call ran last.
                editor.putString("user_data_full", new Gson().toJson(responseUserData));
                editor.apply();

                code = RESULT_CODE_OK;

            } else {
                if (responseUserData.msg != null && responseUserData.msg.length() > 0) {
                    result.putExtra(RET_ERROR_MSG, responseUserData.msg);
                }
            }


        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            code = RESULT_CODE_NETWORK_ERROR;
        } catch (JsonParseException e) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            code = RESULT_CODE_JSON_ERROR;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }


        // prepare result intent
        result.putExtra(RESULT_CODE, code);

        return result;
    }

    /**
     * Posts the registration form and, on every path, saves a RegistrationStatus JSON under
     * "registration_status" for ActivityRegister to read, besides broadcasting the code. No token
     * is needed or stored here.
     */
    private Intent processRegister(Intent intent) {
        // define action
        Intent result = new Intent(RESULT_REGISTER);
        // Left unassigned on purpose: each branch and each catch sets it, and the compiler checks
        // that before it is used below.
        String code;

        // Stays null unless the reply is a success or an error with a message; the null case is
        // filled in after the try.
        ActivityRegister.RegistrationStatus registrationStatus = null;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        try {
            Gson gson = new Gson();

            // prepare url
            String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_user_register);

            // prepare params
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new NameValuePair(PARAM_EMAIL, intent.getStringExtra(PARAM_EMAIL)));
            params.add(new NameValuePair(PARAM_PASSWORD, intent.getStringExtra(PARAM_PASSWORD)));
            params.add(new NameValuePair(PARAM_NAME, intent.getStringExtra(PARAM_NAME)));
            params.add(new NameValuePair(PARAM_SURNAME, intent.getStringExtra(PARAM_SURNAME)));
            params.add(new NameValuePair(PARAM_NICK, intent.getStringExtra(PARAM_NICK)));
            params.add(new NameValuePair(PARAM_BIRTH, intent.getStringExtra(PARAM_BIRTH)));
            params.add(new NameValuePair(PARAM_CITY, intent.getStringExtra(PARAM_CITY)));
            params.add(new NameValuePair(PARAM_DISTRICT, intent.getStringExtra(PARAM_DISTRICT)));
            params.add(new NameValuePair(PARAM_PHONE, intent.getStringExtra(PARAM_PHONE)));
            params.add(new NameValuePair(PARAM_SEX, intent.getStringExtra(PARAM_SEX)));
            // The boolean extra defaults to false and is sent as the text "true" or "false"
            // through string concatenation.
            params.add(new NameValuePair(PARAM_ALLOW_COMMUNICATIONS, "" + intent.getBooleanExtra(PARAM_ALLOW_COMMUNICATIONS, false)));

            // download register response
            String response = Downloader.downloadString(url, params);
            ResponseBase responseRegister = gson.fromJson(response, ResponseBase.class);

            if (responseRegister == null) {
                code = RESULT_CODE_ERROR;

            } else if (!responseRegister.error) {
                // Success stores (true, null); no message is carried for a successful
                // registration.
                registrationStatus = new ActivityRegister.RegistrationStatus(true, null);
                code = RESULT_CODE_OK;

            } else {
                code = RESULT_CODE_ERROR;

                if (responseRegister.msg != null && responseRegister.msg.length() > 0) {
                    result.putExtra(RET_ERROR_MSG, responseRegister.msg);

                    // Only an error reply with a non-empty msg records the message. An error
                    // without msg falls through to the default status below.
                    registrationStatus = new ActivityRegister.RegistrationStatus(false, responseRegister.msg);
                }
            }


        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            code = RESULT_CODE_NETWORK_ERROR;
        } catch (JsonParseException e) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            code = RESULT_CODE_JSON_ERROR;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            // Unlike the sign-in handler, this one sets the code explicitly in every catch, which
            // is why code needs no initial value.
            code = RESULT_CODE_ERROR;
        }

        // prepare result intent
        result.putExtra(RESULT_CODE, code);

        // Covers a null parse, an error without message and every exception path, so the stored
        // status is never missing after a registration attempt.
        if (registrationStatus == null) {
            registrationStatus = new ActivityRegister.RegistrationStatus(false, null);
        }

        // Written outside the try, so it happens even after a network failure. A stale success
        // from an earlier attempt is therefore always replaced.
        prefs
                .edit()
                .putString("registration_status", new Gson().toJson(registrationStatus))
                .apply();

        return result;
    }

    /**
     * Posts the edited profile with the stored token and, on success, replaces "user_data_full"
     * with the returned user data. It returns error with no request when no token is saved.
     */
    private Intent processUpdateProfile(Intent intent) {
        // define action
        Intent result = new Intent(RESULT_UPDATE_PROFILE);
        String code;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Gson gson = new Gson();

            // Read early but posted only when non-empty, so leaving the field blank sends no
            // password parameter at all.
            String password = intent.getStringExtra(PARAM_PASSWORD);

            String token = prefs.getString("access_token", null);
            if (token == null) {
                result.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
                return result;
            }


            // prepare url
            String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_user_profile_update);

            // prepare params
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new NameValuePair(PARAM_TOKEN, token));
            if (!TextUtils.isEmpty(password)) {
                params.add(new NameValuePair(PARAM_PASSWORD, password));
            }
            params.add(new NameValuePair(PARAM_EMAIL, intent.getStringExtra(PARAM_EMAIL)));
            params.add(new NameValuePair(PARAM_NAME, intent.getStringExtra(PARAM_NAME)));
            params.add(new NameValuePair(PARAM_SURNAME, intent.getStringExtra(PARAM_SURNAME)));
            params.add(new NameValuePair(PARAM_NICK, intent.getStringExtra(PARAM_NICK)));
            params.add(new NameValuePair(PARAM_BIRTH, intent.getStringExtra(PARAM_BIRTH)));
            params.add(new NameValuePair(PARAM_CITY, intent.getStringExtra(PARAM_CITY)));
            params.add(new NameValuePair(PARAM_DISTRICT, intent.getStringExtra(PARAM_DISTRICT)));
            params.add(new NameValuePair(PARAM_PHONE, intent.getStringExtra(PARAM_PHONE)));
            // PESEL is sent on update only; the register handler does not post it.
            params.add(new NameValuePair(PARAM_PESEL, intent.getStringExtra(PARAM_PESEL)));
            params.add(new NameValuePair(PARAM_SEX, intent.getStringExtra(PARAM_SEX)));
            params.add(new NameValuePair(PARAM_ALLOW_COMMUNICATIONS, "" + intent.getBooleanExtra(PARAM_ALLOW_COMMUNICATIONS, false)));

            // download user data response
            String response = Downloader.downloadString(url, params);
            ResponseUserData responseProfile = gson.fromJson(response, ResponseUserData.class);

            // The three outcomes mirror the register handler: a null parse is error, a clean reply
            // is OK with stored data, and an error reply is error plus an optional message.
            if (responseProfile == null) {
                code = RESULT_CODE_ERROR;
            } else if (!responseProfile.error) {

                // store user data
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString("user_data_full", new Gson().toJson(responseProfile));
                editor.apply();

                code = RESULT_CODE_OK;

            } else {
                code = RESULT_CODE_ERROR;

                if (responseProfile.msg != null && responseProfile.msg.length() > 0) {
                    result.putExtra(RET_ERROR_MSG, responseProfile.msg);
                }
            }


        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            code = RESULT_CODE_NETWORK_ERROR;
        } catch (JsonParseException e) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            code = RESULT_CODE_JSON_ERROR;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            code = RESULT_CODE_ERROR;
        }


        // prepare result intent
        result.putExtra(RESULT_CODE, code);

        return result;
    }

    /**
     * Asks the server to delete the account tied to the stored token. On success it wipes all
     * default preferences; the local database is left as it is.
     */
    private Intent processDeleteProfile(Intent intent) {
        // define action
        Intent result = new Intent(RESULT_DELETE_PROFILE);
        String code = RESULT_CODE_ERROR;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Gson gson = new Gson();

            String token = prefs.getString("access_token", null);
            if (token == null) {
                result.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
                return result;
            }


            // prepare url
            String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_user_profile_delete);

            // prepare params
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new NameValuePair(PARAM_TOKEN, token));


            // download delete profile response
            String response = Downloader.downloadString(url, params);
            ResponseBase responseProfile = gson.fromJson(response, ResponseBase.class);

            if (responseProfile == null) {
                result.putExtra(RESULT_CODE, code);
                return result;
            }

            if (!responseProfile.error) {

                // clear user data
                prefs.edit().clear().apply();

                code = RESULT_CODE_OK;

            } else {

                if (responseProfile.msg != null && responseProfile.msg.length() > 0) {
                    result.putExtra(RET_ERROR_MSG, responseProfile.msg);
                }
            }


        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            code = RESULT_CODE_NETWORK_ERROR;
        } catch (JsonParseException e) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            code = RESULT_CODE_JSON_ERROR;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }


        // prepare result intent
        result.putExtra(RESULT_CODE, code);

        return result;
    }

    /**
     * Requests a password reset for the given email. It is the only account call here that works
     * without a stored token, and it changes no local state.
     */
    private Intent processResetPassword(Intent intent) {
        // define action
        Intent result = new Intent(RESULT_RESET_PASSWORD);
        String code = RESULT_CODE_ERROR;
        try {

            Gson gson = new Gson();


            // get needed parameters
            String email = intent.getStringExtra(PARAM_EMAIL);


            // prepare url
            String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_user_password_reset);

            // prepare params
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new NameValuePair(PARAM_EMAIL, email));


            // download reset password response
            String response = Downloader.downloadString(url, params);
            // A null parse returns error at once; otherwise only the error flag decides between OK
            // and an optional message.
            ResponseBase responseResetPassword = gson.fromJson(response, ResponseBase.class);

            if (responseResetPassword == null) {
                result.putExtra(RESULT_CODE, code);
                return result;
            }

            if (!responseResetPassword.error) {

                // set success code
                code = RESULT_CODE_OK;

            } else {

                if (responseResetPassword.msg != null && responseResetPassword.msg.length() > 0) {
                    result.putExtra(RET_ERROR_MSG, responseResetPassword.msg);
                }
            }


        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            code = RESULT_CODE_NETWORK_ERROR;
        } catch (JsonParseException e) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            code = RESULT_CODE_JSON_ERROR;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }


        // prepare result intent
        result.putExtra(RESULT_CODE, code);

        return result;
    }

    /**
     * Sends the push registration id together with the access token. On success it sets
     * "fcm_reg_id_sent" so other code can tell the id has already been delivered. Without a token
     * it returns error and sends nothing.
     */
    private Intent processRegisterPush(Intent intent) {
        // define action
        Intent result = new Intent(RESULT_REGISTER_PUSH);
        String code = RESULT_CODE_ERROR;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Gson gson = new Gson();

            // get fcm registration id
            String fcm_reg_id = intent.getStringExtra(PARAM_PUSH_ID);

            String access_token = prefs.getString("access_token", null);
            if (access_token == null) {
                result.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
                return result;
            }

            // prepare url
            String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_fcm_register);

            // prepare params
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new NameValuePair(PARAM_TOKEN, access_token));
            // The registration id goes under "fcm_id" and the platform is sent as the fixed text
            // "android".
            params.add(new NameValuePair("fcm_id", fcm_reg_id));
            params.add(new NameValuePair("system", "android"));


            // download push registration response
            String response = Downloader.downloadString(url, params);
            ResponseBase responseRegisterPush = gson.fromJson(response, ResponseBase.class);

            if (responseRegisterPush == null) {
                result.putExtra(RESULT_CODE, code);
                return result;
            }

            if (!responseRegisterPush.error) {

                // mark fcm id as sent
                prefs.edit().putBoolean("fcm_reg_id_sent", true).apply();

                code = RESULT_CODE_OK;

            } else {

                if (responseRegisterPush.msg != null && responseRegisterPush.msg.length() > 0) {
                    result.putExtra(RET_ERROR_MSG, responseRegisterPush.msg);
                }
            }


        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            code = RESULT_CODE_NETWORK_ERROR;

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());

        }


        // prepare result intent
        result.putExtra(RESULT_CODE, code);

        return result;
    }


    /**
     * Fetches the full module list, stores it and records the server timestamp. If no radio module
     * exists locally yet, it also loads the contents of each radio module right away. Called
     * directly or through the job queued by sign-in.
     */
    private Intent processGetModules(Intent intent) {

        // define action
        String code = RESULT_CODE_ERROR;
        // Gson and the preference and DB handles are built outside the try, unlike the account
        // handlers. Only the download and the storing below are guarded.
        Intent result = new Intent(RESULT_GET_MODULES);

        // create objects
        Gson gson = new Gson();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DBAdapter db = DBAdapter.getInstance(getApplicationContext());

        // prepare url
        String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_get_modules) + "?unit_id=18&ts=0";

        String access_token = prefs.getString("access_token", null);

        // The token is appended only when non-empty, so the list can be fetched anonymously and,
        // after sign-in, with the user's token.
        if (!TextUtils.isEmpty(access_token)) {
            url = url + "&token=" + access_token;
        }

        try {
            // download modules response
            String response = Downloader.downloadString(url);
            ResponseModules responseModules = gson.fromJson(response, ResponseModules.class);


            // A null parse or an error reply returns error before anything is stored.
            if (responseModules == null || responseModules.error) {
                result.putExtra(RESULT_CODE, code);
                return result;
            }

            // A reply with no modules still ends as OK, but nothing is stored and
            // "modules_downl_ts" keeps its previous value.
            if (responseModules.modules != null && responseModules.modules.length > 0) {

                // store downloading time
                prefs.edit().putLong("modules_downl_ts", responseModules.ts).apply();

                // store modules
                db.storeModules(responseModules.modules);

                // check if any radio module exists
                if (db.getAnyRadio() == null) {

                    if (responseModules.modules != null && responseModules.modules.length > 0) {
                        for (Module module : responseModules.modules) {
                            if ("radio".equals(module.type)) {
                                Intent msg_intent = new Intent();
                                msg_intent.putExtra(PARAM_MODULE_ID, module.id);
                                processGetCategoryContents(msg_intent);
                            }
                        }
                    }
                }
            }

            // prepare result intent
            code = RESULT_CODE_OK;

        } catch (Exception e) {
            e.printStackTrace();
        }

        result.putExtra(RESULT_CODE, code);

        return result;
    }

    /**
     * Downloads the contents of a category or a module, asking only for changes since the last
     * stored download time. The reply then stores itself into the database through storeResponse.
     */
    private Intent processGetCategoryContents(Intent intent) {

        // define action
        String code = RESULT_CODE_ERROR;
        Intent result = new Intent(RESULT_GET_MODULE_OR_CATEGORY_CONTENTS);

        // create objects
        Gson gson = new Gson();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DBAdapter db = DBAdapter.getInstance(getApplicationContext());

        // Both ids default to 0. A caller must set at least one; with neither set, the module
        // branch runs with module_id 0.
        long module_id = intent.getLongExtra(PARAM_MODULE_ID, 0);
        long category_id = intent.getLongExtra(PARAM_PARENT_CATEGORY_ID, 0);

        // prepare download URL with last timestamp
        String url;
        // The category wins whenever its id is above 0. For example, category 7 with a stored time
        // of 120 gives "?cat_id=7&ts=120", while category 0 with module 3 gives "?module_id=3&ts="
        // plus that module's stored time.
        if (category_id > 0) {
            long ts = db.getCategoryLastContentsDownloadTime(category_id);
            url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_get_module_or_category_contents) + "?cat_id=" + String.valueOf(category_id) + "&ts=" + ts;
        } else {
            long ts = db.getModuleLastContentsDownloadTime(module_id);
            url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_get_module_or_category_contents) + "?module_id=" + String.valueOf(module_id) + "&ts=" + ts;
        }

        // The token is optional here too and is appended only when non-empty.
        String access_token = prefs.getString("access_token", null);
        if (!TextUtils.isEmpty(access_token)) {
            url = url + "&token=" + access_token;
        }

        try {
            // download contents response
            String response = Downloader.downloadString(url);
            ResponseModuleOrCategoryContents responseModuleOrCategoryContents = gson.fromJson(response, ResponseModuleOrCategoryContents.class);


            // A null parse or an error reply returns error and leaves the stored download times
            // untouched.
            if (responseModuleOrCategoryContents == null || responseModuleOrCategoryContents.error) {
                result.putExtra(RESULT_CODE, code);
                return result;
            }

            // store contents depending on type of contents
            responseModuleOrCategoryContents.storeResponse(db, category_id, module_id);

            // prepare result intent
            code = RESULT_CODE_OK;

        } catch (Exception e) {
            e.printStackTrace();
        }

        result.putExtra(RESULT_CODE, code);

        return result;
    }

    /**
     * Fetches the comments for one object since the last stored comment download time and stores
     * them. No token is needed, and the server msg is forwarded on an error reply.
     */
    private Intent processGetComments(Intent intent) {

        // define action
        String code = RESULT_CODE_ERROR;
        Intent result = new Intent(RESULT_GET_COMMENTS);

        // create objects
        Gson gson = new Gson();

        DBAdapter db = DBAdapter.getInstance(getApplicationContext());

        long object_id = intent.getLongExtra(PARAM_OBJECT_ID, 0);
        String object_type = intent.getStringExtra(PARAM_OBJECT_TYPE);

        // prepare url
        long ts = db.getCommentsLastDownloadTime(object_id, object_type);
        // String.valueOf on a missing type extra produces the text "null" in the query. The ts
        // makes the request incremental for that id and type pair.
        String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_get_comments) + "?id=" + String.valueOf(object_id) + "&type=" + String.valueOf(object_type) + "&ts=" + ts;

        try {
            // download comments response
            String response = Downloader.downloadString(url);
            ResponseComments responseComments = gson.fromJson(response, ResponseComments.class);


            // Unlike the module handlers, an error reply's msg is forwarded here before returning
            // error.
            if (responseComments == null || responseComments.error) {
                if (responseComments != null && responseComments.msg != null && responseComments.msg.length() > 0) {
                    result.putExtra(RET_ERROR_MSG, responseComments.msg);
                }
                result.putExtra(RESULT_CODE, code);
                return result;
            }

            // storeComments receives the reply's ts, so the next request is incremental. When no
            // comments come back, it is not called and the stored time stays unchanged.
            if (responseComments.comments != null && responseComments.comments.length > 0) {

                // store comments
                db.storeComments(responseComments.comments, object_id, object_type, responseComments.ts);
            }

            // prepare result intent
            code = RESULT_CODE_OK;

        } catch (Exception e) {
            e.printStackTrace();
        }

        result.putExtra(RESULT_CODE, code);

        return result;
    }

    /**
     * Posts a new comment on an object with the stored token. It stores the returned comment
     * locally and recomputes that object's comment count, and it returns error with no request
     * when no token is saved.
     */
    private Intent processCreateComment(Intent intent) {

        // define action
        String code = RESULT_CODE_ERROR;
        Intent result = new Intent(RESULT_CREATE_COMMENT);

        // create objects
        Gson gson = new Gson();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DBAdapter db = DBAdapter.getInstance(getApplicationContext());

        // get access token, we need it to create comment
        String token = prefs.getString("access_token", null);
        if (token == null) {

            // set error code
            code = RESULT_CODE_ERROR;

            // add to intent
            result.putExtra(RESULT_CODE, code);

            // and exit
            return result;
        }

        // The object id defaults to 0 and the strings may be null; they are posted as given, with
        // no local check.
        long object_id = intent.getLongExtra(PARAM_OBJECT_ID, 0);
        String object_type = intent.getStringExtra(PARAM_OBJECT_TYPE);
        String comment = intent.getStringExtra(PARAM_COMMENT);
        String author = intent.getStringExtra(PARAM_COMMENT_AUTHOR);


        // prepare url
        String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_add_comment);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair(PARAM_TOKEN, token));
        params.add(new NameValuePair("id", String.valueOf(object_id)));
        params.add(new NameValuePair("type", object_type));
        params.add(new NameValuePair("comment", comment));

        // The author field is optional and is left out when null or empty.
        if (!TextUtils.isEmpty(author)) {
            params.add(new NameValuePair("author", author));
        }

        try {
            // download create comment response
            String response = Downloader.downloadString(url, params);
            ResponseComment responseComment = gson.fromJson(response, ResponseComment.class);


            if (responseComment == null || responseComment.error) {

                if (responseComment != null && responseComment.msg != null && responseComment.msg.length() > 0) {
                    result.putExtra(RET_ERROR_MSG, responseComment.msg);
                }
                result.putExtra(RESULT_CODE, code);
                return result;
            }

            // store comment
            db.storeComments(new Comment[]{responseComment.getComment()}, object_id, object_type, responseComment.ts);

            // update comments count for given object
            db.updateCommentsCount(object_id, object_type);

            // prepare result intent
            code = RESULT_CODE_OK;

        } catch (Exception e) {
            e.printStackTrace();
        }

        result.putExtra(RESULT_CODE, code);

        return result;
    }

    /**
     * Sends a like or dislike for one comment and copies the returned like and dislike data into
     * the local comment. It needs a stored token.
     */
    private Intent processLikeComment(Intent intent) {

        // define action
        String code = RESULT_CODE_ERROR;
        Intent result = new Intent(RESULT_LIKE_DISLIKE_COMMENT);

        // create objects
        Gson gson = new Gson();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DBAdapter db = DBAdapter.getInstance(getApplicationContext());

        // get access token
        String token = prefs.getString("access_token", null);
        if (token == null) {

            // set error code
            code = RESULT_CODE_ERROR;

            // add to intent
            result.putExtra(RESULT_CODE, code);

            // and exit
            return result;
        }


        long comment_id = intent.getLongExtra(PARAM_COMMENT_ID, 0);
        // A missing extra counts as a like; the flag is posted as the text "true" or "false".
        boolean like = intent.getBooleanExtra(PARAM_LIKE, true);

        // prepare url
        String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_like_comment);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair(PARAM_TOKEN, token));
        params.add(new NameValuePair("id", String.valueOf(comment_id)));
        params.add(new NameValuePair("like", (like ? "true" : "false")));

        try {
            // download like/dislike response
            String response = Downloader.downloadString(url, params);
            ResponseComment responseCommentLikeDislike = gson.fromJson(response, ResponseComment.class);


            if (responseCommentLikeDislike == null || responseCommentLikeDislike.error) {

                if (responseCommentLikeDislike != null && responseCommentLikeDislike.msg != null && responseCommentLikeDislike.msg.length() > 0) {
                    result.putExtra(RET_ERROR_MSG, responseCommentLikeDislike.msg);
                }
                result.putExtra(RESULT_CODE, code);
                return result;
            }

            // store comment like/dislike data
            db.updateCommentLikesDislikes(responseCommentLikeDislike.getComment());

            // prepare result intent
            code = RESULT_CODE_OK;

        } catch (Exception e) {
            e.printStackTrace();
        }

        result.putExtra(RESULT_CODE, code);

        return result;
    }

    /**
     * Sends a like or dislike for a content object identified by type and id. It stores the
     * server's totals for that object and needs a stored token.
     */
    private Intent processLikeContent(Intent intent) {

        // define action
        String code = RESULT_CODE_ERROR;
        Intent result = new Intent(RESULT_LIKE_DISLIKE_CONTENT);

        // create objects
        Gson gson = new Gson();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DBAdapter db = DBAdapter.getInstance(getApplicationContext());

        // get access token
        String token = prefs.getString("access_token", null);
        if (token == null) {

            // set error code
            code = RESULT_CODE_ERROR;

            // add to intent
            result.putExtra(RESULT_CODE, code);

            // and exit
            return result;
        }


        long object_id = intent.getLongExtra(PARAM_OBJECT_ID, 0);
        String object_type = intent.getStringExtra(PARAM_OBJECT_TYPE);
        boolean like = intent.getBooleanExtra(PARAM_LIKE, true);

        // prepare url
        String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_like_content);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair(PARAM_TOKEN, token));
        params.add(new NameValuePair("type", object_type));
        params.add(new NameValuePair("id", String.valueOf(object_id)));
        params.add(new NameValuePair("like", (like ? "true" : "false")));

        try {
            // download like/dislike response
            String response = Downloader.downloadString(url, params);
            ResponseSocialData responseSocialData = gson.fromJson(response, ResponseSocialData.class);


            if (responseSocialData == null || responseSocialData.error) {

                if (responseSocialData != null && responseSocialData.msg != null && responseSocialData.msg.length() > 0) {
                    result.putExtra(RET_ERROR_MSG, responseSocialData.msg);
                }
                result.putExtra(RESULT_CODE, code);
                return result;
            }

            // store updated likes and dislikes
            db.updateContentLikesDislikes(object_id, object_type, responseSocialData.likes, responseSocialData.dislikes);

            // prepare result intent
            code = RESULT_CODE_OK;

        } catch (Exception e) {
            e.printStackTrace();
        }

        result.putExtra(RESULT_CODE, code);

        return result;
    }

    /**
     * Reports a comment with the stored token. If the reply's reported field is "3" the comment is
     * deleted locally, and the object's comment count is recomputed in any case on success.
     */
    private Intent processReportComment(Intent intent) {

        // define action
        String code = RESULT_CODE_ERROR;
        Intent result = new Intent(RESULT_REPORT_COMMENT);

        // create objects
        Gson gson = new Gson();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DBAdapter db = DBAdapter.getInstance(getApplicationContext());

        // get access token
        String token = prefs.getString("access_token", null);
        if (token == null) {

            // set error code
            code = RESULT_CODE_ERROR;

            // add to intent
            result.putExtra(RESULT_CODE, code);

            // and exit
            return result;
        }


        // Only the comment id is posted; the object id and type are kept for the local recount
        // after the reply.
        long comment_id = intent.getLongExtra(PARAM_COMMENT_ID, 0);
        long object_id = intent.getLongExtra(PARAM_OBJECT_ID, 0);
        String object_type = intent.getStringExtra(PARAM_OBJECT_TYPE);

        // prepare url
        String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_report_comment);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair(PARAM_TOKEN, token));
        params.add(new NameValuePair("id", String.valueOf(comment_id)));

        try {
            // download report response
            String response = Downloader.downloadString(url, params);
            ResponseBase responseReportComment = gson.fromJson(response, ResponseBase.class);


            if (responseReportComment == null || responseReportComment.error) {

                if (responseReportComment != null && responseReportComment.msg != null && responseReportComment.msg.length() > 0) {
                    result.putExtra(RET_ERROR_MSG, responseReportComment.msg);
                }
                result.putExtra(RESULT_CODE, code);
                return result;
            }

            // if comment was removed
            if (responseReportComment.reported.equals("3")) {
                db.removeComment(comment_id);
            }

            // update comments count for given object
            db.updateCommentsCount(object_id, object_type);


            // prepare result intent
            code = RESULT_CODE_OK;

        } catch (Exception e) {
            e.printStackTrace();
        }

        result.putExtra(RESULT_CODE, code);

        return result;
    }

    /**
     * Asks the server to delete a comment with the stored token. On success it deletes the local
     * row and recomputes the object's comment count.
     */
    private Intent processRemoveComment(Intent intent) {

        // define action
        String code = RESULT_CODE_ERROR;
        Intent result = new Intent(RESULT_REMOVE_COMMENT);

        // create objects
        Gson gson = new Gson();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DBAdapter db = DBAdapter.getInstance(getApplicationContext());

        // get access token
        String token = prefs.getString("access_token", null);
        if (token == null) {

            // set error code
            code = RESULT_CODE_ERROR;

            // add to intent
            result.putExtra(RESULT_CODE, code);

            // and exit
            return result;
        }


        long comment_id = intent.getLongExtra(PARAM_COMMENT_ID, 0);
        long object_id = intent.getLongExtra(PARAM_OBJECT_ID, 0);
        String object_type = intent.getStringExtra(PARAM_OBJECT_TYPE);

        // prepare url
        String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_remove_comment);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair(PARAM_TOKEN, token));
        params.add(new NameValuePair("id", String.valueOf(comment_id)));

        try {
            // download remove response
            String response = Downloader.downloadString(url, params);
            ResponseBase responseRemoveComment = gson.fromJson(response, ResponseBase.class);


            if (responseRemoveComment == null || responseRemoveComment.error) {

                if (responseRemoveComment != null && responseRemoveComment.msg != null && responseRemoveComment.msg.length() > 0) {
                    result.putExtra(RET_ERROR_MSG, responseRemoveComment.msg);
                }
                result.putExtra(RESULT_CODE, code);
                return result;
            }

            // remove comment form local database
            db.removeComment(comment_id);

            // update comments count for given object
            db.updateCommentsCount(object_id, object_type);


            // prepare result intent
            code = RESULT_CODE_OK;

        } catch (Exception e) {
            e.printStackTrace();
        }

        result.putExtra(RESULT_CODE, code);

        return result;
    }

    /**
     * Downloads the answer results for one poll and stores them under its id. No token is needed
     * and nothing in preferences changes.
     */
    private Intent processGetPollResults(Intent intent) {

        // define action
        String code = RESULT_CODE_ERROR;
        Intent result = new Intent(RESULT_GET_POLL_RESULTS);

        // create objects
        Gson gson = new Gson();

        DBAdapter db = DBAdapter.getInstance(getApplicationContext());

        long poll_id = intent.getLongExtra(PARAM_POLL_ID, 0);

        // prepare url
        String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_get_poll_results);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The poll id is posted in the form body rather than the query string, unlike the other
        // read handlers.
        params.add(new NameValuePair(PARAM_POLL_ID, String.valueOf(poll_id)));

        try {
            // download poll results response
            String response = Downloader.downloadString(url, params);
            ResponsePollResults responsePollResults = gson.fromJson(response, ResponsePollResults.class);


            if (responsePollResults == null || responsePollResults.error) {

                if (responsePollResults != null && responsePollResults.msg != null && responsePollResults.msg.length() > 0) {
                    result.putExtra(RET_ERROR_MSG, responsePollResults.msg);
                }
                result.putExtra(RESULT_CODE, code);
                return result;
            }

            // store poll results
            db.storePollResults(responsePollResults.answers, poll_id);

            // prepare result intent
            code = RESULT_CODE_OK;

        } catch (Exception e) {
            e.printStackTrace();
        }

        result.putExtra(RESULT_CODE, code);

        return result;
    }

    /**
     * Posts the user's answers for one poll with the stored token and, on success, marks the poll
     * as filled locally.
     */
    private Intent processSendPollAnswers(Intent intent) {

        // define action
        String code = RESULT_CODE_ERROR;
        Intent result = new Intent(RESULT_SEND_POLL_ANSWERS);

        // create objects
        Gson gson = new Gson();

        DBAdapter db = DBAdapter.getInstance(getApplicationContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // get access token
        String token = prefs.getString("access_token", null);
        if (token == null) {

            // set error code
            code = RESULT_CODE_ERROR;

            // add to intent
            result.putExtra(RESULT_CODE, code);

            // and exit
            return result;
        }

        long poll_id = intent.getLongExtra(PARAM_POLL_ID, 0);

        // prepare url
        String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_send_poll_answers);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair(PARAM_TOKEN, token));
        params.add(new NameValuePair(PARAM_POLL_ID, String.valueOf(poll_id)));
        // The answers extra is posted as one string in whatever format the caller prepared;
        // nothing here parses or checks it.
        params.add(new NameValuePair(PARAM_POLL_ANSWERS, intent.getStringExtra(PARAM_POLL_ANSWERS)));

        try {
            // download send answers response
            String response = Downloader.downloadString(url, params);
            ResponseBase responseSendPollAnswers = gson.fromJson(response, ResponseBase.class);


            if (responseSendPollAnswers == null || responseSendPollAnswers.error) {

                if (responseSendPollAnswers != null && responseSendPollAnswers.msg != null && responseSendPollAnswers.msg.length() > 0) {
                    result.putExtra(RET_ERROR_MSG, responseSendPollAnswers.msg);
                }
                result.putExtra(RESULT_CODE, code);
                return result;
            }

            // mark poll as already filled
            db.markPollsAsFilled(poll_id);

            // prepare result intent
            code = RESULT_CODE_OK;

        } catch (Exception e) {
            e.printStackTrace();
        }

        result.putExtra(RESULT_CODE, code);

        return result;
    }

    /**
     * Called only from sign-in, after db.clearFilledPolls. It downloads the ids of polls this user
     * has completed and marks each one as filled. It broadcasts nothing, and every failure is
     * silent, leaving the polls unmarked.
     */
    private void getCompletedPolls() {

        // create objects
        Gson gson = new Gson();

        DBAdapter db = DBAdapter.getInstance(getApplicationContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // get access token
        String token = prefs.getString("access_token", null);
        if (token == null) {
            return;
        }

        // prepare url
        String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_get_completed_polls);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair(PARAM_TOKEN, token));

        try {
            // download completed polls response
            String response = Downloader.downloadString(url, params);
            ResponseCompletedIds responseCompletedPolls = gson.fromJson(response, ResponseCompletedIds.class);


            if (responseCompletedPolls == null || responseCompletedPolls.error) {
                return;
            }

            // store ids of already completed polls
            db.markPollsAsFilled(responseCompletedPolls.data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a coupon id and PIN with the stored token and reports OK or the server's message. It
     * changes no local state.
     */
    private Intent processSendCoupon(Intent intent) {
        // define action
        Intent result = new Intent(RESULT_SEND_COUPON);
        String code = RESULT_CODE_ERROR;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Gson gson = new Gson();

            // get access token
            String token = prefs.getString("access_token", null);
            if (token == null) {
                result.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
                return result;
            }

            // prepare url
            String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_send_coupon);

            // get needed parameters
            long id = intent.getLongExtra(PARAM_COUPON_ID, 0);
            String pin = intent.getStringExtra(PARAM_PIN);


            // prepare params
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new NameValuePair(PARAM_TOKEN, token));
            // The id is turned into text by concatenation; a missing extra sends "0".
            params.add(new NameValuePair("id", "" + id));
            params.add(new NameValuePair(PARAM_PIN, pin));


            // download send coupon response
            String response = Downloader.downloadString(url, params);
            ResponseBase responseSendCoupon = gson.fromJson(response, ResponseBase.class);

            if (responseSendCoupon == null) {
                result.putExtra(RESULT_CODE, code);
                return result;
            }

            if (!responseSendCoupon.error) {

                code = RESULT_CODE_OK;

            } else {

                if (responseSendCoupon.msg != null && responseSendCoupon.msg.length() > 0) {
                    result.putExtra(RET_ERROR_MSG, responseSendCoupon.msg);
                }
            }


        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            code = RESULT_CODE_NETWORK_ERROR;
        } catch (JsonParseException e) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            code = RESULT_CODE_JSON_ERROR;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }


        // prepare result intent
        result.putExtra(RESULT_CODE, code);

        return result;
    }

    /**
     * Posts a lead for an offer with the contact fields. The token is optional and is added only
     * when it is non-null and non-empty.
     */
    private Intent processSendLead(Intent intent) {
        // define action
        Intent result = new Intent(RESULT_SEND_LEAD);
        String code = RESULT_CODE_ERROR;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Gson gson = new Gson();

            // get access token, optional for this request
            String token = prefs.getString("access_token", null);

            // prepare url
            String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_send_lead);

            // get needed parameters
            long id = intent.getLongExtra(PARAM_OFFER_ID, 0);
            String name = intent.getStringExtra(PARAM_NAME);
            String surname = intent.getStringExtra(PARAM_SURNAME);
            String email = intent.getStringExtra(PARAM_EMAIL);
            String phone = intent.getStringExtra(PARAM_PHONE);


            // prepare params
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Checks length as well as null, so a stored empty token is left out; the view-offer
            // handler only checks null.
            if (token != null && token.length() > 0) {
                params.add(new NameValuePair(PARAM_TOKEN, token));
            }
            params.add(new NameValuePair("id", "" + id));
            params.add(new NameValuePair(PARAM_NAME, name));
            params.add(new NameValuePair(PARAM_SURNAME, surname));
            params.add(new NameValuePair(PARAM_EMAIL, email));
            params.add(new NameValuePair(PARAM_PHONE, phone));


            // download send lead response
            String response = Downloader.downloadString(url, params);
            ResponseBase responseSendLead = gson.fromJson(response, ResponseBase.class);

            if (responseSendLead == null) {
                result.putExtra(RESULT_CODE, code);
                return result;
            }

            if (!responseSendLead.error) {

                code = RESULT_CODE_OK;

            } else {
                if (responseSendLead.msg != null && responseSendLead.msg.length() > 0) {
                    result.putExtra(RET_ERROR_MSG, responseSendLead.msg);
                }
            }


        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            code = RESULT_CODE_NETWORK_ERROR;
        } catch (JsonParseException e) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            code = RESULT_CODE_JSON_ERROR;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }


        // prepare result intent
        result.putExtra(RESULT_CODE, code);

        return result;
    }

    /**
     * Tells the server an offer was viewed, with or without a signed-in user. Nothing is stored
     * locally.
     */
    private Intent processSendViewOffer(Intent intent) {
        // define action
        Intent result = new Intent(RESULT_SEND_VIEW_OFFER);
        String code = RESULT_CODE_ERROR;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Gson gson = new Gson();

            // get access token, optional for this request
            String token = prefs.getString("access_token", null);

            // prepare url
            String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_send_view_offer);

            // get needed parameters
            long id = intent.getLongExtra(PARAM_OFFER_ID, 0);


            // prepare params
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new NameValuePair("id", "" + id));
            // Added whenever a token is stored, including an empty one, since only null is checked
            // here.
            if (token != null) {
                params.add(new NameValuePair(PARAM_TOKEN, token));
            }

            // download view offer response
            String response = Downloader.downloadString(url, params);
            ResponseBase responseSendViewOffer = gson.fromJson(response, ResponseBase.class);

            if (responseSendViewOffer == null) {
                result.putExtra(RESULT_CODE, code);
                return result;
            }

            if (!responseSendViewOffer.error) {

                code = RESULT_CODE_OK;

            } else {
                if (responseSendViewOffer.msg != null && responseSendViewOffer.msg.length() > 0) {
                    result.putExtra(RET_ERROR_MSG, responseSendViewOffer.msg);
                }
            }


        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            code = RESULT_CODE_NETWORK_ERROR;
        } catch (JsonParseException e) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            code = RESULT_CODE_JSON_ERROR;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }


        // prepare result intent
        result.putExtra(RESULT_CODE, code);

        return result;
    }

    /**
     * Posts a vote for one budget project with the stored token and, on success, marks that
     * project as voted locally.
     */
    private Intent processSendBudgetVote(Intent intent) {

        // define action
        String code = RESULT_CODE_ERROR;
        Intent result = new Intent(RESULT_SEND_BUDGET_VOTE);

        // create objects
        Gson gson = new Gson();

        DBAdapter db = DBAdapter.getInstance(getApplicationContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // get access token
        String token = prefs.getString("access_token", null);
        if (token == null) {

            // set error code
            code = RESULT_CODE_ERROR;

            // add to intent
            result.putExtra(RESULT_CODE, code);

            // and exit
            return result;
        }

        long project_id = intent.getLongExtra(PARAM_BUDGET_PROJECT_ID, 0);

        // prepare url
        String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_send_budget_vote);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair(PARAM_TOKEN, token));
        // The budget id is read straight from the extra, defaulting to 0, and only posted. The
        // project id is also kept for the local flag.
        params.add(new NameValuePair(PARAM_BUDGET_ID, String.valueOf(intent.getLongExtra(PARAM_BUDGET_ID, 0))));
        params.add(new NameValuePair(PARAM_BUDGET_PROJECT_ID, String.valueOf(project_id)));

        try {
            // download vote response
            String response = Downloader.downloadString(url, params);
            ResponseBase responseSendBudgetVote = gson.fromJson(response, ResponseBase.class);


            if (responseSendBudgetVote == null || responseSendBudgetVote.error) {

                if (responseSendBudgetVote != null && responseSendBudgetVote.msg != null && responseSendBudgetVote.msg.length() > 0) {
                    result.putExtra(RET_ERROR_MSG, responseSendBudgetVote.msg);
                }
                result.putExtra(RESULT_CODE, code);
                return result;
            }

            // mark budget project as already voted
            db.markBudgetProjectsAsVoted(project_id);

            // prepare result intent
            code = RESULT_CODE_OK;

        } catch (Exception e) {
            e.printStackTrace();
        }

        result.putExtra(RESULT_CODE, code);

        return result;
    }

    /**
     * Called only from sign-in, right after db.clearVotedBudgetProjects. It downloads the ids of
     * projects this user already voted for and flags them locally. It broadcasts nothing and
     * ignores every failure.
     */
    private void getVotedBudgetProjects() {

        // create objects
        Gson gson = new Gson();

        DBAdapter db = DBAdapter.getInstance(getApplicationContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // get access token
        String token = prefs.getString("access_token", null);
        if (token == null) {
            return;
        }

        // prepare url
        String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_get_veted_budget_projects);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair(PARAM_TOKEN, token));

        try {
            // download voted projects response
            String response = Downloader.downloadString(url, params);
            ResponseCompletedIds responseCompletedIds = gson.fromJson(response, ResponseCompletedIds.class);


            if (responseCompletedIds == null || responseCompletedIds.error) {
                return;
            }

            // store ids of already voted budget projects
            db.markBudgetProjectsAsVoted(responseCompletedIds.data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads a report with one image file and form fields using the stored token, through
     * Downloader.sendFileToServer. It returns error with no upload when no token is saved.
     */
    private Intent processCreateReport(Intent intent) {
        // define action
        Intent result = new Intent(RESULT_CREATE_REPORT);
        String code = RESULT_CODE_ERROR;

        Gson gson = new Gson();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // get access token
        String token = prefs.getString("access_token", null);
        if (token == null) {
            result.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return result;
        }

        // prepare url
        String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_create_report);


        // The extra must name a readable local image file; its content is sent as the upload body.
        String img_file_path = intent.getStringExtra(PARAM_FILE_PATH);

        File imageFile = new File(img_file_path);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair(PARAM_TOKEN, token));
        // The module id extra defaults to 0 and is posted as text together with the name,
        // description and address fields.
        params.add(new NameValuePair(PARAM_MODULE_ID, String.valueOf(intent.getLongExtra(PARAM_MODULE_ID, 0))));

        params.add(new NameValuePair(PARAM_NAME, intent.getStringExtra(PARAM_NAME)));
        params.add(new NameValuePair(PARAM_DESCR, intent.getStringExtra(PARAM_DESCR)));

        params.add(new NameValuePair(PARAM_ADDRESS, intent.getStringExtra(PARAM_ADDRESS)));

        // upload file name based on current time
        String uploadFileName = Calendar.getInstance().getTimeInMillis() + ".jpg";

        try {
            // upload report with image
            String response = Downloader.sendFileToServer(url, uploadFileName, params, imageFile);

            // parse response
            ResponseBase responseBase = gson.fromJson(response, ResponseBase.class);

            // A null parse or an error reply returns error, with the server msg when it is
            // non-empty.
            if (responseBase == null || responseBase.error) {

                if (responseBase != null && responseBase.msg != null && responseBase.msg.length() > 0) {
                    result.putExtra(RET_ERROR_MSG, responseBase.msg);
                }
                result.putExtra(RESULT_CODE, code);
                return result;
            }

            code = RESULT_CODE_OK;

        } catch (Exception e) {
            e.printStackTrace();
        }

        result.putExtra(RESULT_CODE, code);

        return result;
    }

    /**
     * Fetches what a radio station is playing now and returns the artist, title, cover URL and end
     * time as extras. Unlike the other handlers it writes nothing to the database or preferences.
     */
    private Intent processGetSongInfo(Intent intent) {
        // define action
        Intent result = new Intent(RESULT_GET_SONG_INFO);
        String code = RESULT_CODE_ERROR;
        RadioSongInfo response;

        Gson gson = new Gson();
        Resources r = getApplicationContext().getResources();

        // Read as an int, unlike the long ids elsewhere; a caller that puts a long extra gets the
        // default 0 and an error result.
        int radioStationId = intent.getIntExtra(PARAM_RADIO_STATION_ID, 0);
        if (radioStationId == 0) { // no station given
            result.putExtra(RESULT_CODE, code);
            return result;
        }

        // The base URL comes from a string resource and "&radio=<id>" is appended, so that
        // resource must already contain a query part; station 5 adds "&radio=5".
        String radioInfoUrl = r.getString(R.string.radio_king_song_info_url) + "&radio=" + radioStationId;


        try {

            // download song info in json format
            String json = Downloader.downloadString(radioInfoUrl);

            response = gson.fromJson(json, RadioSongInfo.class);

            // Any non-null parse counts as success, even if the fields inside are null; those
            // extras are then put as null values.
            if (response != null) {
                result.putExtra(RET_ARTIST, response.artist);
                result.putExtra(RET_SONG_TITLE, response.title);
                result.putExtra(RET_COVER_IMAGE_URL, response.cover);
                result.putExtra(RET_END_AT, response.end_at);

                code = RESULT_CODE_OK;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        result.putExtra(RESULT_CODE, code);
        return result;
    }

    /**
     * Downloads the RSS news for one category and stores it under both the module and the category
     * id. The request carries no timestamp or token, so each call fetches the whole feed.
     */
    private Intent processGetRss(Intent intent) {

        // define action
        String code = RESULT_CODE_ERROR;
        Intent result = new Intent(RESULT_GET_RSS);

        // create objects
        Gson gson = new Gson();

        DBAdapter db = DBAdapter.getInstance(getApplicationContext());

        long category_id = intent.getLongExtra(PARAM_PARENT_CATEGORY_ID, 0);
        // The module id is not sent to the server; it is used only as a key when storing the news.
        long module_id = intent.getLongExtra(PARAM_MODULE_ID, 0);

        // prepare url
        String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_get_rss) + "?cat_id=" + category_id;

        try {
            // download rss response
            String response = Downloader.downloadString(url);
            ResponseNewsroomContents responseNewsroomContents = gson.fromJson(response, ResponseNewsroomContents.class);


            if (responseNewsroomContents == null || responseNewsroomContents.error) {
                result.putExtra(RESULT_CODE, code);
                return result;
            }

            // An empty feed still ends as OK but stores nothing, so earlier news stays in the
            // database.
            if (responseNewsroomContents.rssnews != null && responseNewsroomContents.rssnews.length > 0) {

                // store rss news
                db.storeRssNews(responseNewsroomContents.rssnews, module_id, category_id);
            }

            // prepare result intent
            code = RESULT_CODE_OK;

        } catch (Exception e) {
            e.printStackTrace();
        }

        result.putExtra(RESULT_CODE, code);

        return result;
    }

}
