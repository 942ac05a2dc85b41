/*
 * Loads a thumbnail from a URL into an ImageView with Glide, showing a grey-tinted play icon as
 * the placeholder. A request listener restyles the view by outcome. On failure it centres the
 * image with default padding on a placeholder colour; on success it crops to fill and removes the
 * padding. Both callbacks return false, so Glide still puts the loaded or error drawable into the
 * view itself.
 */
package com.fenvaro.video.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fenvaro.video.R;

public class ImageUtils {

    /**
     * 显示缩略图
     */
    public static void displayThumb(String url, ImageView imageView) {
        Drawable drawable = ContextCompat.getDrawable(imageView.getContext(), R.drawable.ic_play_arrow_black_24dp);
        // SRC_IN keeps the icon's shape but paints it in opaque grey.
        drawable.setColorFilter(0xffaeaeae, PorterDuff.Mode.SRC_IN);
        Glide.with(imageView.getContext())
                .load(url)
                .thumbnail(0.7f)
                .placeholder(drawable)
                .dontAnimate()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // Padding and background mark the failure state; the success path below
                        // has to undo the padding.
                        int padding = imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.default_padding);
                        imageView.setPadding(padding, padding, padding, padding);
                        imageView.setBackgroundResource(R.color.colorPlaceHolder);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Padding left by an earlier failed load into the same view would
                        // otherwise shrink the cropped image.
                        imageView.setPadding(0, 0, 0, 0);
                        return false;
                    }
                })
                .into(imageView);
    }
}
