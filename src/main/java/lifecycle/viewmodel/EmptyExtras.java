package lifecycle.viewmodel;

/**
 * The extras with no entries.
 */
public final class EmptyExtras extends Extras {

	/**
	 * The one shared instance. The private constructor allows no other.
	 */
	public static final EmptyExtras INSTANCE = new EmptyExtras();

	private EmptyExtras() {
	}
}
