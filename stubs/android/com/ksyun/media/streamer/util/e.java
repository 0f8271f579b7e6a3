/*
 * Stand-in for the KSYun live streamer SDK (not served in a version with these members);
 * e.a() loads the SDK's native libraries once - this stand-in has none, so it only marks them as loaded
 * (native methods such as FilePubWrapper's stay unbound).
 */
package com.ksyun.media.streamer.util;

public class e {

    private static boolean loaded;

    public static synchronized void a() {
        loaded = true;
    }
}
