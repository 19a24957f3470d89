/*
 * Opens the 3D relief view from the painting screen and checks what its renderer draws, how a drag
 * turns the relief, how a tap opens the menu, the screenshot it saves and the heights that mplano
 * gives. The renderer draws through GlStandIn's proxy, whose llamadas list records draw, mask and
 * read calls in order. abre3d starts the view from painting menu item 9 and calls onSurfaceCreated
 * and onSurfaceChanged before a test calls onDrawFrame. managl and flagocupado are static and
 * outlive an activity, so arranca clears them before each test.
 */
package com.peltevik.andrfantpaint;

import static com.peltevik.andrfantpaint.AndrFantpaintTest.arrastra;
import static com.peltevik.andrfantpaint.AndrFantpaintTest.lanza;
import static com.peltevik.andrfantpaint.AndrFantpaintTest.menu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The 3D view started from the painting screen's menu item 9. Robolectric has no GL, so its
 * renderer is called by hand with the GL stand-in, as a GLSurfaceView would call it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyopenglActivityTest {

    AndrFantpaint pintura;
    /**
     * One recorder per test. Tests clear llamadas when only the calls that follow matter.
     */
    GlStandIn gl = new GlStandIn();

    @Before
    public void arranca() {
        MyopenglActivity.managl = false;
        MyopenglActivity.flagocupado = false;
        pintura = lanza().get();
    }

    MyopenglActivity abre3d() {
        menu(pintura, 9);
        Intent i = shadowOf(pintura).getNextStartedActivity();
        MyopenglActivity v = Robolectric.buildActivity(MyopenglActivity.class, i).setup().get();
        v.mrender.onSurfaceCreated(gl.gl, null);
        // 320 x 470 matches the screen size that xmax and ymax take from the display metrics.
        v.mrender.onSurfaceChanged(gl.gl, 320, 470);
        return v;
    }

    static void toca(MyopenglActivity v, int accion, float x, float y) {
        v.mvista.dispatchTouchEvent(MotionEvent.obtain(0, 0, accion, x, y, 0));
    }

    @Test
    public void menuItemNineShowsThePaintingAsReliefThatTurnsAndSavesAPicture() {
        arrastra(pintura, 60, 100, 120, 140);
        MyopenglActivity v = abre3d();
        v.mrender.onDrawFrame(gl.gl);
        // The order follows the addMesh calls in onCreate: four mplano strips, then the floor with
        // 6 indices, which make two triangles.
        assertEquals(List.of("draw 60000", "draw 60000", "draw 60000", "draw 60000", "draw 6"), dibujos());

        float giro = v.mrender.root.ry;
        toca(v, MotionEvent.ACTION_DOWN, 100, 200);
        toca(v, MotionEvent.ACTION_MOVE, 200, 200);
        toca(v, MotionEvent.ACTION_UP, 200, 200);
        // The 100-pixel move is a drag, so ry grows by 100 x 180 / 320 = 56.25 degrees.
        assertNotEquals(giro, v.mrender.root.ry, 1);
        // A touch that was a drag opens no menu.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // A down and an up with no move between them is a tap, which opens the select_3d list.
        toca(v, MotionEvent.ACTION_DOWN, 100, 200);
        toca(v, MotionEvent.ACTION_UP, 100, 200);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(v.getResources().getStringArray(R.array.select_3d), shadowOf(d).getItems());
        // Item 1 asks for a screenshot. The next frame saves it, clears both flags and ends with
        // the read.
        shadowOf(d).clickOnItem(1);
        assertTrue(MyopenglActivity.flagocupado);
        gl.llamadas.clear();
        v.mrender.onDrawFrame(gl.gl);
        assertFalse(MyopenglActivity.flagocupado || v.mrender.root.screenshot);
        assertEquals("read", gl.llamadas.get(gl.llamadas.size() - 1));
        // The store holds only this test's JPEG, named with 14 digits.
        try (Cursor c = v.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"mime_type", "_display_name"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("image/jpeg", c.getString(0));
            assertTrue(c.getString(1).matches("[0-9]{14}\\.jpg"));
        }
    }

    List<String> dibujos() {
        List<String> d = new ArrayList<String>(gl.llamadas);
        d.removeIf(s -> !s.startsWith("draw"));
        return d;
    }

    @Test
    public void reliefIsFlatOnBlackAndStandsUpOnWhite() {
        int[] pixels = new int[800 * 800];
        for (int i = 0; i < pixels.length; i++) {
            // The left half of each row is black and the right half white, so heights within one
            // strip split at x = 0.
            pixels[i] = i % 800 < 400 ? Color.BLACK : Color.WHITE;
        }
        mplano tira = new mplano(50, pixels, 1f);
        float negro = -9, blanco = 9;
        // Vertices with x between -0.1 and 0.1 are skipped, because the two colours meet there.
        for (int i = 0; i < 39800; i++) {
            float x = tira.verticesBuffer.get(i * 3), y = tira.verticesBuffer.get(i * 3 + 1);
            if (x < -0.1f) negro = Math.max(negro, y);
            if (x > 0.1f) blanco = Math.min(blanco, y);
        }
        assertEquals(0f, negro, 0);
        assertEquals((float) Math.sqrt(3), blanco, 0.001f);
        // An mplano built without a picture lies flat: every y is 0.
        mplano vacio = new mplano();
        for (int i = 0; i < 39800; i++) {
            assertEquals(0f, vacio.verticesBuffer.get(i * 3 + 1), 0);
        }
    }

    @Test
    public void anaglyphDrawsRedThenGreenBlueAndScreenshotIsNotAskedTwice() {
        MyopenglActivity v = abre3d();
        toca(v, MotionEvent.ACTION_DOWN, 100, 200);
        toca(v, MotionEvent.ACTION_UP, 100, 200);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(MyopenglActivity.managl);
        v.mrender.onDrawFrame(gl.gl);
        List<String> pasada = new ArrayList<String>(Collections.nCopies(4, "draw 60000"));
        pasada.add("draw 6");
        // With managl on, the first pass writes red only and the second writes green and blue.
        // Both draw the same five meshes.
        List<String> esperado = new ArrayList<String>(List.of("mask true true true true", "mask true false false true"));
        esperado.addAll(pasada);
        esperado.add("mask false true true true");
        esperado.addAll(pasada);
        assertEquals(esperado, gl.llamadas);

        // A pending screenshot is faked here, so clicking item 1 again must leave root.screenshot
        // false.
        MyopenglActivity.flagocupado = true;
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertFalse(v.mrender.root.screenshot);
    }
}
