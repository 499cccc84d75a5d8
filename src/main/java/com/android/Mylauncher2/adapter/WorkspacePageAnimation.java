/*
 * Turns a workspace page around the vertical axis about (pivotX, pivotY), then shifts it sideways
 * by how far the rotation moved the point at twice the pivot, signed by the rotation's direction.
 * When rotateY is zero, the matrix is not set here. getTransformation always returns false after
 * filling the transform.
 */
package com.android.Mylauncher2.adapter;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class WorkspacePageAnimation extends Animation {
    
    private float pivotX = 0;
    private float pivotY = 0;
    private float alpha = 0;
    private float rotateY = 0;
    private Camera camera = new Camera();
    private Matrix tempMatrix = new Matrix();
    private float[] tempFloat2 = new float[2];
    
    public void setPivotX(float pivotX){
        this.pivotX = pivotX;
    }
 
    public void setPivotY(float pivotY){
        this.pivotY = pivotY;
    }
    
    public void setAlpha(float alpha){
        this.alpha = alpha;
    }
    
    public void setRotateY(float rotateY){
        this.rotateY = rotateY;
    }
    
    @Override
    public  boolean getTransformation(long currentTime, Transformation outTransformation){
        super.getTransformation(currentTime, outTransformation);
        return false;
    }
    
    @Override
    protected  void applyTransformation(float interpolatedTime, Transformation t){
        Matrix m = t.getMatrix();
        // Only a nonzero rotation writes the matrix.
        if(rotateY != 0){
            tempMatrix.reset();
            
            camera.save();
            camera.rotateY(rotateY);
            camera.getMatrix(tempMatrix);
            camera.restore();
            
            tempMatrix.preTranslate(-pivotX, -pivotY);
            tempMatrix.postTranslate(pivotX, pivotY);  
            
            // With the pivot at the page centre, this point is the far corner of the page.
            tempFloat2[0] = pivotX * 2;
            tempFloat2[1] = pivotY * 2;
            
            // Shift the page so its far edge stays in place after the rotation
            tempMatrix.mapPoints(tempFloat2);
            // Example: pivotX 100 and the rotation maps x 200 to 180, so dx = 20; a positive
            // rotateY shifts the page by +20 and a negative one by -20.
            float dx = pivotX * 2 - tempFloat2[0];
            
            float offsetSign = rotateY > 0 ? 1 : -1;
            m.setTranslate(dx * offsetSign, 0);
            
            // The rotation is applied to points first, then the horizontal shift.
            m.preConcat(tempMatrix);

        }        
    }
}
