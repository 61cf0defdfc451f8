/*
 * Loads images into Android views through Glide and keeps video-cover styling and failure logging
 * in one place. init reads the rounded-corner radius from resources once and caches a
 * rounded-corner RequestOptions. getRequestOptions returns either those options or a plain shared
 * options object, and initializes on demand. The cover loaders pick vertical or horizontal
 * loading, error and default drawables, use the default drawable directly when the URL is blank,
 * and can force a decode size. Every public loader catches exceptions raised while building or
 * starting a request and logs them instead of passing them on.
 */
package org.quatetix.tv.player.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elvishew.xlog.XLog;

import org.quatetix.tv.player.R;
import org.quatetix.tv.support.utils.Strs;

public class Images {

    private static final String TAG = "【Image】";

    /**
     * Pixel size resolved from the resource dimension in init; it stays zero until init runs.
     */
    private static int DEFAULT_VOD_IMAGE_ROUNDED_CORNER_RADIUS;

    /**
     * Guards init so the resource lookup and options construction happen only once; it is set only
     * after both fields are assigned.
     */
    private static boolean initialize = false;

    /**
     * Empty options used for non-rounded loads, so they add no transformation.
     */
    private static RequestOptions DEFAULT_OPTIONS = new RequestOptions();
    /**
     * Stays null until init runs; getRequestOptions treats that null as its cue to initialize.
     */
    private static RequestOptions DEFAULT_VIDEO_COVER_OPTIONS = null;

    /**
     * Synchronized together with the flag check so that concurrent first callers cannot both build
     * the options; later calls with any context do nothing.
     */
    public static synchronized void init(Context context) {
        if (!initialize) {
            DEFAULT_VOD_IMAGE_ROUNDED_CORNER_RADIUS = context.getResources().getDimensionPixelSize(R.dimen.default_vod_image_rounded_corner_radius);
            DEFAULT_VIDEO_COVER_OPTIONS = RequestOptions.bitmapTransform(new RoundedCorners(DEFAULT_VOD_IMAGE_ROUNDED_CORNER_RADIUS));

            initialize = true;
        }
    }

    /**
     * Takes the context only so it can initialize lazily; once built, the rounded options are
     * shared by every caller.
     */
    private static RequestOptions getRequestOptions(Context context, boolean rounded) {
        if (rounded) {
            if (DEFAULT_VIDEO_COVER_OPTIONS == null) {
                init(context);
            }
            return DEFAULT_VIDEO_COVER_OPTIONS;
        }
        return DEFAULT_OPTIONS;
    }

    /**
     * Shows the orientation's loading drawable while the URL loads and its default drawable if the
     * load fails. A null or blank URL skips the network and loads the default drawable directly,
     * still with rounding applied. A null imageView returns before Glide is touched.
     */
    public static void loadVideoCoverImage(Activity activity, ImageView imageView, boolean vertical, boolean rounded, String url) {
        if (imageView == null) return;
        try {
            if (Strs.isNotBlank(url)) {
                Glide.with(activity)
                        .load(url)
                        .apply(getRequestOptions(activity.getApplicationContext(), rounded))
                        .placeholder(vertical ? R.drawable.video_cover_loading_v : R.drawable.video_cover_loading_h)
                        .error(vertical ? R.drawable.video_cover_default_v : R.drawable.video_cover_default_h)
                        .into(imageView);
            } else {
                Glide.with(activity)
                        .load(vertical ? R.drawable.video_cover_default_v : R.drawable.video_cover_default_h)
                        .apply(getRequestOptions(activity.getApplicationContext(), rounded))
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s loadDefaultVideoCoverImage(1) exception: %s", TAG, e.getMessage()), e);
        }
    }

    /**
     * Same as the five-argument overload but fixes the decode size when both dimensions are
     * positive. For example, 0 x 240 or -1 x -1 delegates to the overload without override, which
     * keeps Glide's own sizing.
     */
    public static void loadVideoCoverImage(Activity activity, ImageView imageView, boolean vertical, boolean rounded, String url, int imageWidth, int imageHeight) {
        if (imageView == null) return;
        try {
            if (Strs.isNotBlank(url)) {
                if (imageWidth > 0 && imageHeight > 0) {
                    Glide.with(activity)
                            .load(url)
                            .apply(getRequestOptions(activity.getApplicationContext(), rounded))
                            .override(imageWidth, imageHeight)
                            .placeholder(vertical ? R.drawable.video_cover_loading_v : R.drawable.video_cover_loading_h)
                            .error(vertical ? R.drawable.video_cover_default_v : R.drawable.video_cover_default_h)
                            .into(imageView);
                } else {
                    loadVideoCoverImage(activity, imageView, vertical, rounded, url);
                }
            } else {
                Glide.with(activity)
                        .load(vertical ? R.drawable.video_cover_default_v : R.drawable.video_cover_default_h)
                        .apply(getRequestOptions(activity.getApplicationContext(), rounded))
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s loadDefaultVideoCoverImage(2) exception: %s", TAG, e.getMessage()), e);
        }
    }

    /**
     * Plain load with no placeholder, error image or transformation; a null view or a blank URL
     * leaves the view untouched.
     */
    public static void loadImage(Activity activity, ImageView imageView, String url) {
        try {
            if (imageView != null && Strs.isNotBlank(url)) {
                Glide.with(activity)
                        .load(url)
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s loadImage exception: %s", TAG, e.getMessage()), e);
        }
    }

    /**
     * The centre-cropped drawable goes through a custom target to setBackground, because
     * into(ImageView) would set the image content instead. When the request is cleared, the
     * current background is left as it is.
     */
    public static void loadAsBackground(final View view, String url) {
        try {
            if (view != null && Strs.isNotBlank(url)) {
                Glide.with(view).load(url)
                        .centerCrop()
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                view.setBackground(resource);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s loadAsBackground exception: %s", TAG, e.getMessage()), e);
        }
    }
}
