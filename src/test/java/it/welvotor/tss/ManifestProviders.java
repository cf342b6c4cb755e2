package it.welvotor.tss;

import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * Robolectric 4.18.1 parses the manifest's providers but does not create them: this does what the
 * platform does at app start (the host's part).
 */
public final class ManifestProviders {
    private ManifestProviders() {
    }

    public static void install() throws ReflectiveOperationException {
        // FirebaseApp's static map survives between tests in one sandbox.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "it.welvotor.tss.firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, "it.welvotor.tss.com.squareup.picasso");
        // FileProvider keeps each authority's roots in a static cache, while each test has its own files folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
