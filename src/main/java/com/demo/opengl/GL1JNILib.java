/*
 * Java binding for the native library "ndkgles1", the OpenGL ES 1 version of the cube renderer.
 * Loading the class loads the library. The static native methods then drive EGL setup, texture
 * uploads, cube rotation, maximize and minimize, and touch input. It declares the same methods as
 * GL2JNILib, and MySurfaceView picks one class or the other with its GLES2 flag. Two plain Java
 * methods hand control back to the launcher's 3D view.
 */
package com.demo.opengl;

import android.util.Log;

import cn.fenvatia.cclauncher.Launcher;

public class GL1JNILib {
	static {
        // Runs once when the class is first initialized, so the library is linked before any
        // native method below can run; if the library is missing, initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("ndkgles1");
    }
	
	public static native void init(int width, int height);
    public static native void step();
	public static native void addCY(float scroll);
	public static native void addEY(float scroll);
	public static native void rotateToScreen(int n); 
	public static native void resetCube();
	/**
	 * MySurfaceView fills pixels with Bitmap.getPixels: row-major ARGB ints, width*height long.
	 * number is the workspace page index.
	 */
	public static native void loadTexture(int [] pixels, int width, int height,int number);
	public static native void updateTexture(int [] pixels, int width, int height,int number);
	public static native void updateTitleTexture(int [] pixels, int width, int height,int number);
	public static native void pushLoadingTexture(int [] pixels,int width,int height);
	public static native void pushBackgroundTexture(int [] pixels,int width,int height);
	public static native void pushFrameTexture(int [] pixels,int width,int height);
	public static native void pushFrameTexture2(int [] pixels,int width,int height,int number);
	public static native void pushTitleTexture(int[] pixels, int width, int height,
			int number);
	public static native void pushPaintTexture(int[] pixels, int width, int height, int number);
	public static native void reloadAllTexture();
	/**
	 * MySurfaceView passes an android.view.Surface here; initEglSurface is used later to rebind to
	 * a new window surface.
	 */
	public static native void initEgl(int width, int height, Object surface);
	public static native void initEglSurface(int width, int height, Object surface);
	public static native void destoryEgl();
	public static native void maximize();
	public static native void maximizeAndAutoRotate(int direction);
	public static native void minimize();
	public static native void startAutoRotate();
	
	/**
	 * With a single pointer, MySurfaceView sends 0,0 for x2,y2; action is the raw
	 * MotionEvent.getAction value.
	 */
	public static native void nativeTouchEvent(float x1, float y1, float x2,float y2, int action);
	
	public static native void setRotateStyle(int r);
	public static native void setAndroidSDKVersion(int version);
	public static native void setCanGotoScreen();
	
	
	public static void bringViewBack() {
		// MySurfaceView.bringBackground drops the rate to 2 fps, disables touch and posts the
		// hiding of the view.
		Launcher.get3dView().bringBackground();
	}
	
	/**
	 * Launcher.get3dView().snapToScreen posts the page switch to the UI thread, so this may be
	 * called from the render thread.
	 */
	public static void snapToScreen(int n) {
		Log.i("GL2JNILib", "index="+n);
		Launcher.get3dView().snapToScreen(n);
	}
	
	
}
