package game;

import android.app.Application;

import com.selmelio.android.MainAppWrapper;
import com.selmelio.gsp.android.BasicEnvironment;

import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app's start again on the same Application, as a restart of the process would: the Gsp
 * environment is dropped, then attachBaseContext's steps (crash handler, MetaInfo, GameConfig) and
 * GameApplication.onCreate run. Files and shared preferences stay.
 */
public class AppRestart {

    public static void restart(Application app) {
        // Cleared first, so the start below builds a new BasicEnvironment instead of reusing the
        // old one.
        ReflectionHelpers.setStaticField(BasicEnvironment.class, "instance", null);
        new MainAppWrapper(app).attachBaseContext(app);
        // onCreate runs after attachBaseContext, in the order of a real process start.
        app.onCreate();
    }
}
