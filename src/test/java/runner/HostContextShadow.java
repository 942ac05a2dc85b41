package runner;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part of starting and binding services: like Android, a service that the app starts or
 * binds is created (once) and its binder handed to the connection. Used by the runner and by tests
 * through {@code @Config(shadows = HostContextShadow.class)}.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class HostContextShadow extends ShadowContextImpl {

    @Implementation
    protected ComponentName startService(Intent service) {
        // The context's own start runs first. Then the service is created if needed and gets
        // onStartCommand.
        ComponentName name = super.startService(service);
        Host.start(service);
        return name;
    }

    @Implementation
    protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
        // This comes before super, so the binder is already registered for this intent when super
        // hands it to the connection.
        Host.bind(service);
        return super.bindService(service, connection, flags);
    }
}
