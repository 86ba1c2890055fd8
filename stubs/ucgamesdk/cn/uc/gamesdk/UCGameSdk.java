// Stand-in for the UC game SDK, a sign-in and billing service that cannot be had here. It signs in
// offline, never takes a payment (only a test's own sendEvent call can answer one as paid), and
// answers an exit request as confirmed.
package cn.uc.gamesdk;

import android.app.Activity;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.param.SDKParams;

public class UCGameSdk {
    private static final int INIT_SUCCEEDED = 1;
    private static final int LOGIN_SUCCEEDED = 4;
    private static final int PAY_FAILED = 8;
    private static final int EXIT_CONFIRMED = 15;

    private static final UCGameSdk DEFAULT_SDK = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<SDKEventReceiver>();
    private boolean initialised;
    private final Map<String, SDKParams> lastParams = new HashMap<String, SDKParams>();

    public static UCGameSdk defaultSdk() {
        return DEFAULT_SDK;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        initialised = true;
        sendEvent(INIT_SUCCEEDED, null);
    }

    /**
     * There is no account server here: every login is an offline one, with an empty sid.
     */
    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        sendEvent(LOGIN_SUCCEEDED, "");
    }

    /**
     * An order needs its amount and id; with them, the answer is always unpaid.
     */
    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        lastParams.put("pay", params);
        if (TextUtils.isEmpty((CharSequence) params.get("order_amount"))
                || TextUtils.isEmpty((CharSequence) params.get("cp_order_id"))) {
            throw new IllegalArgumentException("order_amount and cp_order_id are required");
        }
        sendEvent(PAY_FAILED, "no billing service");
    }

    /**
     * The real SDK asks the player; here the answer is a confirmed exit.
     */
    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        sendEvent(EXIT_CONFIRMED, "exit");
    }

    public void switchAccountCallback(Activity activity, SDKParams params) {
        lastParams.put("switchAccountCallback", params);
    }

    /**
     * The params that the named call ("pay" or "switchAccountCallback") got last.
     */
    public SDKParams getLastParams(String call) {
        return lastParams.get(call);
    }

    /**
     * Delivers an event to every registered receiver, on the calling thread: each method marked
     * {@code @Subscribe(event = event)} gets the argument, or nothing where it takes none.
     */
    public void sendEvent(int event, Object arg) {
        for (SDKEventReceiver receiver : receivers) {
            for (Method method : receiver.getClass().getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || subscribe.event() != event) {
                    continue;
                }
                method.setAccessible(true);
                try {
                    if (method.getParameterTypes().length == 0) {
                        method.invoke(receiver);
                    } else {
                        method.invoke(receiver, arg);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(e.getCause());
                }
            }
        }
    }

    private void checkReady(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (!initialised) {
            throw new AliNotInitException();
        }
    }
}
