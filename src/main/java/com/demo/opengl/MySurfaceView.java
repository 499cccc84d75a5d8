/*
 * Hosts a native OpenGL ES cube renderer in a SurfaceView drawn on its own thread, and the GLES2
 * flag given to the constructor picks GL2JNILib or GL1JNILib for each native call. surfaceCreated
 * starts the render thread, which creates EGL and, through MyNativeRender, uploads the frame,
 * wallpaper, panel, page thumbnail and title textures. It then draws one frame every mDelta ms and
 * runs queued events between frames. State shared with the UI thread (size, pause, surface flags,
 * both queues, mDelta) is guarded by mLockObject. When surfaceDestroyed drops the GL surface, the
 * thread either rebuilds it or waits, running mUpdatesQueue tasks while it waits; bringFront and
 * bringBackground switch between full screen at 30 fps and a hidden 1x1 view at 2 fps.
 */
package com.demo.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import cn.fenvatia.cclauncher.CellLayout;
import cn.fenvatia.cclauncher.Launcher;
import cn.fenvatia.cclauncher.R;
import cn.fenvatia.cclauncher.Workspace;

import java.util.ArrayList;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {
	Launcher mLauncher;
	Surface mMySurface;
	static final String TAG = "MyGLSurfaceView";
	static final int FPS = 30;
	int width;
	int height;
	int format;
	
	private boolean resized;
	
	/**
	 * Static, so all instances share one monitor; every wait and notifyAll in this class uses it.
	 */
	static Object mLockObject = new Object();
	private boolean mPaused;

	private Thread t;
	
	private static final int BACKGROUND_MAX_SIZE=1024;

	private boolean running;
	
	
	

	int fps;

	/**
	 * True from glSurfaceCreated until surfaceDestroyed.
	 */
	private boolean mHaveWindowSurface;

	/**
	 * True while the EGL surface is bound and the drawing loop in run keeps going.
	 */
	private boolean mHaveGLSurface;

	/**
	 * When false, onTouchEvent forwards nothing and does not consume the event.
	 */
	private boolean mActive = true;

	/**
	 * Milliseconds between frame starts, 1000/fps: 30 fps gives 33, 2 fps gives 500.
	 */
	private int mDelta;
	
	/**
	 * Events are taken one per pass of the drawing loop, so they run only while a GL surface is
	 * up; updates run only while the thread waits without a window surface.
	 */
	ArrayList<Runnable> mEventsQueue = new ArrayList<Runnable>();
	ArrayList<Runnable> mUpdatesQueue = new ArrayList<Runnable>();

	/**
	 * Hooks called on the render thread: onEglCreated once after initEgl, onDrawFrame for each
	 * frame, onEglDestoryed after destoryEgl.
	 */
	public interface NativeRender {
		public void onEglCreated();

		public void onDrawFrame();
		
		public void onEglDestoryed();

	}

	class MyNativeRender implements NativeRender {
		@Override
		public void onEglCreated() {
			// The frame and wallpaper textures are pushed before the native init; panels, page
			// thumbnails and titles are pushed after it.
			pushFrameTexture();
			
			pushBackgroundTexture();
			
			if (supportGLES2) {
				GL2JNILib.init(width, height);
			} else {
				GL1JNILib.init(width, height);
			}
			
			
			pushPaint();
			pushDesktop();
			pushTitleTexture();
			
			if (supportGLES2) {
				GL2JNILib.setCanGotoScreen();
			} else {
				GL1JNILib.setCanGotoScreen();
			}
			mLauncher.dismissDialog(3);
			
			if (supportGLES2) {
				GL2JNILib.maximize();
			} else {
				GL1JNILib.maximize();
			}
			
			// Touch input is ignored until this point.
			setActive(true);
		}

		@Override
		public void onDrawFrame() {
			if (supportGLES2) {
				GL2JNILib.step();
			} else {
				GL1JNILib.step();
			}
		}

		/**
		 * Decodes the frame resource, copies its ARGB pixels, recycles the bitmap and uploads the
		 * copy.
		 */
		public void pushFrameTexture(){
			Bitmap bitmap = BitmapFactory.decodeStream(getContext()
					.getResources().openRawResource(R.drawable.framev));
			ensurePixelsHeap(bitmap.getWidth() * bitmap.getHeight());
			int[] mPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(mPixels, 0, bitmap.getWidth(), 0, 0,
					bitmap.getWidth(), bitmap.getHeight());
			bitmap.recycle();
			if (supportGLES2) {
				GL2JNILib.pushFrameTexture(mPixels, bitmap.getWidth(),
						bitmap.getHeight());
			} else {
				GL1JNILib.pushFrameTexture(mPixels, bitmap.getWidth(),
						bitmap.getHeight());
			}
		}

		@Override
		public void onEglDestoryed() {
		}
	}

	public MySurfaceView(Launcher context,boolean isSupportGLES2) {
		super(context);
		// The flag must be set before init(), because init already calls setAndroidSDKVersion on
		// the library it picks.
		supportGLES2=isSupportGLES2;
		mLauncher=context;
		init();
	}

	NativeRender mRender;

	private void init() {
		SurfaceHolder localSurfaceHolder = getHolder();
		localSurfaceHolder.addCallback(this);
		// The size stays 0 until surfaceChanged reports a real one.
		height=0;
		width=0;
		// Places this surface above the launcher's window so the cube covers the 2D pages.
		this.setZOrderOnTop(true);
		localSurfaceHolder.setFormat(PixelFormat.RGB_565);
		if (supportGLES2) {
		GL2JNILib.setAndroidSDKVersion(Build.VERSION.SDK_INT);
		} else {
		GL1JNILib.setAndroidSDKVersion(Build.VERSION.SDK_INT);
		}
		setRender(new MyNativeRender());
		
		setFps(FPS);

	}


	
	private boolean supportGLES2;
	

	public void setWallpaperDrawable(Drawable wallpaperDrawable) {
		mWallpaperDrawable=wallpaperDrawable;
	}
	public void setFps(int fps) {
		// Values of zero or below are ignored; mDelta changes under the lock because the render
		// thread reads it each frame.
		if (fps > 0) {
			this.fps = fps;
			synchronized (mLockObject) {
				mDelta = 1000 / fps;
			}
		}
	}

	public void setRender(NativeRender mRender) {
		this.mRender = mRender;
	}

	public void onPause() {
		synchronized (mLockObject) {
			mPaused = true;
			// Wakes the render thread so it can block in its pause wait; onResume clears the flag
			// and wakes it again.
			mLockObject.notifyAll();
		}
	}
	
	public void setActive(boolean b) {
		mActive=b;
	}
	
	
	/**
	 * Also reached from the render thread through GL*JNILib.bringViewBack. The rate and touch
	 * change at once, and the view changes are posted to the UI thread. surfaceChanged ignores the
	 * 1x1 size set here, so width and height keep their full-screen values for a later rebuild.
	 */
	public void bringBackground() {
		setFps(2);
		setActive(false);
		post(new Runnable() {
			
			@Override
			public void run() {
				MySurfaceView.this.mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
				MySurfaceView.this.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
				MySurfaceView.this.setVisibility(INVISIBLE);
				
				MySurfaceView.this.mLauncher.getWorkspace().showScrollingIndicator(true);
				MySurfaceView.this.mLauncher.showDockDivider(false);
				MySurfaceView.this.mLauncher.showHotseat(true);
			}
		});
	}

	/**
	 * Uploads one title bitmap per workspace child, with the child position as the index. Unlike
	 * the resource bitmaps, these are not recycled here.
	 */
	private void pushTitleTexture() {
		Workspace workspace = mLauncher.getWorkspace();
		int len = workspace.getChildCount();
		for (int i = 0; i < len; i++) {
			Bitmap bitmap = workspace.getCellLayoutTitle(i);
			int[] mPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(mPixels, 0, bitmap.getWidth(), 0, 0,
					bitmap.getWidth(), bitmap.getHeight());
			
			if (supportGLES2) {
				GL2JNILib.pushTitleTexture(mPixels, bitmap.getWidth(),
						bitmap.getHeight(), i);
			} else {
				GL1JNILib.pushTitleTexture(mPixels, bitmap.getWidth(),
						bitmap.getHeight(), i);
			}
		}
	}

	private void pushPaint() {
		int[] resId = { R.drawable.panel_01, R.drawable.panel_02,
				R.drawable.panel_03, R.drawable.panel_04, R.drawable.panel_05,
				R.drawable.panel_06, R.drawable.panel_07, R.drawable.panel_08,
				R.drawable.panel_09, };
		Bitmap bitmap;
		int[] mPixels;
		// Nine panel images, uploaded as indices 0 through 8.
		for (int i = 0; i < resId.length; i++) {
			bitmap = BitmapFactory.decodeStream(mLauncher.getResources()
					.openRawResource(resId[i]));
			mPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(mPixels, 0, bitmap.getWidth(), 0, 0,
					bitmap.getWidth(), bitmap.getHeight());
			bitmap.recycle();
			if (supportGLES2) {
				GL2JNILib.pushPaintTexture(mPixels, bitmap.getWidth(),
						bitmap.getHeight(), i);
			} else {
				GL1JNILib.pushPaintTexture(mPixels, bitmap.getWidth(),
						bitmap.getHeight(), i);
			}
		}

	}

	/**
	 * Page thumbnails are uploaded with loadTexture under their child index; updateTexture later
	 * replaces them under the same index.
	 */
	private void pushDesktop() {
		Workspace workspace = mLauncher.getWorkspace();
		final int count = workspace.getChildCount();
		for (int i = 0; i < count; i++) {
			final int index = i;
			CellLayout cell = (CellLayout) workspace.getChildAt(i);
			Bitmap bitmap = cell.getThumb();

			System.out.println("width=" + bitmap.getWidth() + " height="
					+ bitmap.getHeight());
			final int[] mPixels = new int[bitmap.getWidth() * bitmap.getHeight()];

			bitmap.getPixels(mPixels, 0, bitmap.getWidth(), 0, 0,
					bitmap.getWidth(), bitmap.getHeight());
			if (supportGLES2) {
				GL2JNILib.loadTexture(mPixels, bitmap.getWidth(),
						bitmap.getHeight(), index);
			} else {
				GL1JNILib.loadTexture(mPixels, bitmap.getWidth(),
						bitmap.getHeight(), index);
			}
		}

	}

	public void onResume() {
		synchronized (mLockObject) {
			mPaused = false;
			mLockObject.notifyAll();
		}
	}

	/**
	 * Clears running and wakes the thread; join blocks the caller until run has left its loops and
	 * called destoryEgl and onEglDestoryed. Setting t to null lets the next surfaceCreated start a
	 * fresh thread.
	 */
	public void destoryEglContext() {
		synchronized (mLockObject) {
			running = false;
			mLockObject.notifyAll();
		}
		try {
			t.join();
		} catch (InterruptedException e) {
		}
		t = null;
	}

	SurfaceHolder mSurfaceHolder;

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("surfaceview", "surfaceCreated");
		mSurfaceHolder=holder;
		mMySurface = holder.getSurface();
		
		// A thread that is still alive from an earlier surface is reused; it waits in run and
		// rebuilds the EGL surface once glSurfaceCreated sets the flag.
		if(t==null) {
		t = new Thread(this);
		t.start();
		}
		glSurfaceCreated();

	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The format is compared but not stored. Sizes with a side of 1 are skipped: 720x1280 is
		// stored, while the 1x1 from bringBackground is ignored.
		if (!(width == this.width && height == this.height && this.format == format)) {
			synchronized (mLockObject) {
				if (width != 1 && height != 1) {
					this.width = width;
					this.height = height;
					resized = true;
				}
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("surfaceview", "surfaceDestoryed");
		// Clearing mHaveGLSurface ends the drawing loop in run. The thread then rebuilds the EGL
		// surface or waits. Both change under the lock, the window flag first, so a thread that
		// leaves the loop waits rather than rebuilding on this surface.
		synchronized (mLockObject) {
			mHaveWindowSurface=false;
			mHaveGLSurface=false;
		}
		System.gc();
	}

	/**
	 * No notify: the event is picked up only by the drawing loop, never by a waiting thread.
	 */
	public void queueEvent(Runnable runnable) {
		synchronized (mLockObject) {
			mEventsQueue.add(runnable);
		}
	}

	public void queueUpdatesEvent(Runnable runnable) {
		synchronized (mLockObject) {
			mUpdatesQueue.add(runnable);
			// Notifies because the render thread may be waiting with no window surface, which is
			// the only time updates run.
			mLockObject.notifyAll();
		}
	}
	

	public void glSurfaceCreated() {
		synchronized (mLockObject) {
			mHaveWindowSurface = true;
			mLockObject.notifyAll();
		}
	}

	@Override
	public void run() {
		// 分为两个loop//1)不停地处理队列中的任务2)wait住
		int w = 0;
		int h = 0;

		long time = System.currentTimeMillis();
		running = true;
		Runnable event = null;

		// step1:创建opengl初始化 并不绘图
		
		if (supportGLES2) {
			GL2JNILib.initEgl(width, height,mMySurface);
		} else {
			GL1JNILib.initEgl(width, height,mMySurface);
		}
		mRender.onEglCreated();
		mHaveGLSurface=true;
		// Each outer pass either draws until the GL surface is lost or handles the no-surface case
		// below.
		while (running) {
			while (mHaveGLSurface) {
				synchronized (mLockObject) {
					if (mPaused) {
						try {
							mLockObject.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Checked again after wait, because a notify from something other than
					// onResume leaves the thread still paused.
					if (mPaused) {
						continue;
					}

					
					if (!mHaveWindowSurface) {
						continue;
					}
					
					w = width;
					h = height;
					if (resized) {
						resized = false;
					}

					// Only one event per pass; it runs outside the lock, so it may call queueEvent
					// or take the lock itself.
					if (!mEventsQueue.isEmpty()) {
						event = mEventsQueue.remove(0);
					}
				}

				long dtime = System.currentTimeMillis();

				// A pass that ran an event skips the frame and the timing, so a burst of events
				// runs back to back before the next draw.
				if (event != null) {
					event.run();
					event = null;
					continue;
				}
				
				// Example: mDelta is 33, the previous frame started at 1000 and now is 1010, so
				// the thread sleeps 23 ms. time takes the value from before drawing, so the
				// drawing time counts toward the period.
				if (dtime - time < mDelta) {
					try {
						Thread.sleep(mDelta - (dtime - time));
					} catch (InterruptedException e) {
					}
					dtime = System.currentTimeMillis();
				}
				mRender.onDrawFrame();
				time = dtime;
			}

			// 处理没有sureface的情况
			if (mHaveWindowSurface) {
				synchronized (mLockObject) {
					Log.i("View",getHolder().getSurface().isValid()+" mHaveWindowSurface initEglSurface w="+w+"h="+h);
					
					if (supportGLES2) {
						GL2JNILib.initEglSurface(w, h,getHolder().getSurface());
					} else {
						GL1JNILib.initEglSurface(w, h,getHolder().getSurface());
					}
				}
				Log.i("surfaceview", "mHaveWIndow Surface initSurface...");
				mHaveGLSurface = true;
			} else {
				if (!running) {
					break;
				}

				synchronized (mLockObject) {

					try {
						// 处理队列中的任务(因为可能有)
						while (!mUpdatesQueue.isEmpty()) {
							Runnable updateEvent = mUpdatesQueue.remove(0);
							updateEvent.run();
						}
						
						// The thread sleeps until glSurfaceCreated, queueUpdatesEvent, onPause,
						// onResume or destoryEglContext notifies.
						if (!mHaveWindowSurface && running) {
							mLockObject.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}

		// Reached only after running is cleared; EGL is torn down on the same thread that created
		// it.
		if (supportGLES2) {
			GL2JNILib.destoryEgl();
		} else {
			GL1JNILib.destoryEgl();
		}
		mRender.onEglDestoryed();
		
	}
	
	/**
	 * GLES2 only. It does nothing without a wallpaper or with an already recycled bitmap.
	 * Otherwise it recycles the wallpaper bitmap and clears the field, so each
	 * setWallpaperDrawable gives at most one upload. The drawable must be a BitmapDrawable, or the
	 * cast throws ClassCastException.
	 */
	public void pushBackgroundTexture() {
		if (!supportGLES2) {
			return;
		}
		
		if (mWallpaperDrawable == null) {
			return;
		}
		
		System.gc();
		Bitmap bitmap = ((BitmapDrawable)mWallpaperDrawable).getBitmap();
		if (bitmap.isRecycled()) {
			return;
		}
		
		ensurePixelsHeap(bitmap.getWidth() * bitmap.getHeight());
		int[] mPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(mPixels, 0, bitmap.getWidth(), 0, 0,
				bitmap.getWidth(), bitmap.getHeight());
		bitmap.recycle();
		mWallpaperDrawable = null;

		GL2JNILib.pushBackgroundTexture(mPixels, bitmap.getWidth(),
				bitmap.getHeight());
	
	}
	
	/**
	 * A bitmap within 1024 on both sides is returned as it is. Otherwise r is the smaller of
	 * 1024/width and 1024/height (2048x1536 gives 0.5 and 0.667, so r = 0.5), src is recycled, and
	 * the result is null if createBitmap threw.
	 */
	private Bitmap getScaledBitmap(final Bitmap src) {
		Bitmap bitmap = src;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		if (width > BACKGROUND_MAX_SIZE || height > BACKGROUND_MAX_SIZE) {
			float wr = BACKGROUND_MAX_SIZE / (float)width;
			float hr = BACKGROUND_MAX_SIZE / (float)height;
			float r = (wr < hr ? wr : hr);
			Matrix matrix = new Matrix();    
			matrix.postScale(r, r);  
			bitmap = null;
			try {
				bitmap = Bitmap.createBitmap(src, 0, 0,
						(int)(width * r), (int)(height * r), matrix, true); 
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			src.recycle();
		}
		
		return bitmap;
	}
	
	private void ensurePixelsHeap(int request) {
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mActive) {
			return false;
		}
		
		if (event.getPointerCount() > 1) {
			if (supportGLES2) {
				GL2JNILib.nativeTouchEvent(event.getX(0),
				event.getY(0), event.getX(1), event.getY(1),
				event.getAction());
			} else {
				GL1JNILib.nativeTouchEvent(event.getX(0),
				event.getY(0), event.getX(1), event.getY(1),
				event.getAction());
			}
		} else {
			if (supportGLES2) {
				GL2JNILib.nativeTouchEvent(event.getX(0),
				event.getY(0), 0, 0,
				event.getAction());
			} else {
				GL1JNILib.nativeTouchEvent(event.getX(0),
				event.getY(0), 0, 0,
				event.getAction());
			}
		}
		
		return true;
		
	}
	
	/**
	 * Set by setWallpaperDrawable and consumed, then set to null, by pushBackgroundTexture.
	 */
	public Drawable mWallpaperDrawable;
	
	

	/**
	 * Pixels are copied on the calling thread, and the upload goes to mUpdatesQueue, which runs
	 * only while the render thread waits without a window surface. An index with no child does
	 * nothing.
	 */
	public void updateTexture(int index) {
		Workspace workspace = mLauncher.getWorkspace();
		final CellLayout cell = (CellLayout) workspace.getChildAt(index);
		if (cell != null) {
			final Bitmap  bitmap = cell.getThumb();
			final int[] mPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
			
			bitmap.getPixels(mPixels, 0, bitmap.getWidth(), 0, 0,
					bitmap.getWidth(), bitmap.getHeight());
			
			queueUpdatesEvent(new Runnable() {
				
				@Override
				public void run() {
					System.out.println("exec updates texture");
					if (supportGLES2) {
						GL2JNILib.updateTexture(mPixels, bitmap.getWidth(),
								bitmap.getHeight(), index);
					} else {
						GL1JNILib.updateTexture(mPixels, bitmap.getWidth(),
								bitmap.getHeight(), index);
					}
				}
			});
			
			
		}
	}
	
	/**
	 * Unlike updateTexture, this goes to mEventsQueue, so it runs on the next pass of the drawing
	 * loop.
	 */
	public void updateTitleTexture(final Bitmap bitmap,final int index) {
		final int width=bitmap.getWidth();
		final int height=bitmap.getHeight();
		final int [] pixels=new int[width*height];
		
		
		
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
	
		queueEvent(new Runnable() {
			
			@Override
			public void run() {
				if (supportGLES2) {
					GL2JNILib.updateTitleTexture(pixels, width, height, index);
				} else {
					GL1JNILib.updateTitleTexture(pixels, width, height, index);
				}
				
			}
		});
		
	}
	
	
	/**
	 * Only posts to the UI thread, which sets the workspace page and restores the drag layer.
	 */
	public void snapToScreen(final int index) {
		post(new Runnable() {
			
			@Override
			public void run() {
				mLauncher.getWorkspace().setCurrentPage(index);
				mLauncher.resoreDragLayerVisivilities();
			}
		});
	}
	
	/**
	 * Queues an EGL rebind with full-screen auto-rotation for the drawing loop to run. It also
	 * posts the UI restore, which hides the drag layer children, makes the view full size and
	 * visible, and resumes the thread. width and height are read when the event runs; mMySurface
	 * is the surface from the last surfaceCreated.
	 */
	public void bringFrontAutoRotating(final int direction) {
		queueEvent(new Runnable() {
			
			@Override
			public void run() {
				System.out.println("run bringFrontAutoRotating");
				if (supportGLES2) {
					GL2JNILib.initEglSurface(width, height,mMySurface);
					GL2JNILib.maximizeAndAutoRotate(direction);
				} else {
					GL1JNILib.initEglSurface(width, height,mMySurface);
					GL1JNILib.maximizeAndAutoRotate(direction);
				}
				
				
			}
		});
		
		
		post(new Runnable() {
			
			@Override
			public void run() {
				System.out.println("run post");
				MySurfaceView.this.mLauncher.hideDragLayerChildren();
				System.out.println("setformat");
				MySurfaceView.this.mSurfaceHolder.setFormat(PixelFormat.RGB_565);
				System.out.println("set layout");
				MySurfaceView.this.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				System.out.println("set visible");
				MySurfaceView.this.setVisibility(VISIBLE);
				System.out.println("onresume");
				MySurfaceView.this.onResume();
				
				System.out.println("ok");
				MySurfaceView.this.invalidate();
				
			}
		});
				
		setFps(FPS);
		setActive(true);
	}
	
	/**
	 * Same sequence as bringFrontAutoRotating, but it calls maximize with no rotation.
	 */
	public void bringFront() {
		queueEvent(new Runnable() {
			
			@Override
			public void run() {
				if (supportGLES2) {
					GL2JNILib.initEglSurface(width, height,mMySurface);
					GL2JNILib.maximize();
				} else {
					GL1JNILib.initEglSurface(width, height,mMySurface);
					GL1JNILib.maximize();
				}
				
				
			}
		});
		
		
		post(new Runnable() {
			
			@Override
			public void run() {
				MySurfaceView.this.mLauncher.hideDragLayerChildren();
				MySurfaceView.this.mSurfaceHolder.setFormat(PixelFormat.RGB_565);
				
				MySurfaceView.this.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				MySurfaceView.this.setVisibility(VISIBLE);
				MySurfaceView.this.onResume();
				
			}
		});
				
		setFps(FPS);
		setActive(true);
		
	}
	
	

}
