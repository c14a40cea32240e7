/*
 * Shows a swipeable set of images in a ScalableViewPager with a row of dot indicators, one dot per
 * image, where the current page's dot is enabled and the others disabled. setImagesWithPage copies
 * the images, rebuilds the dots, makes every page again and jumps to the requested page. The
 * page-change listener then moves the enabled state between dots using currentPage. When zoomable
 * is set, each page is a PhotoView fitted to the page, otherwise a cropped ImageView. Taps report
 * the page index to the listener.
 */
package com.renmeno.bdwenlv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selveno.bdviews.image.BaseImageView;
import com.selveno.bdviews.viewpager.ScalableViewPager;
import com.renmeno.bdwenlv.R;
import com.github.chrisbanes.photoview.PhotoView;

import imageloader.ImageLoader;
import display.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class SimpleImageBanner extends RelativeLayout {

    public Context context;
    /**
     * Raw list of the values passed to ImageLoader.load; the adapter reads it by index.
     */
    public List images = new ArrayList<>();
    public ScalableViewPager pager;
    public LinearLayout points;
    public ImageAdapter pagerAdapter;
    /**
     * In dp; used for each dot's width and height and for the gap before every dot after the
     * first.
     */
    public final float pointSpacing = 4;
    /**
     * Index of the dot now enabled; onPageSelected reads it as a child index of points.
     */
    public int currentPage = 0;
    public boolean zoomable = false;
    public OnImageClickListener listener;

    public SimpleImageBanner(Context context) {
        this(context, null);
    }

    public SimpleImageBanner(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleImageBanner(Context context, @Nullable AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public SimpleImageBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.wl_banner_simple_image, this);
        pager = findViewById(R.id.image_pager);
        points = findViewById(R.id.points);

        pagerAdapter = new ImageAdapter();
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Move the enabled indicator point from the previous page to the selected one
                points.getChildAt(currentPage).setEnabled(false);
                // Example: after setImagesWithPage(list, 2, ...), currentPage is 0, so dot 0 is
                // disabled, dot 2 is enabled and currentPage becomes 2.
                points.getChildAt(position).setEnabled(true);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Contents are copied into the existing list, so the adapter keeps reading the same instance.
     * A null list throws at addAll. Dots are rebuilt with only the first one enabled, and the
     * pages already made are made again.
     */
    public void setImagesWithPage(List items, int page, boolean canZoom) {
        images.clear();
        images.addAll(items);
        zoomable = canZoom;

        // One dot per image; createPoint leaves only index 0 enabled, which matches currentPage
        // being reset to 0 below.
        points.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            points.addView(createPoint(i));
        }
        currentPage = 0;
        // Must come after the copy and the zoomable change, because getItemPosition returns
        // POSITION_NONE and each rebuilt page reads both.
        pagerAdapter.notifyDataSetChanged();
        pager.setCurrentItem(page);
        // A single image hides the dots; an empty list leaves the empty dot row visible.
        points.setVisibility(items.size() == 1 ? GONE : VISIBLE);
    }

    public void setImages(List items, boolean canZoom) {
        setImagesWithPage(items, 0, canZoom);
    }

    public void setListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    public final View createPoint(int index) {
        BaseImageView v = new BaseImageView(context);
        v.setBackgroundResource(R.drawable.selector_point);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(DisplayUtils.dp2px(context, pointSpacing), DisplayUtils.dp2px(context, pointSpacing));
        // Dots after the first get a left margin the same size as the dot and start disabled, so 3
        // images give dot, gap, dot, gap, dot with only the first enabled.
        if (index != 0) {
            p.leftMargin = DisplayUtils.dp2px(context, pointSpacing);
            v.setEnabled(false);
        }
        v.setLayoutParams(p);

        return v;
    }

    public class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Every page is made again after setImagesWithPage, with its new image and zoom mode.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so comparing identity is
            // enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView;
            // zoomable is read when a page is made, so it applies to pages created after
            // setImagesWithPage sets it.
            if (zoomable) {
                imageView = new PhotoView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ImageLoader.load(context, images.get(position), imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // position is captured per page; pages are rebuilt on each data change, so
                        // it matches the current list.
                        listener.onImageClick(position);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            // Removes the same view that instantiateItem returned as the page object.
            container.removeView((View) object);
        }
    }

    public interface OnImageClickListener {
        void onImageClick(int position);
    }
}
