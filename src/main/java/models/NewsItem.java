package models;

/**
 * One news or event entry of the news feed, filled by NewsFragment.parseNews.
 */
public final class NewsItem {
    /**
     * Every reference field stays null until parseNews sets it.
     */
    public int id;
    public String title;
    public String description;
    public String eventImage;
    public String iconImage;
    public String categoryName;
    public int topNews;
    public String dateFrom;
}
