package util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.BlurTransformation;

/** Loads artwork into an image view at a given size, with a placeholder while loading or missing. */
public final class ImageLoader {
    private ImageLoader() {
    }

    public static void load(String uri, int placeholder, ImageView view, int width, int height, boolean circle, boolean skipCache) {
        // A failed load shows the same placeholder. skipCache bypasses only the memory cache.
        RequestOptions options = new RequestOptions().placeholder(placeholder).error(placeholder).override(width, height)
                .skipMemoryCache(skipCache);
        if (circle) options = options.circleCrop();
        // A null or empty uri loads the placeholder resource itself, so the size override and
        // circle crop still apply to it.
        RequestBuilder<?> request = uri == null || uri.isEmpty()
                ? Glide.with(view).load(placeholder) : Glide.with(view).load(uri);
        request.apply(options).into(view);
    }

    /** Loads artwork blurred with the given radius and down-sampling, as a backdrop. */
    public static void load(String uri, int placeholder, ImageView view, int radius, int sampling) {
        RequestBuilder<?> request = uri == null || uri.isEmpty()
                ? Glide.with(view).load(placeholder) : Glide.with(view).load(uri);
        // With an empty uri the placeholder is the loaded image and gets blurred. A failed load
        // shows it unblurred.
        request.apply(RequestOptions.bitmapTransform(new BlurTransformation(radius, sampling))
                .placeholder(placeholder).error(placeholder)).into(view);
    }
}
