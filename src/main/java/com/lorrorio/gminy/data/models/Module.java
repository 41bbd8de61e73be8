package com.lorrorio.gminy.data.models;

/**
 * Top-level module of the main menu; childrenType tells what its contents are, readItems is kept
 * on the device only.
 */
public class Module {
    public long id;
    public String name;
    public String color;
    public String icon;
    public String type;
    public int items;
    public int readItems;
    public int sortOrder;
    public String childrenType;

    public boolean isDeleted;
}
