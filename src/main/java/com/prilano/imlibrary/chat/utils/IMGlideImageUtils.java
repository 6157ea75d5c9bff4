/*
 * Loads chat images and avatars into ImageViews through Glide, with each public method building
 * one request and starting it with into(). Every request is made from the application context. The
 * avatar methods key the cache on the URL string and differ only in their placeholder and fallback
 * drawables. displayRound crops to rounded corners at a fixed size, and on failure it picks a
 * fallback drawable by orientation and side and keeps a caller-owned list of failed URLs in step;
 * ImageLoadUtil works out that size and orientation before calling it. The public static fields
 * hold avatar-update state shared across the process.
 */
package com.prilano.imlibrary.chat.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.prilano.imlibrary.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IMGlideImageUtils {

    /**
     * Process-wide avatar state, public and writable from anywhere; the loaders here build their
     * signatures from the URL rather than from these values.
     */
    public static long currentAvatarSingnature = 0;
    public static long csAvatarUpdateSignature = 0;
    public static List<String> mCSUpdateAvatarUrlList = new ArrayList<>();

    /**
     * 显示图片
     */
    public static void displayImage(final String mImageUrl, ImageView imageView, final ImageLoadListener loadListener)
    {
        // The application context ties the request to the app's lifecycle rather than an
        // activity's, so it is not paused or cleared when a screen stops.
        Glide.with(imageView.getContext().getApplicationContext())
                .load(mImageUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Reports the failure to the optional listener, then returns false so
                        // Glide goes on with its own failure handling; a null listener only skips
                        // the report.
                        if (loadListener != null)
                        {
                            loadListener.onLoadFail();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the drawable into the view itself.
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .fitCenter()
                .dontAnimate()
                .into(imageView);
    }

    /**
     * 根据bytearray显示图片，不做磁盘缓存
     */
    public static void displayImage(byte[] byteArray, final ImageView imageView)
    {
        // The bytes are decoded as a Bitmap and never written to the disk cache, since the source
        // is already in memory.
        Glide.with(imageView.getContext().getApplicationContext())
                .asBitmap()
                .load(byteArray)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .fitCenter()
                .into(imageView);
    }

    public static void displayChatCircle(final ImageView imageView, String url)
    {
        // Falls back to the generic avatar drawable when the load fails.
        displayCircle(imageView,url, R.drawable.avatar_default);
    }

    /**
     * 显示用户圆形头像
     */
    public static void displayCircle(final ImageView imageView, String url, int errorResId)
    {
        // The URL string is the cache signature, so a new image is fetched only when the URL
        // itself changes. The view's current drawable is the placeholder, so the previous avatar
        // stays visible until the new one is ready. errorResId is shown only on error.
        // Integer.MIN_VALUE is Glide's original-size marker, so the view's size does not limit
        // decoding.
        Glide.with(imageView.getContext().getApplicationContext())
                .load(url)
                .signature(new ObjectKey(url))
                .dontAnimate()
                .override(Integer.MIN_VALUE)
                .placeholder(imageView.getDrawable())
                .error(errorResId)
                .listener(new RequestListener<Drawable>() {
                    // Both callbacks return false, so Glide still shows the error drawable on
                    // failure and the image on success; they add no behaviour of their own.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false)
                .into(imageView);
    }

    /**
     * 显示用户头像，没有过渡动画
     */
    public static void displayCircleNoTransfer(final ImageView imageView, String url, final ImageLoadListener loadListener)
    {
        // Unlike displayCircle, there is no URL signature, placeholder or error drawable, and a
        // failure is only reported through the listener.
        Glide.with(imageView.getContext().getApplicationContext())
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (loadListener != null)
                        {
                            loadListener.onLoadFail();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imageView);
    }

    /**
     * One default frame drawable is used both while loading and on failure, so the previous image
     * is not kept on screen the way displayCircle keeps it.
     */
    public static void displayFrameCircle(final ImageView imageView, String url)
    {
        Glide.with(imageView.getContext().getApplicationContext())
                .load(url)
                .override(Integer.MIN_VALUE)
                .error(R.drawable.icon_frame_avatar_default)
                .placeholder(R.drawable.icon_frame_avatar_default)
                .signature(new ObjectKey(url))
                .dontAnimate()
                .skipMemoryCache(false)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imageView);
    }

    /**
     * 显示群组圆形头像
     */
    public static void displayGroupCircle(final ImageView imageView, String url)
    {
        // Same as displayChatCircle but falls back to the group drawable.
        displayCircle(imageView,url,  R.drawable.icon_game_avator_group);
    }


    /**
     * 显示圆角图片，加载失败时显示默认占位图并记录到listNoExsit
     */
    public static void displayRound(final ImageView imageView, final String imageUrl, int imageRadius, final ArrayList<String> listNoExsit, final NoImgDefaultType type, final NoImgDefaultRolesType rolesType, int width, int height)
    {
        // Re-enabled before each load because an earlier failure on this view may have left it
        // disabled; the callbacks below set the final state.
        imageView.setEnabled(true);
        // The options go to this request alone, not to the shared request manager's defaults.
        Glide.with(imageView.getContext().getApplicationContext())
                .load(imageUrl)
                .apply(
                        new RequestOptions()
                                .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(imageRadius)))
                                .override(width, height))
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // VERTICAL selects the vertical drawables, and any other value, null
                        // included, selects the horizontal ones; within each, OTHERSIDE gets the
                        // plain drawable and any other value gets the _self one.
                        if (type == NoImgDefaultType.VERTICAL)
                        {
                            if (rolesType == NoImgDefaultRolesType.OTHERSIDE)
                            {
                                imageView.setImageResource(R.drawable.icon_vertical_no_img_default); //垂直方向的默认占位图
                            }else
                            {
                                imageView.setImageResource(R.drawable.icon_vertical_no_img_default_self);//垂直方向的默认占位图
                            }
                        }else {

                            if (rolesType == NoImgDefaultRolesType.OTHERSIDE)
                            {
                                imageView.setImageResource(R.drawable.icon_horizontal_no_img_default); //水平方向的默认占位图
                            }else
                            {
                                imageView.setImageResource(R.drawable.icon_horizontal_no_img_default_self); //水平方向的默认占位图
                            }
                        }

                        // The caller owns listNoExsit; the URL is added at most once, so repeated
                        // failures of the same URL leave a single entry.
                        if (listNoExsit != null)
                        {
                            if (!listNoExsit.contains(imageUrl))
                            {
                                listNoExsit.add(imageUrl);
                            }
                        }

                        // The disabled state marks a missing image, and returning true stops Glide
                        // from replacing the fallback drawable that was just set.
                        imageView.setEnabled(false);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Removes every copy of the URL through the iterator, because calling
                        // list.remove inside a for-each loop would throw
                        // ConcurrentModificationException.
                        if (listNoExsit != null)
                        {
                            for (Iterator<String> iterator = listNoExsit.iterator(); iterator.hasNext();)
                            {
                                String fileUrl= iterator.next();
                                if (imageUrl.equals(fileUrl))
                                {
                                    iterator.remove();
                                }
                            }
                        }

                        // Re-enabled to mark the image as present; returning false lets Glide set
                        // the drawable.
                        imageView.setEnabled(true);
                        return false;
                    }
                })
                .into(imageView);
    }

    public static void setCSUpdateAvatarUrlList(List<String> csUpdateAvatarUrlList) {
        // Stores the caller's list itself, not a copy, so later changes the caller makes show
        // through mCSUpdateAvatarUrlList.
        mCSUpdateAvatarUrlList = csUpdateAvatarUrlList;
    }

    public static void setCsAvatarUpdateSignature(long csAvatarUpdateSignature) {
        // Overwrites the one shared value seen by every caller in the process.
        IMGlideImageUtils.csAvatarUpdateSignature = csAvatarUpdateSignature;
    }

    /**
     * 展示图片资源的类型
     */
    public enum NoImgDefaultType
    {
        /**
         * ImageLoadUtil passes HORIZONTAL for images wider than they are tall, and VERTICAL for
         * taller or square ones.
         */
        VERTICAL,

        HORIZONTAL
    }

    /**
     * 展示图片资源的角色
     */
    public enum NoImgDefaultRolesType
    {
        /**
         * In displayRound, OTHERSIDE selects the fallback drawables without the _self suffix, and
         * OURSIDE, like any other value, selects the _self ones.
         */
        OTHERSIDE,

        OURSIDE
    }

    public interface ImageLoadListener
    {
        /**
         * Called only on load failure, from displayImage(String) and displayCircleNoTransfer;
         * success is never reported.
         */
        void onLoadFail();
    }
}
