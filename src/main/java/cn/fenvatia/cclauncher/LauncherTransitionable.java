/*
 * Notified when a launcher transition animation starts and ends, and of its direction.
 */
package cn.fenvatia.cclauncher;

import android.animation.ex.Animator;

interface LauncherTransitionable {
    void onLauncherTransitionStart(Launcher l, Animator animation, boolean toWorkspace);
    void onLauncherTransitionEnd(Launcher l, Animator animation, boolean toWorkspace);
}
