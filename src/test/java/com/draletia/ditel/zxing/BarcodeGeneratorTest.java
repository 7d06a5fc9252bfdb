/*
 * Checks that BarcodeGenerator draws a 600×100 black-on-white bitmap for a 13-character content,
 * with white at both edges and more bars than the content needs alone, and that it returns null
 * for null content.
 */
package com.draletia.ditel.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BarcodeGeneratorTest {

    @Test
    public void drawsCode128BarsOnWhite() {
        BarcodeGenerator generator = new BarcodeGenerator(RuntimeEnvironment.getApplication());
        Bitmap barcode = generator.generateBarCodeBitmap("I12COUPON0001");
        assertEquals(600, barcode.getWidth());
        assertEquals(100, barcode.getHeight());
        // Row 50 is the middle of the 100-pixel height. Its left edge must be white, before the
        // first bar.
        assertEquals(0xFFFFFFFF, barcode.getPixel(0, 50));
        int bars = 0;
        for (int x = 1; x < 600; x++) {
            // Each white-to-black step along the row starts one bar, so counting these steps
            // counts bars.
            if (barcode.getPixel(x, 50) == 0xFF000000 && barcode.getPixel(x - 1, 50) == 0xFFFFFFFF) {
                bars++;
            }
        }
        // CODE_128: three bars for each of the 13 characters alone, framed by white
        assertTrue(String.valueOf(bars), bars > 3 * 13);
        // The right edge is white too, so the bars end before the border.
        assertEquals(0xFFFFFFFF, barcode.getPixel(599, 50));
        // Null content gives null, not an exception.
        assertNull(generator.generateBarCodeBitmap(null));
    }
}
