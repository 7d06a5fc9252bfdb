/*
 * Lets a screen capture or pick a photo or video and receive the result through
 * PhotoFunctionCallback. One shared instance holds the context, activity, listener and target
 * size, and the host must set these before calling the dialogs or getPermission. Control runs
 * through getPermission, which either opens the camera, recorder or a gallery at once or first
 * requests permissions using the same request code. The host must forward
 * onRequestPermissionsResult and onActivityResult here so the flow can resume. Images then pass
 * through processPhoto, which downsamples and rotates them for setImgView, videos reach
 * setVideoView as a path, and savePhoto can later write the last bitmap to DCIM.
 */
package com.draletia.ditel.Photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera.CameraInfo;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.draletia.ditel.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.commons.io.IOUtils;

public class PhotoFunction {
    /**
     * getInstance hands out this one object, so whatever one caller sets (context, activity,
     * listener, paths) stays in place until another caller overwrites it.
     */
    private static PhotoFunction photoFunction;

    private Activity activity;
    private Context context;
    private Fragment fragment;
    private PhotoFunctionCallback callback;

    /**
     * Target width and height from setImgWidthHeight; processPhoto divides the source size by
     * them, so they must be set to non-zero values before any image result arrives.
     */
    private int imgWidth;
    private int imgHeight;
    /**
     * Last bitmap produced by processPhoto; savePhoto writes it out and then recycles it.
     */
    private Bitmap outputBitmap;
    /**
     * These codes serve both as permission request codes and as startActivityForResult request
     * codes, so both result handlers dispatch on the same values.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_ALBUMS = 1;
    private static final int REQUEST_VIDEO  = 2;
    private static final int REQUEST_VIDEO_ALBUMS  = 3;
    /**
     * Static and set by onActivityResult: 1 for a gallery pick, 2 for a camera shot. Only
     * processPhoto reads it, to choose between reading contentUri and reading selectedImagePath.
     */
    private static int photoSource;

    /**
     * Holds the camera target file, the chosen gallery file or a copied temp file; it is passed to
     * setImgView and is replaced by savePhoto with the saved file's path.
     */
    private String selectedImagePath;
    private String selectedVideoPath;
    /**
     * FileProvider URI of the most recent camera or recorder target on 7.0 and later; processPhoto
     * opens camera shots through it.
     */
    private Uri contentUri;
    private String imageName;
    private String videoName;


    /**
     * onRequestPermissionsResult reads the results in this order: grantResults[0] is storage and
     * grantResults[1] is the camera.
     */
    private String[] permissionArray =
            new String[]{
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.CAMERA
            };

    /**
     * Created lazily on the first call; every later call returns the same object.
     */
    public static PhotoFunction getInstance() {
        if (photoFunction == null) {
            photoFunction = new PhotoFunction();
        }
        return photoFunction;
    }

    public void setListener(PhotoFunctionCallback callback) {

        this.callback = callback;
    }

    public void setContext(Context context) {

        this.context = context;
    }

    /**
     * The activity launches the camera and gallery, asks for permissions and provides the content
     * resolver, so it must be set before getPermission runs.
     */
    public void setActivity(Activity activity) {

        this.activity = activity;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Declare the maximum width and height of the bitmap.*/
    public void setImgWidthHeight(int width, int height) {

        // These are not the exact output size: processPhoto uses them only to choose a sample
        // size, so the decoded bitmap can end up larger or smaller than them.
        this.imgWidth  = width;
        this.imgHeight = height;
    }

    /**
     * Shows a three-item list: index 0 takes a photo, index 1 picks from the gallery, and any
     * other index dismisses the dialog.
     */
    public void chooseImgResourceDialog() {

        final CharSequence[] items = {
                context.getString(R.string.takePhoto),
                context.getString(R.string.choose_from_gallery),
                context.getString(R.string.cancel)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.choosePhoto));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // The item index follows the order of the items array, so reordering that array
                // changes which action each entry starts.
                switch (item) {

                    case 0:
                        /* take photo */
                        Toast.makeText(context, "REQUEST_CAMERA", Toast.LENGTH_SHORT).show();
                        // getPermission may open the camera right away or leave it to
                        // onRequestPermissionsResult once the user answers.
                        getPermission(REQUEST_CAMERA);
                        break;

                    case 1:
                        /* choose from gallery */
                        Toast.makeText(context, "REQUEST_ALBUMS", Toast.LENGTH_SHORT).show();
                        getPermission(REQUEST_ALBUMS);
                        break;

                    default:
                        /* cancel */
                        dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Offers a gallery image or a gallery video, with no title and no cancel entry; the default
     * case does nothing.
     */
    public void chooseImageOrVideoDialog() {

        final CharSequence[] items = {
                context.getString(R.string.choosePhoto),
                context.getString(R.string.chooseVideo)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                switch (item) {

                    case 0:
                        /* choose photo */
                        getPermission(REQUEST_ALBUMS);
                        break;

                    case 1:
                        /* choose video */
                        getPermission(REQUEST_VIDEO_ALBUMS);
                        break;

                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Every mode requires both camera and storage permission, including the gallery modes. With
     * both granted, the action for the mode starts at once. Otherwise permissions are requested
     * only when the rationale check is false for at least one of them; when it is true for both,
     * the method returns without doing anything.
     */
    public void getPermission(int mode) {

        int permissionResult_camera = ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA);
        int permissionResult_storage = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionResult_camera == PackageManager.PERMISSION_GRANTED &&
                permissionResult_storage == PackageManager.PERMISSION_GRANTED) {

            switch (mode) {
                case REQUEST_CAMERA:
                    openCamera();
                    break;

                case REQUEST_ALBUMS:
                    openGallery();
                    break;

                case REQUEST_VIDEO:
                    openVideoRecorder();
                    break;

                case REQUEST_VIDEO_ALBUMS:
                    openGalleryOfVideoAndImage();
                    break;

                default:
                    break;
            }
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CAMERA) ||
                !ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

            // Passing the mode as the request code lets onRequestPermissionsResult know which
            // action to resume.
            ActivityCompat.requestPermissions(activity, permissionArray, mode);
        }
    }

    /**
     * Only REQUEST_CAMERA and REQUEST_ALBUMS resume an action; codes 2 and 3 reach default and
     * open nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CAMERA:
                // The length check guards the read of index 1; the camera needs both results to be
                // granted.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;

            case REQUEST_ALBUMS:
                // The gallery needs only the storage result, at index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
                break;

            default:
                break;
        }
    }

    /**
     * The output path is stored before launch so onActivityResult can pass it to setVideoView. On
     * 7.0 and later the file is shared through a FileProvider content URI with a read grant, and
     * below that a file URI is passed directly.
     */
    private void openVideoRecorder() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {/* Android 7.0以上 */

            // genPhotoName has one-second resolution, so two recordings started within the same
            // second get the same file name.
            videoName = "tiwe_" + genPhotoName() + ".mp4";
            File videoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), videoName);
            selectedVideoPath = videoFile.toString();

            // DCIM may not exist yet, and the FileProvider URI and the recorder both need the
            // parent directory.
            if (!videoFile.getParentFile().exists()) {
                videoFile.getParentFile().mkdirs();
            }
            contentUri = FileProvider.getUriForFile(context, "com.draletia.tiwe.fileprovider",videoFile);

            Intent intentToVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intentToVideo.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentToVideo.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            // In MediaStore, quality 1 requests high quality and 0 requests low quality.
            intentToVideo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            // This string key is not a MediaStore constant; it asks the camera app for the front
            // camera.
            intentToVideo.putExtra("android.intent.extras.CAMERA_FACING", CameraInfo.CAMERA_FACING_FRONT);
            activity.startActivityForResult(intentToVideo, REQUEST_VIDEO);
        } else {/* Android 7.0以下 */

            Intent intentToVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            videoName = "tiwe_" + genPhotoName() + ".mp4";
            File videoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), videoName);
            selectedVideoPath = videoFile.toString();
            intentToVideo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
            intentToVideo.putExtra("android.intent.extras.CAMERA_FACING", CameraInfo.CAMERA_FACING_FRONT);
            activity.startActivityForResult(intentToVideo, REQUEST_VIDEO);
        }
    }

    /**
     * Works like openVideoRecorder but for a still JPG. The camera writes to the EXTRA_OUTPUT
     * location, so the image is later read from selectedImagePath or contentUri rather than from
     * the result intent.
     */
    public void openCamera() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {/* Android 7.0以上 */

            // prompt the name of the image.
            imageName = "tiwe_" + genPhotoName() + ".JPG";
            // file contains the output image.
            File imgFile  = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), imageName);
            selectedImagePath = imgFile.toString();

            if (!imgFile.getParentFile().exists()) {
                imgFile.getParentFile().mkdirs();
            }

            // the authority must match the FileProvider declared in the manifest
            contentUri = FileProvider.getUriForFile(context, "com.draletia.tiwe.fileprovider",imgFile);
            Intent intentToCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentToCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentToCamera.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            intentToCamera.putExtra("android.intent.extras.CAMERA_FACING", CameraInfo.CAMERA_FACING_FRONT);
            Log.i("selectedImagePath:" , selectedImagePath);
            Log.i("path:" , contentUri.toString());
            // With REQUEST_CAMERA, onActivityResult sets photoSource to 2 and calls processPhoto.
            activity.startActivityForResult(intentToCamera, REQUEST_CAMERA);
        } else {/* Android 7.0以下 */

            Intent intentToCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // prompt the name of the image.
            imageName = "tiwe_" + genPhotoName() + ".JPG";
            // file contains the output image.
            File imgFile  = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), imageName);
            selectedImagePath = imgFile.toString();
            // Below 7.0 the file URI is handed to the camera app directly, with no FileProvider.
            intentToCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
            intentToCamera.putExtra("android.intent.extras.CAMERA_FACING", CameraInfo.CAMERA_FACING_FRONT);
            Log.i("selectedImagePath:" , selectedImagePath);
            Log.i("path:" , imgFile.toString());
            activity.startActivityForResult(intentToCamera, REQUEST_CAMERA);
        }
    }

    /** open gallery and choose image for profile */
    private void openGallery() {

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {/* Android 7.0以上 */

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setType("image/*");
        // The chooser is launched with REQUEST_ALBUMS, which routes the result to
        // onSelectFromGalleryResult.
        activity.startActivityForResult(Intent.createChooser(intent, context.getString(R.string.open_gallery)), REQUEST_ALBUMS);
    }

    private void openGalleryOfVideoAndImage() {

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {/* Android 7.0以上 */

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setType("video/*");
        // REQUEST_VIDEO_ALBUMS routes the result to onSelectFromVideoGallery.
        activity.startActivityForResult(Intent.createChooser(intent, context.getString(R.string.open_gallery)), REQUEST_VIDEO_ALBUMS);
    }

    /**
     * Results other than RESULT_OK are ignored, so a cancelled pick or capture leaves the stored
     * paths and bitmap as they were.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQUEST_ALBUMS) {
                // photoSource must be set before processing because processPhoto reads it to
                // choose its read path.
                photoSource = 1;
                onSelectFromGalleryResult(data);
            } else if (requestCode == REQUEST_CAMERA) {
                photoSource = 2;
                processPhoto();
            } else if (requestCode == REQUEST_VIDEO) {
                // A recording returns the path chosen in openVideoRecorder; the intent data is not
                // used.
                callback.setVideoView(selectedVideoPath);
            } else if (requestCode == REQUEST_VIDEO_ALBUMS) {
                onSelectFromVideoGallery(data);
            }
        }
    }

    private void onSelectFromVideoGallery(Intent data) {

        if (data.getData().toString().startsWith("content://com.google")) { /*google影片*/

            InputStream is = null;
            try {
                is = activity.getContentResolver().openInputStream(Uri.parse(data.getData().toString()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            File googleVideo = null;
            try {
                googleVideo = streamToFile(is, "googleVideo", ".mp4");
            } catch (IOException e) {
                e.printStackTrace();
            }

            selectedVideoPath = googleVideo.getPath();
            callback.setVideoView(selectedVideoPath);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {/* Android 7.0以上 */

            Uri videoUri = data.getData();
            // Images.Media.DATA names the shared _data column, which video rows also carry, so the
            // query works on a video URI.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Get the cursor
            Cursor cursor = activity.managedQuery(videoUri, filePathColumn, null, null, null);
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider does not
            // return this column.
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Move to first row
            cursor.moveToFirst();
            // The path comes from the first row only, which is the picked item.
            selectedVideoPath = cursor.getString(columnIndex);
            callback.setVideoView(selectedVideoPath);

        } else {/* Android 7.0以下 */

            Uri videoUri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Get the cursor
            Cursor cursor = activity.managedQuery(videoUri, filePathColumn, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Move to first row
            cursor.moveToFirst();
            selectedVideoPath = cursor.getString(columnIndex);
            callback.setVideoView(selectedVideoPath);
        }
    }


    /** get select image from gallery */
    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(final Intent data) {

        // Same routing as onSelectFromVideoGallery, except that a failure to open or copy the
        // stream returns early, so processPhoto is not called and the callback is not invoked.
        if (data.getData().toString().startsWith("content://com.google")) { /*google圖片*/

            InputStream is = null;
            try {
                is = activity.getContentResolver().openInputStream(Uri.parse(data.getData().toString()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            File googleImage = null;
            try {
                // createTempFile adds a unique part between prefix and suffix, so each pick gets
                // its own file.
                googleImage = streamToFile(is, "googlePhoto", ".jpg");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            selectedImagePath = googleImage.getPath();
            processPhoto();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {/* Android 7.0以上 */

            Uri photoUri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Get the cursor
            Cursor cursor = activity.managedQuery(photoUri, filePathColumn, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Move to first row
            cursor.moveToFirst();
            // Camera shots aside, processPhoto reads the image by this path.
            selectedImagePath = cursor.getString(columnIndex);
            processPhoto();
        } else {/* Android 7.0以下 */

            Uri photoUri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Get the cursor
            Cursor cursor = activity.managedQuery(photoUri, filePathColumn, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Move to first row
            cursor.moveToFirst();
            selectedImagePath = cursor.getString(columnIndex);
            processPhoto();
        }
    }

    /**
     * Copies the stream into a new file in the default temp directory and returns it. The output
     * stream is closed here but the input stream is not.
     */
    private static File streamToFile(InputStream in, String name, String extension) throws IOException {

        File tempFile = File.createTempFile(name, extension);
        // deleteOnExit removes the file only when the VM exits normally.
        tempFile.deleteOnExit();

        try (FileOutputStream out = new FileOutputStream(tempFile)) {

            IOUtils.copy(in, out);
        }

        return tempFile;
    }

    /**
     * Decodes only the bounds first to pick inSampleSize, then decodes the scaled image and
     * rotates it by its EXIF orientation. The result goes to the callback and is kept for
     * savePhoto. A camera shot on 7.0 and later (photoSource 2) is read through contentUri. Everything
     * else is read from selectedImagePath.
     */
    protected void processPhoto() {
        
        Bitmap bitmap;
        int rotateAngle;
        // The fields are copied into locals because the locals named imgWidth and imgHeight below
        // shadow the fields with the source dimensions.
        int width = imgWidth;
        int height = imgHeight;

        /* Android7.0以上 解決圖片沒有轉正問題 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && photoSource==2) {

            FileDescriptor fd = new FileDescriptor();
            BitmapFactory.Options opt = null;
            ParcelFileDescriptor parcelFileDescriptor = null;

            try {
                opt = new BitmapFactory.Options();
                parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(contentUri, "r");
                fd = parcelFileDescriptor.getFileDescriptor();

                opt.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this decode returns null and only fills outWidth
                // and outHeight.
                bitmap = BitmapFactory.decodeFileDescriptor(fd, null, opt);

                int imgWidth  = opt.outWidth;
                int imgHeight = opt.outHeight;
                // Integer division. A 4000x3000 source with a 1000x1000 target gives ratios 4 and
                // 3, and the smaller one, 3, is used.
                int widthRatio  = imgWidth / width;
                int heightRatio = imgHeight / height;
                int ratio = Math.min(widthRatio, heightRatio);

                // Ratios from 0 to 2 are doubled: a 1500x1200 source with a 1000x1000 target gives
                // a ratio of 1 and a sample size of 2. A source smaller than the target gives 0,
                // which BitmapFactory treats as 1. Ratios of 3 or more are used as they are.
                if(ratio >= 0 && ratio <= 2) {

                    opt.inSampleSize = ratio * 2;
                } else {

                    opt.inSampleSize = ratio;
                }

                opt.inJustDecodeBounds = false;
                opt.inPurgeable = true;
                // This second decode produces the scaled pixels and reuses the options that now
                // carry the sample size.
                bitmap = BitmapFactory.decodeFileDescriptor(fd, null, opt);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // If the URI cannot be opened, the bitmap stays null.
                bitmap = null;
            }

            int orientation = 0;
            try {
                // The FileDescriptor constructor of ExifInterface exists from API 24, which the
                // 7.0 check above guarantees.
                ExifInterface exif = new ExifInterface(fd);
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The descriptor is closed only here, because both decodes and the EXIF read use it.
            IOUtils.closeQuietly(parcelFileDescriptor);

            // Only the three pure rotations are mapped; normal, mirrored and missing orientations
            // all give 0.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {

                rotateAngle = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {

                rotateAngle = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {

                rotateAngle = 270;
            } else {

                rotateAngle = 0;
            }
        } else {

            int orientation = 0;
            try {
                // Gallery picks, copied temp files and camera shots below 7.0 are all read by path
                // here, with orientation read before decoding.
                ExifInterface exifReader = new ExifInterface(selectedImagePath);
                orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {

                rotateAngle = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {

                rotateAngle = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {

                rotateAngle = 270;
            } else {

                rotateAngle = 0;
            }

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            // Bounds-only decode; the sample-size rules that follow match the 7.0 branch.
            BitmapFactory.decodeFile(selectedImagePath, opt);
            int imgWidth  = opt.outWidth;
            int imgHeight = opt.outHeight;
            int widthRatio  = imgWidth / width;
            int heightRatio = imgHeight /height;
            int ratio = Math.min(widthRatio, heightRatio);

            opt.inJustDecodeBounds = false;
            if(ratio >= 0 && ratio <= 2) {

                opt.inSampleSize = ratio * 2;
            } else {

                opt.inSampleSize = ratio;
            }
            opt.inPurgeable = true;
            bitmap = BitmapFactory.decodeFile(selectedImagePath, opt);
        }

        /* rotate image */
        Matrix matrix = new Matrix();
        // createBitmap with the matrix makes a new rotated bitmap; a 90 or 270 degree turn swaps
        // width and height.
        if (rotateAngle != 0) {

            matrix.postRotate(rotateAngle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // For camera shots the path is the DCIM target, and for Google picks it is the temp copy.
        callback.setImgView(bitmap, selectedImagePath);
        // Kept so savePhoto can write the bitmap later.
        outputBitmap = bitmap;
    }


    /**
     * Compresses the last bitmap to JPEG at quality 90 in memory, writes it to a new DCIM file and
     * then recycles it. After savePhoto the bitmap given to setImgView must no longer be drawn.
     * Nothing happens if no image has been processed.
     */
    public void savePhoto() {

        if(null != outputBitmap) {

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            outputBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            // The millisecond timestamp gives each save its own file name.
            File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "digo" + System.currentTimeMillis() + ".JPG");
            // The path is updated before the write, so it points at the new file even if writing
            // fails; failures are only printed.
            selectedImagePath = f + "";
            try {

                f.createNewFile();
                FileOutputStream fo = new FileOutputStream(f);
                fo.write(bytes.toByteArray());
                fo.close();
            } catch (FileNotFoundException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }

            if(outputBitmap != null && !outputBitmap.isRecycled()) {

                outputBitmap.recycle();
            }
        }
    }

    /**
     * Formats the current time in the default time zone as eight date digits, an underscore and
     * six time digits.
     */
    private String genPhotoName() {

        DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return df.format(System.currentTimeMillis());
    }

}
