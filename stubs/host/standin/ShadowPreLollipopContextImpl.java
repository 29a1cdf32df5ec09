package standin;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Part of the host: Robolectric refuses a service intent that names no component whatever
 * the app's targetSdkVersion, while Android refuses it only from targetSdkVersion 21 on
 * and lets older apps through. This does as Android does (UpdateService relies on it).
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowPreLollipopContextImpl extends ShadowContextImpl {

    @Override
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
