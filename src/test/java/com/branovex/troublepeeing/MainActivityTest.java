/*
 * Robolectric tests that drive MainActivity through button taps and pauses, then check its player
 * field and the background of bg_layout. Before each test, the raw sound resource is registered
 * with the shadow media player so the activity can load it. Playback and background changes are
 * checked only after the await helper has run the main looper until they appear.
 */
package com.branovex.troublepeeing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void soundIsKnownToTheHost() {
        // MediaInfo takes a 500 ms duration and a zero preparation delay, so the shadow player can
        // load the resource URI at once.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://com.branovex.troublepeeing/" + R.raw.sound),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Test
    public void tapPlaysAndAnimatesThenTapStopsBoth() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View background = activity.findViewById(R.id.bg_layout);
        assertStill(background);

        activity.findViewById(R.id.button).performClick();
        awaitPlaying(activity);
        assertTrue(activity.player.isLooping());
        assertTrue(((AnimationDrawable) background.getBackground()).isRunning());

        // This real-time wait is longer than the 500 ms clip registered above, so the clip would
        // have ended by now if it were not looping.
        Thread.sleep(3000);
        activity.findViewById(R.id.button).performClick();
        // Waits until the second tap has replaced the animation before checking that the player is
        // cleared.
        await(() -> !(background.getBackground() instanceof AnimationDrawable));
        assertNull(activity.player);
        assertStill(background);
    }

    @Test
    public void leavingStopsTheSoundAndClosesTheScreen() throws Exception {
        // Pausing before any tap must also finish the activity.
        ActivityController<MainActivity> untapped = Robolectric.buildActivity(MainActivity.class).setup();
        untapped.pause();
        assertTrue(untapped.get().isFinishing());

        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        first.get().findViewById(R.id.button).performClick();
        awaitPlaying(first.get());
        first.pause();
        await(() -> first.get().player == null);
        assertTrue(first.get().isFinishing());

        // Nothing is asserted here, so this step only requires that pausing a second playing
        // activity completes without throwing.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        second.get().findViewById(R.id.button).performClick();
        awaitPlaying(second.get());
        second.pause();
    }

    private static void assertStill(View background) {
        // Compares the resource id the current background was created from, not the drawable
        // object.
        assertEquals(R.drawable.background_image, shadowOf(background.getBackground()).getCreatedFromResId());
    }

    private static void awaitPlaying(MainActivity activity) throws InterruptedException {
        await(() -> activity.player != null && activity.player.isPlaying());
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Each pass runs the queued main-thread tasks and rechecks, and the loop exits as soon as
        // the condition holds.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If the condition still fails after the last pass, this assertion fails the test.
        assertTrue(condition.getAsBoolean());
    }
}
