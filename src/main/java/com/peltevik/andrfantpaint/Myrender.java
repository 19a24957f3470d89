/*
 * Renders the scene held in root through GLSurfaceView's callbacks. onSurfaceCreated sets depth
 * state, onSurfaceChanged records the size and viewport, and onDrawFrame builds a perspective
 * frustum from the camera and draws the group. When MyopenglActivity.managl is set, the frame is
 * drawn twice from eye positions offset along x: first into the red channel, then into green and
 * blue, which makes a red-cyan anaglyph. When root.screenshot is set, the frame just drawn is read
 * back and turned into a Bitmap. msave stores it as a JPEG, and MyopenglActivity.flagocupado is
 * then cleared.
 */
package com.peltevik.andrfantpaint;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Calendar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Myrender implements GLSurfaceView.Renderer {
	

		public final Group root;
		/**
		 * Eye and target handed to gluLookAt on every pass; onDrawFrame forces z back to 2 at the
		 * start of each frame.
		 */
		private Camera camera=new Camera();
		/**
		 * Surface size stored by onSurfaceChanged; onDrawFrame divides mw by mh for the aspect
		 * ratio, so mh must be non-zero before the first frame.
		 */
		int mw,mh;
		boolean mynpot=false;
		float near=0.1f;
		float far=2000;
		/**
		 * Scales the eye offset down to the near plane: with near 0.1 and focalLength 20, a
		 * half-eye shift of 0.1 moves the frustum edges by 0.1*0.1/20 = 0.0005.
		 */
		float focalLength=20;
		float aperature=55;
		float halfap=(float) Math.toRadians(aperature/2);
		/**
		 * Half the vertical frustum extent at the near plane: aperature is the full vertical view
		 * angle in degrees, so halfap is 27.5 degrees and adj = 0.1 * tan(27.5°) ≈ 0.052.
		 */
		float adj=(float)(near*Math.tan((halfap)));

		

		/**
		 * Plain holder of eye position and look-at target, by default at (0,0,2) looking toward
		 * (0,0,-5), that is down the negative z axis.
		 */
		public class Camera {

			public float x;
			public float y;
			public float z;
			public float lookX;
			public float lookY;
			public float lookZ;
			
			public Camera()
			{
				x=0;
				y=0;
				z=2;
				lookX=0;
				lookY=0;
				lookZ=-5;
				
			}
			
		}
		
		
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			gl.glClearColor(0.0f, 0.0f, 0.0f, 1);

			gl.glShadeModel(GL10.GL_SMOOTH);
			gl.glClearDepthf(1.0f);
			// Each frame clears the depth buffer to the 1.0 set above, and LEQUAL lets a fragment
			// at equal depth replace the stored one.
			gl.glEnable(GL10.GL_DEPTH_TEST);
			gl.glDepthFunc(GL10.GL_LEQUAL);

			// Really nice perspective calculations
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,GL10.GL_NICEST);
			// Check if NPOT textures are supported
			mynpot = checknpot(gl);
		}

		public  Myrender()
		{
			root = new Group();
			root.mreset();
		}
		
		public boolean checknpot(GL10 gl) {
			// Plain substring search in the space-separated extension list; the result is kept in
			// mynpot.
			String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
			if (extensions.indexOf("GL_OES_texture_npot") != -1)
				return true;
			else
				return false;
		}

		/**
		 * Builds the name from local year, month, day, hour, minute and second, each below 10
		 * padded with a leading zero, then .jpg; Calendar.MONTH counts from 0, hence the +1. Two
		 * saves within the same second get the same name.
		 */
		public String nombrefichero()
		{
			String nombre;
			Calendar mcalendario;
			int year, month, day, hour, minute, second;
			mcalendario = Calendar.getInstance();
			year = mcalendario.get(Calendar.YEAR);
			month = mcalendario.get(Calendar.MONTH) + 1;
			day = mcalendario.get(Calendar.DAY_OF_MONTH);
			hour = mcalendario.get(Calendar.HOUR_OF_DAY);
			minute = mcalendario.get(Calendar.MINUTE);
			second = mcalendario.get(Calendar.SECOND);
			nombre = year + (month < 10 ? "0" : "") + month
					+ (day < 10 ? "0" : "") + day + (hour < 10 ? "0" : "")
					+ hour + (minute < 10 ? "0" : "") + minute
					+ (second < 10 ? "0" : "") + second + ".jpg";
			return nombre;

		}


		/** save bitmap to a file */
		public void msave(Bitmap mbitmap) throws IOException {
		    if(mbitmap==null) {
		        return;
		    }

		    // Android 10 (API 29) and later go through MediaStore: a record is inserted first,
		    // then its stream is written at JPEG quality 95.
		    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){

		        ContentValues contentValues = new ContentValues();

		        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME,nombrefichero());
		        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
		        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/");
		        Uri imageUri = null;
		        OutputStream fos = null;

		        ContentResolver resolver = AndrFantpaint.mContext.getContentResolver();

		        try {
		                        imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
		                        if (imageUri == null) throw new IOException("Failed to create new MediaStore record.");

		                        fos = resolver.openOutputStream(imageUri);

		                        if (fos == null) throw new IOException("Failed to get output stream.");

		                        if (!mbitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos))
		                            throw new IOException("Failed to save bitmap.");

		        } catch (IOException e) {
		                        // remove the incomplete MediaStore record
		                        if (imageUri != null) {
		                            resolver.delete(imageUri, null, null);
		                        }
		                        // Rethrown after the record is removed so the caller sees the
		                        // failure; the finally block still closes the stream.
		                        throw e;
		        } finally {

		                        if (fos != null) {

		                            fos.close();

		                        }
		                    }

		        return;

		    }

		    // Older releases write a file directly into the public Pictures folder; if storage is
		    // not mounted or the folder cannot be created, the method returns without saving and
		    // without an exception.
		    String state = Environment.getExternalStorageState();
		     if (!Environment.MEDIA_MOUNTED.equals(state)) {
		        return;
		    }

		    File folder=Environment.getExternalStoragePublicDirectory(
		                        Environment.DIRECTORY_PICTURES);
		    if(!folder.exists()) {
		        if(!folder.mkdirs()) {
		            return;
		        }
		    }

		    String filename=nombrefichero(); //get current date and time

		    File newFile=new File(folder, filename);

		    folder.mkdirs();
		    // An existing file with the same name, from a save in the same second, is overwritten.
		    FileOutputStream ostream=new FileOutputStream(newFile.toString());

		    BufferedOutputStream bos = new BufferedOutputStream(ostream);
		    // Quality 80 on this path; the result is kept so that a failed flush or close can also
		    // mark the save as failed.
		    boolean mescrito=mbitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);

		    //flush bitmap to outputstream
		    try {
		        bos.flush();
		    } catch(IOException e) {
		        mescrito=false;
		    }

		    //close bufferoutputstream
		    try {
		        bos.close();
		    } catch(IOException e) {
		        mescrito=false;
		    }

		    // A file that was not written whole is removed, and the caller sees the failure.
		    if(!mescrito) {
		        newFile.delete();
		        throw new IOException("Failed to save bitmap.");
		    }

		    // Asks the media scanner to index the new file so it shows in galleries; the
		    // completion callback does nothing.
		    MediaScannerConnection.scanFile(MyopenglActivity.mcontext, new String[] { newFile.toString() },
		                        null,
		                        new MediaScannerConnection.OnScanCompletedListener() {
		                     public void onScanCompleted(String path, Uri uri) {
		                     }
		                }

		            );
		}

		
		
		// / Renderizar
		@Override
		public void onDrawFrame(GL10 gl) {
			
			camera.z=2;
			
			// Width over height in float; for a 1080x1920 surface mratio is 0.5625, so the mono
			// frustum spans x ±0.0293 at the near plane while y spans ±adj.
			float mratio = 1.0f * mw / mh;
			
			 float convergence = 0.2f;  //stereo parallax (0 = mono = both camera lenses point in same direction on the x axis)
		     // With managl set, the eyes sit 0.2 apart on x, each moved by half of that; otherwise
		     // both offsets are 0 and one ordinary pass is drawn.
		     float eyeSeparation = MyopenglActivity.managl?convergence:0.0f; //camera lens distance

			 //set the current matrix to projection matrix
		     gl.glMatrixMode(GL10.GL_PROJECTION);  
		    
			gl.glColorMask(true, true, true, true);

			//reset the current projection matrix to the identity matrix		     
		     gl.glLoadIdentity();			 
		     
		     if(MyopenglActivity.managl==false)
		      eyeSeparation=0.0f;	        			
			     
			gl.glClearColor(0.0f, 0.0f, 0.0f, 1);

			// clear the color and depth buffers
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
						

			// In anaglyph mode the first pass writes only red, for the left eye at camera.x - 0.1,
			// with the frustum edges moved by -0.0005.
			if (MyopenglActivity.managl)
			gl.glColorMask(true, false, false, true);
			else
				gl.glColorMask(true, true, true, true);
				
				

				     //CAMERA 1 BASIC
				     
			// asymmetric frustum setup
			gl.glFrustumf( (-mratio*adj) - (( eyeSeparation / 2) *near/focalLength), (mratio*adj) - (( eyeSeparation / 2.0f) *near/focalLength), -adj, adj,  near, far);
			//(left, right, bottom, top, near, far)
			GLU.gluLookAt(gl, camera.x-((eyeSeparation / 2.0f)), camera.y, camera.z,   // look from camera XYZ
					              camera.lookX, camera.lookY, camera.lookZ,      // look at camera target
					             0, 1, 0);  
			// The projection matrix now holds both frustum and view, so the modelview is reset to
			// identity and root.draw gets pass number 1.
			gl.glMatrixMode(GL10.GL_MODELVIEW);  
		        
				// reset the matrix
	        
			     gl.glLoadIdentity();
			     
			root.draw(gl,1);
			
			

		        gl.glFlush();  			

			if(MyopenglActivity.managl)
			{
			     // The depth buffer is cleared so the red pass does not hide the second one, while
			     // the colour buffer keeps the red image.
			     gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
			     
			     gl.glMatrixMode(GL10.GL_PROJECTION);
			        
			     gl.glLoadIdentity();
				 gl.glEnable(GL10.GL_BLEND);
			     // Only green and blue are written now, for the right eye at camera.x + 0.1 with
			     // the frustum edges moved by +0.0005.
			     gl.glColorMask(false, true, true, true);
			     
			     
			     
			     gl.glFrustumf(  (-mratio*adj) + (( eyeSeparation / 2) *near/focalLength)  , (mratio*adj) + (( eyeSeparation / 2.0f) *near/focalLength), -adj, adj,  near, far);
			    
			     //(left, right, bottom, top, near, far)
			     
			     GLU.gluLookAt(gl, camera.x+((eyeSeparation / 2.0f)), camera.y, camera.z,   // look from camera XYZ
			    		 		camera.lookX, camera.lookY, camera.lookZ,      // look at camera target
			                     0, 1, 0);
			                
			     
				 gl.glMatrixMode(GL10.GL_MODELVIEW);

			        
			     // reset the matrix
			     gl.glLoadIdentity();

			     
			     root.draw(gl,2);
			     

			        gl.glFlush();
			        

			}

			// Capture happens after the scene is drawn and before the buffers are swapped, so it
			// reads this frame.
			if(root.screenshot)
			{
				root.screenshot=false;
							    	
				 // Capture size comes from MyopenglActivity.xmax and ymax, not from mw and mh;
				 // four bytes per pixel are read as RGBA.
				 int  bitmapBuffer[]= new int[(int)MyopenglActivity.xmax*(int)MyopenglActivity.ymax];
				 int  bitmapSource[]= new int[(int)MyopenglActivity.xmax*(int)MyopenglActivity.ymax];
				 IntBuffer intBuffer;
				 int i=0;
			
				intBuffer=ByteBuffer.allocateDirect(((int)MyopenglActivity.xmax*(int)MyopenglActivity.ymax * 4)).order(ByteOrder.nativeOrder())  .asIntBuffer();
				
				gl.glReadPixels(0, 0, (int)MyopenglActivity.xmax, (int)MyopenglActivity.ymax,  GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);			

				intBuffer.get(bitmapBuffer);

				// remap: swap red and blue channels
				for (i= 0;  i < bitmapBuffer.length; ++i)
				{
					// glReadPixels stores bytes R,G,B,A; read as a native-order int on a
					// little-endian device, that is 0xAABBGGRR, so alpha and green stay and red
					// and blue trade places to give Bitmap's 0xAARRGGBB. Example: 0xFF0000FF
					// becomes 0xFFFF0000.
					bitmapSource[i] = (bitmapBuffer[i] & 0xFF00FF00) |
					((bitmapBuffer[i] & 0x000000FF) << 16)|
					((bitmapBuffer[i] & 0x00FF0000) >> 16);
				}
						
				Bitmap bmp;
				
				bmp = Bitmap.createBitmap((int)MyopenglActivity.xmax,(int)MyopenglActivity.ymax, Bitmap.Config.ARGB_8888);
				// start from the last row with a negative stride to flip the image vertically
				bmp.setPixels(bitmapSource, bitmapSource.length-(int)MyopenglActivity.xmax, -(int)MyopenglActivity.xmax, 0, 0, (int)MyopenglActivity.xmax, (int)MyopenglActivity.ymax);				
				try {
				    
					// A failed save is only logged, and the busy flag below is cleared either way.
					this.msave(bmp);

				} catch (IOException e) {

				    e.printStackTrace();
   				}					
				
				
				MyopenglActivity.flagocupado=false;
				
			}

		}

		// / Cambios de tamaño pantalla
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// Kept for the aspect ratio; the projection itself is rebuilt on every frame.
			mw = width;
			mh = height;
			gl.glViewport(0, 0, width, height);

		}

		public void addMesh(Mesh mesh) {
			// Adds a specified mesh to the rendering group.
			root.add(mesh);
		}

	

}
