/*
 * Builds a flat rectangle on z = 0 from (-originx,-originy) to (originx,originy) out of four
 * corners and two triangles, with texture coordinates and the same dark blue colour on every
 * corner.
 */
package com.peltevik.andrfantpaint;

public class SimplePlane extends Mesh {

	
	
	
	public SimplePlane(float originx, float originy, int planevertex)
	{
		float xi, xs, yi, ys;
		xi = -originx;
		xs = originx;
		yi = -originy;
		ys = originy;
		float[] mvertices =  {xi,  yi,  0.0f,
                xs,  yi,  0.0f,
        		xi,  ys,  0.0f,
              xs,  ys,  0.0f
};

		
		
    /** The initial indices definition */
    short[] mIndices =
            new short[]{0, 1, 2, 1, 3, 2};
    setIndices(mIndices);
	
    setVertices(mvertices);
    
    /** The initial texture coordinates (u, v) */
    float[] mtextures=
    	{0f,1f,
    	1f,1f,
    	0f,0f,
    	1f,0f};
    // v is 1 on the bottom corners and 0 on the top ones.
    setTextureCoordinates(mtextures);
    
  /** The initial vertex colors */
    float[] mMeshColors =
  {
	0.0f, 0.1f, 0.5f, 1.0f,
	0.0f, 0.1f, 0.5f, 1.0f,
	0.0f, 0.1f, 0.5f, 1.0f,
	0.0f, 0.1f, 0.5f, 1.0f
  };
    
    setColors(mMeshColors);
    
  
  
	}


	public SimplePlane()
	{
		// Default is a 2 by 2 plane centred on the origin.
		this(1f,1f,0);
	
	}
	
}
