/*
 * Tests for each kind of content, opened from the main menu through host.open with the module's
 * name and row positions, checking the details screen's texts against the server's store. ts reads
 * a timestamp from a store row, so dates are compared through DateHelper's formatting instead of
 * typed out. media builds a file's address on the server. tap clicks a view and returns the intent
 * it sent to another app, so phone, map, mail, web and document links are checked by their data
 * string and type.
 */
package com.lorrorio.gminy.browse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityRssNewsDetails;
import com.lorrorio.gminy.activities.lists.ActivityFilesList;
import com.lorrorio.gminy.host.Host;
import com.lorrorio.gminy.utils.DateHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each kind of content, from the app's start: the module's tile, its list, an item's details.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Rule
    public final Host host = new Host();

    /**
     * Waits until the image view on top has a drawable, since images are shown after the screen
     * itself.
     */
    void assertImage(int id) {
        Host.waitUntil("the image", () -> ((ImageView) host.top().findViewById(id)).getDrawable() != null);
    }

    /** Taps the view and returns the intent it started for another app. */
    Intent tap(View view) {
        // The click, idle and settle run in this order, so the outgoing intent is read only after
        // the click's work has run.
        view.performClick();
        Host.idle();
        host.settle();
        return host.nextExternal();
    }

    Intent tap(int id) {
        return tap(host.top().findViewById(id));
    }

    /**
     * Reads a numeric field from a store row so that the expected date follows the seeded data.
     */
    long ts(String table, long id, String field) {
        return host.server().store().get(table, id).data.get(field).getAsLong();
    }

    /**
     * Builds a file's address from the server's host and the /media/ path, as the document intents
     * carry it.
     */
    String media(String name) {
        return host.server().host() + "/media/" + name;
    }

    @Test
    public void news() {
        host.open("Aktualności", 0);
        assertEquals("Zbiórka odpadów wielkogabarytowych", host.text(R.id.activity_details_news_TV_title));
        // The shown date must be exactly the store's publTs formatted by DateHelper.tsToDateTime.
        assertEquals(DateHelper.tsToDateTime(ts("news", 2, "publTs")), host.text(R.id.activity_details_news_TV_publ_date));
        assertEquals("Piotr Nowak, Referat Gospodarki Komunalnej", host.text(R.id.activity_details_news_TV_author));
        assertImage(R.id.fragment_gallery_image_IMG_img);
        assertEquals("tel:81 555 12 45", tap(R.id.activity_details_news_TV_phone).getDataString());
    }

    /**
     * Builds the row straight from the adapter with no view to reuse, so the badge shows the
     * adapter's current count even if the row is not laid out.
     */
    String badge(int row) {
        ListView list = host.top().findViewById(R.id.listView);
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.list_item_TV_unread_items_number)).getText().toString();
    }

    @Test
    public void nestedCategoriesCountTheirUnreadItems() {
        host.open("Urząd Gminy");
        // The category's badge is 4 and its first subcategory's is 2; reading one item lowers the
        // subcategory to 1 and the category to 3, so counts add up the tree.
        assertEquals("4", badge(0));
        host.clickListItem(0);
        assertEquals("Ogłoszenia", host.text(R.id.toolbar_TV_title));
        assertEquals("2", badge(0));
        host.clickListItem(0);
        host.clickListItem(1);
        assertEquals("Termin płatności podatku od nieruchomości", host.text(R.id.activity_details_news_TV_title));
        assertEquals("Komunikaty urzędu", host.text(R.id.activity_details_news_TV_category));

        host.back();
        host.back();
        // The subcategory's badge is waited for, since marking the item read may land after the
        // list comes back.
        Host.waitUntil("one item read", () -> "1".equals(badge(0)));
        host.back();
        assertEquals("3", badge(0));
    }

    @Test
    public void eventsListsOnlyComingOnes() {
        host.open("Wydarzenia");
        // The events list holds exactly two rows, and its second row opens the cycling rally.
        assertEquals(2, host.rows());
        host.clickListItem(1);
        assertEquals("Rajd rowerowy szlakiem dębów", host.text(R.id.activity_details_event_TV_title));
        assertEquals(DateHelper.tsToDateTime(ts("events", 2, "eventTs")), host.text(R.id.activity_details_event_TV_event_date));
        // The location opens a geo: intent at 0,0 with the address URL-encoded as the q query.
        assertEquals("geo:0,0?q=Rynek%201%2C%20D%C4%99bowa%20Wola", tap(R.id.activity_details_event_TV_location).getDataString());
    }

    @Test
    public void people() {
        host.open("Władze gminy", 0);
        assertEquals("Jan Kowalczyk", host.text(R.id.activity_details_person_TV_name));
        assertImage(R.id.activity_details_person_CIV_photo);
        assertEquals("mailto:wojt@debowa-wola.example", tap(R.id.activity_details_person_TV_email).getDataString());
        ViewGroup social = host.top().findViewById(R.id.activity_details_LL_social_media);
        // The first social-media child opens its web page by address. The second document child,
        // not the first, is the one checked, and it opens as a PDF.
        assertEquals("https://www.facebook.com/wojt.debowa.wola", tap(social.getChildAt(0)).getDataString());
        ViewGroup docs = host.top().findViewById(R.id.activity_details_LL_documents);
        Intent doc = tap(docs.getChildAt(1));
        assertEquals(media("oswiadczenie_wojt.pdf"), doc.getDataString());
        assertEquals("application/pdf", doc.getType());
    }

    @Test
    public void places() {
        host.open("Warto zobaczyć", 1);
        assertEquals("Zalew Dębowy Staw", host.text(R.id.activity_details_place_TV_name));
        assertEquals("Kąpielisko strzeżone, wypożyczalnia kajaków i plaża.", host.text(R.id.activity_details_place_TV_abstr));
        assertImage(R.id.fragment_gallery_image_IMG_img);
        assertEquals("http://www.debowa-wola.example/zalew", tap(R.id.activity_details_place_TV_www).getDataString());
    }

    @Test
    public void filesOpenInAViewer() {
        // Clicking the first file sends the viewer intent and leaves the files list on top, so the
        // intent is read without a further tap.
        assertTrue(host.open("Dokumenty", 0) instanceof ActivityFilesList);
        Intent file = host.nextExternal();
        assertEquals(media("uchwala_budzetowa.pdf"), file.getDataString());
        assertEquals("application/pdf", file.getType());
    }

    @Test
    public void texts() {
        host.open("Informacje", 0);
        assertEquals("Godziny pracy urzędu", host.text(R.id.activity_details_text_TV_title));
        assertEquals("Poniedziałek 8:00–16:00, wtorek–piątek 7:30–15:30.", host.text(R.id.activity_details_text_TV_text).trim());
    }

    @Test
    public void obituaries() {
        host.open("Nekrologi", 1);
        assertEquals("Stanisław Wiśniewski", host.text(R.id.activity_details_obit_TV_name));
        // The death line is the obit_died_at_in_age string filled with the store's date through
        // tsToDate and the age 87.
        assertEquals(host.top().getString(R.string.obit_died_at_in_age, DateHelper.tsToDate(ts("obits", 1, "date")), 87),
                host.text(R.id.activity_details_obit_TV_date));
        assertImage(R.id.activity_details_obit_IMG_photo);
    }

    @Test
    public void rssNewsAndItsMoreLink() {
        // With two row positions, host.open passes through one more list before the article's
        // details.
        assertTrue(host.open("Prasa regionalna", 0, 0) instanceof ActivityRssNewsDetails);
        assertEquals("Powiat wyremontuje most na Wieprzu", host.text(R.id.activity_details_rss_news_TV_title));
        ViewGroup content = (ViewGroup) host.top().findViewById(R.id.activity_details_rss_news_TV_descr).getParent();
        // The read-more link has no id; it is the last child of the description's parent, and it
        // opens the url of rssnews row 1.
        Intent more = tap(content.getChildAt(content.getChildCount() - 1));
        assertEquals(host.server().store().get("rssnews", 1).data.get("url").getAsString(), more.getDataString());
    }
}
