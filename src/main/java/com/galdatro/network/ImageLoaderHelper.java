/*
 * Wraps the shared Universal Image Loader. The constructor sets the loader up once and fixes the
 * display options. Each load call rewrites web addresses through RequestHelper.resolveUrl, starts
 * the display and passes the loader's callbacks on to an optional progress view, scale type and
 * IListener. The two short overloads pass nulls to the full one.
 */
package com.galdatro.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.galdatro.network.volley.RequestHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows images from http(s), file:// or content:// addresses in ImageViews through Universal Image
 * Loader. Web addresses go through RequestHelper.resolveUrl.
 */
public class ImageLoaderHelper {
    private final DisplayImageOptions options;

    public interface IListener {
        void onLoadingFailed(String imageUri, View view, FailReason failReason);

        void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);
    }

    public ImageLoaderHelper(Context context, boolean cacheInMemory, boolean cacheOnDisk) {
        ImageLoader loader = ImageLoader.getInstance();
        // The loader is a process-wide singleton, so helpers created later keep the configuration
        // of the first, which is built from the application context.
        if (!loader.isInited())
            loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext()).build());
        // Images are rotated by their EXIF orientation and decoded at four bytes per pixel; the
        // caching flags apply to every load done through this helper.
        options = new DisplayImageOptions.Builder().cacheInMemory(cacheInMemory).cacheOnDisk(cacheOnDisk)
                .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    public void load(ImageView imageView, String uri) {
        load(imageView, null, null, uri, null, null);
    }

    /** defaultImage (a drawable id, may be null) shows while loading and on failure. */
    public void load(ImageView imageView, Integer defaultImage, String uri) {
        load(imageView, defaultImage, null, uri, null, null);
    }

    /**
     * progress (may be null) is shown while loading; scaleType (may be null) is set on the view
     * once the image is in; listener (may be null) hears the outcome.
     */
    public void load(final ImageView imageView, Integer defaultImage, final View progress, String uri,
                     final ImageView.ScaleType scaleType, final IListener listener) {
        DisplayImageOptions opts = options;
        // A default image needs its own options, copied from the helper's and used while loading,
        // on failure and for a null or empty uri.
        if (defaultImage != null)
            opts = new DisplayImageOptions.Builder().cloneFrom(options).showImageOnLoading(defaultImage)
                    .showImageOnFail(defaultImage).showImageForEmptyUri(defaultImage).build();
        if (uri != null && uri.matches("(?i)^https?://.*")) uri = RequestHelper.resolveUrl(uri);
        ImageLoader.getInstance().displayImage(uri, imageView, opts, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (progress != null) progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (progress != null) progress.setVisibility(View.GONE);
                if (listener != null) listener.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (progress != null) progress.setVisibility(View.GONE);
                // The scale type is set only on success, so after a failed load the view keeps its
                // earlier scale type for the default image.
                if (scaleType != null) imageView.setScaleType(scaleType);
                if (listener != null) listener.onLoadingComplete(imageUri, view, loadedImage);
            }
        });
    }
}
