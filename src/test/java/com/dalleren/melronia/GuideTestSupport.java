package com.dalleren.melronia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.guide.ui.SubscriptionManager;
import app.melronia.core.ChannelRepository;
import app.melronia.core.FavoritesStore;
import config.AppConfig;
import guide.GuideServer;

/**
 * Starts the guide's service stand-in once per JVM on a free port and points the app at it.
 */
public class GuideTestSupport {

    private static HttpServer server;

    /**
     * Also drops the app's singletons, which would otherwise keep the previous test's application.
     */
    public static synchronized void startServer() throws Exception {
        for (Class<?> singleton : new Class<?>[]{ChannelRepository.class, FavoritesStore.class, SubscriptionManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            if (instance.get(null) instanceof SubscriptionManager)
                ((SubscriptionManager) instance.get(null)).getRequestQueue().stop();
            instance.set(null, null);
        }
        if (System.getProperty("guide.test.url") == null) {
            server = GuideServer.start(0, Paths.get("stubs/server/guide-data.txt"));
            System.setProperty("guide.test.url", "http://127.0.0.1:" + server.getAddress().getPort());
        }
        AppConfig.setServerUrl(System.getProperty("guide.test.url"));
    }

    /** The launcher, started, with its channels loaded. */
    public static MainActivity startApp() throws Exception {
        startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (!waitFor(() -> ChannelRepository.getInstance(activity).getMapCanali() != null))
            throw new AssertionError("the channels did not arrive");
        return activity;
    }

    /** Runs the main looper, where Volley delivers, until the condition holds or 10 s pass. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(10);
        }
        return false;
    }

    /** The texts of the shown TextViews below the view, in layout order. */
    public static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
