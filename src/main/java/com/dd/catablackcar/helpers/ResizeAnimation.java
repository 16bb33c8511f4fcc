/*
 * Animates a bottom-sheet view's height between two values over 300 ms and keeps the
 * BottomSheetBehavior in step with each new height.
 */
package com.dd.catablackcar.helpers;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class ResizeAnimation extends Animation {
    private View mView;
    private float mToHeight;
    private float mFromHeight;
    private BottomSheetBehavior mBottomSheetBehavior;
    private CoordinatorLayout mCordinateLayout;

    public ResizeAnimation(BottomSheetBehavior mBottomSheetBehavior,CoordinatorLayout pCordinateLayout, View v, float fromHeight, float toHeight) {
        mToHeight = toHeight;
        this.mBottomSheetBehavior=mBottomSheetBehavior;
        mFromHeight = fromHeight;
        this.mCordinateLayout=pCordinateLayout;
        mView = v;
        setDuration(300);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation: from 100 to 400 at interpolatedTime 0.5 gives 250, and the cast
        // drops any fraction. After requestLayout, the behavior lays the child out again
        // (direction 0, left-to-right) so the sheet's offsets follow the new height.
        float height = (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;
        ViewGroup.LayoutParams p = mView.getLayoutParams();
        p.height = (int) height;
        mView.requestLayout();
        mBottomSheetBehavior.onLayoutChild(mCordinateLayout, mView, 0);
    }
}
