package functions;

import kotlin.jvm.functions.Function1;

/**
 * Stands for the shrunk build's one-argument function type: the real kotlin Function1, as a view
 * model initializer taking the creation extras.
 */
public interface Initializer extends Function1 {
}
