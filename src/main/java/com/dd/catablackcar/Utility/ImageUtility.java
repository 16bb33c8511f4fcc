package com.dd.catablackcar.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picking a picture (gallery or camera) and sizing bitmaps.
 */
public class ImageUtility {

    private static final String CHOOSER_TITLE = "Select Image";
    private Context context;

    public ImageUtility(Context context) {
        this.context = context;
    }

    /**
     * A chooser over the gallery, with the camera offered beside it. The gallery answers with a
     * content uri, the camera with a thumbnail in the "data" extra.
     */
    public Intent getPickImageIntent() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent chooserIntent = Intent.createChooser(pickIntent, CHOOSER_TITLE);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{cameraIntent});
        return chooserIntent;
    }

    /**
     * The picked picture: decoded from the result's uri, or else the camera's thumbnail. Null when
     * the pick was cancelled or the uri cannot be read.
     */
    public Bitmap getImageFromResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null)
            return null;
        Uri uri = data.getData();
        if (uri != null) {
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return data.getParcelableExtra("data");
    }

    /**
     * Scales both sides by scale, e.g. 0.5f halves them. With recycle, the source bitmap is
     * recycled once a new one was made.
     */
    public Bitmap resizeBitmapByScale(Bitmap bitmap, float scale, boolean recycle) {
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        if (width == bitmap.getWidth() && height == bitmap.getHeight())
            return bitmap;
        Bitmap target = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (recycle && target != bitmap)
            bitmap.recycle();
        return target;
    }

    /**
     * Draws the drawable resource into a new width x height bitmap, so both image and shape
     * drawables work.
     */
    public static Bitmap resizeBitmap(int drawableId, int width, int height, Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
