/*
 * Checks the app's start under Robolectric: the Application comes from the manifest as
 * GameApplication, and the start leaves a default uncaught-exception handler. MetaInfo and
 * GameConfig hold the packaged values, and PaymentSupport has parsed per-operator payment
 * parameters. Strings and a drawable from three libraries' R classes resolve.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.BitmapFactory;

import com.selmelio.android.GameConfig;
import com.selmelio.android.MetaInfo;
import com.selmelio.android.PaymentSupport;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {

    @Test
    public void applicationStartsFromManifestAndReadsItsResources() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GameApplication);
        // The JVM returns null here unless something installed a handler, so this fails if the
        // start skips that step.
        assertNotNull(Thread.getDefaultUncaughtExceptionHandler());
        assertEquals("com.selmelio.xxl", MetaInfo.getPackageName());
        assertEquals("1.5", MetaInfo.getApkVersion());

        GameConfig config = GameConfig.getInstance();
        assertEquals("animal-dc-key", config.getDcUniqeKey());
        assertEquals("he", config.getChannelName());
        // paymentParams is private and read by reflection, so renaming it breaks this test; it
        // maps an operator name to that operator's own field map.
        Field field = PaymentSupport.class.getDeclaredField("paymentParams");
        field.setAccessible(true);
        Map<?, ?> params = (Map<?, ?>) field.get(PaymentSupport.getInstance());
        assertEquals("uniPayCode", ((Map<?, ?>) params.get("UNICOM")).get("paycode"));
        assertEquals("300000000000", ((Map<?, ?>) params.get("MOBILE_MARKET")).get("app_id"));

        assertEquals("Animal Game", app.getString(com.selmelio.android.libhebase.R.string.animal_app_name));
        assertEquals("确定", app.getString(com.selmelio.android.libhebase.R.string.animal_button_ok));
        assertEquals("支付正在进行中，请稍候。",
                app.getString(com.misarel.android.operatorpayment.iap.R.string.animal_tip_pay_in_process));
        // decodeResource returns null when the drawable is missing or can't be decoded.
        assertNotNull(BitmapFactory.decodeResource(app.getResources(), com.selmelio.hecore.R.drawable.icon));
    }
}
