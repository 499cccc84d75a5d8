/*
 * Paces a loop to a target frame rate: next sleeps away what is left of the frame period since the
 * previous call, then starts a new period.
 */
package com.demo.opengl;

import android.os.SystemClock;

public class FpsTimer {
	long cur;
	int  frameTime;
	int fps;
	
	public static final int DEFAULT_FPS=30;
	
	public FpsTimer(int fps) {
		this.fps=fps;
		cur=SystemClock.uptimeMillis();
		// Integer division: 30 fps gives 33 ms, so the pace runs slightly faster than the target.
		frameTime=1000/fps;
	}
	public FpsTimer() {
		this(DEFAULT_FPS);
	}
	public void next() {
		long now=SystemClock.uptimeMillis();
		long elapse=now-cur;
		if(elapse<frameTime){
			try {
				Thread.sleep(frameTime-elapse);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		cur=SystemClock.uptimeMillis();
	}
}
