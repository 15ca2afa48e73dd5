/*
 * Checks StartupActivity's storage permission gate. With both permissions granted it asks for
 * nothing and, after more than 1700 and at most 1800 ms of main-looper time, starts
 * DashboardActivity and finishes. When refused it shows a dialog that cannot be cancelled, whose
 * button asks again while Android would still show the request, and otherwise opens the app's
 * settings page and finishes. The rationale flag on the shadow package manager is what tells the
 * two refusals apart.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void grantedOpensDashboardAfterTheDelay() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Nothing is requested when both permissions are already granted.
        assertNull(shadowOf(startup).getLastRequestedPermission());

        // At 1700 ms nothing has started yet; 100 ms more starts the dashboard, bounding the
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        assertNull(shadowOf(startup).peekNextStartedActivity());
        assertFalse(startup.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestMedia.next(startup, DashboardActivity.class);
        assertTrue(startup.isFinishing());
    }

    @Test
    public void deniedShowsAFixedDialogWhoseButtonAsksAgain() {
        // No grants here, so setup requests the permissions.
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(startup).getLastRequestedPermission();
        assertNotNull(request);
        // A first refusal: Android would show the request again.
        shadowOf(startup.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        startup.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be dismissed without its button.
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .contains(startup.getString(R.string.permission_message_text)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.idle();

        ShadowActivity.PermissionsRequest again = shadowOf(startup).getLastRequestedPermission();
        // A new request with the same code and permissions, so it reaches the same result handler.
        assertNotSame(request, again);
        assertEquals(request.requestCode, again.requestCode);
        assertArrayEquals(request.requestedPermissions, again.requestedPermissions);
        // Well past the 1800 ms delay, only permission requests were started and never the
        // dashboard, since the permissions stay refused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        for (Intent started; (started = shadowOf(startup).getNextStartedActivity()) != null; ) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.getAction());
        }

        // Refused for good: the button opens the app's settings and closes the screen.
        shadowOf(startup.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        startup.onRequestPermissionsResult(again.requestCode, again.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.idle();
        // The same request object shows the button did not ask again once the refusal was
        // permanent.
        assertSame(again, shadowOf(startup).getLastRequestedPermission());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(startup).getNextStartedActivity().getAction());
        assertTrue(startup.isFinishing());
    }
}
