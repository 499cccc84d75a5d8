/*
 * Applies a fixed scale and translation taken from the public fields, read on each application.
 * The duration is 0, and getTransformation fills the transform but always returns false.
 */
package com.android.Mylauncher2.adapter;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SmallWorkspaceAnimation extends Animation {
    
    public float scaleX = 0;
    public float scaleY = 0;
    public float scalePivotX = 0;
    public float scalePivotY = 0;
    public float translationX = 0;
    public float translationY = 0;
 
    public SmallWorkspaceAnimation() {
        setDuration(0);
    }
    
    @Override
    public  boolean getTransformation(long currentTime, Transformation outTransformation){
        super.getTransformation(currentTime, outTransformation);
        return false;
    }
        
    @Override
    protected  void applyTransformation(float interpolatedTime, Transformation t){
        Matrix m = t.getMatrix();
        m.setTranslate(translationX, translationY);      
        // preScale after setTranslate means points are scaled about the pivot first and then
        // shifted.
        m.preScale(scaleX, scaleY, scalePivotX, scalePivotY);   
    }
}
