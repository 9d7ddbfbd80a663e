/*
 * Follows the app's screens from its launcher activity onward, printing each one shown and whether
 * it is finishing. It resolves this package's launcher entry, builds that activity with the
 * intent, advances the main looper by 3 s, then waits up to 3 s (30 × 100 ms) for the next intent
 * the screen starts, and repeats with that intent until a screen starts nothing.
 */
package com.norlelio.jennyfarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric as a launcher would: `mvn -q test -Dtest=Start`. Not part of
 * the test run (its name matches none of surefire's test patterns).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo;
        // setClassName makes the same intent explicit, so its component names the class built
        // below.
        Intent intent = launch.setClassName(info.packageName, info.name);
        while (intent != null) {
            // The intent goes to the controller so the screen's getIntent returns it; asSubclass
            // throws ClassCastException if the component is not an Activity.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            System.out.println("Showing: " + screen.getClass().getSimpleName());
            ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
            // Cleared first so the loop ends when the screen starts nothing within the wait.
            intent = null;
            for (int i = 0; i < 30 && intent == null; i++) {
                Thread.sleep(100);
                intent = shadowOf(screen).getNextStartedActivity();
            }
            if (screen.isFinishing()) {
                System.out.println("Finished: " + screen.getClass().getSimpleName());
            }
        }
    }
}
