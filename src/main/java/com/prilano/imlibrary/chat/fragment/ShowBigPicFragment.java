/*
 * Shows a swipeable, full-screen gallery of images whose list and starting index come from the
 * fragment arguments. Each entry is used first as a key into the shared bitmap cache and otherwise
 * as a file path to decode. Once a swipe settles, the current page's PhotoView gets a click
 * listener that closes the viewer, and its image is reloaded if the page is still blank. The
 * download bar and the long-press menu both save the shown bitmap on the IO thread after storage
 * permission is granted. Dragging the container fades the black backdrop, and the enter
 * shared-element transition targets the current page's image.
 */
package com.prilano.imlibrary.chat.fragment;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.app.SharedElementCallback;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prilano.imlibrary.R;
import com.prilano.imlibrary.chat.base.WalletThread;
import com.prilano.imlibrary.chat.base.RecordProgressListener;
import com.prilano.imlibrary.chat.base.ReplyCallback;
import com.prilano.imlibrary.chat.utils.FileUtils;
import com.prilano.imlibrary.chat.utils.IMGlideImageUtils;
import com.prilano.imlibrary.chat.utils.ImageLoadUtil;
import com.prilano.imlibrary.chat.utils.NoticeUtils;
import com.prilano.imlibrary.chat.utils.Util;
import com.prilano.imlibrary.chat.utils.permission.PermissionListener;
import com.prilano.imlibrary.chat.utils.permission.PermissionRequest;
import com.prilano.imlibrary.chat.view.PhotoViewContainer;
import com.prilano.imlibrary.chat.view.photo.PhotoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import picmenu.PicMenuDialog;

public class ShowBigPicFragment extends NetFragment implements View.OnClickListener  {
    private   PhotoViewContainer photoContainer ;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private PhotoView photoView;
    private LinearLayout downLayout;
    private PermissionRequest permissionRequest;
    protected ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * Replaced by the argument list in init; getCount treats null as zero pages.
     */
    private ArrayList<String> imgUrls=new ArrayList<>();
    /**
     * Starts from the argument index and moves only when a swipe settles, so it can lag behind the
     * pager while a page is still scrolling.
     */
    private int currentIndex;
    /**
     * Page position to PhotoView, filled as pages are created; getCurrentImageView looks up
     * currentIndex here.
     */
    private SparseArray<PhotoView> photoViews = new SparseArray<>();
    /**
     * Set on selection and cleared once the scroll comes to rest, so showPage runs once for each
     * page change and not on every scroll frame.
     */
    private boolean pageChanged = false;
    boolean pendingLoad = false;

    /**
     * Saving waits for the storage permission result. A denial does nothing, and a rationale case
     * shows the permission dialog instead.
     */
    private void saveImage(final Bitmap bitmap, final LinearLayout layout) {
        permissionRequest.requestPermissions(Util.getStorageCompare(), new PermissionListener() {
            @Override
            public void onGranted() {
                FileUtils.getTimeStampPath();
                // Taken now: the save and its toast go on if the viewer is left meanwhile.
                final Context context = requireActivity();
                // The Callable runs under the IO thread id, and its Boolean result comes back
                // through callback, which casts it and hands it to onResult.
                WalletThread.postTaskAndReply(WalletThread.ID.IO, new Callable<Boolean>() {
                    public Boolean call() {
                        return FileUtils.saveBitmap(context, bitmap);
                    }
                }, new ReplyCallback() {
                    public void onResult(Boolean result) {
                        if (result) {
                            NoticeUtils.showToast(context, R.string.chat_PictureSave);
                            // The bar is hidden after a successful save; onPageSelected shows it
                            // again on the next page.
                            layout.setVisibility(View.INVISIBLE);
                        } else {
                            NoticeUtils.showToast(context, R.string.chat_SaveFailedPicture);
                        }
                    }

                    @Override
                    public void callback(Object o) {
                        onResult((Boolean) o);
                    }
                });
            }

            @Override
            public void onDenied(List<String> deniedPermission) {

            }

            @Override
            public void onShouldShowRationale(List<String> deniedPermission) {
                showPermissionDialog(getResources().getString(R.string.chat_PictureAuthorize));
            }
        });

    }
    /**
     * The click binding must run first because loadCurrentImage works on the photoView field that
     * bindPhotoView sets.
     */
    private void showPage(int position) {
        bindPhotoView(position);
        loadCurrentImage(imgUrls.get(position));
    }
    private void loadCurrentImage(String url) {
        // A page that already has a drawable is left alone, so settling on a loaded page does not
        // decode it again.
        if (photoView.getDrawable() == null) {
            if (TextUtils.isEmpty(url)) {
                photoView.setBackgroundColor(Color.GRAY);
            } else {
                pendingLoad = false;
                loadImage(photoView, url);
            }
        }
    }
    private void init(View view) {
        imgUrls=getArguments().getStringArrayList("intent_imgs");
        currentIndex=getArguments().getInt("intent_img_index",0);
       setupViews(view);
        // The current page is found by its Integer position tag, and its image replaces every
        // shared element under the name transition_view. If that page is not attached yet, the map
        // is left as given.
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                ViewGroup currentPage = (ViewGroup) viewPager.findViewWithTag(viewPager.getCurrentItem());
                if (currentPage == null) return;
                View pv = currentPage.findViewById(R.id.pv_image);
                sharedElements.clear();
                sharedElements.put("transition_view", pv);
            }
        });


    }

    private void setupViews(View rootView) {

        permissionRequest = new PermissionRequest(getActivity());

        downLayout = (LinearLayout) rootView.findViewById(R.id.ll_down);
        downLayout.setOnClickListener(this);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        pagerAdapter = new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                // A null list gives zero pages instead of failing.
                return imgUrls == null ? 0 : imgUrls.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager rebuild every page whenever notifyDataSetChanged
                // is called.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.gamma_sdk_item_image_preview, null);

                final PhotoView photo = (PhotoView) itemView.findViewById(R.id.pv_image);

                // Every created page loads its own image, so neighbours kept by the pager are
                // filled before they are shown.
                loadImage(photo, imgUrls.get(position));
                container.addView(itemView);
                // The Integer tag is what findViewWithTag matches in bindPhotoView and in the
                // shared element mapping.
                itemView.setTag(position);

                photoViews.put(position, photo);

                // Only the start page is bound here. Later pages are bound from onPageScrolled
                // when a swipe settles.
                if(position==currentIndex) {
                    showPage(position);
                }
                    photo.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // A page with no picture has nothing to save.
                            if (photo.getDrawable() instanceof BitmapDrawable) {
                                showPicMenu(((BitmapDrawable) photo.getDrawable()).getBitmap());
                            }
                            // Returning false leaves the long press unconsumed.
                            return false;
                        }
                    });

                return itemView;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // The start page is set before the listener is added, so this jump does not raise
        // pageChanged.
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Swiping from page 2 to page 3 calls onPageSelected(3), and the scroll later
                // reports position 3 at offset 0, which sets currentIndex to 3 and binds that
                // page. A swipe back to 2 ends at position 2 with offset 0 in the same way.
                if (positionOffset == 0 && pageChanged) {
                    pageChanged = false;
                    currentIndex = position;
                    showPage(position);
                }
            }
            @Override
            public void onPageSelected(int position) {
                pageChanged = true;
                if (downLayout == null) return;{
                    if (downLayout.getVisibility()==View.INVISIBLE){
                        downLayout.setVisibility(View.VISIBLE);
                    }
                }

            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        photoContainer = (PhotoViewContainer) rootView.findViewById(R.id.photo_container);
        photoContainer.setBackgroundColor(getResources().getColor(R.color.color_black));
        photoContainer.setOnDragChangeListener(new RecordProgressListener() {

            @Override
            public void onUpdate(int state, float appAlpha, float alpha) {
                // The fraction is alpha times 0.8. Alpha 0 keeps solid black, alpha 0.5 blends 40%
                // toward transparent, and alpha 1 stops at 80%.
                photoContainer.setBackgroundColor((Integer) argbEvaluator.evaluate(alpha * 0.8f, getResources().getColor(R.color.color_black), Color.TRANSPARENT));
            }

            @Override
            public void onFinish() {

                releaseResources();
            }
        });
    }

    private ImageView getCurrentImageView() {
        if (photoViews.size() > 0) {
            // This can still return null when the page at currentIndex has not been created.
            return photoViews.get(currentIndex);
        }
        return null;
    }

    /**
     * 提供工廠
     */
    static public  ShowBigPicFragment newInstance(  ArrayList imgs, Integer index) {
        ShowBigPicFragment fragment = new ShowBigPicFragment();
        Bundle args = new Bundle();
        // The keys here must match the ones init reads back.
        args.putStringArrayList("intent_imgs", imgs);
        args.putInt("intent_img_index",index);
        fragment.setArguments(args);
        return fragment;
    }

    public void loadImage(PhotoView photoView, String img) {
        if (!TextUtils.isEmpty(img)) {
            // A cache hit is displayed through the Glide helper. On a miss the string is decoded
            // as a file path, and an unreadable file gives a null bitmap, which clears the view.
            if (ImageLoadUtil.getBitmapCache().get(img) != null) {
                IMGlideImageUtils.displayImage(ImageLoadUtil.getBitmapCache().get(img), photoView);
            } else {

                photoView.setImageBitmap(
                        BitmapFactory.decodeFile(img)
                );
            }
        }
    }

    /**
     * When the page view is not attached yet, the method posts itself to the next animation frame
     * and retries until the pager has created the page.
     */
    protected void bindPhotoView(final int position) {
        View currentPage = viewPager.findViewWithTag(position);
        if (null == currentPage) {
            ViewCompat.postOnAnimation(viewPager, new Runnable() {
                @Override
                public void run() {
                    bindPhotoView(position);
                }
            });
            return;
        }
        photoView = (PhotoView) currentPage.findViewById(R.id.pv_image);
        photoView.setOnClickListener(this);

    }
    @Override
    public void refreshContent() {

    }
    PicMenuDialog picMenuDialog;
    public void showPicMenu(final Bitmap bitmap) {
        // Only one menu is kept open, because a new long press dismisses the previous one.
        if (picMenuDialog != null) {
            picMenuDialog.dismiss();
        }

        picMenuDialog = new PicMenuDialog(getActivity(), new PicMenuDialog.OnSaveListener() {
            @Override
            public void onSave() {
                saveImage(bitmap, downLayout);
            }
        });
        picMenuDialog.show();
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pv_image) {
            finishSelf();
        } else if (id == R.id.ll_down) {
            ImageView currentImageView = getCurrentImageView();
            // Nothing is saved unless the current page holds a plain bitmap drawable.
            if (currentImageView != null && currentImageView.getDrawable() instanceof BitmapDrawable) {
                saveImage(((BitmapDrawable) currentImageView.getDrawable()).getBitmap(), downLayout);
            }
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init runs before the view is returned, so the pager and listeners are wired before the
        // fragment is attached.
        View rootView = View.inflate(getActivity(), R.layout.gamma_sdk_fragment_photo,null);
        init(rootView);
        return rootView;

    }
}
