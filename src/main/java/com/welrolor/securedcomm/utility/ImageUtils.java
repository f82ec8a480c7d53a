/*
 * Creates camera and encrypted output files in the public DCIM folder, resolves content URIs to
 * file paths, and decodes images downsized to a target pixel count, with optional EXIF rotation.
 * getCameraOutputFile and getEncryptedFile each generate a timestamped name and store it in a
 * static field. The matching getters read that field back, so each getter must be called after its
 * generator in the same process. The decoding methods first decode bounds only to learn the image
 * size, then close and reopen the stream. They then decode with an inSampleSize before resizing or
 * rotating the result.
 */
package com.welrolor.securedcomm.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * An class used to centralise Image or picture  related operations
 */
public class ImageUtils {

    /**
     * Output filename last selected in gallery
     */
    private static String lastFileSelected;
    /**
     * Set by getEncryptedFile and read back by getEncrptedFile; it stays null until the first
     * generation, and a null child name makes the File constructor throw NullPointerException.
     */
    private static String encryptedfileselected;
    public static String TAG = "ImageUtils";

    /**
     * Create a local file to store picture taken by camera
     *
     * @return File
     */
    public static File getCameraOutputFile() {
        // The millisecond timestamp gives each call a fresh name such as "<millis>_sc.jpg";
        // storing it is what lets getLastCameraOutputFile and getLastCameraImageUri find the same
        // file later.
        lastFileSelected = System.currentTimeMillis() + "_sc.jpg";
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), lastFileSelected);
    }

    /**
     * Return the last reference to output file from camera
     *
     * @return File
     */
    public static File getLastCameraOutputFile() {
        // Rebuilds the path from the stored name, so it must follow getCameraOutputFile; before
        // that the name is null and construction throws NullPointerException.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), lastFileSelected);
    }

    /**
     * Same scheme as getCameraOutputFile with the "_scd.jpg" suffix, replacing the stored
     * encrypted name on each call.
     */
    public static File getEncryptedFile() {
        encryptedfileselected = System.currentTimeMillis() + "_scd.jpg";
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), encryptedfileselected);
    }

    public static File getEncrptedFile() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), encryptedfileselected);
    }

    /**
     * Return the last imageUri from camera
     *
     * @param context
     * @return Uri
     */
    public static Uri getLastCameraImageUri(Context context) {
        File file = getLastCameraOutputFile();
        // The authority must match a FileProvider declared by the app and the file must lie under
        // its configured paths, or getUriForFile throws IllegalArgumentException; no new name is
        // generated here.
        return FileProvider.getUriForFile(context.getApplicationContext(), "com.welrolor.securedcomm.provider", file);
    }


    /**
     * Need ro return a uri so that camera saves file in provided path
     *
     * @param context
     * @return uri
     */
    public static Uri getCameraImageUri(Context context) {
        Uri imageUri = null;

        try {
            File file = getCameraOutputFile();

            // getCameraOutputFile runs first, so the stored name changes even if building the URI
            // then fails.
            imageUri = FileProvider.getUriForFile(context.getApplicationContext(), "com.welrolor.securedcomm.provider", file);

        } catch (Exception ex) {
            ex.printStackTrace();

        }

        // Null when URI creation threw, so callers must check it before passing it to the camera.
        return imageUri;

    }

    /**
     * Return the file path stored in the data column for the given uri
     *
     * @param context
     * @return Path
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        String result = null;

        // A null uri returns null without querying.
        if (uri != null) {
            Cursor cursor = null;
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                // Only the DATA column is requested; the code assumes a non-null cursor with at
                // least one row, and getColumnIndexOrThrow throws IllegalArgumentException if the
                // column is absent.
                cursor = context.getContentResolver().query(uri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                result = cursor.getString(column_index);
            } finally {
                // The cursor is closed even when a lookup throws; the exception itself still
                // reaches the caller.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }


    /**
     * Decodes filePath to a bitmap of roughly 30000 pixels with its aspect ratio kept, or at full
     * size when it is already at or under that count; returns null on IOException.
     */
    public static Bitmap getScaledBitmap(String filePath, Context context) {

        Uri uri = Uri.fromFile(new File(filePath));

        // A total pixel count, not a side length: about 200 × 150 for a 4:3 image.
        final int THUMBNAIL_SIZE = 30000;

        Bitmap bitmap = null;

        try {

            ContentResolver contentResolver = context.getContentResolver();

            InputStream input = contentResolver.openInputStream(uri);

            BitmapFactory.Options originalBitmap = new BitmapFactory.Options();

            // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
            originalBitmap.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(input, null, originalBitmap);

            if (input != null) {
                // The bounds decode consumed this stream, so it is closed and a new one is opened
                // below.
                input.close();
            }

            int scale = 1;

            // Finds the smallest integer scale with width × height / scale² at or under the
            // target; for 4000 × 3000 (12,000,000 pixels) that is 20, since 12,000,000 / 400 =
            // 30000.
            while ((originalBitmap.outWidth * originalBitmap.outHeight) * (1 / Math.pow(scale, 2)) > THUMBNAIL_SIZE) {
                scale++;
            }

            Log.d("Image Resize", "scale = " + scale + ", orig-width: " + originalBitmap.outWidth + ",orig - height: " + originalBitmap.outHeight);

            input = contentResolver.openInputStream(uri);

            if (scale > 1) {
                scale--;
                // scale to max possible inSampleSize that still yields an image
                // larger than target
                BitmapFactory.Options options = new BitmapFactory.Options();
                // In the 4000 × 3000 case this is 19, which BitmapFactory rounds down to the power
                // of two 16, giving about 250 × 188 before the exact resize.
                options.inSampleSize = scale;

                bitmap = BitmapFactory.decodeStream(input, null, options);

                // resize to desired dimensions
                int height = bitmap.getHeight();
                int width = bitmap.getWidth();

                Log.d(TAG, "1th scale operation dimenions - width: " + width + ",height: " + height);

                // Solves x × y = THUMBNAIL_SIZE with x / y equal to the decoded aspect ratio; for
                // a 4:3 decode y = sqrt(30000 / (4/3)) = 150 and x = 150 × 4/3 = 200.
                double y = Math.sqrt(THUMBNAIL_SIZE / (((double) width) / height));
                double x = (y / height) * width;

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) x, (int) y, true);
                // The intermediate bitmap is recycled once the scaled copy exists, so it must not
                // be used afterwards.
                bitmap.recycle();
                bitmap = scaledBitmap;

                System.gc();
            } else {
                // Scale 1 means the image is already at or under the target, so it is decoded at
                // full size.
                bitmap = BitmapFactory.decodeStream(input);
            }

            if (input != null) {
                input.close();
            }

            Log.d(TAG, "bitmap size - width: " + bitmap.getWidth() + ", height: " + bitmap.getHeight());

            return bitmap;

        } catch (IOException e) {
            // Only IOException is caught; other runtime failures reach the caller.
            Log.e(TAG, e.getMessage(), e);

            return null;
        }

    }

    /**
     * Same sampling and sizing as getScaledBitmap, but the final resize goes through a Matrix that
     * also holds the EXIF rotation from getMatrix, so one createBitmap call both scales and
     * rotates.
     */
    public static Bitmap getScaledBitmapNew(String filePath, Context context) {

        Uri uri = Uri.fromFile(new File(filePath));

        final int THUMBNAIL_SIZE = 30000;

        Bitmap bitmap;

        try {

            Matrix matrix = getMatrix(context, filePath, uri);

            ContentResolver contentResolver = context.getContentResolver();

            InputStream input = contentResolver.openInputStream(uri);

            BitmapFactory.Options originalBitmap = new BitmapFactory.Options();

            originalBitmap.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(input, null, originalBitmap);

            if (input != null) {
                input.close();
            }

            int scale = 1;

            while ((originalBitmap.outWidth * originalBitmap.outHeight) * (1 / Math.pow(scale, 2)) > THUMBNAIL_SIZE) {
                scale++;
            }

            Log.d("Image Resize", "scale = " + scale + ", orig-width: " + originalBitmap.outWidth + ",orig - height: " + originalBitmap.outHeight);

            input = contentResolver.openInputStream(uri);

            if (scale > 1) {
                scale--;
                // scale to max possible inSampleSize that still yields an image
                // larger than target
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = scale;

                bitmap = BitmapFactory.decodeStream(input, null, options);

                // resize to desired dimensions
                int height = bitmap.getHeight();
                int width = bitmap.getWidth();

                Log.d(TAG, "1th scale operation dimenions - width: " + width + ",height: " + height);

                double y = Math.sqrt(THUMBNAIL_SIZE / (((double) width) / height));
                double x = (y / height) * width;

                // preScale applies the scale before the rotation already in the matrix, so the
                // source shrinks to (int) x × (int) y and is then rotated; at 90 or 270 degrees
                // the output's width and height swap.
                matrix.preScale((float) (int) x / width, (float) (int) y / height);

                Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

                bitmap.recycle();
                bitmap = scaledBitmap;

                System.gc();
            } else {
                bitmap = BitmapFactory.decodeStream(input);
            }

            if (input != null) {
                input.close();
            }

            Log.d(TAG, "bitmap size - width: " + bitmap.getWidth() + ", height: " + bitmap.getHeight());

            return bitmap;

        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);

            return null;
        }

    }


    /**
     * Maps the file's EXIF orientation to a rotation matrix of 0, 90, 180 or 270 degrees.
     */
    private static Matrix getMatrix(Context context, String filePath, Uri uri) {
        int rotation = 0;

        try {
            context.getContentResolver().notifyChange(uri, null);
            File imageFile = new File(filePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());

            int exifRotation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three plain rotation values are mapped; normal, missing and mirrored
            // orientations leave rotation at 0.
            switch (exifRotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }

            Log.v("Common.TAG", "Exif orientation: " + exifRotation);
        } catch (Exception e) {
            // Any failure reading EXIF is printed and swallowed, so a matrix with rotation 0 is
            // still returned.
            e.printStackTrace();
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);

        return matrix;

    }

    /**
     * Decodes selectedImage sampled toward 1024 × 1024, then rotates it by its EXIF orientation;
     * I/O failures propagate as IOException.
     */
    public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri selectedImage)
            throws IOException {
        int MAX_HEIGHT = 1024;
        int MAX_WIDTH = 1024;

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream imageStream = context.getContentResolver().openInputStream(selectedImage);
        BitmapFactory.decodeStream(imageStream, null, options);
        // The bounds pass consumes the stream, so the image is reopened for the real decode.
        imageStream.close();

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        imageStream = context.getContentResolver().openInputStream(selectedImage);
        Bitmap img = BitmapFactory.decodeStream(imageStream, null, options);
        if (imageStream != null) {
            imageStream.close();
        }

        // When a rotation applies, rotateImage recycles the decoded bitmap, so only the returned
        // one is valid.
        img = rotateImageIfRequired(img, selectedImage);
        return img;
    }

    /**
     * Takes the smaller of the rounded width and height ratios, then raises it until the sampled
     * pixel count is at most twice reqWidth × reqHeight; an image within both limits gets 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);
            // For 4000 × 3000 against 1024, round(2.93) = 3 and round(3.91) = 4, so 3; 12,000,000
            // / 9 fits under the 2,097,152 cap, and BitmapFactory rounds 3 down to 2 when
            // decoding.
            inSampleSize = Math.min(halfHeight, halfWidth);

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory, so this should be
            // recalculated.
            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down further
            final float totalPixelsCap = reqWidth * reqHeight * 2;

            // A panorama of 8000 × 1000 gets ratio 1, but 8,000,000 exceeds the cap, so the loop
            // moves to 2, where 8,000,000 / 4 = 2,000,000 fits.
            while (totalPixels / (inSampleSize * inSampleSize) > totalPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }


    private static Bitmap rotateImageIfRequired(Bitmap img, Uri selectedImage) throws IOException {
        // The Uri's path component is passed to ExifInterface as a filesystem path, so it must
        // name a readable file, or the constructor's IOException propagates.
        ExifInterface ei = new ExifInterface(selectedImage.getPath());
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    /**
     * Returns a new rotated bitmap and recycles the input, so callers must use only the returned
     * one.
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        img.recycle();
        return rotatedImg;
    }

}
