/*
 * A plain holder for one timetable period, filled through its setters and ordered by compareTo on
 * the period number.
 */
package models;

/**
 * One period of a day's timetable. Lessons sort by their period number ("1", "2", ... "10"),
 * numerically where both numbers are whole numbers.
 */
public final class Lesson implements Comparable<Lesson> {
    public String number;
    public String subject;
    public String code;
    public String startTime;
    public String endTime;
    public String room;
    public String block;

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    @Override
    public int compareTo(Lesson other) {
        try {
            // Numeric order where both numbers parse: "2" sorts before "10", which plain string
            // order would reverse.
            return Integer.compare(Integer.parseInt(number), Integer.parseInt(other.number));
        } catch (NumberFormatException e) {
            // Reached if either number is not a whole number or is null; String.valueOf turns a
            // null number into "null".
            return String.valueOf(number).compareTo(String.valueOf(other.number));
        }
    }
}
