/*
 * Stand-in for the GL device (javax.microedition.khronos.opengles.GL10), compiled into the tests
 * only: Robolectric has no GL, so this lets Myrender's code run. It answers glGetString with an
 * extensions string, fills glReadPixels' buffer from the last glClearColor, and records the
 * glDrawElements, glColorMask and glReadPixels calls; every other call does nothing.
 */
package com.peltevik.andrfantpaint;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GlStandIn implements InvocationHandler {

	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, this);

	/**
	 * In call order: "mask R G B A" with true/false for each channel, "draw N" with N indices, and
	 * "read".
	 */
	public final List<String> llamadas = new ArrayList<String>();

	private int mclear;

	@Override
	public Object invoke(Object proxy, Method method, Object[] a) {
		switch (method.getName()) {
			case "glGetString":
				return "GL_OES_texture_npot GL_OES_rgb8_rgba8";
			case "glClearColor":
				// Kept as RGBA bytes in memory order, the way glReadPixels hands them back.
				mclear = canal(a[3]) << 24 | canal(a[2]) << 16 | canal(a[1]) << 8 | canal(a[0]);
				break;
			case "glReadPixels":
				IntBuffer buffer = (IntBuffer) a[6];
				for (int i = 0; i < (Integer) a[2] * (Integer) a[3]; i++) {
					buffer.put(i, mclear);
				}
				llamadas.add("read");
				break;
			case "glDrawElements":
				llamadas.add("draw " + a[1]);
				break;
			case "glColorMask":
				llamadas.add("mask " + a[0] + " " + a[1] + " " + a[2] + " " + a[3]);
				break;
		}
		// A real GL10 returns actual values; here int calls give 0 and all others null.
		return method.getReturnType() == int.class ? 0 : null;
	}

	private static int canal(Object valor) {
		return Math.round((Float) valor * 255);
	}

}
