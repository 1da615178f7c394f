package support;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

/**
 * Stands for the shrunk build's Universal Image Loader HashCodeFileNameGenerator (the default disk
 * cache file names: the URI's hash code). The int is the shrunk build's merged-class kind; 28, the
 * only one passed, is this generator.
 */
public final class ObjectCache extends HashCodeFileNameGenerator {
    public ObjectCache(int kind) {
        if (kind != 28) {
            throw new IllegalArgumentException("Unknown kind " + kind);
        }
    }
}
