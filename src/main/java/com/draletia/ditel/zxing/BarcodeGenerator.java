/*
 * Turns a string into a black-and-white CODE_128 barcode Bitmap with ZXing's MultiFormatWriter.
 * generateBarCodeBitmap asks for a 600×100 encoding, keeps the result in mBitmap and returns it.
 * encodeAsBitmap adds a UTF-8 character-set hint only when guessAppropriateEncoding finds a
 * character above 0xFF, then copies the BitMatrix into an ARGB_8888 pixel array. Null contents, an
 * unsupported format or a WriterException all produce null.
 */
package com.draletia.ditel.zxing;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class BarcodeGenerator {

    private static final String TAG = BarcodeGenerator.class.getName();

    /**
     * Fully opaque ARGB colours, used for unset and set matrix cells.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    private Bitmap mBitmap = null;
    private Context mContext;
    private String barcodeStr;

    public BarcodeGenerator(Context context) {
        this.mContext = context;
    }

    public Bitmap generateBarCodeBitmap(String serialNumber) {
        try {
            mBitmap = encodeAsBitmap(serialNumber, BarcodeFormat.CODE_128, 600, 100);
        } catch (WriterException e) {
            e.printStackTrace();
            // On failure mBitmap keeps the previous result, but the caller still gets null.
            return null;
        }

        return mBitmap;
    }

    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {
        if (contents == null) {
            return null;
        }
        // With null hints the writer uses its default character set.
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contents, format, img_width, img_height, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        // The bitmap takes its size from the returned matrix, which may differ from the requested
        // width and height.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row, so cell (x, y) goes to index y×width + x; with a
                // width of 600, cell (5, 2) goes to 1205.
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the rows in the array are packed with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static String guessAppropriateEncoding(CharSequence contents) {
        // Characters beyond Latin-1 need UTF-8
        for (int i = 0; i < contents.length(); i++) {
            // 'é' (0xE9) keeps the default encoding, while '€' (0x20AC) selects UTF-8.
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

}
