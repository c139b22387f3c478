/*
 * Stand-in for the customer-service backend (a server that can't be had): its link to the IM SDK
 * stand-in. It reaches com.netease.nimlib.NimRemote (and NIMClient.getCurrentAccount) by
 * reflection, so the same server also runs on its own, where that stand-in and Android are absent:
 * then every call does nothing and answers null.
 */
package imserver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class Nim {
    private static final String REMOTE = "com.netease.nimlib.NimRemote";
    private static volatile boolean off;

    private Nim() {
    }

    /** Delivers a custom message (attach JSON) from the remote account, if addressed to the logged-in user. */
    static void custom(String user, String from, String attachJson) {
        if (addressed(user)) call(REMOTE, "receiveCustom", from, attachJson);
    }

    static void text(String user, String from, String text) {
        if (addressed(user)) call(REMOTE, "receiveText", from, text);
    }

    static void notification(String user, String from, String content) {
        if (addressed(user)) call(REMOTE, "receiveNotification", from, content);
    }

    /** The archived IMMessage with this server id, or null. */
    static Object find(long serverId) {
        return call(REMOTE, "findByServerId", serverId);
    }

    /** The attach JSON a received custom message was delivered with, or null. */
    static Object deliveredAttach(long serverId) {
        return call(REMOTE, "deliveredAttach", serverId);
    }

    /** Only the logged-in account gets the deliveries (no one logged in: delivered anyway). */
    private static boolean addressed(String user) {
        Object current = call("com.netease.nimlib.sdk.NIMClient", "getCurrentAccount");
        return current == null || current.equals(user);
    }

    private static Object call(String cls, String name, Object... args) {
        if (off) return null;
        try {
            Class<?> c = Class.forName(cls, true, Nim.class.getClassLoader());
            return invoke(c, null, name, args);
        } catch (ClassNotFoundException | LinkageError e) {
            off = true;
        }
        return null;
    }

    /** Calls a public method (a getter, toJson(false), ...) of obj; null on any failure. */
    static Object get(Object obj, String name, Object... args) {
        return obj == null ? null : invoke(obj.getClass(), obj, name, args);
    }

    private static Object invoke(Class<?> c, Object target, String name, Object... args) {
        for (Method m : c.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            try {
                m.setAccessible(true);
                return m.invoke(target, args);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof LinkageError) off = true;
                else e.getCause().printStackTrace();
                return null;
            } catch (ReflectiveOperationException | RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}
