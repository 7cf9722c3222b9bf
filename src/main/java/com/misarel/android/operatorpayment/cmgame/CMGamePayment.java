/*
 * Connects the HePay interface to an operator billing SDK. The SDK's GameInterface and its
 * callback interfaces are reached only through reflection, and dynamic proxies stand in for those
 * callbacks. init keeps a pay-code key and starts the SDK setup on the UI thread. buy(tradeId,
 * params, callback) takes a short lock through startTimestamp, builds an HeOrder and posts
 * buy(order, callback) to the UI thread. That method checks the device and the pay code, then
 * calls doBilling, and the result is sent back on the GL thread as success, error or cancel. Each
 * outcome calls resetStartTimestamp, which lets the next purchase start.
 */
package com.misarel.android.operatorpayment.cmgame;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.selmelio.android.HeContext;
import com.selmelio.android.InvokeCallback;
import com.selmelio.android.MetaInfo;
import com.selmelio.android.payment.GoodsMeta;
import com.selmelio.android.payment.HeOrder;
import com.selmelio.android.payment.HePay;
import com.selmelio.android.payment.OrderIdGenerator;
import com.selmelio.android.payment.PaymentResult;
import com.selmelio.android.utils.DeviceStateChecker;
import com.selmelio.android.utils.StringUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CMGamePayment implements HePay
{
  /**
   * Result codes that arrive as the first argument of the SDK's onResult; buy maps them to
   * callback onSuccess, onError and onCancel.
   */
  private static final int CANCELLED = 3;
  private static final int FAILED = 2;
  private static final int SUCCESS = 1;
  private static String TAG = CMGamePayment.class.getSimpleName();

  /**
   * Minimum gap in milliseconds between purchase starts: a second buy 400 ms after the first gives
   * now - startTimestamp = 400 < 1000 and is turned away.
   */
  private static long PAY_LOCK_TIME= 1000L;
  /**
   * Set by init and returned by each order's getKeyOfPayCode override; it stays null until init
   * runs.
   */
  private String paycode;
  /**
   * Start time of the last accepted purchase; 0 means unlocked, because now - 0 is far larger than
   * PAY_LOCK_TIME.
   */
  private long startTimestamp;

  public void init(Map<String, String> params)
  {
    this.paycode = params.get(INIT_PARAMS_PAY_CODE);

    initializeApp();
  }

  public static void initializeApp()
  {
    // All work is posted to the UI thread, so initializeApp returns before the library loads or
    // the SDK is set up.
    HeContext.runOnUiThread(new Runnable()
    {
      public void run()
      {
        Cocos2dxActivity activity = HeContext.getActivity();
        try
        {
          // The GL surface is paused around the native load and resumed in finally, so it resumes
          // even after a LinkageError; setCmgame(true) is reached only when the load succeeds.
          activity.getGLSurfaceView().onPause();
          System.loadLibrary("megjb");
          HeContext.setCmgame(true);
        }
        catch (LinkageError error) {
          Log.w(TAG, "==========megjb not found.===========");
        }
        finally {
          HeContext.getActivity().getGLSurfaceView().onResume();
        }

        // Title, provider name and service phone become the SDK init arguments, in the order
        // activity, appName, companyName, fcTel.
        String appName = activity.getTitle().toString();
        String fcTel = HeContext.getFCTel();
        String companyName = HeContext.getProviderName();
        try
        {
          // The billing SDK is reached through reflection so it can be absent at build time
          ClassLoader loader = activity.getClassLoader();
          Class gameInterfaceClass = Class.forName("cn.cmgame.billing.api.GameInterface", true, loader);
          Class loginCallbackClass = Class.forName("cn.cmgame.billing.api.GameInterface$ILoginCallback", true, loader);
          Method initMethod = gameInterfaceClass.getMethod("initializeApp", Activity.class, String.class, String.class, String.class, String.class, loginCallbackClass);

          // The null target marks a static call; the last String and the login callback are passed
          // as null. Any reflective failure, including an absent SDK, is only logged.
          initMethod.invoke(null, activity, appName, companyName, fcTel, null, null);
        } catch (Exception e) {
          Log.e(TAG, "initializeApp:", e);
        }
      }
    });
  }

  public boolean isMusicEnabled() {
    boolean musicEnabled = true;
    try
    {
      // Defaults to true when the SDK can't be reached; a null return fails the unboxing cast,
      // which is caught, so true is returned then too.
      Class gameInterfaceClass = Class.forName("cn.cmgame.billing.api.GameInterface", true, HeContext.getActivity().getClassLoader());

      Method method = gameInterfaceClass.getMethod("isMusicEnabled");

      musicEnabled = (Boolean) method.invoke(null);
    } catch (Exception e) {
      Log.e(TAG, "isMusicEnabled:", e);
    }

    return musicEnabled;
  }

  public static void exitGame(final InvokeCallback callback) {
    try {
      // The proxy routes every interface call here: onConfirmExit reports success and ends the
      // app, onCancelExit reports cancel, and any other method does nothing and returns null.
      InvocationHandler handler = new InvocationHandler()
      {
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
          if ("onConfirmExit".equals(method.getName()))
            HeContext.runOnUiThread(new Runnable()
            {
              public void run() {
                callback.onSuccess(null);

                HeContext.getActivity().finish();

                // Kills the process after finish(), so the app ends outright rather than lingering
                // in the background.
                android.os.Process.killProcess(android.os.Process.myPid());
              }
            });
          else if ("onCancelExit".equals(method.getName()))
          {
            HeContext.runOnUiThread(new Runnable() {
              public void run() {
                callback.onCancel();
              }
            });
          }

          return null;
        }
      };
      // If this lookup or the proxy creation fails, the outer catch logs it, no exit dialog is
      // shown and the callback is never called.
      Class exitCallbackClass = Class.forName("cn.cmgame.billing.api.GameInterface$GameExitCallback", true, HeContext.getActivity().getClassLoader());

      final Object exitCallback = Proxy.newProxyInstance(exitCallbackClass.getClassLoader(), new Class[] { exitCallbackClass }, handler);

      HeContext.runOnUiThread(new Runnable()
      {
        public void run() {
          try {
            Class gameInterfaceClass = Class.forName("cn.cmgame.billing.api.GameInterface", true, HeContext.getActivity().getClassLoader());

            Method exitMethod = gameInterfaceClass.getMethod("exit", Context.class, exitCallbackClass);

            exitMethod.invoke(null, HeContext.getActivity(), exitCallback);
          }
          catch (Exception e)
          {
            Log.e(TAG, "exitGame:", e);
          }
        }
      });
    }
    catch (Exception e)
    {
      Log.e(TAG, "exitGame:", e);
    }
  }

  public String getConsumerName()
  {
    return "cmgame";
  }

  public void resetStartTimestamp() {
    // With 0 stored, the next buy passes the PAY_LOCK_TIME check.
    this.startTimestamp = 0L;
  }

  /**
   * Runs on the UI thread when posted by the other buy; every early return releases the lock and
   * replies on the GL thread.
   */
  public void buy(final HeOrder order, final InvokeCallback callback) {
    if ((DeviceStateChecker.getInstance().isAirPlaneModeOn()) || 
      (!DeviceStateChecker.getInstance().isSimCardAlready(MetaInfo.NetOperatorType.CHINA_MOBILE))) {
      resetStartTimestamp();
      HeContext.runOnGLThread(new Runnable()
      {
        public void run() {
          callback.onCancel();
        }
      });
      return;
    }
    GoodsMeta goodsMeta = order.getGoodsMeta();
    if (StringUtil.isBlank(goodsMeta.getPayCode())) {
      resetStartTimestamp();
      HeContext.runOnGLThread(new Runnable()
      {
        public void run() {
          // A blank pay code is reported with error code 0.
          callback.onError(0, "paycode cannot be null");
        }
      });
      return;
    }
    try {
      InvocationHandler handler = new InvocationHandler()
      {
        public Object invoke(Object proxy, Method method, Object[] args)
          throws Throwable{
          if ("onResult".equals(method.getName())) {
            // onResult supplies the code, a message and result data in args 0 to 2; a FAILED
            // result reports resultData's text, not the message.
            final int resultCode = (Integer) args[0];
            String message = (String)args[1];
            final Object resultData = args[2];
            // Released for every result, even for codes outside 1 to 3.
            resetStartTimestamp();
            // Any other code sends nothing to the callback.
            switch (resultCode) {
            case SUCCESS:
              HeContext.runOnGLThread(new Runnable()
              {
                public void run() {
                  // The trade id fills both of the first two arguments of createResult.
                  PaymentResult paymentResult = PaymentResult.createResult(order.getTradeId(), order
                    .getTradeId(), getConsumerName(), null);

                  callback.onSuccess(paymentResult.asMap());
                }
              });
              break;
            case FAILED:
              HeContext.runOnGLThread(new Runnable()
              {
                public void run() {
                  callback.onError(resultCode, resultData.toString());
                }
              });
              break;
            case CANCELLED:
              HeContext.runOnGLThread(new Runnable()
              {
                public void run() {
                  callback.onCancel();
                }
              });
            }

          }

          return null;
        }
      };
      Class payCallbackClass = Class.forName("cn.cmgame.billing.api.GameInterface$IPayCallback", true, HeContext.getActivity().getClassLoader());

      Object payCallback = Proxy.newProxyInstance(payCallbackClass.getClassLoader(), new Class[] { payCallbackClass }, handler);

      Class gameInterfaceClass = Class.forName("cn.cmgame.billing.api.GameInterface", true, HeContext.getActivity().getClassLoader());

      Method billingMethod = gameInterfaceClass.getMethod("doBilling", Context.class, Boolean.TYPE, Boolean.TYPE, String.class, String.class, payCallbackClass);

      // Passes TRUE for both boolean parameters, then the order's pay code, the trade id and the
      // proxy callback.
      billingMethod.invoke(null, HeContext.getActivity(), Boolean.TRUE, Boolean.TRUE, goodsMeta.getPayCode(), order.getTradeId(), payCallback);
    }
    catch (Exception e)
    {
      Log.e(TAG, "exitGame:", e);
    }
  }

  public String generateOrderId() {
    return OrderIdGenerator.genOrderId();
  }

  public void buy(String tradeId, Map<String, Object> params, final InvokeCallback callback)
  {
    long now = System.currentTimeMillis();
    // Reject a new purchase while the previous one started less than PAY_LOCK_TIME ago
    if (now - this.startTimestamp < PAY_LOCK_TIME) {
      // The toast must be shown on the UI thread, while the callback is answered on the GL thread;
      // only this path checks callback for null.
      HeContext.runOnUiThread(new Runnable()
      {
        public void run() {
          Toast.makeText(HeContext.getActivity(), R.string.animal_tip_pay_in_process, Toast.LENGTH_LONG).show();
        }
      });
      HeContext.runOnGLThread(new Runnable()
      {
        public void run() {
          if (callback != null)
            callback.onCancel();
        }
      });
      return;
    }

    // The lock is taken before the order is posted and is released only through
    // resetStartTimestamp in buy(order, callback).
    this.startTimestamp = now;

    // An anonymous subclass, so the order reads its pay code through the key that init stored.
    final HeOrder order = new HeOrder(tradeId, params)
    {
      protected String getKeyOfPayCode() {
        return paycode;
      }
    };
    // Posted to the UI thread, so this method returns before the device checks or doBilling run.
    HeContext.runOnUiThread(new Runnable()
    {
      public void run() {
        buy(order, callback);
      }
    });
  }
}
