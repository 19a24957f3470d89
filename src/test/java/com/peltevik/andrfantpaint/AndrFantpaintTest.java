/*
 * Drives the painting activity under Robolectric and checks its painted pixels, dialogs, saved
 * images and stored settings. Each test starts from arranca, which marks storage mounted and
 * launches a fresh activity through lanza. Touches go to the activity's image view through toca,
 * strokes go through arrastra as twenty evenly spaced moves, and menu items go through menu, which
 * taps near the top-right corner, clicks an item and lets the main looper run. Pixel checks read
 * the shared static bitmap directly. They count a pixel as painted when any of its colour bits is
 * set, whatever its alpha.
 */
package com.peltevik.andrfantpaint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The painting screen driven as Android drives it: launched from its launcher intent, touched on
 * its ImageView, and its dialogs clicked. The default screen is 320 x 470 pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class AndrFantpaintTest {

    /**
     * Kept so that a test can pause, stop and destroy this launch before it starts a second one.
     */
    ActivityController<AndrFantpaint> control;
    AndrFantpaint a;

    @Before
    public void arranca() {
        // Set before lanza, because setup already runs the activity's create, start and resume
        // calls.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        control = lanza();
        a = control.get();
    }

    static ActivityController<AndrFantpaint> lanza() {
        Context c = RuntimeEnvironment.getApplication();
        // This is the intent the system would use to start the app, so the next line checks that
        // the launcher entry is the painting activity.
        Intent launcher = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        assertEquals(AndrFantpaint.class.getName(), launcher.getComponent().getClassName());
        // setup carries the activity through create, start, post-create, resume and visible, so it
        // is on screen when the test begins.
        return Robolectric.buildActivity(AndrFantpaint.class, launcher).setup();
    }

    static void toca(AndrFantpaint a, int accion, float x, float y) {
        // Down time, event time and meta state are all 0. dispatchTouchEvent routes the event
        // through the view, so its touch listener sees it as it would see a real touch.
        a.image.dispatchTouchEvent(MotionEvent.obtain(0, 0, accion, x, y, 0));
    }

    static void arrastra(AndrFantpaint a, float x0, float y0, float x1, float y1) {
        toca(a, MotionEvent.ACTION_DOWN, x0, y0);
        // Each move covers 1/20 of the way. From (60, 100) to (120, 140), the first move lands on
        // (63, 102), the twentieth lands on the end point, and the up event repeats that point.
        for (int i = 1; i <= 20; i++) {
            toca(a, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20);
        }
        toca(a, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Taps the top-right corner and clicks the menu item; returns the dialog that it opens. */
    static AlertDialog menu(AndrFantpaint a, int item) {
        // The down event alone already opens the menu, as topRightTapOpensTheMainMenu shows; the
        // up event ends the touch.
        toca(a, MotionEvent.ACTION_DOWN, AndrFantpaint.xmax - 5, 5);
        toca(a, MotionEvent.ACTION_UP, AndrFantpaint.xmax - 5, 5);
        // After the item is clicked, idling the main looper runs any posted work, so the dialog
        // that the item opens is the latest one when it is returned.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void pulsa(AlertDialog d, int boton) {
        // performClick runs the button's listener. The idle then lets posted work finish before
        // the test checks state.
        d.getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Enters the text in the dialog's number field and presses Ok. */
    static void escribe(AlertDialog d, String texto) {
        ((EditText) shadowOf(d).getView()).setText(texto);
        pulsa(d, AlertDialog.BUTTON_POSITIVE);
    }

    /** Non-black pixels within 6 pixels of (x, y): strokes glow around their line. */
    static boolean pintado(float x, float y) {
        // The end passed to pintados is exclusive, so the box is 13 by 13 pixels. For (90, 120) it
        // covers x from 84 to 96 and y from 114 to 126.
        return pintados((int) x - 6, (int) y - 6, (int) x + 7, (int) y + 7) > 0;
    }

    /**
     * The bounds are half-open: x0 and y0 are included, x1 and y1 are left out. A box that reaches
     * past the bitmap makes getPixel throw.
     */
    static int pintados(int x0, int y0, int x1, int y1) {
        int n = 0;
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                // Masking with 0xFFFFFF drops alpha, so only a pixel whose red, green and blue are
                // all 0 counts as unpainted.
                if ((AndrFantpaint.bMap.getPixel(x, y) & 0xFFFFFF) != 0) n++;
            }
        }
        return n;
    }

    static int[] banda() {
        // This holds the top 18 rows of the 320-pixel-wide bitmap. A stride of 320 packs the rows
        // end to end.
        int[] p = new int[320 * 18];
        AndrFantpaint.bMap.getPixels(p, 0, 320, 0, 0, 320, 18);
        return p;
    }

    static float[] gira(float grados, float x, float y) {
        Matrix m = new Matrix();
        // The point turns about (160, 235), the middle of the 320 x 470 screen. Because y grows
        // downward, a positive angle turns it clockwise on screen.
        m.setRotate(grados, 160, 235);
        float[] p = {x, y};
        m.mapPoints(p);
        return p;
    }

    @Test
    public void startOpensFullScreenWithBandAndVersionTextUntilFirstTouch() {
        // The view shows the very bitmap object held in the static field, so strokes can be read
        // from AndrFantpaint.bMap.
        assertSame(AndrFantpaint.bMap, ((BitmapDrawable) a.image.getDrawable()).getBitmap());
        assertEquals(320, AndrFantpaint.bMap.getWidth());
        assertEquals(470, AndrFantpaint.bMap.getHeight());
        assertTrue(pintados(0, 0, 320, 18) > 0);
        // Rows 200 to 239 hold the start-up text. The touch at (100, 300) clears them while the
        // top band stays painted.
        assertTrue(pintados(0, 200, 320, 240) > 0);
        toca(a, MotionEvent.ACTION_DOWN, 100, 300);
        toca(a, MotionEvent.ACTION_UP, 100, 300);
        assertEquals(0, pintados(0, 200, 320, 240));
        assertTrue(pintados(0, 0, 320, 18) > 0);
    }

    @Test
    public void dragPaintsTheStrokeItsMirrorAndTheAngularCopies() {
        arrastra(a, 60, 100, 120, 140);
        // (90, 120) is the stroke's midpoint, and (230, 120) is its mirror across x = 160, because
        // 320 - 90 = 230. Each point is checked along with its copies turned 120 and 240 degrees.
        for (float[] p : new float[][]{{90, 120}, {230, 120}}) {
            assertTrue(pintado(p[0], p[1]));
            float[] g = gira(120, p[0], p[1]);
            assertTrue(pintado(g[0], g[1]));
            g = gira(240, p[0], p[1]);
            assertTrue(pintado(g[0], g[1]));
        }
        // Neither the stroke nor any of its copies may reach the centre or this low point on the
        // middle line.
        assertFalse(pintado(160, 235));
        assertFalse(pintado(160, 440));
    }

    @Test
    public void tapOnCentreLabelClearsTheCanvas() {
        arrastra(a, 60, 100, 120, 140);
        // (160, 5) is the middle of the band. The count starts at row 20, so the band's own pixels
        // are left out.
        toca(a, MotionEvent.ACTION_DOWN, 160, 5);
        assertEquals(0, pintados(0, 20, 320, 470));
    }

    @Test
    public void undoRestoresTheCanvasFromBeforeTheLastStroke() {
        arrastra(a, 60, 100, 120, 140);
        arrastra(a, 40, 420, 80, 440);
        assertTrue(pintado(60, 430));
        // A down event at (240, 5) removes the later stroke near (60, 430) but keeps the first
        // stroke at (90, 120), so undo goes back one stroke.
        toca(a, MotionEvent.ACTION_DOWN, 240, 5);
        assertFalse(pintado(60, 430));
        assertTrue(pintado(90, 120));
    }

    @Test
    public void topRightTapOpensTheMainMenu() {
        toca(a, MotionEvent.ACTION_DOWN, 315, 5);
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        assertArrayEquals(a.getResources().getStringArray(R.array.select_menu), items);
        // The other tests address these 14 items by index, from 0 for the mirrors dialog up to 13
        // for orientation.
        assertEquals(14, items.length);
    }

    @Test
    public void mirrorsDialogSetsVerticalAngularPlusAndTwister() {
        // Item 0 opens a checklist. Here item 1 turns on the vertical mirror and item 3 turns on
        // Angular+, and Ok applies both.
        AlertDialog d = menu(a, 0);
        assertEquals("Twister", shadowOf(d).getItems()[4]);
        shadowOf(d).clickOnItem(1);
        shadowOf(d).clickOnItem(3);
        pulsa(d, AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.mreflejov && a.mangularplus);
        // Straight above the centre, where no turned copy lands on the vertical mirror.
        arrastra(a, 140, 80, 180, 100);
        // 470 - 90 = 380, which mirrors the stroke's middle row, 90, across the height of the
        // screen.
        assertTrue(pintado(160, 470 - 90));

        // Twister is ticked here without Ok being pressed, yet the next stroke already finds
        // mrotrot on and deltarot changed.
        shadowOf(menu(a, 0)).clickOnItem(4);
        arrastra(a, 140, 80, 180, 100);
        assertTrue(a.mrotrot && a.deltarot != 0);

        // Angular+ and twister need Angular; unchecking Angular drops Angular+.
        d = menu(a, 0);
        // Angular starts out checked, so this click unticks it.
        shadowOf(d).clickOnItem(2);
        assertFalse(a.mangular || a.mangularplus);
        shadowOf(d).clickOnItem(3);
        assertFalse(a.mangularplus);
    }

    @Test
    public void angularPlusAddsThreeCopiesTurnedThirtyDegrees() {
        // Angular+ is set directly, without the dialog. Of the new copies, the test checks the
        // ones turned 30 and 270 degrees.
        a.mangularplus = true;
        arrastra(a, 60, 100, 120, 140);
        float[] g = gira(30, 90, 120);
        assertTrue(pintado(g[0], g[1]));
        g = gira(270, 90, 120);
        assertTrue(pintado(g[0], g[1]));
    }

    @Test
    public void brushWidthHasMinimumOneAndIgnoresUnreadableText() {
        // 0 is raised to 1. Text that is not a number keeps the last width, 1. 15.8 is cut to 15,
        // not rounded to 16.
        escribe(menu(a, 1), "0");
        assertEquals(1f, a.grosor, 0);
        escribe(menu(a, 1), "abc");
        assertEquals(1f, a.grosor, 0);
        escribe(menu(a, 1), "15.8");
        assertEquals(15f, a.grosor, 0);
    }

    @Test
    public void transparencyIsKeptWithinTenToHundred() {
        // 500 is cut to 100, 3 is raised to 10, and 50.7 loses its fraction and becomes 50.
        escribe(menu(a, 2), "500");
        assertEquals(100, a.transparencia);
        escribe(menu(a, 2), "3");
        assertEquals(10, a.transparencia);
        escribe(menu(a, 2), "50.7");
        assertEquals(50, a.transparencia);
    }

    @Test
    public void colourLimitsAreCappedAt255() {
        AlertDialog d = menu(a, 3);
        // The dialog's view holds three fields in red, green, blue order. 300 is held to 255,
        // while 20 and 255 are kept as they are.
        LinearLayout campos = (LinearLayout) shadowOf(d).getView();
        ((EditText) campos.getChildAt(0)).setText("300");
        ((EditText) campos.getChildAt(1)).setText("20");
        ((EditText) campos.getChildAt(2)).setText("255");
        pulsa(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals(255, a.rmax);
        assertEquals(20, a.gmax);
        assertEquals(255, a.bmax);
        assertTrue(a.mg <= 20);
    }

    @Test
    public void effectsDialogSetsTheEffectAndItsNameInTheBand() {
        // The band is copied before the dialog, so the comparison after item 5 shows that the band
        // was redrawn.
        int[] antes = banda();
        AlertDialog d = menu(a, 4);
        assertArrayEquals(a.getResources().getStringArray(R.array.select_effect), shadowOf(d).getItems());
        shadowOf(d).clickOnItem(5);
        assertEquals(5, a.mefectotipo);
        assertFalse(java.util.Arrays.equals(antes, banda()));
    }

    @Test
    public void fillTurnsOnOnlyWithHorizontalMirrorAndNoAngularAndJoinsTheOutline() {
        menu(a, 5);
        // With the starting settings, Angular is on, so item 5 leaves fill off. Once item 2 turns
        // Angular off, the same item turns fill on.
        assertFalse(a.mfill);
        AlertDialog d = menu(a, 0);
        shadowOf(d).clickOnItem(2);
        pulsa(d, AlertDialog.BUTTON_POSITIVE);
        menu(a, 5);
        assertTrue(a.mfill);

        // Each move goes 2 pixels right and 10 down, ending at (100, 300). Counting before the up
        // event shows that the pixels added on release come from closing and filling the outline.
        toca(a, MotionEvent.ACTION_DOWN, 60, 100);
        for (int i = 1; i <= 20; i++) {
            toca(a, MotionEvent.ACTION_MOVE, 60 + i * 2, 100 + i * 10);
        }
        int antes = pintados(0, 20, 320, 470);
        toca(a, MotionEvent.ACTION_UP, 100, 300);
        assertTrue(a.mcp.size() > 2);
        assertTrue(pintados(0, 20, 320, 470) > antes);

        d = menu(a, 0);
        // Unticking item 0, the horizontal mirror, turns fill off with it.
        shadowOf(d).clickOnItem(0);
        assertFalse(a.mfill);
    }

    @Test
    public void statusDialogShowsSettingsAndResetsThemAndTheBand() {
        int[] inicio = banda();
        // Effect 7, a stroke and width 3 are all set first, so the reset through item 6 can be
        // seen to undo each of them.
        shadowOf(menu(a, 4)).clickOnItem(7);
        arrastra(a, 60, 100, 120, 140);
        a.grosor = 3;
        AlertDialog d = menu(a, 6);
        assertTrue(shadowOf(d).getMessage().toString().contains("Horizontal on\nVertical off"));
        pulsa(d, AlertDialog.BUTTON_POSITIVE);
        // Ok brings back effect 3, width 9 (9 = 3 x 3 is only chance, since the old width is not
        // used), Angular+ and the vertical mirror, and the band as it was at launch.
        assertEquals(3, a.mefectotipo);
        assertEquals(9f, a.grosor, 0);
        assertTrue(a.mreflejov && a.mangularplus && !a.mfill);
        assertArrayEquals(inicio, banda());
        // The XOR mode of the earlier effect is gone: the default effect paints and leaves no holes.
        arrastra(a, 60, 300, 120, 340);
        assertTrue(pintado(90, 320));
        // Alpha 0xFF at the stroke's middle shows that the pixel was painted opaque.
        assertEquals(0xFF, Color.alpha(AndrFantpaint.bMap.getPixel(90, 320)));
    }

    @Test
    public void savePutsJpegAndPngIntoPictures() throws Exception {
        arrastra(a, 60, 100, 120, 140);
        for (int formato = 1; formato <= 2; formato++) {
            AlertDialog d = menu(a, 7);
            // Items 1 and 2 of the format list give JPEG and PNG, and each is saved when Ok is
            // pressed.
            shadowOf(d).clickOnItem(formato);
            pulsa(d, AlertDialog.BUTTON_POSITIVE);
        }
        ContentResolver r = a.getContentResolver();
        List<String> tipos = new ArrayList<String>();
        // Rows come back in _id order, so the JPEG, saved first, comes first.
        try (Cursor c = r.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "mime_type", "_display_name", "relative_path"}, null, null, "_id")) {
            while (c.moveToNext()) {
                // Any run of 14 digits in a name is replaced, so the expected list does not depend
                // on those digits.
                tipos.add(c.getString(1) + " " + c.getString(2).replaceAll("[0-9]{14}", "fecha") + " " + c.getString(3));
                Uri u = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0));
                // Each stored picture is decoded again and must keep the screen's width of 320
                // pixels.
                assertEquals(320, BitmapFactory.decodeStream(r.openInputStream(u)).getWidth());
            }
        }
        assertEquals(List.of("image/jpeg fecha.jpg Pictures", "image/png fecha.png Pictures"), tipos);
        assertEquals(a.getString(R.string.mscreen), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openDrawsThePickedPictureAcrossTheWidthCentred() throws Exception {
        menu(a, 8);
        // Item 8 asks for a picture of any image type. receiveResult then hands back a file as if
        // the user had picked it.
        Intent pide = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pide.getAction());
        assertEquals("image/*", pide.getType());

        Bitmap rojo = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        rojo.eraseColor(Color.RED);
        File f = File.createTempFile("rojo", ".png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            rojo.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        shadowOf(a).receiveResult(pide, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // 100 x 50 across 320 pixels is 160 high, from 155 to 315.
        assertEquals(Color.RED, AndrFantpaint.bMap.getPixel(5, 160));
        assertEquals(Color.RED, AndrFantpaint.bMap.getPixel(315, 310));
        // Rows 150 and 320 lie just outside the span from 155 to 315, so they stay black.
        assertEquals(Color.BLACK, AndrFantpaint.bMap.getPixel(160, 150));
        assertEquals(Color.BLACK, AndrFantpaint.bMap.getPixel(160, 320));
    }

    @Test
    public void helpAboutExitAndOrientation() {
        // Item 12 finishes the activity, so it is checked last. Item 1 of the orientation list
        // asks for landscape and sets myori to 2.
        assertEquals(a.getString(R.string.mhelp), shadowOf(menu(a, 10)).getMessage().toString());
        assertEquals(a.mversion, shadowOf(menu(a, 11)).getMessage().toString());
        shadowOf(menu(a, 13)).clickOnItem(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(2, AndrFantpaint.myori);
        menu(a, 12);
        assertTrue(a.isFinishing());
    }

    @Test
    public void settingsWrittenOnPauseComeBackOnTheNextStart() {
        a.mreflejov = true;
        a.mangular = false;
        a.grosor = 17;
        a.transparencia = 40;
        a.rmax = 100;
        a.mefectotipo = 6;
        a.mangularplus = true;
        // The fields are set directly. Only what is written during the pause can reach the launch
        // that follows.
        control.pause().stop().destroy();

        AndrFantpaint b = lanza().get();
        assertTrue(b.mreflejoh && b.mreflejov && !b.mangular && b.mangularplus && !b.mfill);
        assertEquals(17f, b.grosor, 0);
        assertEquals(40, b.transparencia);
        assertEquals(100, b.rmax);
        // gmax was never changed, so its default of 255 comes back.
        assertEquals(255, b.gmax);
        assertEquals(6, b.mefectotipo);
    }

    @Test
    public void badSavedNumbersFallBackToDefaultsWithNumberedErrors() {
        // The saved status is replaced with unreadable values. The next launch must show exactly
        // six toasts, error 1 to error 6, and fall back to every default.
        a.saveFile(a, "si;no;x;a;b;c;d;e;f;false;", "mstatus.txt");
        // This drops the toasts from the launch in arranca, so the count covers only the second
        // launch.
        ShadowToast.reset();
        AndrFantpaint b = lanza().get();
        for (int n = 1; n <= 6; n++) {
            assertTrue(ShadowToast.showedToast("error " + n));
        }
        assertEquals(6, ShadowToast.shownToastCount());
        assertTrue(b.mreflejoh && b.mreflejov && b.mangular && !b.mfill && !b.mangularplus);
        assertEquals(9f, b.grosor, 0);
        assertEquals(100, b.transparencia);
        assertEquals(List.of(255, 255, 255), List.of(b.rmax, b.gmax, b.bmax));
        assertEquals(0, b.mefectotipo);
    }

    @Test
    public void refusedStoragePermissionShowsMessageAndCloses() {
        // A refused write permission is passed straight to the callback, the way the system
        // reports it after the user says no.
        a.onRequestPermissionsResult(3333, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.malo01), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertFalse(a.mpermiso);
    }
}
