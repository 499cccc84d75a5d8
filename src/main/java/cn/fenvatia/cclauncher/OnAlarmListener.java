/*
 * Single-method callback that receives an Alarm when invoked.
 */
package cn.fenvatia.cclauncher;

interface OnAlarmListener {
    void onAlarm(Alarm alarm);
}
