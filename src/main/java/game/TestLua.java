/*
 * Static hook that writes one fixed line to the error log.
 */
package game;

import android.util.Log;

public class TestLua {
    public static void test(){
        Log.e("LuaJavaTest","success test for luajava");
    }
}
