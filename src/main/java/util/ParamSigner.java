package util;

/**
 * Entry points of the portal's params cipher (all of them hand on to LoginFragment.encrypt) and
 * the image loader's log.
 */
public class ParamSigner {
}
