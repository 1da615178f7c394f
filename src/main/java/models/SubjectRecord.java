package models;

/**
 * Attendance of one part of a subject (theory, practical or another kind).
 */
public final class SubjectRecord {
    public String attendanceType;
    public String classesHeld;
    public String classesAttended;
    /**
     * held, attended and percentage are kept as text and are not computed here.
     */
    public String percentage;
}
