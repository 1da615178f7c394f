package models;

/**
 * One absent period of a day. activity is the portal's co-curricular flag ("true" marks a period
 * excused for a co-curricular activity).
 */
public final class AbsenceDetail {
    public String period;
    public String code;
    /**
     * Compare activity with the text "true"; it is not a boolean.
     */
    public String activity;
}
