/*
 * Stand-in for android.support.media.ExifInterface from com.android.support:exifinterface, which is not
 * served here. Picasso 2.71828 calls the support-library class; this one hands everything on to
 * androidx.exifinterface's ExifInterface.
 */
package android.support.media;

import java.io.IOException;
import java.io.InputStream;

public class ExifInterface extends androidx.exifinterface.media.ExifInterface {
    public ExifInterface(InputStream inputStream) throws IOException {
        super(inputStream);
    }

    public ExifInterface(String filename) throws IOException {
        super(filename);
    }
}
