package services;

import androidx.core.content.ContextCompat;

/**
 * Stands for the shrunk build's ContextCompat: the real androidx.core one (getSystemService,
 * getSystemServiceName).
 */
public final class ServiceHelper extends ContextCompat {

	private ServiceHelper() {
	}
}
