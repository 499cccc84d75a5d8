/*
 * Rotates a view around the horizontal (X) axis with a 3D Camera, sweeping from fromAngle to
 * toAngle over the interpolated time, centred on the middle of the parent. Set the angles before
 * the animation runs.
 */
package com.android.Mylauncher2.adapter;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CameraRotateAnimation extends Animation {
    float fromAngle;
    float toAngle;
    boolean isAnimIn ; 
    int width, height;
    Camera camera;
    static final float cameraDistance = 1000f;
    
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The pivot comes from the parent's size, not the view's own size.
        this.width = parentWidth;
        this.height = parentHeight;
        camera = new Camera();
        isAnimIn = true;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        
        Matrix m = t.getMatrix();
        // Example: from 0 to 90 at interpolatedTime 0.5 gives 45 degrees.
        float degree = fromAngle + (toAngle - fromAngle) * interpolatedTime;   
         
        // save and restore make each frame start from an unrotated camera instead of adding to the
        // last rotation.
        camera.save();
        camera.rotateX(degree);
        camera.getMatrix(m);
        camera.restore();

        // Moves the centre to the origin before the rotation and back after it, so the turn
        // happens about the centre.
        m.preTranslate(-width * 0.5f, -height * 0.5f);
        m.postTranslate(width * 0.5f, height * 0.5f);  
    }
    
    public void setFromAngle(float fa){
        fromAngle= fa;
    }
    
    public void setToAngle(float ta){
        toAngle = ta;
    }
    
    public void setIsAnimIn(boolean isIn){
        isAnimIn = isIn;
    }
}
