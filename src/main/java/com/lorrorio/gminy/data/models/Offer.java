package com.lorrorio.gminy.data.models;

/**
 * Company offer; display hides it from the lists, leadGenerate shows the contact form button
 * labelled cta.
 */
public class Offer {
    public long id;
    public long companyId;
    public String companyName;
    public String companyAddr;
    public String companyLogo;
    public String title;
    public String abstr;
    public String descr;
    public String url;
    public String photo;
    public String file;
    public String terms;
    public String rules;
    public boolean display;
    public boolean leadGenerate;
    public String cta;

    public boolean isDeleted;
}
