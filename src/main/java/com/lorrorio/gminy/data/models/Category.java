package com.lorrorio.gminy.data.models;

/**
 * Category inside a module or another category; childrenType tells what its contents are.
 */
public class Category {
    public long id;
    public String name;
    public String subtitle;
    public String thumb;
    public int items;
    public int sortOrder;
    public String childrenType;

    public boolean isDeleted;
}
