package app.absence;

/**
 * The supplementary marks card: the regular card's screen and fetch, for the exam picked into
 * MyPrefsSupplementary.
 */
public class SupplementaryMarksFragment extends RegularMarksFragment {
    public SupplementaryMarksFragment() {
        // This is set in the constructor, so the inherited screen and fetch already see this card
        // name.
        card = "Supplementary";
    }
}
