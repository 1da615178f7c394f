package lifecycle.viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra values handed to a view model factory, by key.
 */
public abstract class Extras {

	/**
	 * LinkedHashMap keeps entries in the order they were put.
	 */
	public final Map extras = new LinkedHashMap();
}
