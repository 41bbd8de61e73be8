/*
 * Tests of local companies with their offers, files and coupons. Several links and buttons on the
 * offer form and the coupon screen have no id, so tapBeside clicks them by their position among
 * the siblings of a view that has one, using PRIVACY, RULES, SEND, COUPON_TERMS and REALIZE. A
 * change in those layouts that moves a child changes what these taps hit. Results are checked in
 * the server's store: the offer's view count, the lead a sent form leaves under its offer, and a
 * coupon's redemption. Messages are read either as snackbars through assertMessage or as dialogs
 * answered through host.dialog.
 */
package com.lorrorio.gminy.company;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityCouponDetails;
import com.lorrorio.gminy.activities.details.ActivityOfferCtaForm;
import com.lorrorio.gminy.activities.details.ActivityOfferDetails;
import com.lorrorio.gminy.activities.details.ActivityOfferTerms;
import com.lorrorio.gminy.activities.details.ActivityTerms;
import com.lorrorio.gminy.activities.lists.ActivityCouponsList;
import com.lorrorio.gminy.activities.user.ActivitySignIn;
import com.lorrorio.gminy.host.Host;
import com.lorrorio.gminy.utils.DetailsIntent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Companies with their offers, the "interested" form and its lead, and coupons redeemed with a PIN.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CompanyTest {

    @Rule
    public final Host host = new Host();

    /**
     * True only for VISIBLE; both INVISIBLE and GONE count as not shown.
     */
    boolean shown(int id) {
        return host.top().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Sets the box's state directly rather than clicking it, so no click listener on the box runs.
     */
    void tick(int id) {
        ((CheckBox) host.top().findViewById(id)).setChecked(true);
    }

    /** Positions of the links and buttons without an id, in the form's and the coupon's layouts. */
    static final int PRIVACY = 6, RULES = 8, SEND = 9, COUPON_TERMS = 6, REALIZE = 7;

    /** Taps the child at the position in the layout holding the view. */
    Activity tapBeside(int id, int position) {
        ((ViewGroup) host.top().findViewById(id).getParent()).getChildAt(position).performClick();
        // Lets the tap's work run, then returns whatever activity settles on top, which is a new
        // screen when the tap opened one.
        Host.idle();
        return host.settle();
    }

    /**
     * Polls for the message, since the snackbar may appear after the tap returns.
     */
    void assertMessage(String message) {
        Host.waitUntil(message, () -> message.equals(Host.snackbar(host.top())));
    }

    String string(int id) {
        return host.top().getString(id);
    }

    @Test
    public void companyShowsTheButtonsItHasSomethingFor() {
        host.open("Firmy lokalne", 0);
        // The first company has an offer on display, coupons and files, so all three of its
        // buttons show.
        assertTrue(shown(R.id.activity_details_company_BT_offer) && shown(R.id.activity_details_company_BT_coupons)
                && shown(R.id.activity_details_company_BT_files));
        host.back();
        // the salon's one offer is not on display, and it has no files
        host.clickListItem(1);
        assertTrue(!shown(R.id.activity_details_company_BT_offer) && shown(R.id.activity_details_company_BT_coupons)
                && !shown(R.id.activity_details_company_BT_files));
        host.back();
        host.clickListItem(2);
        Host.screenshot(host.top(), "company_without_logo");
        assertEquals("Warsztat Samochodowy Zbyszek", host.text(R.id.activity_details_company_TV_name));
        assertTrue(!shown(R.id.activity_details_company_BT_offer) && !shown(R.id.activity_details_company_BT_coupons)
                && !shown(R.id.activity_details_company_BT_files));
        // without a logo to show under it, the toolbar gets its own colour
        assertEquals(host.top().getColor(R.color.colorPrimary), ((ColorDrawable) host.top().findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void aRecycledRowOfACompanyWithoutALogoShowsNone() {
        // Removing the third company's logo in the store makes its row the case under test. The
        // list's first row is drawn with a logo and then reused below.
        host.server().store().get("companies", 3).data.remove("logo");
        host.open("Firmy lokalne");
        ListView list = host.top().findViewById(R.id.listView);
        View row = list.getChildAt(0);
        ImageView logo = row.findViewById(R.id.list_item_company_IMG_img);
        Host.waitUntil("the logo", () -> logo.getDrawable() != null && logo.getDrawable().getIntrinsicWidth() > 0);
        // The first row's view is handed back to getView for position 2. The reused image view
        // must end empty or with a zero-width drawable, not still showing the first company's
        // logo.
        list.getAdapter().getView(2, row, list);
        assertTrue(logo.getDrawable() == null || logo.getDrawable().getIntrinsicWidth() <= 0);
    }

    @Test
    public void companyFilesOpenInAViewer() {
        host.open("Firmy lokalne", 0);
        host.click(R.id.activity_details_company_BT_files);
        // The files list's adapter items are the files' names, so the first item is compared as a
        // plain string.
        assertEquals("Cennik", ((ListView) host.top().findViewById(R.id.listView)).getAdapter().getItem(0));
        host.clickListItem(0);
        Intent file = host.nextExternal();
        assertEquals(host.server().host() + "/media/cennik_piekarnia.pdf", file.getDataString());
        assertEquals("application/pdf", file.getType());
    }

    @Test
    public void interestedFormSendsALeadToTheCompany() {
        host.open("Firmy lokalne", 0);
        Host.waitUntil("the logo", () -> ((ImageView) host.top().findViewById(R.id.activity_details_company_IMG_logo)).getDrawable() != null);
        Host.screenshot(host.top(), "company_with_logo");
        host.click(R.id.activity_details_company_BT_offer);
        assertEquals(2, host.rows());
        assertTrue(host.clickListItem(1) instanceof ActivityOfferDetails);
        // Opening an offer reports a view to the server, and the offerViews row appears later, so
        // it is waited for; after one opening its count is 1.
        Host.waitUntil("the view reported", () -> host.server().store().get("offerViews", 1) != null);
        assertEquals(1, host.server().store().get("offerViews", 1).data.get("views").getAsInt());
        Host.screenshot(host.top(), "offer");

        assertEquals("Zamów tort", host.text(R.id.activity_details_offer_BT_interested));
        // The button's text comes from the offer, and the form it opens names the offer's company
        // in its info line.
        assertTrue(host.click(R.id.activity_details_offer_BT_interested) instanceof ActivityOfferCtaForm);
        assertTrue(host.text(R.id.activity_details_cta_TV_info).contains("Piekarnia Pod Dębem"));
        // the privacy policy shows the offer's terms, the rules its rules
        assertTrue(tapBeside(R.id.activity_details_cta_ET_name, PRIVACY) instanceof ActivityOfferTerms);
        assertEquals("Administratorem danych jest Piekarnia Pod Dębem.", host.text(R.id.activity_details_text_TV_text));
        host.back();
        tapBeside(R.id.activity_details_cta_ET_name, RULES);
        assertEquals("Zamówienia przyjmujemy z trzydniowym wyprzedzeniem.", host.text(R.id.activity_details_text_TV_text));
        host.back();

        host.type(R.id.activity_details_cta_ET_name, "Ewa");
        host.type(R.id.activity_details_cta_ET_surname, "Lis");
        host.type(R.id.activity_details_cta_ET_email, "ewa.lis@example.pl");
        tick(R.id.activity_details_cta_CB_pers_data_process_agreement);
        tick(R.id.activity_details_cta_CB_terms_accept);
        Host.screenshot(host.top(), "offer_form");
        // The form goes out with name, surname, e-mail and both consents; the phone is left empty
        // and is sent as an empty string.
        tapBeside(R.id.activity_details_cta_ET_name, SEND);
        assertEquals(string(R.string.data_sent_thank_you), host.dialog(AlertDialog.BUTTON_POSITIVE));
        assertTrue(host.top() instanceof ActivityOfferDetails);
        // The first lead is stored under "offers/1". The exact JSON holds the company id, the
        // typed fields, the empty phone and the id the store gave it, in that order.
        Store.Item lead = host.server().store().all("leads").get(0);
        assertEquals("offers/1", lead.parent);
        assertEquals("{\"companyId\":1,\"name\":\"Ewa\",\"surname\":\"Lis\",\"email\":\"ewa.lis@example.pl\",\"phone\":\"\",\"id\":1}",
                lead.data.toString());
    }

    @Test
    public void formNeedsANameAContactAndBothConsents() {
        host.open("Oferty", 1);
        host.click(R.id.activity_details_offer_BT_interested);
        host.type(R.id.activity_details_cta_ET_name, "Ewa");
        // A name alone fails the first check, which needs a name, surname and an e-mail or phone.
        tapBeside(R.id.activity_details_cta_ET_name, SEND);
        assertMessage(string(R.string.enter_name_surname_email_or_phone));
        host.type(R.id.activity_details_cta_ET_surname, "Lis");
        host.type(R.id.activity_details_cta_ET_phone, "600100200");
        tick(R.id.activity_details_cta_CB_terms_accept);
        tapBeside(R.id.activity_details_cta_ET_name, SEND);
        // With a full name, a phone as the contact and only the terms consent ticked, the consent
        // check fails; neither attempt stores a lead.
        assertMessage(string(R.string.terms_and_data_process_accept_error));
        assertTrue(host.server().store().all("leads").isEmpty());

        // typed data makes back ask first; staying keeps the form
        host.back();
        // Back with typed data first asks whether to leave. The negative button keeps the form,
        // and the positive one on the second back returns to the offer.
        assertEquals(string(R.string.are_you_sure_exit_data_exist), host.dialog(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(host.top() instanceof ActivityOfferCtaForm);
        host.back();
        Host.screenshot(host.top(), "offer_form_leave");
        host.dialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.top() instanceof ActivityOfferDetails);
    }

    @Test
    public void signedInFormIsFilledFromTheProfile() {
        host.mainMenu();
        host.signIn(Host.USER, Host.PASSWORD);
        host.openModule("Oferty");
        host.clickListItem(1);
        host.click(R.id.activity_details_offer_BT_interested);
        // The four fields are joined with spaces, so one assertion covers the whole profile
        // prefill of name, surname, e-mail and phone.
        assertEquals("Jan Kowalski jan.kowalski@example.pl 600100200", host.text(R.id.activity_details_cta_ET_name) + " "
                + host.text(R.id.activity_details_cta_ET_surname) + " " + host.text(R.id.activity_details_cta_ET_email) + " "
                + host.text(R.id.activity_details_cta_ET_phone));
    }

    /**
     * Opens the PIN dialog through the REALIZE tap, types the PIN into the latest dialog and
     * presses its OK, leaving the result for the caller to check.
     */
    void realize(String pin) {
        tapBeside(R.id.activity_details_coupon_TV_title, REALIZE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_coupon_ET_pin)).setText(pin);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    @Test
    public void couponRedeemedWithItsPinLeavesTheLists() {
        host.mainMenu();
        host.signIn(Host.USER, Host.PASSWORD);
        // Gastronomia's first coupon, the salon's coffee, is the one coupon of its company
        host.openModule("Kupony");
        host.clickListItem(0);
        host.clickListItem(0);
        assertEquals("Kawa przy strzyżeniu", host.text(R.id.activity_details_coupon_TV_title));
        Host.waitUntil("the photo", () -> ((ImageView) host.top().findViewById(R.id.activity_details_coupon_IMG)).getDrawable() != null);
        tick(R.id.activity_details_coupon_CB_terms_accept);
        Host.screenshot(host.top(), "coupon");
        realize("2468");
        // After the OK on the redeemed dialog, the coupons list is on top with one row left. The
        // redemption row pairs user 1 with coupon 3.
        assertEquals(string(R.string.coupon_realized), host.dialog(AlertDialog.BUTTON_POSITIVE));
        assertTrue(host.top() instanceof ActivityCouponsList);
        assertEquals(1, host.rows());
        assertEquals("{\"userId\":1,\"couponId\":3,\"id\":1}", host.server().store().all("redemptions").get(0).data.toString());

        // the server sends it again, as deleted for this user: it stays out of the category and
        // its company shows no coupons any more
        host.back();
        // Reopening the category still lists one row, so the redeemed coupon stays out of it.
        host.clickListItem(0);
        assertEquals(1, host.rows());
        host.back();
        host.back();
        host.openModule("Firmy lokalne");
        host.clickListItem(1);
        // The second company in the list, the salon whose only coupon was redeemed, no longer
        // shows a coupons button.
        assertFalse(shown(R.id.activity_details_company_BT_coupons));
    }

    @Test
    public void couponNeedsItsTermsASignedInUserAndTheRightPin() {
        host.open("Kupony", 0, 1);
        assertEquals("Drożdżówka gratis", host.text(R.id.activity_details_coupon_TV_title));
        assertTrue(tapBeside(R.id.activity_details_coupon_TV_title, COUPON_TERMS) instanceof ActivityTerms);
        assertEquals("Jeden kupon na osobę.", host.text(R.id.activity_details_text_TV_text).trim());
        host.back();
        // Without a user, the realize tap opens sign-in, and signing in returns to the same
        // coupon's details.
        assertTrue(tapBeside(R.id.activity_details_coupon_TV_title, REALIZE) instanceof ActivitySignIn);
        assertTrue(host.signIn(Host.USER, Host.PASSWORD) instanceof ActivityCouponDetails);
        tapBeside(R.id.activity_details_coupon_TV_title, REALIZE);
        // Once signed in, realize still refuses until the coupon's terms are ticked.
        assertMessage(string(R.string.terms_accept_error));
        tick(R.id.activity_details_coupon_CB_terms_accept);

        // An empty PIN gets the enter-PIN message and a wrong PIN gets "Zły PIN". The coupon stays
        // on top and no redemption is stored.
        realize("");
        assertMessage(string(R.string.enter_pin));
        realize("1111");
        assertMessage("Zły PIN");
        assertTrue(host.top() instanceof ActivityCouponDetails);
        assertTrue(host.server().store().all("redemptions").isEmpty());
    }

    @Test
    public void aCouponThatCannotBeFetchedLeavesItsButtonsHarmless() {
        host.mainMenu();
        host.signIn(Host.USER, Host.PASSWORD);
        // Coupon 99 is not in the store, so its details show the download error dialog, which is
        // waited for.
        host.start(DetailsIntent.create(Host.app(), "COUPON", 99, 14, 0), -1);
        Host.waitUntil("the download error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // With no coupon loaded, the terms tap opens no new screen, and the realize tap only asks
        // for the terms.
        assertTrue(tapBeside(R.id.activity_details_coupon_TV_title, COUPON_TERMS) instanceof ActivityCouponDetails);
        tapBeside(R.id.activity_details_coupon_TV_title, REALIZE);
        assertMessage(string(R.string.terms_accept_error));
    }
}
