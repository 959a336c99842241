/*
 * Holds an Application and a Context in public static fields that both start as null.
 */
package com.zalrelin.tinker.util;

import android.app.Application;
import android.content.Context;

public class ApplicationContext {
    public static Application application = null;
    public static Context context = null;
}
