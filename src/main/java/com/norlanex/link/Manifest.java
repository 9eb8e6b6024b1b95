/*
 * Holds the C2D message permission name as a compile-time string constant.
 */
package com.norlanex.link;

public final class Manifest {
    public static final class permission {


        public static final java.lang.String C2D_MESSAGE="com.example.gameapp.permission.C2D_MESSAGE";
    }
}
