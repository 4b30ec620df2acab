/*
 * Exposes native-backed strings through three public static wrappers, each returning its native
 * method's result unchanged.
 */
package com.smart.mobile.lin.wrap;

public class Wrap {
    static{
        // Runs at class initialization, binding the library before any wrapper reaches a native
        // method.
        System.loadLibrary("mobilejni");
    }

    // Implemented in the native library "mobilejni"
    static native String getMobileInfo();

    static native String getMobileID();

    static native String getMobileInc();

    public static String getMobile(){
        return getMobileInfo();
    }

    public static String getID(){
        return getMobileID();
    }

    public static String getInc(){
        return getMobileInc();
    }
}
