/*
 * Maps a module type string to the list activity that shows that module's contents, and starts it
 * from the given context. The caller passes the type with a module id and a category id. The
 * single static method builds an explicit intent for the matching screen, attaches the ids as long
 * extras and launches it. A null or unrecognised type starts nothing, and the caller gets no error
 * or feedback.
 */
package com.lorrorio.gminy.utils;

import android.content.Context;
import android.content.Intent;

import com.lorrorio.gminy.activities.lists.ActivityBudgetsList;
import com.lorrorio.gminy.activities.lists.ActivityCategoriesList;
import com.lorrorio.gminy.activities.lists.ActivityCompaniesList;
import com.lorrorio.gminy.activities.lists.ActivityCompanyOffersList;
import com.lorrorio.gminy.activities.lists.ActivityCouponsCategoriesList;
import com.lorrorio.gminy.activities.lists.ActivityEventsList;
import com.lorrorio.gminy.activities.lists.ActivityFilesList;
import com.lorrorio.gminy.activities.lists.ActivityNewsList;
import com.lorrorio.gminy.activities.lists.ActivityObitsList;
import com.lorrorio.gminy.activities.lists.ActivityPeopleList;
import com.lorrorio.gminy.activities.lists.ActivityPlacesList;
import com.lorrorio.gminy.activities.lists.ActivityPollsList;
import com.lorrorio.gminy.activities.lists.ActivityRadioList;
import com.lorrorio.gminy.activities.lists.ActivityReportsList;
import com.lorrorio.gminy.activities.lists.ActivityRssCategoriesList;
import com.lorrorio.gminy.activities.lists.ActivityTextsList;

/**
 * Holds only the static open method and no state, so each call depends solely on its arguments.
 */
public class ModuleOpen {
    /**
     * Open list of contents based on passed parameters as data.
     *
     * @param ctx       Context to start new activity.
     * @param title     Of module.
     * @param type      Of module.
     * @param cat_id    Mandatory field of category id.
     * @param module_id Mandatory field of module id.
     */
    public static void open(Context ctx, String title, String type, long cat_id, long module_id) {
        // A null type returns at once, because a switch on a null String throws a
        // NullPointerException.
        if (type != null) {
            // Stays null when no case matches, and the check below uses that to decide whether
            // anything is launched.
            Intent intent = null;
            // Matching uses exact, case-sensitive string equality, so "News" or " news" falls
            // through to default. For example, open(ctx, t, "news", 5, 12) starts ActivityNewsList
            // with module_id 12 and parent_cat_id 5.
            switch (type) {
                case "people":
                    intent = new Intent(ctx, ActivityPeopleList.class);
                    // Both ids are stored as long extras, so the receiving list has to read them
                    // as longs under these exact keys.
                    intent.putExtra("module_id", module_id);
                    intent.putExtra("parent_cat_id", cat_id);
                    break;
                case "places":
                    intent = new Intent(ctx, ActivityPlacesList.class);
                    intent.putExtra("module_id", module_id);
                    intent.putExtra("parent_cat_id", cat_id);
                    break;
                case "files":
                    intent = new Intent(ctx, ActivityFilesList.class);
                    intent.putExtra("module_id", module_id);
                    intent.putExtra("parent_cat_id", cat_id);
                    break;
                case "category":
                    intent = new Intent(ctx, ActivityCategoriesList.class);
                    intent.putExtra("module_id", module_id);
                    intent.putExtra("parent_cat_id", cat_id);
                    break;
                case "events":
                    intent = new Intent(ctx, ActivityEventsList.class);
                    intent.putExtra("module_id", module_id);
                    intent.putExtra("parent_cat_id", cat_id);
                    break;
                case "news":
                    intent = new Intent(ctx, ActivityNewsList.class);
                    intent.putExtra("module_id", module_id);
                    intent.putExtra("parent_cat_id", cat_id);
                    break;
                case "text":
                    intent = new Intent(ctx, ActivityTextsList.class);
                    intent.putExtra("module_id", module_id);
                    intent.putExtra("parent_cat_id", cat_id);
                    break;
                case "company":
                    intent = new Intent(ctx, ActivityCompaniesList.class);
                    intent.putExtra("module_id", module_id);
                    intent.putExtra("parent_cat_id", cat_id);
                    break;
                case "obits":
                    intent = new Intent(ctx, ActivityObitsList.class);
                    intent.putExtra("module_id", module_id);
                    intent.putExtra("parent_cat_id", cat_id);
                    break;
                case "polls":
                    intent = new Intent(ctx, ActivityPollsList.class);
                    intent.putExtra("module_id", module_id);
                    intent.putExtra("parent_cat_id", cat_id);
                    break;
                case "budget":
                    intent = new Intent(ctx, ActivityBudgetsList.class);
                    intent.putExtra("module_id", module_id);
                    intent.putExtra("parent_cat_id", cat_id);
                    break;
                case "reports":
                    intent = new Intent(ctx, ActivityReportsList.class);
                    intent.putExtra("module_id", module_id);
                    intent.putExtra("parent_cat_id", cat_id);
                    break;
                case "radio":
                    intent = new Intent(ctx, ActivityRadioList.class);
                    intent.putExtra("module_id", module_id);
                    intent.putExtra("parent_cat_id", cat_id);
                    break;
                // The coupons screen gets only module_id, so cat_id is dropped for this type and
                // no parent_cat_id extra is present.
                case "coupons":
                    intent = new Intent(ctx, ActivityCouponsCategoriesList.class);
                    intent.putExtra("module_id", module_id);
                    break;
                case "cats":
                    intent = new Intent(ctx, ActivityRssCategoriesList.class);
                    intent.putExtra("module_id", module_id);
                    intent.putExtra("parent_cat_id", cat_id);
                    break;
                // Like coupons, offers passes module_id alone and ignores cat_id.
                case "offers":
                    intent = new Intent(ctx, ActivityCompanyOffersList.class);
                    intent.putExtra("module_id", module_id);
                    break;
                // Unknown types leave intent null rather than raising an error, so a new module
                // type needs its own case here before it can be opened.
                default:
                    break;
            }
            if (intent != null) {
                // No intent flags are added, so the list opens with its default launch behaviour.
                ctx.startActivity(intent);
            }
        }
    }
}
