package models;

/**
 * One subject row of a marks card; code carries the (T), (P) or (T&P) suffix.
 */
public final class SubjectMark {
    public String code;
    public String obtainedMarks;
    public String maxMarks;
    /**
     * Marks and grade are kept as text and are not parsed here.
     */
    public String grade;
}
