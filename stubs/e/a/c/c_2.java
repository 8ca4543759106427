package e.a.c;

import android.content.Context;

/**
 * Stand-in for an outside library that the app initialises at start and calls nothing else of;
 * here there is nothing to set up.
 */
public class c_2 {

    public static void a(Context context) {
    }
}
