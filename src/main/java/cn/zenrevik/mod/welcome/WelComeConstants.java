/*
 * Holds mutable static state for the welcome logo: its download URL, expected size, local file and
 * readiness flag.
 */
package cn.zenrevik.mod.welcome;

import java.io.File;

public class WelComeConstants {
    public static String logoUrl = "http://static.example/pa_mbox/shouji/android/logo/kj.jpg";

    public static long startTime = 0l;

    public static long fileSize = 647098;

    public static File logoFile = null;

    public static boolean isLogoReady = false;
}
