package com.pritatix.sdk;

/**
 * Holds a value the code keeps hidden. It is not decoded in this build, so G2 answers null.
 */
public class SocketHelper {

    public static String G2() {
        return null;
    }
}
