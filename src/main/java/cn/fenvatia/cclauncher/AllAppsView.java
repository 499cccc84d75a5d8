package cn.fenvatia.cclauncher;

import java.util.ArrayList;

/**
 * An interface describing an AllAppsView container.
 */
public interface AllAppsView {
    /**
     * Instantiates the AllAppsView contents once (if this is the first time it is being shown).
     *
     * @param launcher The Launcher activity that will receive drops when the drag is underway
     *                (the AllAppsView is a DropTarget, and so a DragSource too).
     * @param dragController Without this, we cannot initiate drags on items within AllAppsView.
     */
    void setup(Launcher launcher, DragController dragController);

    /**
     * Called when we're using the AllAppsView to select an activity for a direct call.
     */
    void surrender();

    /**
     * Whether the AllAppsView is currently showing.
     */
    boolean isVisible();

    /**
     * Whether the AllAppsView is currently animating.
     */
    boolean isAnimating();

    /**
     * Zoom the AllAppsView in and out.
     *
     * @param zoom The zoom value to apply.
     * @param animate Whether to animate the change.
     */
    void zoom(float zoom, boolean animate);

    /**
     * Reset the AllAppsView.
     */
    void reset();

    /**
     * Sets the list of apps over all pages.
     */
    void setApps(ArrayList<ApplicationInfo> list);

    /**
     * Adds some apps.
     */
    void addApps(ArrayList<ApplicationInfo> list);

    /**
     * Remove some apps.
     */
    void removeApps(ArrayList<ApplicationInfo> list);

    /**
     * Update some apps.
     */
    void updateApps(ArrayList<ApplicationInfo> list);

    void dumpState();

    /**
     * An interface describing the object that will watch for changes to the AllAppsView.
     */
    public interface Watcher {
        /**
         * A callback issued when the AllAppsView's zoom value changes.  This value will be non-zero
         * if the AllAppsView is visible.
         */
        public void zoomed(float zoom);
    }
}
