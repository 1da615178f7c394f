package models;

/**
 * Subject code and name of a marks card's legend. Two keys with the same code are equal, so each
 * subject is listed once.
 */
public final class SubjectKey {
    public String code;
    public String name;

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SubjectKey)) {
            return false;
        }
        String otherCode = ((SubjectKey) other).code;
        // name is ignored: the same code with different names is equal. Two null codes are equal.
        return code == null ? otherCode == null : code.equals(otherCode);
    }

    @Override
    public int hashCode() {
        // Hashes by code alone to agree with equals. A null code hashes to 0.
        return code == null ? 0 : code.hashCode();
    }
}
