/*
 * Response for one module's or category's contents, holding one array per content type. isEmpty
 * and getIds scan every array with null checks, and getIds flattens all ids into one list of
 * strings. storeResponse writes a single array through DBAdapter. It then records the response's
 * ts as the last download time for the category, or for the module when categoryId is not
 * positive.
 */
package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Budget;
import com.lorrorio.gminy.data.models.Category;
import com.lorrorio.gminy.data.models.Company;
import com.lorrorio.gminy.data.models.CouponCategory;
import com.lorrorio.gminy.data.models.Event;
import com.lorrorio.gminy.data.models.File;
import com.lorrorio.gminy.data.models.News;
import com.lorrorio.gminy.data.models.Obit;
import com.lorrorio.gminy.data.models.Offer;
import com.lorrorio.gminy.data.models.Person;
import com.lorrorio.gminy.data.models.Place;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.data.models.Radio;
import com.lorrorio.gminy.data.models.Report;
import com.lorrorio.gminy.data.models.Text;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("Duplicates")
public class ResponseModuleOrCategoryContents extends ResponseBase {
    public Category[] cats;
    public Radio[] radio;
    public Person[] people;
    public Place[] places;
    public File[] files;
    public News[] news;
    public Event[] events;
    public Text[] texts;
    public Company[] companies;
    public Obit[] obits;
    public Poll[] polls;
    public Budget[] budgets;
    public Report[] reports;
    public CouponCategory[] couponsCategories;
    public Offer[] offers;

    /**
     * A null array counts the same as an array of length zero.
     */
    public <T> boolean isArrayEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    /**
     * True only when all fifteen arrays are null or empty; for example, a response with only
     * offers set returns false.
     */
    public boolean isEmpty() {
        return isArrayEmpty(cats) && isArrayEmpty(people) && isArrayEmpty(places) && isArrayEmpty(news)
                && isArrayEmpty(events) && isArrayEmpty(texts) && isArrayEmpty(files)
                && isArrayEmpty(companies) && isArrayEmpty(obits) && isArrayEmpty(polls)
                && isArrayEmpty(budgets) && isArrayEmpty(reports) && isArrayEmpty(couponsCategories)
                && isArrayEmpty(radio) && isArrayEmpty(offers);
    }

    /**
     * Walks every non-null array in a fixed order and turns each id into a string, so ids of
     * different types fit in one list. Duplicates across types are kept. Example: categories 3 and
     * 7 followed by a file with id "a" give ["3","7","a"].
     */
    public List<String> getIds() {
        List<String> ids = new ArrayList<>();

        if(cats != null)
            for(Category c: cats) ids.add(Long.toString(c.id));
        if(people != null)
            for(Person p: people) ids.add(Long.toString(p.id));
        if(places != null)
            for(Place p: places) ids.add(Long.toString(p.id));
        // File ids are already strings and are added as they are, without Long.toString.
        if(files != null)
            for(File f: files) ids.add(f.id);
        if(news != null)
            for(News n: news) ids.add(Long.toString(n.id));
        if(events != null)
            for(Event e: events) ids.add(Long.toString(e.id));
        if(texts != null)
            for(Text t: texts) ids.add(Long.toString(t.id));
        if(companies != null)
            for(Company c: companies) ids.add(Long.toString(c.id));
        if(obits != null)
            for(Obit o: obits) ids.add(Long.toString(o.id));
        if(polls != null)
            for(Poll p: polls) ids.add(Long.toString(p.id));
        if(budgets != null)
            for(Budget b: budgets) ids.add(Long.toString(b.id));
        if(reports != null)
            for(Report r: reports) ids.add(Long.toString(r.id));
        if(couponsCategories != null)
            for(CouponCategory c: couponsCategories) ids.add(Long.toString(c.id));
        if(radio != null)
            for(Radio r: radio) ids.add(Long.toString(r.id));
        if(offers != null)
            for(Offer o: offers) ids.add(Long.toString(o.id));

        return ids;
    }

    /**
     * The order of the checks decides which type is stored; a response with both cats and news
     * stores only the categories. The download time below is written even when every array is
     * empty.
     */
    public void storeResponse(DBAdapter db, long categoryId, long moduleId) {
        // only the first non-empty content type is stored
        if(cats != null && cats.length > 0) db.storeCategories(cats, moduleId, categoryId);
        else if(people != null && people.length > 0) db.storePeoples(people, moduleId, categoryId);
        else if(places != null && places.length > 0) db.storePlaces(places, moduleId, categoryId);
        else if(news != null && news.length > 0) db.storeNews(news, moduleId, categoryId);
        else if(events != null && events.length > 0) db.storeEvents(events, moduleId, categoryId);
        else if(texts != null && texts.length > 0) db.storeTexts(texts, moduleId, categoryId);
        else if(files != null && files.length > 0) db.storeFiles(files, moduleId, categoryId);
        else if(companies != null && companies.length > 0) db.storeCompanies(companies, moduleId, categoryId);
        else if(obits != null && obits.length > 0) db.storeObits(obits, moduleId, categoryId);
        else if(polls != null && polls.length > 0) db.storePolls(polls, moduleId, categoryId);
        else if(budgets != null && budgets.length > 0) db.storeBudget(budgets, moduleId, categoryId);
        else if(reports != null && reports.length > 0) db.storeReports(reports, moduleId, categoryId);
        else if(couponsCategories != null && couponsCategories.length > 0) db.storeCouponCategories(couponsCategories, moduleId, categoryId);
        else if(radio != null && radio.length > 0) db.storeRadio(radio, moduleId, categoryId);
        else if(offers != null && offers.length > 0) db.storeOffers(offers, moduleId, categoryId);


        // A categoryId above zero marks a category-level fetch. Zero or a negative value falls
        // back to the module record, and both use the ts from the envelope.
        if(categoryId > 0) db.storeCategoryLastContentsDownloadTime(categoryId, moduleId, this.ts);
        else db.storeModuleLastContentsDownloadTime(moduleId, this.ts);
    }
}
