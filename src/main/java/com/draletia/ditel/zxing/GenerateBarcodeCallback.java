/*
 * Callback that receives a barcode Bitmap together with an int position.
 */
package com.draletia.ditel.zxing;

import android.graphics.Bitmap;

public interface GenerateBarcodeCallback {
    void showBarcode(Bitmap bitmap, int position);
}
