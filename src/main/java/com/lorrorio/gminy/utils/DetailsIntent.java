/*
 * Maps a module type name to an explicit Intent for the screen that shows one item of that type.
 * Each recognised name opens its own activity and stores the item id under a type-specific extra
 * key. Every type also gets the same module_id and parent_cat_id extras, and the receiving
 * activities must read those exact keys. A null or unrecognised name yields null, so callers have
 * to check the result before starting it.
 */
package com.lorrorio.gminy.utils;

import android.content.Context;
import android.content.Intent;

import com.lorrorio.gminy.activities.details.ActivityBudgetProjectDetails;
import com.lorrorio.gminy.activities.details.ActivityCompanyDetails;
import com.lorrorio.gminy.activities.details.ActivityCouponDetails;
import com.lorrorio.gminy.activities.details.ActivityEventDetails;
import com.lorrorio.gminy.activities.details.ActivityNewsDetails;
import com.lorrorio.gminy.activities.details.ActivityOfferDetails;
import com.lorrorio.gminy.activities.details.ActivityPersonDetails;
import com.lorrorio.gminy.activities.details.ActivityPlaceDetails;
import com.lorrorio.gminy.activities.details.ActivityRadioDetails;
import com.lorrorio.gminy.activities.details.ActivityReportDetails;
import com.lorrorio.gminy.activities.details.ActivityTextDetails;
import com.lorrorio.gminy.activities.polls.ActivityPollResults;

/**
 * Stateless factory; nothing is kept between calls.
 */
public class DetailsIntent {

    /**
     * The switch matches the name exactly and case-sensitively, so "text" or "Text" falls through
     * to null. All three ids are written as long extras, so receivers must read them with
     * getLongExtra.
     */
    public static Intent create (Context context, String moduleDefName,
                                 long id, long moduleId, long parentCatId) {
        Intent intent;
        // Switching on a null String throws NullPointerException, so a null name is screened out
        // here and reaches the null return.
        if (moduleDefName != null) {
            switch (moduleDefName) {
                case "TEXT":
                    // Example: create(ctx, "TEXT", 5, 2, 0) targets ActivityTextDetails with
                    // text_id=5, module_id=2 and parent_cat_id=0.
                    intent = new Intent(context, ActivityTextDetails.class);
                    intent.putExtra("text_id", id);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    return intent;

                case "COMPANY":
                    intent = new Intent(context, ActivityCompanyDetails.class);
                    // Unlike every other type, a company's id goes under the bare key "id".
                    intent.putExtra("id", id);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    return intent;

                case "COUPON":
                    intent = new Intent(context, ActivityCouponDetails.class);
                    intent.putExtra("coupon_id", id);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    return intent;

                case "EVENT":
                    intent = new Intent(context, ActivityEventDetails.class);
                    intent.putExtra("event_id", id);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    return intent;

                case "NEWS":
                    intent = new Intent(context, ActivityNewsDetails.class);
                    intent.putExtra("news_id", id);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    return intent;

                case "OFFER":
                    intent = new Intent(context, ActivityOfferDetails.class);
                    intent.putExtra("offer_id", id);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    return intent;

                case "PERSON":
                    intent = new Intent(context, ActivityPersonDetails.class);
                    intent.putExtra("person_id", id);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    return intent;

                case "PLACE":
                    intent = new Intent(context, ActivityPlaceDetails.class);
                    intent.putExtra("place_id", id);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    return intent;

                case "RADIO":
                    intent = new Intent(context, ActivityRadioDetails.class);
                    intent.putExtra("radio_id", id);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    return intent;

                case "POLL":
                    // A poll opens its results screen, not a details screen.
                    intent = new Intent(context, ActivityPollResults.class);
                    intent.putExtra("poll_id", id);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    return intent;

                case "REPORT":
                    intent = new Intent(context, ActivityReportDetails.class);
                    intent.putExtra("report_id", id);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    return intent;

                // The name has no separator, so "BUDGET_PROJECT" would not match, while the extra
                // key does use underscores.
                case "BUDGETPROJECT":
                    intent = new Intent(context, ActivityBudgetProjectDetails.class);
                    intent.putExtra("budget_project_id", id);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    return intent;
            }
        }
        // Reached for a null name and for any name not listed above, an empty string included.
        return null;
    }
}
