/*
 * Sizes and loads chat image thumbnails. getSizeWidthHeight and getSizeWidthHeight2 read a local
 * file's pixel bounds without decoding it. getAspectRatio turns those bounds into a
 * width-to-height value, corrected by the EXIF rotation from getRotateDegree. loadPic or loadPic2
 * then fit that value into a square box, write the size into the view's FrameLayout params, and
 * hand the same size and an orientation to IMGlideImageUtils.displayRound. Separately, the class
 * offers bitmap rotation, a lazily built process-wide LRU byte cache and a video cover loader.
 */
package com.prilano.imlibrary.chat.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.LruCache;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prilano.imlibrary.chat.view.MaskImageView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ImageLoadUtil {

    public interface CallBack {
        public void loadSuccess();
    }

    public static Bitmap rotate(Bitmap src, int angle, float x, float y) {
        // Delegates with recycle false, so the source bitmap is left intact.
        return rotate(src, angle, x, y, false);
    }

    public static Bitmap rotate(Bitmap src, int angle, float x, float y,
                                boolean recycle) {
        // A null bitmap, or one with a zero side, yields null rather than an exception.
        if (isEmptyBitmap(src)) {
            return null;
        }
        // An angle of zero returns the same instance untouched, so callers must not assume a copy,
        // and recycle has no effect on this path.
        if (angle == 0) {
            return src;
        }
        Matrix matrix = new Matrix();
        // Rotates around (x, y); createBitmap sizes the output to the rotated bounds, so 90 on a
        // 400x300 bitmap gives 300x400.
        matrix.setRotate(angle, x, y);
        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                src.getHeight(), matrix, true);
        // 是否需要回收
        if (recycle && !src.isRecycled() && bmp != src) {
            // Recycling only when bmp differs covers the case where createBitmap hands back the
            // source itself.
            src.recycle();
        }
        return bmp;
    }

    private static boolean isEmptyBitmap(Bitmap src) {
        return src == null || src.getWidth() == 0 || src.getHeight() == 0;
    }

    //获取视频封面
    public static void loadVideoCover(Context context, String url, ImageView view) {

        Uri uri = Uri.fromFile(new File(url));

        // Uses the given context, so the request follows that context's lifecycle rather than the
        // app's; the path string goes to Glide unchanged.
        Glide.with(context).load(url).into(view);
    }

    public static void getSizeWidthHeight(Activity context, String videoIconUrl, ImageView view, ArrayList<String> listNoExsit, IMGlideImageUtils.NoImgDefaultRolesType rolesType) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight, so no pixel memory is allocated
        // for the image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(videoIconUrl, options);
        double scalePic = getAspectRatio(videoIconUrl, options);
        // The view must sit in a FrameLayout, because loadPic casts its layout params.
        loadPic(scalePic, context, videoIconUrl, view, listNoExsit, rolesType);
    }

    public static void getSizeWidthHeight2(Activity context, String videoIconUrl, MaskImageView view, ArrayList<String> listNoExsit, IMGlideImageUtils.NoImgDefaultRolesType rolesType) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(videoIconUrl, options);
        double scalePic = getAspectRatio(videoIconUrl, options);
        // Same flow as getSizeWidthHeight, but the MaskImageView is sized and its inner picture
        // view is loaded.
        loadPic2(scalePic, context, videoIconUrl, view, listNoExsit, rolesType);
    }

    /**
     * Fits the ratio into a square box and writes the result into the view's params before
     * loading. With boxSize 420: ratio 2 gives 420x210; ratio 5 gives width 420 and height the
     * smaller of 140 and 84, so 84; ratio 0.5 gives 210x420; ratio 0.2 gives 84x420; a ratio of
     * exactly 1, or NaN, which fails both comparisons, gives 420x420.
     */
    public static void loadPic(double scalePic, Activity context, String videoIconUrl, ImageView view, ArrayList<String> listNoExsit, IMGlideImageUtils.NoImgDefaultRolesType rolesType) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view
                .getLayoutParams();
        int width = 0;
        int height = 0;
        // 140 dp converted by Util.dpToPx; every thumbnail's longer side ends up equal to boxSize.
        float boxSize = Util.dpToPx(context, 70 + 50 + 10 + 10); //正方形的宽和高
        int radius = 0;
        IMGlideImageUtils.NoImgDefaultType imgType = null;   //图片显示方向：垂直或水平
        if (scalePic > 1) { //横屏图片

            if (scalePic < 3) { //宽高比小于3的横屏图片，不足以称之为长图

                width = (int) boxSize;
                height = (int) (boxSize / scalePic);

                layoutParams.width = width;
                layoutParams.height = height;
            } else if (scalePic >= 3) { //宽高比>=3的长图


                float scaleTemp = boxSize / 3;
                float heightTemp = (float) (boxSize / scalePic);

                width = (int) boxSize;

                // 高度取两者中较小的值
                if (scaleTemp > heightTemp) {
                    height = (int) heightTemp;
                } else {
                    height = (int) scaleTemp;
                }

                layoutParams.width = width;
                layoutParams.height = height;
            }

            // Writing the params back makes the parent lay the view out again at the new size
            // before the image arrives.
            view.setLayoutParams(layoutParams);

            radius = (int) Util.dpToPx(context, 5);   //显示圆角角度
            imgType = IMGlideImageUtils.NoImgDefaultType.HORIZONTAL;


        } else if (scalePic < 1) { //竖屏图片
            if (scalePic <= (double) 1 / 3) { //长图
                float scaleTemp = boxSize / 3;
                float heightTemp = (float) (boxSize * scalePic);

                // 宽度取两者中较小的值
                if (scaleTemp > heightTemp) {
                    width = (int) heightTemp;
                } else {
                    width = (int) scaleTemp;
                }

                height = (int) boxSize;
            } else {
                width = (int) (boxSize * scalePic);
                height = (int) (boxSize);
            }


            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);

            radius = (int) Util.dpToPx(context, 5);
            imgType = IMGlideImageUtils.NoImgDefaultType.VERTICAL;

        } else {  //方形图片
            width = (int) boxSize;
            height = (int) boxSize;
            layoutParams.width = width;
            layoutParams.height = height;

            view.setLayoutParams(layoutParams);
            radius = (int) Util.dpToPx(context, 5);
            // Square images use the VERTICAL fallback drawables, the same as portrait ones.
            imgType = IMGlideImageUtils.NoImgDefaultType.VERTICAL;
        }

        // The computed width and height double as Glide's override size, so the image is decoded
        // and cropped to the on-screen box.
        IMGlideImageUtils.displayRound(view, videoIconUrl, radius, listNoExsit, imgType, rolesType, layoutParams.width, layoutParams.height);

    }

    /**
     * Like loadPic, but with a 143 dp box and double arithmetic; the layout params go to the
     * MaskImageView, while displayRound loads into its inner getPic() view at that same size.
     */
    public static void loadPic2(double scalePic, Activity context, String videoIconUrl, MaskImageView view, ArrayList<String> listNoExsit, IMGlideImageUtils.NoImgDefaultRolesType rolesType) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view
                .getLayoutParams();
        int width = 0;
        int height = 0;
        double boxSize = Util.dpToPx(context, 70 + 50 + 10 + 13); //正方形的宽和高
        int radius = 0;
        IMGlideImageUtils.NoImgDefaultType imgType = null;   //图片显示方向：垂直或水平
        ImageView pic = view.getPic();

        if (scalePic > 1) { //横屏图片

            if (scalePic < 3) { //宽高比小于3的横屏图片，不足以称之为长图

                width = (int) boxSize;

                // DecimalFormat("0") rounds half-even instead of truncating: if
                // FormatterUtil.doubleExcept returns 214.6 the height is 215, and 214.5 gives 214.
                DecimalFormat decimalFormat = new DecimalFormat("0");
                String rounded = decimalFormat.format(FormatterUtil.doubleExcept(boxSize, scalePic, 10));

                height = Integer.parseInt(rounded);

                layoutParams.width = width;
                layoutParams.height = height;
            } else if (scalePic >= 3) { //宽高比>=3的长图


                double scaleTemp = boxSize / 3;
                double heightTemp = boxSize / scalePic;

                width = (int) boxSize;

                // 高度取两者中较小的值
                if (scaleTemp > heightTemp) {
                    height = (int) heightTemp;
                } else {
                    height = (int) scaleTemp;
                }

                layoutParams.width = width;
                layoutParams.height = height;
            }

            view.setLayoutParams(layoutParams);

            radius = (int) Util.dpToPx(context, 5);   //显示圆角角度
            imgType = IMGlideImageUtils.NoImgDefaultType.HORIZONTAL;


        } else if (scalePic < 1) { //竖屏图片
            if (scalePic <= (double) 1 / 3) { //长图
                double scaleTemp = boxSize / 3;
                double heightTemp = boxSize * scalePic;

                // 宽度取两者中较小的值
                if (scaleTemp > heightTemp) {
                    width = (int) heightTemp;
                } else {
                    width = (int) scaleTemp;
                }
                height = (int) boxSize;
            } else {

                // The portrait width is rounded the same way, so 143.7 becomes 144.
                String rounded = new DecimalFormat("0").format(FormatterUtil.doubleMultiply(boxSize, scalePic));

                width = Integer.parseInt(rounded);
                height = (int) boxSize;
            }


            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);

            radius = (int) Util.dpToPx(context, 5);
            imgType = IMGlideImageUtils.NoImgDefaultType.VERTICAL;

        } else {  //方形图片
            // Square images get 5 pixels added to both width and height, unlike in loadPic.
            width = (int) boxSize + 5;
            height = (int) boxSize + 5;
            layoutParams.width = width;
            layoutParams.height = height;

            view.setLayoutParams(layoutParams);
            radius = (int) Util.dpToPx(context, 5);
            imgType = IMGlideImageUtils.NoImgDefaultType.VERTICAL;
        }

        // pic, not the MaskImageView, receives the image and the enabled state that displayRound
        // sets.
        IMGlideImageUtils.displayRound(pic, videoIconUrl, radius, listNoExsit, imgType, rolesType, layoutParams.width, layoutParams.height);

    }

    //比例
    public static double getAspectRatio(String imgPath,
                                        BitmapFactory.Options options) {
        // EXIF 90 or 270 means the stored pixels are sideways, so outHeight and outWidth swap
        // places; a 4000x3000 file tagged 90 is treated as portrait, while -1 and 180 keep the
        // stored order.
        int angle = ImageLoadUtil.getRotateDegree(imgPath);
        if (angle == 90 || angle == 270) {
            return FormatterUtil.doubleExcept(options.outHeight, options.outWidth, 10);
        } else {
            // On the unrotated path a zero height yields 1, which loadPic lays out as a square.
            if (options.outHeight == 0) {//防止/0异常
                return 1;
            }
            return FormatterUtil.doubleExcept(options.outWidth, options.outHeight, 10);
        }
    }

    /**
     * Byte budget for the cache below, since sizeOf counts array lengths: 10485760 bytes.
     */
    static int cacheSize = 10 * 1024 * 1024; // 10M


    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * cache, and the lock keeps two racing first callers from creating two caches.
     */
    public static LruCache<String, byte[]> getBitmapCache() {
        if (bitmapCache == null) {
            synchronized (ImageLoadUtil.class) {
                if (bitmapCache == null) {
                    bitmapCache = new LruCache<String, byte[]>(cacheSize) {
                        @Override
                        protected int sizeOf(String key, byte[] value) {
                            // Each entry costs its byte length, so eviction starts once the stored
                            // arrays exceed cacheSize in total.
                            return value.length;
                        }
                    };
                }
            }
        }
        return bitmapCache;
    }

    /**
     * Public and writable, so setting it to null makes the next getBitmapCache call build a fresh
     * cache.
     */
    public static volatile LruCache<String, byte[]> bitmapCache = null;


    /**
     * Returns -1 only when reading the EXIF data throws IOException; flipped or transposed
     * orientation codes, and files without the tag, map to 0.
     */
    public static int getRotateDegree(String path) {
        ExifInterface exifInterface = null;
        int angle = -1;
        try {
            exifInterface = new ExifInterface(path);
            int status = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (status) {
                case ExifInterface.ORIENTATION_NORMAL:
                    angle = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
                default:
                    angle = 0;
                    break;
            }
            return angle;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return angle;
    }

}
