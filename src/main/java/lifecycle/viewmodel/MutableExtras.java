/*
 * An Extras seeded by putAll from another Extras' entries, by default EmptyExtras.INSTANCE.
 */
package lifecycle.viewmodel;

public final class MutableExtras extends Extras {

	public MutableExtras() {
		this(EmptyExtras.INSTANCE);
	}

	public MutableExtras(Extras initialExtras) {
		super();
		this.extras.putAll(initialExtras.extras);
	}
}
