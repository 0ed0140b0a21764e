/*
 * Stand-in for com.synnapps:carouselview 0.1.5 (not served): an androidx ViewPager of ImageViews,
 * each handed to the ImageListener, that moves to the next page every slide interval and loops
 * back to the first, with a row of dots overlaid (selected page: dot filled with the stroke colour).
 */
package com.synnapps.carouselview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CarouselView extends FrameLayout {

    private final ViewPager mPager;
    private final Dots mDots;
    private ImageListener mImageListener;
    private int mPageCount;
    private int mSlideInterval;

    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mPageCount, true);
            scheduleNextPage();
        }
    };

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPageCount;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(getContext());
                if (mImageListener != null) {
                    mImageListener.setImageForPosition(position, imageView);
                }
                container.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mDots.invalidate();
            }
        });
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDots = new Dots(context);
        addView(mDots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setPageColor(int color) {
        mDots.mFill.setColor(color);
        mDots.invalidate();
    }

    public void setStrokeColor(int color) {
        mDots.mStroke.setColor(color);
        mDots.mSelected.setColor(color);
        mDots.invalidate();
    }

    public void setRadius(int radius) {
        mDots.mRadius = radius;
        mDots.requestLayout();
    }

    public void setSlideInterval(int slideInterval) {
        mSlideInterval = slideInterval;
        scheduleNextPage();
    }

    public void setImageListener(ImageListener imageListener) {
        mImageListener = imageListener;
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
        mPager.getAdapter().notifyDataSetChanged();
        mDots.requestLayout();
        scheduleNextPage();
    }

    public void setIndicatorMarginVertical(int margin) {
        LayoutParams lp = (LayoutParams) mDots.getLayoutParams();
        lp.topMargin = margin;
        lp.bottomMargin = margin;
        mDots.setLayoutParams(lp);
    }

    public void setIndicatorGravity(int gravity) {
        LayoutParams lp = (LayoutParams) mDots.getLayoutParams();
        lp.gravity = gravity;
        mDots.setLayoutParams(lp);
    }

    private void scheduleNextPage() {
        removeCallbacks(mNextPage);
        if (mSlideInterval > 0 && mPageCount > 1) {
            postDelayed(mNextPage, mSlideInterval);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNextPage();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNextPage);
        super.onDetachedFromWindow();
    }

    /** The page indicator: one dot per page, outlined with the stroke colour. */
    private class Dots extends View {
        final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint mSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
        int mRadius = 8;

        Dots(Context context) {
            super(context);
            mStroke.setStyle(Paint.Style.STROKE);
            mStroke.setStrokeWidth(2);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(mPageCount * mRadius * 3 + 4, mRadius * 2 + 4);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cy = getHeight() / 2f;
            for (int i = 0; i < mPageCount; i++) {
                float cx = 2 + mRadius * 1.5f + i * mRadius * 3;
                canvas.drawCircle(cx, cy, mRadius, i == mPager.getCurrentItem() ? mSelected : mFill);
                canvas.drawCircle(cx, cy, mRadius, mStroke);
            }
        }
    }
}
