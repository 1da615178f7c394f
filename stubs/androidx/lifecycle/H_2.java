package androidx.lifecycle;

import kotlin.jvm.functions.Function1;

/**
 * Stands for the shrunk build's initializer lambda of SavedStateHandleSupport: creates the real
 * SavedStateHandlesVM.
 */
public final class H_2 implements Function1 {

	public static final H_2 a = new H_2();

	private H_2() {
	}

	@Override
	public Object invoke(Object extras) {
		return new SavedStateHandlesVM();
	}
}
