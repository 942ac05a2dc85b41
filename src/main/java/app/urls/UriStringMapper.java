/*
 * Holds one Uri and returns the result of UrlParamHelper.appendParam on that Uri and each string
 * given to apply.
 */
package app.urls;

import android.net.Uri;

import com.google.android.gms.internal.ads.yu0;

final class UriStringMapper implements yu0 {
    private final Uri uri;

    UriStringMapper(UrlParamHelper helper, Uri uri) {
        this.uri = uri;
    }

    @Override
    public final Object apply(Object str) {
        return UrlParamHelper.appendParam(this.uri, (String) str);
    }
}
