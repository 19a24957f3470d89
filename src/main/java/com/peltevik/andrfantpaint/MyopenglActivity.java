package com.peltevik.andrfantpaint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * The 3D view: the painting as a coloured relief on a floor, drawn by Myrender. A drag turns the
 * relief; a tap opens a small menu to switch the red/cyan anaglyph and to save a screenshot.
 */
public class MyopenglActivity extends Activity {

	static Context mcontext;

	/** Screen size in pixels; Myrender sizes the screenshot from them. */
	static float xmax, ymax;

	static boolean managl = false;

	/** A screenshot is pending; Myrender clears it once it has saved. */
	static boolean flagocupado = false;

	GLSurfaceView mvista;
	Myrender mrender;

	float xi, yi;
	boolean marrastra = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcontext = getApplicationContext();
		xmax = getResources().getDisplayMetrics().widthPixels;
		ymax = getResources().getDisplayMetrics().heightPixels;

		mrender = new Myrender();

		// mplano reads an 800 x 800 picture, 50 grid rows from row fila*4 on: four strips with
		// fila 0, 50, 100 and 150 cover the relief from -5 to 5.
		Bitmap mcopia = Bitmap.createScaledBitmap(AndrFantpaint.bMap, 800, 800, true);
		int[] mpixels = new int[800 * 800];
		mcopia.getPixels(mpixels, 0, 800, 0, 0, 800, 800);
		// The values 0, 50, 100 and 150 give four strips and no more.
		for (int fila = 0; fila < 200; fila = fila + 50) {
			mrender.addMesh(new mplano(fila, mpixels, 1f));
		}

		// The floor lies in the z=0 plane: a quarter turn about x lays it flat, just under the
		// relief's black parts at height 0.
		SimplePlane msuelo = new SimplePlane(5f, 5f, 0);
		msuelo.rx = -90;
		msuelo.y = -0.02f;
		mrender.addMesh(msuelo);

		mvista = new GLSurfaceView(this);
		mvista.setRenderer(mrender);
		setContentView(mvista);

		mvista.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getX();
				float y = event.getY();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						marrastra = false;
						break;
					case MotionEvent.ACTION_MOVE:
						// A move of a few pixels still counts as a tap.
						if (Math.abs(x - xi) + Math.abs(y - yi) > 8) {
							marrastra = true;
						}
						if (marrastra) {
							// A drag across the whole screen turns the relief 180 degrees: 100
							// pixels on a 320-wide screen is 56.25 degrees.
							mrender.root.ry = mrender.root.ry + (x - xi) * 180 / xmax;
							mrender.root.rx = mrender.root.rx + (y - yi) * 180 / ymax;
						} else {
							return true;
						}
						break;
					case MotionEvent.ACTION_UP:
						// The menu opens on lifting the finger, and only if the touch never became
						// a drag.
						if (!marrastra) {
							mimenu();
						}
						break;
				}
				// Each step turns by its own distance, so the start point moves along with the
				// finger.
				xi = x;
				yi = y;
				return true;
			}
		});
	}


	public void mimenu() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.select_3d, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					managl = !managl;
				} else {
					// Only one screenshot at a time: a pending one is not asked for again.
					if (!flagocupado) {
						// The flag is set before the renderer is asked, so a second click finds
						// the shot already pending.
						flagocupado = true;
						mrender.root.screenshot = true;
					}
				}
			}
		});
		builder.create().show();
	}


	@Override
	protected void onPause() {
		super.onPause();
		mvista.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mvista.onResume();
	}

}
