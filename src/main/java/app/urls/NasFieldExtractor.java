/*
 * Reads the "nas" field from the JSONObject given to apply and returns it as a string, through one
 * shared instance.
 */
package app.urls;

import com.google.android.gms.internal.ads.yu0;

import java.util.List;

import org.json.JSONObject;

final class NasFieldExtractor implements yu0 {
    static final NasFieldExtractor INSTANCE = new NasFieldExtractor();

    private NasFieldExtractor() {
    }

    @Override
    public final Object apply(Object json) {
        JSONObject decodedJson = (JSONObject) json;
        // Static read that forces UrlParamHelper to be initialized
        List knownParams = UrlParamHelper.knownParams;
        // When the key is absent, optString returns an empty string instead of throwing.
        return decodedJson.optString("nas");
    }
}
