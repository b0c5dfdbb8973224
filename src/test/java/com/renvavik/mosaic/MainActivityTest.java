/*
 * Robolectric tests that drive MainActivity through its buttons and dialogs. Native graphics mode
 * makes pixel reads reflect real drawing. setUp launches the activity and finds the MosaicView.
 * The helpers load a generated picture through the permission and picker flow, send a drag, render
 * the view into a bitmap, and compare a 10x10 patch with the source. The pixel checks rely on the
 * picture being the view's size, which makes the fit matrix identity and view coordinates equal
 * bitmap coordinates.
 */
package com.renvavik.mosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

import util.ColorPrefs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private MainActivity activity;
    private MosaicView view;
    private Bitmap picture;

    @Before
    public void setUp() {
        launch();
        view = activity.findViewById(R.id.iv_content);
    }

    private DialogFragment launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each call builds and sets up a fresh MainActivity, which is how the rating test counts
        // launches. It returns the rating dialog fragment, or null when no prompt was shown.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("plain-dialog");
    }

    private View find(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        find(id).performClick();
        // Idling the main looper runs posted work, such as dialogs and snackbars, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private CharSequence latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    /** Picks a picture of the view's size: checkerboard on the left, blue on the right. */
    private void loadPicture() throws Exception {
        // The picture matches the view's size, so drawing uses scale 1 with no offset. Neighboring
        // left-half pixels alternate between black and white, so any pixelation or blur changes
        // them. The blue right half shows which way a rotation turned.
        int width = view.getWidth();
        picture = Bitmap.createBitmap(width, view.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                picture.setPixel(x, y, x >= width / 2 ? Color.BLUE : (x + y) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(activity.getCacheDir(), "photo.png");
        // PNG is lossless, so the loaded pixels match the picture exactly.
        picture.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        click(R.id.bt_load);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 2000 is the permission request code, and grant result 0 is PERMISSION_GRANTED, so the
        // activity goes on to start the image picker.
        activity.onRequestPermissionsResult(2000, new String[0], new int[]{0});
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The chooser carries the real pick intent in EXTRA_INTENT.
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // A file: URI lets ImageUtils return the real path, so the picture is saved as photo.jpg.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        // DOWN paints a dot at the start point, and MOVE paints the segment from there to the end
        // point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
    }

    private Bitmap shown() {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown;
    }

    private boolean unchanged(int x, int y) {
        // True only if every pixel of the 10x10 patch drawn on screen equals the same patch of the
        // source.
        return Bitmap.createBitmap(shown(), x, y, 10, 10).sameAs(Bitmap.createBitmap(picture, x, y, 10, 10));
    }

    @Test
    public void startsWithMosaicAndTheLevelAndNothingToSave() {
        assertTrue(find(R.id.bt_mosaic).isSelected());
        assertTrue(find(R.id.image_logo).isShown());
        assertEquals(10, view.getEffectScale());
        assertEquals("Level: 10", text(R.id.tv_scale));
        ((SeekBar) find(R.id.seek_bar)).setProgress(20);
        // Progress 20 displays as level 25, so progress and level are different numbers.
        assertEquals("Level: 25", text(R.id.tv_scale));

        assertFalse(find(R.id.bt_save).isEnabled());
        // performClick runs the listener even on a disabled view, which reaches the failure
        // message shown when nothing is loaded.
        click(R.id.bt_save);
        assertEquals(activity.getString(R.string.save_image_failed), latestMessage());
    }

    @Test
    public void loadAsksForPermissionAndShowsThePickedPicture() throws Exception {
        click(R.id.image_logo);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Empty grant results count as a denial, which shows a snackbar.
        activity.onRequestPermissionsResult(2000, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Photos permission request was denied.", text(com.google.android.material.R.id.snackbar_text));

        loadPicture();
        assertTrue(unchanged(0, 0));
        assertFalse(find(R.id.image_logo).isShown());
        assertTrue(find(R.id.bt_save).isEnabled());

        // A result without data cannot be opened, so an error dialog follows.
        activity.onActivityResult(1000, Activity.RESULT_OK, new Intent());
        assertEquals(activity.getString(R.string.error_invalid_file), latestMessage());
    }

    @Test
    public void pathPaintsAlongTheFingerOnlyAndBlurSmooths() throws Exception {
        loadPicture();
        // The 40 px round brush along y = 10 covers y from -10 to 30. The patch at (30,5) is
        // changed, while the one at y = 60 is out of reach.
        drag(10, 10, 60, 10);
        assertFalse(unchanged(30, 5));
        assertTrue(unchanged(30, 60));

        click(R.id.bt_blur);
        assertTrue(find(R.id.bt_blur).isSelected());
        // Filtered scaling averages black and white into gray. A red channel between the extremes
        // at the dot's center proves blending, since the source has only 0 or 255 there.
        drag(30, 100, 30, 100);
        int red = Color.red(shown().getPixel(30, 100));
        assertTrue(red > 50 && red < 200);
    }

    @Test
    public void chosenColorIsSavedAndPaintsEachTouchedGridCell() throws Exception {
        loadPicture();
        click(R.id.bt_color);
        ((GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 2, 2);
        assertEquals("#F44336", ColorPrefs.getColor());
        assertTrue(find(R.id.bt_color).isSelected());

        click(R.id.bt_mode);
        // Popup item 1 is expected to select GRID mode, as the cell check below requires.
        shadowOf(activity.getApplication()).getLatestListPopupWindow().performItemClick(1);
        drag(10, 10, 10, 10);
        // At scale 10 the cell is 40 px, so a touch at (10,10) fills 0 to 40. Pixel (35,35) is
        // inside, and the patch at (40,40) begins just outside.
        assertEquals(Color.parseColor("#F44336"), shown().getPixel(35, 35));
        assertTrue(unchanged(40, 40));
    }

    @Test
    public void rotateTurnsClockwiseSaveWritesTheJpegAndResetUndoesAll() throws Exception {
        loadPicture();
        // Paints a dot, then rotates. A clockwise turn moves the picture's right, blue half to the
        // bottom of the saved image.
        drag(10, 10, 10, 10);
        click(R.id.bt_rotate);
        click(R.id.bt_save);
        String path = view.getOutPath();
        assertTrue(path.endsWith("/Pictures/Mosaic/photo.jpg"));
        assertEquals(activity.getString(R.string.save_image_succeed, path), latestMessage());
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(path));
        assertEquals(picture.getHeight(), saved.getWidth());
        int bottom = saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 3 / 4);
        // JPEG is lossy, so thresholds are used instead of exact values.
        assertTrue(Color.blue(bottom) > 200 && Color.red(bottom) < 50);

        click(R.id.bt_reset);
        // Reset brings back the unrotated, unpainted source, so the patch under the earlier dot
        // matches the picture again.
        assertTrue(unchanged(10, 10));
    }

    @Test
    public void settingsShareTheColorWithColorPrefs() {
        click(R.id.btn_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        ColorPrefs.setColor("#4CAF50");
        // A preference written through ColorPrefs must appear in the list preference, and a value
        // set there must read back through ColorPrefs.
        ListPreference preference = (ListPreference) Robolectric.buildActivity(SettingsActivity.class, intent)
                .setup().get().findPreference("color");
        assertEquals("#4CAF50", preference.getValue());
        preference.setValue("#2196F3");
        assertEquals("#2196F3", ColorPrefs.getColor());
    }

    @Test
    @Config(instrumentedPackages = "rating")
    public void ratingPromptShowsOnceAfterTenLaunchesAndFiveDays() {
        // setUp was launch 1, so these bring the count to 10. The prompt stays hidden because the
        // 5 days have not passed.
        for (int launch = 2; launch <= 10; launch++) {
            assertNull(launch());
        }
        ShadowSystemClock.advanceBy(Duration.ofDays(5));
        // Launch 11, now 5 days later, meets both thresholds.
        AlertDialog dialog = (AlertDialog) launch().getDialog();
        assertEquals("Mosaic", shadowOf(dialog).getTitle());
        // Both clicks run before the dialog closes; the newest start comes first.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mailto:feedback@mail.example", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("market://details?id=com.renvavik.mosaic", shadowOf(activity).getNextStartedActivity().getDataString());
        // The "shown" flag keeps the prompt away for good.
        assertNull(launch());
    }
}
