package models;

/**
 * One news category as the portal lists it. status is 1 when the student wants its news, 0 when
 * not; db.CategoryStore keeps it in the categorystatus table.
 */
public final class NewsCategory {
    /**
     * id is the primary key that addCategory and setEnabled match on.
     */
    public int id;
    public String name;
    public int status;
}
