package com.mitefen.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubApiServer;

/**
 * The README's start command (not a test: surefire leaves it out unless asked for by name).
 * Starts the stub API server on a free port on this machine, points the app at it through the API
 * environment preference, then runs the app as Android would: the manifest's Application, the
 * MAIN/LAUNCHER activity from a launcher intent, then each activity it starts in turn. Prints each
 * activity reached with the visible texts of its screen and saves target/start-screen.png.
 * With -Dstart.user=NAME -Dstart.password=PASSWORD (a user the stub server holds), it signs in on
 * the sign-in screen as a person would, and goes on to the screens that follow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        StubApiServer server = StubApiServer.start(0, Paths.get("target/stub-tls/keystore.p12"), "changeit".toCharArray());
        try {
            Context context = ApplicationProvider.getApplicationContext();
            int key = context.getResources().getIdentifier("prefs_api_environment", "string", context.getPackageName());
            if (key != 0) {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString(context.getString(key), server.authority()).commit();
            }
            System.out.println("stub API server: https://" + server.authority());
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                System.out.println("no MAIN/LAUNCHER activity is in the build yet");
                return;
            }
            Activity activity = null;
            for (int hop = 0; hop < 8 && intent != null; hop++) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                activity = Robolectric.buildActivity(type, intent).setup().get();
                settle(activity, 2000);
                System.out.println("== " + type.getName());
                for (String text : visibleTexts(activity.getWindow().getDecorView())) {
                    System.out.println("   " + text);
                }
                String user = System.getProperty("start.user");
                if (user != null && activity.findViewById(R.id.action_sign_in) != null) {
                    activity.findViewById(R.id.action_sign_in).performClick();
                    settle(activity, 1000);
                    ((TextView) activity.findViewById(R.id.email)).setText(user);
                    ((TextView) activity.findViewById(R.id.password)).setText(System.getProperty("start.password", ""));
                    activity.findViewById(R.id.sign_in_button).performClick();
                    System.out.println("   (signed in as " + user + ")");
                    settle(activity, 15000);
                }
                intent = shadowOf(activity).getNextStartedActivity();
            }
            saveScreen(activity);
        } finally {
            server.stop();
        }
    }

    /** Lets the main looper and the request threads run until the activity starts another, or the time is up. */
    private static void settle(Activity activity, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis && shadowOf(activity).peekNextStartedActivity() == null; waited += 100) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }

    private static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    private static void saveScreen(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: target/start-screen.png");
    }
}
