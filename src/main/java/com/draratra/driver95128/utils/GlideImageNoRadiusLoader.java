/*
 * Loads each banner image into the given ImageView with Glide, using the same drawable as the
 * placeholder and on failure.
 */
package com.draratra.driver95128.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draratra.driver95128.R;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner image loader with square corners (the base class's plain ImageView).
 */
public class GlideImageNoRadiusLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        RequestOptions options = new RequestOptions().error(R.mipmap.advertis_error).placeholder(R.mipmap.advertis_error);
        // Glide.with(context) ties the request to that context's lifecycle.
        Glide.with(context).load(path).apply(options).into(imageView);
    }
}
