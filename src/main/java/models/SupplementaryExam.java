package models;

/**
 * One supplementary exam the student can pick for a marks card.
 */
public final class SupplementaryExam {
    public String classId;
    public String courseId;
    public String examId;
    public String schemeNo;
    public String semesterNo;
}
