package com.lorrorio.gminy.data.models;

/**
 * Citizens' budget with its projects; lastsTillTs is in seconds, status 2 means the winners are
 * known.
 */
public class Budget {
    public long id;
    public String name;
    public String terms;
    public String rules;
    public String descr;
    public int maxVotes;
    public boolean enabled;
    public String lastsTill;
    public long lastsTillTs;
    public int status;
    public BudgetProject[] projects;

    public boolean isDeleted;
}
