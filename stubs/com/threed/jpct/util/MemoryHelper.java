// Stands in for jPCT-AE (com.threed.jpct, a 3D renderer, not served): a plain stand-in that draws nothing.
package com.threed.jpct.util;

public class MemoryHelper {

    public static void compact() {
        System.gc();
    }
}
