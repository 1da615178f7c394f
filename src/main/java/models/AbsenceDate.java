package models;

/**
 * One day on which the student was absent, with the number of absent periods.
 */
public final class AbsenceDate {
    public String date;
    public String day;
    /**
     * count is kept as text and must be parsed before any arithmetic.
     */
    public String count;
}
