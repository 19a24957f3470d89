package com.peltevik.andrfantpaint;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * The scene's root: a mesh that holds other meshes and moves and turns them all together.
 */
public class Group extends Mesh {

	private final ArrayList<Mesh> mmeshes = new ArrayList<Mesh>();

	/** Set to ask Myrender for a screenshot; Myrender clears it when it takes one. */
	public boolean screenshot = false;


	public void add(Mesh mesh)
	{
		mmeshes.add(mesh);
	}

	/**
	 * Draws every mesh under the group's position and rotation. pass is 1, or 2 for the second eye
	 * of the anaglyph; both passes draw the same scene.
	 */
	public void draw(GL10 gl, int pass)
	{
		// The pop puts the matrix back, so the group's move and turn do not pile up from one frame
		// to the next.
		gl.glPushMatrix();
		coloca(gl);
		for (Mesh mesh : mmeshes) {
			// Each mesh is placed by the group's pose first and then by its own.
			mesh.draw(gl);
		}
		gl.glPopMatrix();
	}

	/**
	 * Starting pose: the relief (x and z from -5 to 5) 18 units in front of the camera, a little
	 * below it and tilted 35 degrees toward it, so that it is seen from above at a slant.
	 */
	public void mreset()
	{
		x = 0;
		y = -1;
		z = -16;
		rx = 35;
		ry = 0;
		rz = 0;
	}

}
