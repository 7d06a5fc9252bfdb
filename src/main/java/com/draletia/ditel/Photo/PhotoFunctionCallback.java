/*
 * Receives PhotoFunction results: a processed bitmap with its path, or a video file path.
 */
package com.draletia.ditel.Photo;

import android.graphics.Bitmap;

public interface PhotoFunctionCallback {

    void setImgView(Bitmap bitmap, String imgPath);
    void setVideoView(String selectedVideoPath);
}
