/*
 * Tests SystemCommand's readings of RAM, heap and storage, its brightness settings and its cache
 * clearing, using Robolectric shadows for the system services. A custom package-manager shadow
 * makes cache freeing report success, so the log lines that clearCache writes can be checked.
 */
package com.bralaro.systemrefresh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.os.Environment;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class SystemCommandTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void memoryReportsRamAndHeap() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = 500_000_000L;
        memoryInfo.totalMem = 2_000_000_000L;
        shadowOf(activityManager).setMemoryInfo(memoryInfo);
        long[] memory = SystemCommand.GetMemoryInfo(activityManager);
        // The order is available, used and total, where used is total minus available:
        // 2,000,000,000 − 500,000,000 = 1,500,000,000.
        assertArrayEquals(new long[] {500_000_000L, 1_500_000_000L, 2_000_000_000L},
                new long[] {memory[0], memory[1], memory[2]});

        long free = SystemCommand.GetFreeMemory();
        long used = SystemCommand.GetUsedMemory();
        // Heap figures come from the test's own JVM, so only their signs and their order relative
        // to total are checked.
        assertTrue(free > 0 && used > 0);
        assertTrue(SystemCommand.GetTotalMemory(activityManager) >= used);
    }

    @Test
    public void storageCountsBlocksOfTheDataDirectory() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 40);
        // Available storage uses the available block count (40), not the free count (50), times
        // the block size.
        assertEquals(40L * ShadowStatFs.BLOCK_SIZE, SystemCommand.getAvailableStorage());
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, SystemCommand.getTotalSizeStorage());
    }

    @Test
    public void brightnessModeTogglesAndLevelIsClamped() {
        // Automatic mode starts on, and each setBrightnessMode call flips it.
        assertTrue(SystemCommand.getBrightnessMode(context));
        SystemCommand.setBrightnessMode(context);
        assertFalse(SystemCommand.getBrightnessMode(context));
        SystemCommand.setBrightnessMode(context);
        assertTrue(SystemCommand.getBrightnessMode(context));

        SystemCommand.setBrightness(context, 128);
        assertEquals(128, SystemCommand.getBrightness(context));
        // Levels are clamped to the range 1 to 255, so 0 becomes 1 and 300 becomes 255.
        SystemCommand.setBrightness(context, 0);
        assertEquals(1, SystemCommand.getBrightness(context));
        SystemCommand.setBrightness(context, 300);
        assertEquals(255, SystemCommand.getBrightness(context));
    }

    /** The device's package manager, which reports when it has freed the cache. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class ShadowCacheFreeingPackageManager extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
            try {
                // Reports success at once, on the calling thread, instead of freeing anything.
                observer.onRemoveCompleted(null, true);
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    @Config(shadows = ShadowCacheFreeingPackageManager.class)
    public void clearCacheLogsSuccessOrFailure() throws InterruptedException {
        SystemCommand.clearCache(context);
        // On the test's main thread the call is expected to log "clearCache Success2".
        ShadowLooper.idleMainLooper();
        // This thread never prepares a Looper. The call made on it is expected to log "clearCache
        // fail2".
        Thread noLooper = new Thread(() -> SystemCommand.clearCache(context));
        noLooper.start();
        noLooper.join();
        assertEquals("clearCache Success2", ShadowLog.getLogsForTag("clearCache").get(0).msg);
        assertEquals("clearCache fail2", ShadowLog.getLogsForTag("clearCache").get(1).msg);
    }
}
