/*
 * Image loader for the banner widget. createImageView supplies a rounded-rectangle view (radius
 * 20, no border) for each page. displayImage loads the page's path into that view with Glide,
 * showing the same error drawable while loading and on failure.
 */
package com.draratra.driver95128.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draratra.driver95128.R;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    private QMUIRadiusImageView qmuiRadiusImageView;
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        RequestOptions options = new RequestOptions().error(R.mipmap.advertis_error).placeholder(R.mipmap.advertis_error);
        Glide.with(context).load(path).apply(options).into(imageView);
    }

    @Override
    public QMUIRadiusImageView createImageView(Context context) {
        // The field keeps only the most recently created view; each call overwrites it.
        qmuiRadiusImageView=new QMUIRadiusImageView(context);
        qmuiRadiusImageView.setCircle(false);
        qmuiRadiusImageView.setCornerRadius(20);
        qmuiRadiusImageView.setBorderWidth(0);
        return qmuiRadiusImageView;
    }
}
