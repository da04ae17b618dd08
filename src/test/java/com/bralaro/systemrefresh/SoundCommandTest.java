/*
 * Exercises SoundCommand's music slots from start to finish on Robolectric's fake MediaPlayer. One
 * slot is loaded from a raw resource and another from a file path. Both are played, then slot 1 is
 * paused, resumed, seeked, looped, given a volume and released. addMediaInfo first registers the
 * durations that the fake player reports for both data sources: 100 ms for the resource and 60000
 * ms for the file.
 */
package com.bralaro.systemrefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundCommandTest {

    @Test
    public void musicPlaysPausesSeeksAndReleases() {
        Context context = RuntimeEnvironment.getApplication();
        String path = "/sdcard/music.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName()
                + "/" + R.raw.tap), new ShadowMediaPlayer.MediaInfo(100, 0));
        SoundCommand.PrepareMusic(1);
        SoundCommand.SetMusicR(context, 0, R.raw.tap);
        SoundCommand.SetMusicP(1, path);
        SoundCommand.PlayMusic(0);
        SoundCommand.PlayMusic(1);
        assertTrue(SoundCommand._mp[0].isPlaying());
        assertEquals(100, SoundCommand.getDuration(0));
        assertEquals(60000, SoundCommand.getDuration(1));

        SoundCommand.PauseMusic(1);
        assertFalse(SoundCommand._mp[1].isPlaying());
        SoundCommand.ReStartMusic(1);
        assertTrue(SoundCommand._mp[1].isPlaying());
        // An offset of -5000 on the 60000 ms track is expected to land at 55000 once the looper
        // runs the seek.
        SoundCommand.setPosition(1, -5000);
        ShadowLooper.idleMainLooper();
        assertEquals(55000, SoundCommand.getPosition(1));
        SoundCommand.setLoop(1, true);
        assertTrue(SoundCommand._mp[1].isLooping());
        SoundCommand.setVolume(1, 0.5f, 0.25f);
        // Only the left volume is checked.
        assertEquals(0.5f, shadowOf(SoundCommand._mp[1]).getLeftVolume(), 0f);

        MediaPlayer played = SoundCommand._mp[1];
        // Releasing ends the old player and leaves a fresh IDLE player in the slot.
        SoundCommand.ReleaseMusic(1);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(SoundCommand._mp[1]).getState());
        MediaPlayer idle = SoundCommand._mp[1];
        // Loading a slot again ends the player it held, so each load replaces the slot's player.
        SoundCommand.SetMusicR(context, 1, R.raw.tap);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(idle).getState());
    }
}
