package com.ralvedor.worklifenab;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view half a turn about its vertical axis. Halfway, the from view is hidden and the to view
 * shown. reverse() turns the other way.
 */
public class FlipAnimation extends Animation {
	private final View mFromView;
	private final View mToView;
	private Camera mCamera;
	private float mCenterX;
	private float mCenterY;
	private boolean mForward = true;

	public FlipAnimation(View fromView, View toView) {
		mFromView = fromView;
		mToView = toView;
		setDuration(700);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public void reverse() {
		mForward = false;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCenterX = width / 2f;
		mCenterY = height / 2f;
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = 180f * interpolatedTime;
		if (interpolatedTime >= 0.5f) {
			// The second half shows the other face, turned so it does not appear mirrored.
			degrees -= 180f;
			mFromView.setVisibility(View.GONE);
			mToView.setVisibility(View.VISIBLE);
		}
		if (mForward)
			degrees = -degrees;

		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
