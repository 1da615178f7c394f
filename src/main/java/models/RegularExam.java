package models;

/**
 * One regular semester exam the student can pick for a marks card.
 */
public final class RegularExam {
    /**
     * All identifiers are kept as text, unparsed; any may be null.
     */
    public String batch;
    public String classId;
    public String courseId;
    public String examId;
    public String schemeNo;
    public String semesterNo;
}
