/*
 * Each method builds one Glide request and starts it into the given ImageView. The Fragment,
 * Activity and Context overloads differ only in which Glide.with scope the request is tied to, so
 * a load is cleared along with that fragment's or activity's lifecycle.
 */
package com.syvitia.imageshow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;

/**
 * The app's image loader: local resources and images by URL, through Glide.
 */
public class ImageShow {
    /**
     * It holds no state, so one shared instance serves every caller.
     */
    private static final ImageShow INSTANCE = new ImageShow();

    public enum ImageScaleType {
        SCALETYPE_CENTERINSIDE
    }

    public static ImageShow getInstance() {
        return INSTANCE;
    }

    public void loadResource(Fragment fragment, int resId, ImageView view) {
        // The request follows the fragment's lifecycle and is cleared with it.
        Glide.with(fragment).load(resId).into(view);
    }

    public void loadResource(Activity activity, int resId, ImageView view) {
        Glide.with(activity).load(resId).into(view);
    }

    public void loadResource(Context context, int resId, ImageView view) {
        Glide.with(context).load(resId).into(view);
    }

    public void loadUrl(Fragment fragment, String url, ImageView view, int placeholder, RequestListener<Drawable> listener) {
        loadUrl(Glide.with(fragment), url, view, placeholder, listener);
    }

    public void loadUrl(Activity activity, String url, ImageView view, int placeholder, RequestListener<Drawable> listener) {
        loadUrl(Glide.with(activity), url, view, placeholder, listener);
    }

    public void loadUrl(Context context, String url, ImageView view, int placeholder, RequestListener<Drawable> listener) {
        loadUrl(Glide.with(context), url, view, placeholder, listener);
    }

    private void loadUrl(RequestManager glide, String url, ImageView view, int placeholder, RequestListener<Drawable> listener) {
        // The same placeholder shows while the image loads and stays if the load fails; the
        // listener hears the outcome of the request.
        glide.load(url).placeholder(placeholder).error(placeholder).listener(listener).into(view);
    }

    /**
     * Loads url into view at width x height, shown with the given scale type; placeholder shows
     * until it arrives and when it fails.
     */
    public void load(Context context, String url, ImageView view, int placeholder, ImageScaleType scaleType, int width, int height) {
        // override decodes the image at width x height pixels instead of the view's measured size.
        RequestBuilder<Drawable> request = Glide.with(context).load(url).placeholder(placeholder).error(placeholder)
                .override(width, height);
        // Any other scale type, including null, leaves the transformation that Glide picks from
        // the ImageView itself.
        if (scaleType == ImageScaleType.SCALETYPE_CENTERINSIDE) {
            request = request.centerInside();
        }
        request.into(view);
    }
}
