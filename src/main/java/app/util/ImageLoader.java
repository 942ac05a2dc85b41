/*
 * Builds sized image URLs, resolves the accent color, reads the music skin list from a raw JSON
 * resource, and sets image alpha or a processed background bitmap on ImageViews. All work runs
 * through the single ImageHelper in helper, and the static methods at the bottom only forward to
 * it. Most methods read settings from AppSettings.helper on each call and do nothing, or return a
 * fallback, when the Context is null. Background loading is asynchronous through Glide: a first
 * request loads the chosen source at screen size, and its callback starts a second request whose
 * result is set on the views.
 */
package app.util;

import T2.j_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.fenvaro.picturedownload.json.JsonPics;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import mb.p_2;
import res.DefaultImages;
import res.RawFiles;
import theme.ThemeColors;

public abstract class ImageLoader {

     public final static ImageHelper helper = new ImageHelper();

     public static final class ImageHelper {

        public final String thumbnailUrl(Context context, String imageUrl) {
            p_2.f(imageUrl, "url");
            if (context != null) {
                // Asks for one third of the screen width in pixels, using integer division: on a
                // 1080-pixel-wide display the result is imageUrl + "?w=360".
                return imageUrl + "?w=" + context.getResources().getDisplayMetrics().widthPixels / 3;
            }
            // Without a Context there is nothing to measure, so the URL comes back unchanged.
            return imageUrl;
        }

        public final String screenSizeUrl(Context context, String imageUrl) {
            p_2.f(imageUrl, "url");
            if (context != null) {
                // Requests the full display metrics size, so a 1080 by 2400 display gives imageUrl
                // + "?w=1080&h=2400".
                return imageUrl + "?w=" + context.getResources().getDisplayMetrics().widthPixels + "&h=" + context.getResources().getDisplayMetrics().heightPixels;
            }
            return imageUrl;
        }

        public final int accentColor(Context context) {
            if (context != null) {
                int accentIndex = AppSettings.helper.getAccentIndex(context);
                // An index outside 0 to length minus 1 of ThemeColors.ACCENT_COLORS, for example
                // -1 or length, selects the user's custom color; otherwise the index picks a color
                // resource from that array.
                return (accentIndex < 0 || accentIndex >= ThemeColors.ACCENT_COLORS.length)
                        ? AppSettings.helper.getCustomAccentColor(context)
                        : ContextCompat.getColor(context, ThemeColors.ACCENT_COLORS[accentIndex]);
            }
            // Fixed fallback color for when no Context is available to read settings.
            return Color.parseColor("#fac314");
        }

        public final ArrayList loadMusicSkins(Context context) {
            p_2.f(context, "context");
            ArrayList modelList = new ArrayList();
            InputStream stream = null;
            JsonReader reader = null;
            try {
                // Gson maps the whole raw JSON onto JsonPics, but only its music_skin list is
                // copied into the returned list.
                stream = context.getResources().openRawResource(RawFiles.PICS_JSON);
                reader = new JsonReader(new InputStreamReader(stream));
                JsonPics jsonPics = new Gson().fromJson(reader, JsonPics.class);
                reader.close();
                modelList.addAll(jsonPics.music_skin);
            } catch (Exception e) {
                // Any failure, such as a missing resource, malformed JSON or a null music_skin
                // list rejected by addAll, surfaces as an unchecked IllegalStateException, so
                // callers never get a partial list.
                throw new IllegalStateException(e);
            } finally {
                // Close errors are swallowed so they cannot replace the exception being thrown or
                // the list being returned.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception ignored) {
                }
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            return modelList;
        }

        public final void applyAlpha(Context context, ImageView imageView) {
            applyAlphaAll(context, imageView);
        }

        public final void applyAlphaAll(Context context, ImageView... imageViews) {
            p_2.f(imageViews, "imageViews");
            if (context != null) {
                // Read once and shared by every view in the call.
                int alpha = AppSettings.helper.getImageAlpha(context);
                for (ImageView imageView : imageViews) {
                    // Null entries are skipped instead of ending the loop with an exception.
                    if (imageView == null) continue;
                    imageView.setImageAlpha(alpha);
                }
            }
        }

        public final void applyBlur(Context context, ImageView imageView) {
            // Passes radius 25, so the first callback always takes the second-request path rather
            // than setting the raw bitmap.
            loadBlurred(context, 25, imageView);
        }

        private void loadBlurred(Context context, int blurRadius, ImageView... views) {
            if (context != null) {
                Object source;
                // Type 0 uses the stored background image, 1 the default image, 2 the alternate
                // image, and any other value the user image; both path cases fall back to the
                // default image when the path is null or empty.
                switch (AppSettings.helper.getBackgroundType(context)) {
                    case 0:
                        String imagePath = AppSettings.helper.getBackgroundImagePath(context);
                        source = imagePath;
                        if (TextUtils.isEmpty(imagePath)) source = DefaultImages.DEFAULT_IMAGE;
                        break;
                    case 1:
                        source = DefaultImages.DEFAULT_IMAGE;
                        break;
                    case 2:
                        source = DefaultImages.ALTERNATE_IMAGE;
                        break;
                    default:
                        String userImg = AppSettings.helper.getUserImagePath(context);
                        source = userImg;
                        if (TextUtils.isEmpty(userImg)) source = DefaultImages.DEFAULT_IMAGE;
                }

                // Loads the source at immediate priority, sized to the width and height ScreenSize
                // reports for the current screen.
                RequestBuilder<Bitmap> requestBuilder = ((RequestBuilder<Bitmap>) ((RequestBuilder) Glide.with(context).e().load(source)
                        .priority(Priority.IMMEDIATE)).override(ScreenSize.helper.getWidth(context), ScreenSize.helper.getHeight(context)))
                        .h(j_2.a);

                requestBuilder.E0(new k3.c_2<Bitmap>() {
                    @Override
                    public void g(Bitmap resource, l3.f_2<? super Bitmap> transition) {
                        p_2.f(resource, "resource");
                        // With radius zero the loaded bitmap goes straight to every non-null view
                        // and no second request is made.
                        if (blurRadius == 0) {
                            for (ImageView view : views) {
                                if (view != null) view.setImageBitmap(resource);
                            }
                            return;
                        }
                        // Otherwise a second Glide request loads the already loaded bitmap with
                        // options built from the radius and 4, and its callback sets the result on
                        // every non-null view.
                        j3.h_2 blurOptions = j3.h_2.w0(new Va.b_2(blurRadius, 4));
                        p_2.e(blurOptions, "bitmapTransform(BlurTransformation(blur, 4))");
                        ((RequestBuilder<Bitmap>) Glide.with(context).e()
                                .load(resource)
                                .priority(Priority.IMMEDIATE)).a(blurOptions)
                                .E0(new k3.c_2<Bitmap>() {
                                    @Override
                                    public void g(Bitmap resource, l3.f_2<? super Bitmap> transition) {
                                        p_2.f(resource, "resource");
                                        for (ImageView view : views) {
                                            if (view != null) view.setImageBitmap(resource);
                                        }
                                    }

                                    // The second method of each callback ignores the Drawable it
                                    // receives and leaves the views untouched.
                                    @Override
                                    public void k(Drawable placeholder) {
                                    }
                                });
                    }

                    @Override
                    public void k(Drawable placeholder) {
                    }
                });
            }
        }
    }

    /**
     * Static shortcuts that forward each call unchanged to the shared helper.
     */
    public static String thumbnailUrl(final Context context, final String imageUrl) {
        return helper.thumbnailUrl(context, imageUrl);
    }

    public static String screenSizeUrl(final Context context, final String imageUrl) {
        return helper.screenSizeUrl(context, imageUrl);
    }

    public static int accentColor(final Context context) {
        return helper.accentColor(context);
    }

    public static ArrayList loadMusicSkins(final Context context) {
        return helper.loadMusicSkins(context);
    }

    public static void applyAlpha(final Context context, final ImageView imageView) {
        helper.applyAlpha(context, imageView);
    }

    public static void applyBlur(final Context context, final ImageView imageView) {
        helper.applyBlur(context, imageView);
    }
}
