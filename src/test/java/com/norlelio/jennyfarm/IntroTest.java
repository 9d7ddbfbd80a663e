/*
 * Robolectric tests that the Intro splash fades in and then hands over to FullscreenActivity, that
 * rotating or leaving Intro early still gives a single start, and that FullscreenActivity's window
 * is full screen. The hand-over tests advance the main looper's clock by 3 s, then also poll in
 * real time, up to 50 × 100 ms, before asserting.
 */
package com.norlelio.jennyfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void splashFadesInThenStartsFullscreenActivity() throws Exception {
        // setup() takes the activity through create, start and resume and makes it visible, so
        // isShown can be true.
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        LinearLayout llIntro = intro.findViewById(R.id.llIntro);
        assertTrue(llIntro.isShown());
        // The first animation recorded on llIntro must be an AlphaAnimation, the fade-in.
        assertTrue(shadowOf(llIntro).getAnimations().get(0) instanceof AlphaAnimation);

        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 50 && !intro.isFinishing(); i++) {
            Thread.sleep(100);
        }
        assertTrue(intro.isFinishing());
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backOrRotationDuringTheIntroLeavesOneFullscreenActivityAtMost() throws Exception {
        // The first Intro is recreated as on rotation; the second is left with Back before its
        // delay runs out.
        Robolectric.buildActivity(Intro.class).setup().recreate();
        Robolectric.buildActivity(Intro.class).setup().get().onBackPressed();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        Intent first = null;
        for (int i = 0; i < 50 && first == null; i++) {
            Thread.sleep(100);
            // Reading from the application, not one activity, catches a start made by any of the
            // Intro instances.
            first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(first);
        // A further second with nothing more queued means only one FullscreenActivity was started.
        Thread.sleep(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void fullscreenActivityOpensFullScreen() {
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        int flags = activity.getWindow().getAttributes().flags;
        // Masking keeps only the FLAG_FULLSCREEN bit, so other window flags don't affect the
        // comparison.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
