package order;

/**
 * A record ordered by its index.
 */
public final class IndexRecord {

	public int index;
}
