/*
 * Base Dexter single-permission listener: subclasses must implement only the granted case, because
 * denial and the rationale prompt are handled here as empty no-ops that do nothing with the
 * response or token.
 */
package it.welvotor.tss.listener;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

public abstract class WelvotorPermissionListener implements PermissionListener {

    @Override
    public abstract void onPermissionGranted(PermissionGrantedResponse response);

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
    }
}
