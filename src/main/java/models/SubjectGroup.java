package models;

/**
 * Header row of the attendance list: a subject and its overall percentage. Compared by identity,
 * as the adapters key the subject's records by the group object itself.
 */
public final class SubjectGroup {
    /**
     * There is no equals or hashCode, so two groups with the same name are distinct keys.
     */
    public String name;
    public String percentage;
}
