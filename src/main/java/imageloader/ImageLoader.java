/*
 * Thin wrappers over Glide's with-load-into chain. The overloads differ only in placeholder, error
 * picture and transforms, and several names do the same thing. Glide ties each request to the
 * lifecycle of the given context.
 */
package imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import display.DisplayUtils;

/**
 * Loads pictures (URL strings, Uris, files, resource ids) into image views with Glide.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    public static void load(Context context, Object source, ImageView view) {
        Glide.with(context).load(source).into(view);
    }

    /** The same as loadRounded. */
    public static void load(Context context, Object source, ImageView view, int placeholderRes, int radiusDp) {
        // Takes the same parameters as loadRounded, so the last int is a radius in dp, not an
        // error picture as in the five-argument loadImage.
        loadRounded(context, source, view, placeholderRes, radiusDp);
    }

    /**
     * Same as the three-argument load.
     */
    public static void loadImage(Context context, Object source, ImageView view) {
        load(context, source, view);
    }

    /** Shows placeholderRes while loading and errorRes when the picture cannot be had. */
    public static void loadImage(Context context, Object source, ImageView view, int placeholderRes, int errorRes) {
        Glide.with(context).load(source).placeholder(placeholderRes).error(errorRes).into(view);
    }

    /** Centre-cropped, with corners rounded by radiusDp. */
    public static void loadRounded(Context context, Object source, ImageView view, int placeholderRes, int radiusDp) {
        Glide.with(context).load(source).placeholder(placeholderRes)
                .transform(new CenterCrop(), new RoundedCorners(DisplayUtils.dp2px(context, radiusDp))).into(view);
    }

    /** Cropped to a circle. */
    public static void loadAvatar(Context context, Object source, ImageView view) {
        Glide.with(context).load(source).circleCrop().into(view);
    }
}
