package com.draletia.ditel.Photo;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

/**
 * Downloads the image at params[0] into the app-private "contactList" directory and returns the
 * local file's absolute path, or null if the download fails.
 */
public class DownloadImageTask extends AsyncTask<String, Void, String> {

    String localFilePath;
    Context context;

    public DownloadImageTask(String localFilePath, Context context) {
        this.localFilePath = localFilePath;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String serverImagePath = params[0];
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("contactList", Context.MODE_PRIVATE);
        // The file is named after the image URL, so images from different URLs don't replace
        // each other.
        File myImageFile = new File(directory, UUID.nameUUIDFromBytes(serverImagePath.getBytes()) + ".jpg");
        try {
            //decoding image
            URL url = new URL(serverImagePath);
            // The decoded bitmap is re-encoded as PNG, which is lossless and ignores the quality
            // value 50. It is then stored under the .jpg name.
            Bitmap bitmap;
            try (InputStream inputStream = url.openStream()) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
            //create outputStream
            try (FileOutputStream fileOutputStream = new FileOutputStream(myImageFile)) {
                //compress to png format
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, fileOutputStream);
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
            // A failed download has no file to point to.
            return null;
        }
        return myImageFile.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if(null != result) {
            this.localFilePath = result;
        }
    }
}
