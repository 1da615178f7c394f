package lifecycle.viewmodel;

import functions.Initializer;

import androidx.lifecycle.H_2;

public final class ViewModelFactoryEntry {

	public final Initializer initializer;
	public final Class modelClass;

	/**
	 * Every entry shares the same initializer, whatever the model class.
	 */
	public ViewModelFactoryEntry(Class viewModelClass) {

		H_2 init = H_2.a;

		this.modelClass = viewModelClass;
		this.initializer = init;
	}
}
