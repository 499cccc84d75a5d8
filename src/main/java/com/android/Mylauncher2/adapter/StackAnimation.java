/*
 * Holds a transform for one view in a stack: either a scale about a pivot with a horizontal shift
 * and alpha, or, when a Y-axis rotation is set, a 3D rotation followed by the same shift. Setters
 * change the parameters between applications. getTransformation fills the transform through the
 * superclass but always returns false.
 */
package com.android.Mylauncher2.adapter;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class StackAnimation extends Animation {

    private float scaleX;
    private float scaleY;
    private float scalePivotX;
    private float scalePivotY;
    private float alpha;
    private float translationX;
    private float degY;
    private float cameraPivotX;
    private Camera camera;
    /**
     * Reused for the camera matrix, which camera.getMatrix overwrites each time.
     */
    private Matrix tempMatrix = new Matrix();

    public StackAnimation(float scaleX, float scaleY, float scalePivotX, float scalePivotY, float alpha,
            float translationX) {
        super();
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scalePivotX = scalePivotX;
        this.scalePivotY = scalePivotY;
        this.alpha = alpha;
        this.translationX = translationX;
        degY = 0;

        camera = new Camera();
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        super.getTransformation(currentTime, outTransformation);
        return false;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t){
        Matrix m = t.getMatrix();
        // A nonzero degY selects the rotation branch; the scale and alpha fields are not applied
        // in it.
        if (degY != 0){
            camera.save();
            camera.rotateY(degY);
            camera.getMatrix(tempMatrix);
            camera.restore();

            // Shifts the pivot to the origin for the rotation and back afterwards.
            tempMatrix.preTranslate(-cameraPivotX, -cameraPivotX);
            tempMatrix.postTranslate(cameraPivotX, cameraPivotX);
            m.setTranslate(translationX, 0);
            // preConcat applies the rotation to points first, then the translationX shift.
            m.preConcat(tempMatrix);
        } else {
            m.setTranslate(translationX, 0);
            // Example: scaleX 0.8 about pivot x 100, then translationX 20: x 0 becomes 100 + (0 -
            // 100) * 0.8 = 20, then 40.
            m.preScale(scaleX, scaleY, scalePivotX, scalePivotY);
            t.setAlpha(alpha);
        }
    }

    public void setScaleParams(float scaleX, float scaleY, float scalePivotX, float scalePivotY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scalePivotX = scalePivotX;
        this.scalePivotY = scalePivotY;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setTranslationX(float translationX) {
        this.translationX = translationX;
    }

    public void setRotateY(float deg) {
        degY = deg;
    }

    public void setCameraPivotX(float pivotX) {
        this.cameraPivotX = pivotX;
    }

    public float getRotateY() {
        return degY;
    }
}
