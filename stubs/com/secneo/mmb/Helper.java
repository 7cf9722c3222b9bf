// Stand-in for the protection helper shipped with the China Mobile MM billing SDK (not rebuilt):
// install() only records the application it was given.
package com.secneo.mmb;

import android.app.Application;

public class Helper {

    private static Application installedApp;

    public static void install(Application app) {
        installedApp = app;
    }

    public static Application getInstalledApp() {
        return installedApp;
    }
}
