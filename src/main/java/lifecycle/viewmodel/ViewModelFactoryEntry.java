/*
 * Pairs a view-model class with the initializer H_2.a; both are fixed at construction.
 */
package lifecycle.viewmodel;

import androidx.lifecycle.H_2;

import kotlin.jvm.functions.Function1;

public final class ViewModelFactoryEntry {

	public final Function1 initializer;
	public final Class modelClass;

	public ViewModelFactoryEntry(Class viewModelClass) {

		this.modelClass = viewModelClass;
		this.initializer = H_2.a;
	}
}
