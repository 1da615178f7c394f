package decoding;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

/**
 * Stands for the shrunk build's Universal Image Loader BaseImageDecoder: the real one, with its
 * own logging off as in the default configuration.
 */
public final class BitmapDecoder extends BaseImageDecoder {
    public BitmapDecoder() {
        super(false);
    }
}
