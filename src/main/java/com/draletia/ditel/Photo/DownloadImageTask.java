package com.draletia.ditel.Photo;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * Downloads the image at params[0] into the app-private "contactList" directory and returns the
 * local file's absolute path.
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
        // Every run writes this same file name, so each download replaces the previous one.
        File myImageFile = new File(directory, "erere.jpg");
        try {
            //decoding image
            URL url = new URL(serverImagePath);
            // The decoded bitmap is re-encoded as PNG, which is lossless and ignores the quality
            // value 50. It is then stored under the .jpg name.
            Bitmap bitmap = BitmapFactory.decodeStream(url.openStream());
            //create outputStream
            FileOutputStream fileOutputStream = new FileOutputStream(myImageFile);
            //compress to png format
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, fileOutputStream);
            fileOutputStream.close();
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        // The path is returned whether or not the download succeeded.
        String imgPath = myImageFile.getAbsolutePath();
        return imgPath;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if(null != result) {
            this.localFilePath = result;
        }
    }
}
