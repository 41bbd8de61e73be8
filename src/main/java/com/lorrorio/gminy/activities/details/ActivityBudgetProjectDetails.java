/*
 * Shows one budget project, found in the local database by the id in the intent extra, and lets
 * the user vote for it while its budget is open. initializeContent fills the screen; if the record
 * is missing, it either requests a download or shows an error dialog. A vote must pass the checks
 * in processVote (signed in, not already voted, both checkboxes ticked, a non-empty pesel in the
 * stored user data) and is then queued on ConnectionService. The result comes back through
 * mReceiver, which is registered in onResume and unregistered in onPause. On success it thanks the
 * user and rebuilds the screen; on failure it shows the error.
 */
package com.lorrorio.gminy.activities.details;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.user.ActivityProfile;
import com.lorrorio.gminy.data.models.Budget;
import com.lorrorio.gminy.data.models.BudgetProject;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.data.responses.ResponseUserData;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

import java.util.Calendar;

public class ActivityBudgetProjectDetails extends ActivitySocialDetails {

	public static final String EXTRA_BUDGET_PROJECT_ID = "budget_project_id";

	private BudgetProject mBudgetProject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_details_budget_project);
		initToolbar();

		setTranslucentStatusBar(getWindow());
	}

	@Override
	public void onResume() {
		// The vote receiver is registered again on every resume because onPause unregisters it.
		// Both receivers are in place before the base class resumes.
		registerReceiver(mReceiver, mReceiver.getSendBudgetVoteIntentFilter());
		registerContentReceiver();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected long getObjectId() {
		// Falls back to 0 when the extra is missing.
		return getIntent().getLongExtra(EXTRA_BUDGET_PROJECT_ID, 0);
	}

	@Override
	protected void initializeContent() {
		mBudgetProject = mDb.getBudgetProjectWithId(getObjectId());
		if (mBudgetProject == null) {
			// When contentRequestsCount is zero or below, the category is downloaded; otherwise
			// the download-error dialog is shown instead of asking again.
			if (contentRequestsCount <= 0) {
				downloadCategoryContent();
			} else {
				offlineMessageDialog(R.string.download_data_error);
			}
		} else {
			initializeGallery(mBudgetProject.imgs);

			((TextView) findViewById(R.id.activity_details_budget_project_TV_name)).setText(mBudgetProject.name);

			final TextView abstr = findViewById(R.id.activity_details_budget_project_TV_abstr);
			// The abstract and description are HTML, rendered with a custom tag handler; the
			// movement method handles taps on links inside them.
			abstr.setText(Html.fromHtml(mBudgetProject.abstr, null, new HtmlTagsHandler()));
			abstr.setMovementMethod(SafeLinkMovementMethod.getInstance());

			final TextView descr = findViewById(R.id.activity_details_budget_project_TV_descr);
			descr.setText(Html.fromHtml(mBudgetProject.descr, null, new HtmlTagsHandler()));
			descr.setMovementMethod(SafeLinkMovementMethod.getInstance());

			initContactTextView(R.id.activity_details_budget_project_TV_author, mBudgetProject.author);
			initMailTextView(R.id.activity_details_budget_project_TV_email, mBudgetProject.email);
			initPhoneTextView(R.id.activity_details_budget_project_TV_phone, mBudgetProject.phone);

			// The editorial block is hidden only when author, email and phone are all empty.
			if (TextUtils.isEmpty(mBudgetProject.email) &&
					TextUtils.isEmpty(mBudgetProject.phone) &&
					TextUtils.isEmpty(mBudgetProject.author)) {
				findViewById(R.id.activity_details_budget_project_LL_editorial).setVisibility(View.GONE);
			}

			final Budget budget = mDb.getBudgetWithId(mBudgetProject.budgetId);
			if (budget != null) {
				final LinearLayout llVote = findViewById(R.id.activity_details_budget_project_LL_vote);
				final LinearLayout llWinner = findViewById(R.id.activity_details_budget_project_LL_winner);
				// Voting is open only while status is 0 and the end time, kept in seconds, is
				// still ahead; for example, lastsTillTs 100 becomes 100000 ms before it is
				// compared. The L suffix keeps the product in long arithmetic.
				if (budget.status == 0 &&
						budget.lastsTillTs * 1000L > Calendar.getInstance().getTimeInMillis()) {
					llVote.setVisibility(View.VISIBLE);
					llWinner.setVisibility(View.GONE);

					findViewById(R.id.activity_details_budget_project_BT_vote).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							processVote(mBudgetProject);
						}
					});

					findViewById(R.id.activity_details_budget_project_TV_terms).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent termsIntent = new Intent(ActivityBudgetProjectDetails.this, ActivityTerms.class);
							termsIntent.putExtra("terms", budget.rules);
							startActivity(termsIntent);
						}
					});

					// This link and the terms link above both open ActivityTerms with the text
					// under the "terms" extra; this one passes budget.terms, the other
					// budget.rules.
					findViewById(R.id.activity_details_budget_project_TV_privacy).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent termsIntent = new Intent(ActivityBudgetProjectDetails.this, ActivityTerms.class);
							termsIntent.putExtra("terms", budget.terms);
							startActivity(termsIntent);
						}
					});
				} else {

					// Once voting has closed, only a winning project shows a panel, with its vote
					// count; for any other project both panels are hidden.
					if (mBudgetProject.winner) {
						llWinner.setVisibility(View.VISIBLE);
						llVote.setVisibility(View.GONE);

						((TextView) findViewById(R.id.activity_details_budget_project_TV_winner_message)).setText(getString(R.string.budget_project_winner_message, mBudgetProject.votes));
					} else {
						llWinner.setVisibility(View.GONE);
						llVote.setVisibility(View.GONE);
					}
				}

			}

			initializeSocialContent(mBudgetProject);
		}

	}

	@Override
	protected SocialContent getGminyShareContent() {
		return mBudgetProject;
	}

	private void processVote(final BudgetProject budgetProject) {
		// The checks run in this order, and only the first one that fails shows its message.
		if (!isSignedIn()) {
			showSignInMessage();
		} else if (mDb.isBudgetProjectVoted(budgetProject.id)) {
			showMessage(R.string.budget_project_already_voted);
		} else {
			final CheckBox cbTerms = findViewById(R.id.activity_details_budget_project_CB_terms_accept);
			final CheckBox cbPrivacy = findViewById(R.id.activity_details_budget_project_CB_privacy_accept);
			if (!cbTerms.isChecked()) {
				showMessage(R.string.terms_accept_error);
			} else if (!cbPrivacy.isChecked()) {
				showMessage(R.string.privacy_accept_error);
			} else {

				// When no user data is stored, or it parses to null, the pesel check is skipped
				// and the vote is sent.
				final String userDataJson = mPrefs.getString("user_data_full", null);
				if (!TextUtils.isEmpty(userDataJson)) {
					final ResponseUserData userData = new Gson().fromJson(userDataJson, ResponseUserData.class);
					if (userData != null && TextUtils.isEmpty(userData.pesel)) {
						// A missing pesel stops the vote here; OK leads to the profile screen, and
						// the user has to tap vote again afterwards.
						new AlertDialog.Builder(this)
								.setCancelable(true)
								.setMessage(R.string.budget_project_pesel_required)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										dialogInterface.dismiss();

										final Intent profileIntent = new Intent(ActivityBudgetProjectDetails.this, ActivityProfile.class);
										startActivity(profileIntent);
									}
								}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						}).show();
						return;
					}
				}

				// The wheel stays visible until mReceiver reports success or failure.
				showProgressWheel();
				final Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ConnectionService.class);
				// The action string and the two ids tell ConnectionService which request to send.
				intent.setAction("com.lorrorio.gminy.send_budget_vote_action");
				intent.putExtra("budget_id", budgetProject.budgetId);
				intent.putExtra("project_id", budgetProject.id);
				ConnectionService.enqueueWork(getApplicationContext(), intent);
			}
		}
	}

	/**
	 * Created together with the activity, so the same instance is registered and unregistered on
	 * each resume and pause.
	 */
	protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {

		@Override
		protected void onBudgetProjectVoteSend(long actionId) {
			super.onBudgetProjectVoteSend(actionId);
			hideProgressWheel();
			Toast.makeText(getApplicationContext(), R.string.budget_project_voted_thanks, Toast.LENGTH_SHORT).show();
			// Reads the project and budget from the database again and rebuilds the screen after
			// the vote.
			initializeContent();
		}

		@Override
		protected boolean onOperationFailed(String apiAction, long actionId, String errorCode, String errorMessage) {
			// The error is shown first, then the base receiver's result is returned unchanged.
			dataSendError(errorMessage);
			return super.onOperationFailed(apiAction, actionId, errorCode, errorMessage);
		}
	};

	private void dataSendError(final String errorMessage) {
		hideProgressWheel();
		// A null or empty server message is replaced by the generic send-error text.
		if (errorMessage != null && errorMessage.length() > 0) {
			showMessage(errorMessage);
		} else {
			showMessage(R.string.error_sending_data);
		}
	}

	@Override
	protected String getObjectType() {
		return "BUDGETPROJECT";
	}
}
