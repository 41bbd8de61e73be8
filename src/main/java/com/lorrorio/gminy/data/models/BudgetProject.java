package com.lorrorio.gminy.data.models;

/**
 * Project submitted to a budget.
 */
public class BudgetProject extends SocialContent {
    public long id;
    public long budgetId;
    public String name;
    public String abstr;
    public String descr;
    public String author;
    public String email;
    public String phone;
    public String editorial;
    public String authorPhoto;
    public boolean winner;
    public int votes;
    public Image[] imgs;

    public boolean isDeleted;

    @Override
    public String getShareTitle() {
        return name;
    }

    @Override
    public String getShareImage() {
        return (imgs != null && imgs.length > 0) ? imgs[0].url : null;
    }

    @Override
    public String getShareDescription() {
        return descr;
    }
}
