/*
 * Turns result broadcasts into calls to overridable hooks: a subclass overrides the hooks it needs
 * and registers with one of the IntentFilter getters, which list the result actions it wants.
 * onReceive first checks the "result_code" extra. A code that is present and not "result_ok" goes
 * to onOperationFailed, whatever the action. Otherwise the action string picks exactly one success
 * hook, and unknown actions are ignored. Each hook gets the action id extra, and a few also get
 * the action string or song details read from the intent.
 */
package com.lorrorio.gminy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ConnectionBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "gminylogCBR";

    /**
     * Example: an intent with action get_rss_result, result_code "result_ok" and action id 42 ends
     * in onNewsroomDownloaded(42). The same intent with result_code "net_error" ends in
     * onOperationFailed(get_rss_result, 42, "net_error", error text).
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String actionStr = intent.getAction();
        String resultCode = intent.getStringExtra("result_code");
        // When the sender set no action id, hooks receive -1. This lets a subclass tell broadcasts
        // that name a request apart from those that don't.
        long actionId = intent.getLongExtra("com.lorrorio.gminy.action_id", -1);

        // A missing result code counts as success, so only an explicit non-ok code takes the
        // failure path. The error message is passed as read and is null when the extra is absent.
        if (resultCode != null && !resultCode.equals("result_ok")) {
            String error = intent.getStringExtra("ret_error_msg");
            onOperationFailed(actionStr, actionId, resultCode, error);
        } else {

            // Actions are compared one by one in this chain, so each broadcast reaches at most one
            // success hook. An action with no branch here does nothing on success.
            if (actionStr.equals("com.lorrorio.gminy.get_modules_result")) {

                onModulesDownloaded(actionId);

            } else if (actionStr.equals("com.lorrorio.gminy.get_category_contents_result")) {

                onModuleOrCategoryContentsDownloaded(actionId);

            } else if (actionStr.equals("com.lorrorio.gminy.get_song_info_result")) {

                // The song fields go on as raw strings, so any missing extra arrives as null.
                // endAt is not parsed here.
                String artist = intent.getStringExtra("radio_artist");
                String songName = intent.getStringExtra("radio_song_title");
                String coverUrl = intent.getStringExtra("radio_cover_image");
                String endAt = intent.getStringExtra("radio_end_at");
                onSongInfoDownloaded(actionId, artist, songName, coverUrl, endAt);

            } else if (actionStr.equals("com.lorrorio.gminy.get_rss_result")) {

                onNewsroomDownloaded(actionId);

            } else if (actionStr.equals("com.lorrorio.gminy.sign_in_result")) {

                onSignedIn(actionId);

            } else if (actionStr.equals("com.lorrorio.gminy.get_comments_result")
                    || actionStr.equals("com.lorrorio.gminy.create_comment_result")
                    || actionStr.equals("com.lorrorio.gminy.remove_comment_result")
                    || actionStr.equals("com.lorrorio.gminy.like_dislike_comment_result")
                    || actionStr.equals("com.lorrorio.gminy.report_comment_result")) {

                // Five comment operations share one hook, and the action string is the only way
                // for the subclass to tell which one finished.
                onCommentsChanged(actionStr, actionId);

            } else if (actionStr.equals("com.lorrorio.gminy.like_dislike_content_result")) {

                onLikesChanged(actionId);

            } else if (actionStr.equals("com.lorrorio.gminy.get_poll_results_result")) {

                onPollResultsDownloaded(actionId);

            } else if (actionStr.equals("com.lorrorio.gminy.send_poll_answers_result")) {

                onPollAnswersSend(actionId);

            } else if (actionStr.equals("com.lorrorio.gminy.view_offer_result")) {

                onViewOfferSent(actionId);

            } else if (actionStr.equals("com.lorrorio.gminy.send_coupon_result")) {

                onCouponSent(actionId);

            } else if (actionStr.equals("com.lorrorio.gminy.send_lead_result")) {

                onLeadSent(actionId);

            } else if (actionStr.equals("com.lorrorio.gminy.register_result")) {

                onRegistered(actionId);

            } else if (actionStr.equals("com.lorrorio.gminy.update_profile_result")) {

                onProfileUpdated(actionId);

            } else if (actionStr.equals("com.lorrorio.gminy.delete_profile_result")) {

                onProfileDeleted(actionId);

            } else if (actionStr.equals("com.lorrorio.gminy.get_profile_result")) {

                onProfileDownload(actionId);

            } else if (actionStr.equals("com.lorrorio.gminy.reset_password_result")) {

                onPasswordReset(actionId);

            } else if (actionStr.equals("com.lorrorio.gminy.send_budget_vote_result")) {

                onBudgetProjectVoteSend(actionId);

            } else if (actionStr.equals("com.lorrorio.gminy.create_report_result")) {

                onReportCreated(actionId);

            }
        }
    }

    /**
     * Each getter builds a new filter on every call and matches on action only. What a registered
     * receiver hears depends on which filter was used, so only the hooks for those actions can
     * fire.
     */
    public IntentFilter getSignInIntentFilter() {
        IntentFilter intentFilter =
                new IntentFilter();
        intentFilter.addAction("com.lorrorio.gminy.sign_in_result");
        return intentFilter;
    }

    public IntentFilter getRegisterIntentFilter() {
        IntentFilter intentFilter =
                new IntentFilter();
        intentFilter.addAction("com.lorrorio.gminy.register_result");
        return intentFilter;
    }

    /**
     * One filter covers get, update and delete profile results, so a receiver registered with it
     * may get onProfileDownload, onProfileUpdated or onProfileDeleted.
     */
    public IntentFilter getGetUpdateDeleteProfileIntentFilter() {
        IntentFilter intentFilter =
                new IntentFilter();
        intentFilter.addAction("com.lorrorio.gminy.get_profile_result");
        intentFilter.addAction("com.lorrorio.gminy.update_profile_result");
        intentFilter.addAction("com.lorrorio.gminy.delete_profile_result");
        return intentFilter;
    }

    public IntentFilter getResetPasswordIntentFilter() {
        IntentFilter intentFilter =
                new IntentFilter();
        intentFilter.addAction("com.lorrorio.gminy.reset_password_result");
        return intentFilter;
    }

    public IntentFilter getDownloadModulesIntentFilter() {
        IntentFilter intentFilter =
                new IntentFilter();
        intentFilter.addAction("com.lorrorio.gminy.get_modules_result");
        return intentFilter;
    }

    public IntentFilter getDownloadModuleOrCategoryContentIntentFilter() {
        IntentFilter intentFilter =
                new IntentFilter();
        intentFilter.addAction("com.lorrorio.gminy.get_category_contents_result");
        return intentFilter;
    }

    /**
     * Lists the same five actions that onReceive sends to onCommentsChanged, so the two lists must
     * change together.
     */
    public IntentFilter getCommentsChangedIntentFilter() {
        IntentFilter intentFilter =
                new IntentFilter();
        intentFilter.addAction("com.lorrorio.gminy.get_comments_result");
        intentFilter.addAction("com.lorrorio.gminy.create_comment_result");
        intentFilter.addAction("com.lorrorio.gminy.remove_comment_result");
        intentFilter.addAction("com.lorrorio.gminy.like_dislike_comment_result");
        intentFilter.addAction("com.lorrorio.gminy.report_comment_result");
        return intentFilter;
    }

    public IntentFilter getLikesChangedIntentFilter() {
        IntentFilter intentFilter =
                new IntentFilter();
        intentFilter.addAction("com.lorrorio.gminy.like_dislike_content_result");
        return intentFilter;
    }

    public IntentFilter getDownloadPollResultsIntentFilter() {
        IntentFilter intentFilter =
                new IntentFilter();
        intentFilter.addAction("com.lorrorio.gminy.get_poll_results_result");
        return intentFilter;
    }

    public IntentFilter getSendPollAnswersIntentFilter() {
        IntentFilter intentFilter =
                new IntentFilter();
        intentFilter.addAction("com.lorrorio.gminy.send_poll_answers_result");
        return intentFilter;
    }

    public IntentFilter getSendViewOfferIntentFilter() {
        IntentFilter intentFilter =
                new IntentFilter();
        intentFilter.addAction("com.lorrorio.gminy.view_offer_result");
        return intentFilter;
    }

    public IntentFilter getSendCouponIntentFilter() {
        IntentFilter intentFilter =
                new IntentFilter();
        intentFilter.addAction("com.lorrorio.gminy.send_coupon_result");
        return intentFilter;
    }

    public IntentFilter getSendLeadIntentFilter() {
        IntentFilter intentFilter =
                new IntentFilter();
        intentFilter.addAction("com.lorrorio.gminy.send_lead_result");
        return intentFilter;
    }

    public IntentFilter getSendBudgetVoteIntentFilter() {
        IntentFilter intentFilter =
                new IntentFilter();
        intentFilter.addAction("com.lorrorio.gminy.send_budget_vote_result");
        return intentFilter;
    }

    public IntentFilter getReportCreateIntentFilter() {
        IntentFilter intentFilter =
                new IntentFilter();
        intentFilter.addAction("com.lorrorio.gminy.create_report_result");
        return intentFilter;
    }

    public IntentFilter getNewsroomDownloadIntentFilter() {
        IntentFilter intentFilter =
                new IntentFilter();
        intentFilter.addAction("com.lorrorio.gminy.get_rss_result");
        return intentFilter;
    }

    public IntentFilter getSongInfoFilter(){
        IntentFilter intentFilter =
                new IntentFilter();
        intentFilter.addAction("com.lorrorio.gminy.get_song_info_result");
        return intentFilter;
    }

    // callbacks

    protected boolean onOperationFailed(String actionStr, long actionId, String resultCode, String error) {
        // Default failure handling does nothing, and onReceive does not read the returned boolean.
        return true;
    }

    protected boolean onAlertReceived(String actionStr, long actionId, String alertMessage) {
        return true;
    }

    /**
     * The success hooks below are empty defaults, so a subclass needs to override only the ones
     * for actions its filter lets through.
     */
    protected void onSignedIn(long actionId) {

    }

    protected void onCommentsChanged(String actionStr, long actionId) {

    }

    protected void onLikesChanged(long actionId) {

    }

    protected void onModulesDownloaded(long actionId) {

    }

    protected void onModuleOrCategoryContentsDownloaded(long actionId) {

    }

    /**
     * cover receives the "radio_cover_image" extra, and all four strings may be null.
     */
    protected void onSongInfoDownloaded(long actionId, String artist, String songName, String cover, String endAt) {

    }

    protected void onPollResultsDownloaded(long actionId) {

    }

    protected void onPollAnswersSend(long actionId) {

    }

    protected void onViewOfferSent(long actionId) {

    }

    protected void onCouponSent(long actionId) {

    }

    protected void onLeadSent(long actionId) {

    }

    protected void onBudgetProjectVoteSend(long actionId) {

    }

    protected void onNewsroomDownloaded(long actionId) {

    }

    protected void onRegistered(long actionId) {

    }

    protected void onProfileUpdated(long actionId) {

    }

    protected void onProfileDeleted(long actionId) {

    }

    protected void onProfileDownload(long actionId) {

    }

    protected void onPasswordReset(long actionId) {

    }

    protected void onReportCreated(long actionId) {

    }

}
