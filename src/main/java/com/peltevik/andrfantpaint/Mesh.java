package com.peltevik.andrfantpaint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Triangles with one colour per vertex, drawn at the mesh's own position (x, y, z) and turned by
 * rx, ry and rz degrees about the x, y and z axes.
 */
public class Mesh {

	public float x = 0, y = 0, z = 0;
	public float rx = 0, ry = 0, rz = 0;

	FloatBuffer verticesBuffer = null;
	private ShortBuffer indicesBuffer = null;
	private FloatBuffer colorBuffer = null;
	// Kept with the mesh; no texture is loaded, so they are not drawn.
	private FloatBuffer textureBuffer = null;
	private int numOfIndices = 0;


	public void draw(GL10 gl)
	{
		// Both arrays are switched on here and off at the end, so each draw leaves the client
		// state as it found it.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);

		// The push and pop keep this mesh's move and turn from adding to the next mesh's.
		gl.glPushMatrix();
		coloca(gl);
		// mplano has more vertices than a signed short reaches, so the indices are read unsigned.
		gl.glDrawElements(GL10.GL_TRIANGLES, numOfIndices, GL10.GL_UNSIGNED_SHORT, indicesBuffer);
		gl.glPopMatrix();

		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	/** Moves and turns the current matrix to this mesh's position and rotation. */
	protected void coloca(GL10 gl)
	{
		// Moving before turning makes the mesh turn about its own position rather than about the
		// origin.
		gl.glTranslatef(x, y, z);
		gl.glRotatef(rx, 1, 0, 0);
		gl.glRotatef(ry, 0, 1, 0);
		gl.glRotatef(rz, 0, 0, 1);
	}

	protected void setVertices(float[] vertices)
	{
		verticesBuffer = mbuffer(vertices);
	}

	protected void setColors(float[] colors)
	{
		colorBuffer = mbuffer(colors);
	}

	protected void setTextureCoordinates(float[] textureCoords)
	{
		textureBuffer = mbuffer(textureCoords);
	}

	protected void setIndices(short[] indices)
	{
		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		indicesBuffer = ibb.asShortBuffer();
		indicesBuffer.put(indices);
		// put leaves the position at the end; GL reads from the position, so it goes back to 0.
		indicesBuffer.position(0);
		// glDrawElements takes the count of indices, not of triangles: 6 indices draw two
		// triangles.
		numOfIndices = indices.length;
	}

	/** GL reads the data in place, so it goes into a direct buffer in the machine's byte order. */
	private static FloatBuffer mbuffer(float[] datos)
	{
		ByteBuffer vbb = ByteBuffer.allocateDirect(datos.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = vbb.asFloatBuffer();
		fb.put(datos);
		fb.position(0);
		return fb;
	}

}
