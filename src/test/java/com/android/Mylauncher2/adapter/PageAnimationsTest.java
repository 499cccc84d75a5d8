/*
 * Robolectric tests of four page animations, each checked by mapping points through the matrix it
 * yields. FlatCamera is put into each animation's camera field so that turns show as a cosine
 * shrink along one axis.
 */
package com.android.Mylauncher2.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.fenvatia.cclauncher.ReflectionInvoker;

@RunWith(RobolectricTestRunner.class)
public class PageAnimationsTest {
    private static final float DELTA = 0.01f;

    /**
     * The host has no 3D renderer behind Camera, so its matrices stay identity. This one turns a
     * page in flat projection instead: about the x axis y shrinks by the cosine, about the y axis
     * x does.
     */
    static class FlatCamera extends Camera {
        float degX, degY;

        @Override
        public void save() {
            // save starts a fresh turn by clearing both angles; restore has nothing to pop.
            degX = degY = 0;
        }

        @Override
        public void restore() {
        }

        @Override
        public void rotateX(float deg) {
            degX += deg;
        }

        @Override
        public void rotateY(float deg) {
            degY += deg;
        }

        @Override
        public void getMatrix(Matrix matrix) {
            matrix.setScale((float) Math.cos(Math.toRadians(degY)), (float) Math.cos(Math.toRadians(degX)));
        }
    }

    private static Transformation apply(Animation animation, long time) {
        Transformation t = new Transformation();
        animation.getTransformation(time, t);
        return t;
    }

    private static float[] map(Transformation t, float x, float y) {
        float[] point = { x, y };
        t.getMatrix().mapPoints(point);
        return point;
    }

    @Test
    public void smallWorkspaceScalesAboutItsPivotThenTranslates() {
        SmallWorkspaceAnimation small = new SmallWorkspaceAnimation();
        small.scaleX = 0.5f;
        small.scaleY = 0.25f;
        small.scalePivotX = 100;
        small.scalePivotY = 200;
        small.translationX = 10;
        small.translationY = 20;
        Transformation t = new Transformation();
        // With no duration the first frame is already the end, so getTransformation returns false
        // yet still fills t; the origin goes to (100 − 100·0.5 + 10, 200 − 200·0.25 + 20) = (60,
        // 170).
        assertFalse(small.getTransformation(0, t));
        assertEquals(110, map(t, 100, 200)[0], DELTA);
        assertEquals(220, map(t, 100, 200)[1], DELTA);
        assertEquals(60, map(t, 0, 0)[0], DELTA);
        assertEquals(170, map(t, 0, 0)[1], DELTA);
    }

    @Test
    public void stackScalesAndFadesOrTurnsAboutTheCameraPivot() {
        StackAnimation stack = new StackAnimation(0.5f, 0.5f, 0, 0, 0.4f, 30);
        ReflectionInvoker.getInstance().setFieldValue(stack, "camera", new FlatCamera());
        Transformation t = new Transformation();
        // The points fit halving about the origin plus 30 in x: (100,100) becomes (50,50), then
        // (80,50).
        assertFalse(stack.getTransformation(0, t));
        assertEquals(0.4f, t.getAlpha(), 0f);
        assertEquals(80, map(t, 100, 100)[0], DELTA);
        assertEquals(50, map(t, 100, 100)[1], DELTA);

        stack.setRotateY(60);
        stack.setCameraPivotX(50);
        // With a turn, alpha is 1 and no halving shows: x 50 at the pivot moves only by 30, and x
        // 100 shrinks to 25 from the pivot, giving 30 + 50 + 25.
        t = apply(stack, 0);
        assertEquals(1f, t.getAlpha(), 0f);
        assertEquals(80, map(t, 50, 50)[0], DELTA);
        assertEquals(30 + 50 + 25, map(t, 100, 50)[0], DELTA);
    }

    @Test
    public void workspacePageTurnsAndKeepsItsFarEdgeInPlace() {
        WorkspacePageAnimation page = new WorkspacePageAnimation();
        ReflectionInvoker.getInstance().setFieldValue(page, "camera", new FlatCamera());
        page.setPivotX(50);
        page.setPivotY(100);
        assertTrue(apply(page, 0).getMatrix().isIdentity());

        page.setRotateY(60);
        // The points fit x' = 100 + (x − 100)·cos 60°, so the fixed line lies at twice pivotX.
        Transformation t = apply(page, 0);
        assertEquals(100, map(t, 100, 200)[0], DELTA);
        assertEquals(75, map(t, 50, 100)[0], DELTA);
        assertEquals(50, map(t, 0, 200)[0], DELTA);
    }

    @Test
    public void cameraRotateTurnsFromItsStartAngleToItsEndAngleAboutTheParentsCentre() {
        CameraRotateAnimation rotate = new CameraRotateAnimation();
        rotate.setFromAngle(0);
        rotate.setToAngle(120);
        rotate.setDuration(1000);
        rotate.setInterpolator(new LinearInterpolator());
        // A 100×100 view in a 200×400 parent, whose centre is (100, 200).
        rotate.initialize(100, 100, 200, 400);
        rotate.camera = new FlatCamera();
        rotate.setStartTime(0);
        assertTrue(apply(rotate, 0).getMatrix().isIdentity());

        // Halfway, linear, gives 60 of 120 degrees: y 200 stays and y 0 goes to 200 − 200·cos 60°
        // = 100.
        Transformation half = apply(rotate, 500);
        assertEquals(60, ((FlatCamera) rotate.camera).degX, DELTA);
        assertEquals(200, map(half, 100, 200)[1], DELTA);
        assertEquals(100, map(half, 100, 0)[1], DELTA);
    }
}
