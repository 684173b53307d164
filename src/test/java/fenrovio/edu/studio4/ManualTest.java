/*
 * Tests the two activities that show a bundled PDF, under Robolectric on a 640 x 400 landscape
 * screen. The manual is reached from the main menu's button, and the privacy statement from its
 * own launcher entry. For each, the test checks the ACTION_VIEW request: the PDF type, a
 * FileProvider content URI, read permission, content identical byte for byte to the raw resource,
 * and that the activity finishes. A third test covers the error dialogs for unmounted storage and
 * for a missing PDF viewer. Before each test, FileProvider's static root cache is cleared.
 */
package fenrovio.edu.studio4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** The manual (main menu's manual button, OpenPdfManual) and the privacy statement (OpenGdpr). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class ManualTest {

    /** FileProvider caches its roots statically, past one test's directories. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reads FileProvider's private static field by reflection. If the library lacks this
        // field, getDeclaredField throws NoSuchFieldException and every test fails in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Taps the main menu's manual button and returns the intent it starts. */
    private static Intent manualButton(String storageState) {
        // The state is set before the menu starts; the returned intent is later passed to a
        // freshly built OpenPdfManual.
        ShadowEnvironment.setExternalStorageState(storageState);
        GameDriver driver = GameDriver.toMainMenu();
        driver.tap(456, 367);
        return driver.nextStartedActivity(OpenPdfManual.class);
    }

    private static void assertOpensPdf(Activity activity, String name, int raw) throws Exception {
        // What the PDF activity starts next is the viewer request.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file name in the URI must match what the activity shares, for example
        // "studio4_manual.pdf" for the manual.
        assertEquals("content://fenrovio.edu.studio4.provider/files/" + name, view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] pdf = activity.getResources().openRawResource(raw).readAllBytes();
        try (InputStream shared = activity.getContentResolver().openInputStream(view.getData())) {
            // Read through the content resolver, the shared file must equal the raw resource
            // exactly.
            assertArrayEquals(pdf, shared.readAllBytes());
        }
        // The activity finishes once it has handed the PDF to a viewer.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manualButtonShowsTheManualInAPdfViewer() throws Exception {
        Intent intent = manualButton(Environment.MEDIA_MOUNTED);
        Activity manual = Robolectric.buildActivity(OpenPdfManual.class, intent).setup().get();
        assertOpensPdf(manual, "studio4_manual.pdf", R.raw.studio4_manual);
    }

    @Test
    public void privacyStatementLauncherEntryShowsItInAPdfViewer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // If no launcher entry names OpenGdpr, get throws NoSuchElementException and the test
        // fails here.
        ResolveInfo entry = pm.queryIntentActivities(launcher, 0).stream()
                .filter(info -> info.activityInfo.name.equals(OpenGdpr.class.getName())).findFirst().get();
        assertEquals("Privacy statement", entry.loadLabel(pm).toString());
        launcher.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
        Activity gdpr = Robolectric.buildActivity(OpenGdpr.class, launcher).setup().get();
        assertOpensPdf(gdpr, "privacy_statement.pdf", R.raw.android_privacy_statement);
    }

    @Test
    public void noStorageOrNoPdfViewerShowsTheErrorDialog() throws Exception {
        // With storage removed, the activity shows the dialog below instead of starting a viewer.
        Intent intent = manualButton(Environment.MEDIA_REMOVED);
        Robolectric.buildActivity(OpenPdfManual.class, intent).setup();
        assertEquals("External storage not mounted.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With checkActivities on, startActivity throws ActivityNotFoundException for an intent
        // that nothing resolves, so the viewer request fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // nothing views a PDF
        Activity activity = Robolectric.buildActivity(OpenPdfManual.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle());
        assertEquals(R.drawable.error, shadowOf(dialog).getIconId());
        // Clicking the positive button and idling the looper runs the click handler, after which
        // the activity is finishing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
