package models;

/**
 * Row of DateAdapter's view type 4. Nothing in the app fills it; it holds just the texts that row
 * shows.
 */
public final class TaskDetail {
    /**
     * Every field stays null unless set, as nothing fills it.
     */
    public String title;
    public String status;
    public String issue;
    public String region;
    public String hint;
    public String detail;
    public String subtitle;
}
