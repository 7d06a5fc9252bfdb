/*
 * Runs DownloadImageTask on file: URIs of PNGs written into a JUnit temporary folder, blocking on
 * the AsyncTask's get() for the stored path. The tests check that the image lands in the app's
 * private "contactList" directory and that the path is kept in localFilePath. They also check that
 * two downloads get separate files with their own contents, and that a URI with no file behind it
 * yields null.
 */
package com.draletia.ditel.Photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DownloadImageTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storesDownloadedImageInContactListAndKeepsItsPath() throws Exception {
        File served = folder.newFile("avatar.png");
        // A 40x30 RGB image gives the stored file real content and a known width.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", served);
        Context app = RuntimeEnvironment.getApplication();

        // The first constructor argument is left empty in every test here.
        DownloadImageTask task = new DownloadImageTask("", app);
        String path = task.execute(served.toURI().toString()).get();
        // get() returns the background result; idling the main looper then lets the main-thread
        // completion run before localFilePath is read.
        shadowOf(Looper.getMainLooper()).idle();

        File stored = new File(path);
        assertEquals(app.getDir("contactList", Context.MODE_PRIVATE), stored.getParentFile());
        assertEquals(path, task.localFilePath);
        assertTrue(stored.length() > 0);
    }

    @Test
    public void keepsEachContactsImageAndGivesNoPathForAFailedDownload() throws Exception {
        File first = folder.newFile("first.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", first);
        File second = folder.newFile("second.png");
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", second);
        Context app = RuntimeEnvironment.getApplication();

        String firstPath = new DownloadImageTask("", app).execute(first.toURI().toString()).get();
        String secondPath = new DownloadImageTask("", app).execute(second.toURI().toString()).get();
        // Different paths, and widths of 40 and 20, show that the second download did not
        // overwrite the first.
        assertNotEquals(firstPath, secondPath);
        assertEquals(40, ImageIO.read(new File(firstPath)).getWidth());
        assertEquals(20, ImageIO.read(new File(secondPath)).getWidth());

        // gone.png is never created, so that download fails and get() returns null.
        assertNull(new DownloadImageTask("", app).execute(new File(folder.getRoot(), "gone.png").toURI().toString()).get());
    }
}
