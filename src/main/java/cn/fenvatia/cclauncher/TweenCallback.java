/*
 * Receives start, value-change and finish notifications, with two floats per change.
 */
package cn.fenvatia.cclauncher;

interface TweenCallback {
	void onTweenStarted();

	void onTweenValueChanged(float a, float b);

	void onTweenFinished();
}
