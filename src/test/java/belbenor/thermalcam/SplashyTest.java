/*
 * Robolectric test of the Splashy start screen, walking a single run from the first ad load to the
 * thermal screen. InterstitialAd here always reports a failed load through the main looper, and
 * once that failure is delivered the screen asks for camera and storage permissions with code
 * 1337. A denial shows a toast and reveals the start button, and clicking the button asks again. A
 * grant starts ThermalActivity and finishes the start screen. The test then builds the thermal
 * screen from that same intent and checks that it stores its draw view in the static field.
 */
package belbenor.thermalcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import aus.xray.cam.ThermalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashyTest {
    private static final String[] PERMS = {
            "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Test
    public void failedAdAsksPermissionsRefusalShowsButtonThatAsksAgainGrantOpensThermalScreen() {
        Splashy splashy = Robolectric.buildActivity(Splashy.class).setup().get();
        View button = splashy.findViewById(R.id.btn_start_camera);
        assertEquals(View.GONE, button.getVisibility());
        // Running the looper delivers the posted ad failure, which is what leads to the permission
        // request read below.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(splashy).getLastRequestedPermission();
        assertEquals(1337, request.requestCode);
        assertArrayEquals(PERMS, request.requestedPermissions);

        splashy.onRequestPermissionsResult(1337, PERMS,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Open permission from Settings under Thermal Camera", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // A different request object shows that the click made a new request and did not just keep
        // the old one.
        assertNotSame(request, shadowOf(splashy).getLastRequestedPermission());

        // Clearing earlier starts makes getNextStartedActivity return the one caused by the grant
        // below.
        shadowOf(splashy).clearNextStartedActivities();
        // The grant is also recorded in the application, so the app's own permission checks agree
        // with the result delivered next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        splashy.onRequestPermissionsResult(1337, PERMS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(splashy).getNextStartedActivity();
        assertEquals(ThermalActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splashy.isFinishing());
        ThermalActivity thermal = Robolectric.buildActivity(ThermalActivity.class, next).setup().get();
        // The static field holds this newly built activity's view because onCreate sets it every
        // time it runs.
        assertSame(thermal.findViewById(R.id.draw_view), ThermalActivity.drawView);
    }
}
