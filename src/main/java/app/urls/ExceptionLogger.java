/*
 * Casts the value given to apply to an Exception, passes it to LogUtil.d with an empty message,
 * and always returns null, through one shared instance.
 */
package app.urls;

import com.google.android.gms.internal.ads.yu0;

import j7.AdsConstants;

import java.util.List;

import k7.LogUtil;

final class ExceptionLogger implements yu0 {
    static final ExceptionLogger INSTANCE = new ExceptionLogger();

    private ExceptionLogger() {
    }

    @Override
    public final Object apply(Object exception) {
        // A non-null argument that is not an Exception throws ClassCastException here, so nothing
        // is logged.
        Exception decodeException = (Exception) exception;
        // Static reads that force the owning classes to be initialized
        List knownParams = UrlParamHelper.knownParams;
        int adsConstant = AdsConstants.adsConstant;
        LogUtil.d("", decodeException);
        return null;
    }
}
