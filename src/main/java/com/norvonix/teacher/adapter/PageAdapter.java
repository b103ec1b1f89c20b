/*
 * Feeds a ViewPager one zoomable image page per URL in the list passed to the constructor.
 * instantiateItem inflates a page layout, hands its GestureImageView to the shared ImageLoader for
 * an asynchronous load, and returns the layout itself as the page key. isViewFromObject matches
 * that key against child views, and destroyItem removes it again. A listener on each load shows
 * the page's spinner while loading and hides it on success or failure, showing a short toast that
 * names the failure kind. The pager keeps no saved adapter state.
 */
package com.norvonix.teacher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.polites.android.GestureImageView;
import com.norvonix.teacher.R;
import com.norvonix.teacher.common.util.ImageUtils;

import java.util.ArrayList;

public class PageAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Held by reference, so the page count follows the caller's list, and the pager has to be told
     * of changes through notifyDataSetChanged.
     */
    private ArrayList<String> mImages;

    public PageAdapter(Context context, ArrayList<String> imageUrls) {
        mContext = context;
        mImages = imageUrls;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // NOTE 实例化 item_pager_image
        View imageLayout = LayoutInflater.from(this.mContext).inflate(R.layout.item_pager_image, null, false);
        assert imageLayout != null;
        // Both views are final so the load listener below can still reach them after this method
        // has returned.
        final GestureImageView imageView = (GestureImageView) imageLayout.findViewById(R.id.image);
        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

        // 获取图片
        String imageUrl = mImages.get(position);

        if (imageUrl.startsWith("file://"))
            ;

        // 显示
        ImageLoader.getInstance().displayImage(imageUrl, imageView, ImageUtils.optionAlbum,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        spinner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        String message = null;
                        switch (failReason.getType()) {
                            case IO_ERROR:
                                message = "Input/Output error";
                                break;
                            case DECODING_ERROR:
                                message = "Image can't be decoded";
                                break;
                            case NETWORK_DENIED:
                                message = "Downloads are denied";
                                break;
                            case OUT_OF_MEMORY:
                                message = "Out Of Memory error";
                                break;
                            case UNKNOWN:
                                message = "Unknown error";
                                break;
                        }

                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        spinner.setVisibility(View.GONE);
                    }
                });
        // The layout is added to the container before being returned, because a PagerAdapter's
        // instantiateItem must add the page view itself.
        container.addView(imageLayout, 0);
        imageLayout.setId(position);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means nothing is saved, so restoreState never has anything to read.
        return null;
    }

}
