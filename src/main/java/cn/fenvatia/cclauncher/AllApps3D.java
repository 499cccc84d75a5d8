/*
 * Declares an empty public class with no members or behavior.
 */
package cn.fenvatia.cclauncher;

public class AllApps3D { }
