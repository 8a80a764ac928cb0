/*
 * Reads image dimensions without decoding pixels and uses them to check decodability or to load a
 * downscaled bitmap.
 */
package quataro.ty.com.nfcapp_yichang.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImgUtils {

    /**
     * A bounds-only decode sets outWidth and outHeight to -1 when the file cannot be decoded, so
     * both must differ from -1 for true.
     */
    public static final boolean isComplete(String picPath) {
        boolean isComplete = false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picPath, options);
        if (!options.mCancel && options.outWidth != -1
                && options.outHeight != -1) {
            isComplete = true;
        }

        return isComplete;
    }

    /**
     * The first pass reads only the size to pick inSampleSize; the second pass decodes the pixels
     * at that scale.
     */
    public static final Bitmap decodeBitmapInScale(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = caculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Doubles the factor while both halved sides still exceed the request; for 4000x3000 to
     * 1000x750, halves 2000x1500 give 2, then 1000 is not above 1000, so 2 is returned, keeping
     * 2000x1500.
     */
    public static final int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        if (width > reqWidth || height > reqHeight) {
            int halfWidth = width / 2;
            int halfHeight = height / 2;
            while ((halfWidth / inSampleSize) > reqWidth
                    && (halfHeight / inSampleSize) > reqHeight) {
                inSampleSize *= 2;
            }
        }
        Logger.LD("==>caculateInSampleSize = " + inSampleSize);
        return inSampleSize;
    }

}
