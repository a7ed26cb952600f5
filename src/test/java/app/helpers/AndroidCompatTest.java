/*
 * Tests the compatibility helpers in WidgetUtils under Robolectric. They cover permission state,
 * notification permission requests, typed Bundle reads, layout suppression, theme attribute
 * lookups and unhandled key dispatch. Each test calls a static helper directly and checks the
 * result against Robolectric's shadows.
 */
package app.helpers;

import static arsenal.widget.util.WidgetUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.*;
import android.widget.FrameLayout;
import androidx.core.app.ActivityCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AndroidCompatTest {
    private static final String POST = "android.permission.POST_NOTIFICATIONS";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Implements ActivityCompat's request code validator and rejects codes above 0xffff (65535),
     * the range the 0x10000 case below falls outside.
     */
    public static class CheckedActivity extends Activity implements ActivityCompat.RequestPermissionsRequestCodeValidator {
        public void validateRequestPermissionsRequestCode(int code) {
            if (code > 0xffff) throw new IllegalArgumentException();
        }
    }

    @Test
    public void checkPermissionStateFollowsGrants() {
        shadowOf(app).grantPermissions(POST);
        shadowOf(app).denyPermissions("android.permission.CAMERA");
        // 0 and -1 are PackageManager's PERMISSION_GRANTED and PERMISSION_DENIED.
        assertEquals(0, checkPermissionState(app, POST));
        assertEquals(-1, checkPermissionState(app, "android.permission.CAMERA"));
        assertThrows(NullPointerException.class, () -> checkPermissionState(app, null));
    }

    @Test
    public void requestNotificationPermissionChecksEntriesAndCode() {
        Activity a = Robolectric.buildActivity(CheckedActivity.class).setup().get();
        // A null entry, an empty name and a code of 0x10000 each throw; the following assertNull
        // confirms that none of them reached the activity.
        assertThrows(IllegalArgumentException.class, () -> requestNotificationPermission(a, new String[] {"p", null}, 1));
        assertThrows(IllegalArgumentException.class, () -> requestNotificationPermission(a, new String[] {""}, 1));
        assertThrows(IllegalArgumentException.class, () -> requestNotificationPermission(a, new String[] {"p"}, 0x10000));
        assertNull(shadowOf(a).getLastRequestedPermission());
        requestNotificationPermission(a, new String[] {POST}, 7);
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(7, req.requestCode);
        assertArrayEquals(new String[] {POST}, req.requestedPermissions);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 32, below the level that has POST_NOTIFICATIONS, and restored in
        // finally so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            requestNotificationPermission(a, new String[] {POST, "android.permission.CAMERA"}, 8);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // At level 32 the notification permission is dropped from the request and only CAMERA is
        // asked for.
        assertArrayEquals(new String[] {"android.permission.CAMERA"}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void getParcelableCompatChecksClass() {
        Bundle b = new Bundle();
        Intent i = new Intent("x");
        b.putParcelable("i", i);
        assertSame(i, getParcelableCompat(b, "i", Intent.class));
        // A stored value of another class gives null rather than a ClassCastException, and so does
        // a missing key.
        assertNull(getParcelableCompat(b, "i", Bundle.class));
        assertNull(getParcelableCompat(b, "none", Intent.class));
    }

    @Test
    public void suppressLayoutCompatToggles() {
        FrameLayout v = new FrameLayout(app);
        suppressLayoutCompat(v, true);
        assertTrue(v.isLayoutSuppressed());
        suppressLayoutCompat(v, false);
        assertFalse(v.isLayoutSuppressed());
    }

    @Test
    public void resolveAttrOrGivesAttrWhenThemeHasIt() {
        // Gives back the attribute id itself when the theme resolves it, and otherwise the
        // fallback 5.
        assertEquals(android.R.attr.windowBackground, resolveAttrOr(app, android.R.attr.windowBackground, 5));
        assertEquals(5, resolveAttrOr(app, android.R.attr.paddingStart, 5));
    }

    @Test
    public void resolveActivityAnimationReadsStyle() {
        // -1 means the style has no animation under that attribute.
        assertNotEquals(-1, resolveActivityAnimation(app, android.R.attr.activityOpenEnterAnimation));
        assertEquals(-1, resolveActivityAnimation(app, android.R.attr.textColor));
    }

    @Test
    public void dispatchUnhandledKeyIsFalseFromP() {
        // A plain View with no handlers reports the key as unhandled.
        assertFalse(dispatchUnhandledKey(new View(app), new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }
}
