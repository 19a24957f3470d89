/*
 * Builds a relief strip from an 800-pixel-wide picture of 0xAARRGGBB ints, where each grid point
 * takes its colour from a pixel and its height from that pixel's brightness. The constructor walks
 * pixel rows 4 at a time, starting at row fila*4. It emits one quad per 4 pixels across and one
 * row of quads per 0.05 step in z, then hands the filled arrays to setIndices, setVertices and
 * setColors. colorcrit reads the rr, gg and bb fields the loop has just set, so it must run right
 * after each pixel is unpacked.
 */
package com.peltevik.andrfantpaint;

public class mplano extends Mesh{
int myvalory;
float myfactor;
int xinicial;
int yinicial;
int xmax;

int siempre;

int criteriocolor=1;

float rr=0,gg=0,bb=0;

/**
 * criteriocolor 0 and 1 use the weighted luma sum, 2 uses green alone, 3 uses blue alone, and any
 * other value gives 0; the result is scaled by 3 and myfactor. A white pixel with factor 1 gives
 * 3.
 */
public float colorcrit()  {
	
	float valor=0;
	  
		switch(criteriocolor)
		{
			
			case 0:
			valor=rr*0.299f+gg*0.587f+bb*0.114f;break; 
			case 1:valor=rr*0.299f+gg*0.587f+bb*0.114f; break; 
			case 2:valor=gg;break; 
			case 3:valor=bb;break; 
			
			
		}
		valor=valor*3;
		valor=valor*myfactor;
		
	return valor;	
}

public mplano ()
{
	
	// A blank (black) 800 x 800 picture, so the strip lies flat.
	this(1,new int[800*800],1f);

}

/**
 * fila picks the strip: z starts at -5 + fila*0.05 and the pixel row at fila*4, so fila 10 gives z
 * -4.5 and row 40.
 */
public mplano (int fila,int mpicture[],float factor)
{ 
	
	myvalory=fila;
	myfactor=factor;
 
	
	xmax=800;
	siempre=400;
	xinicial=0;
	yinicial=0;
	
	// siempre 400 gives salto 4 pixels per grid step, so 200 steps of 0.05 cover both the 800
	// pixels and the 10 units from -5 to 5.
	int salto=siempre/100;
	float valory=-5+myvalory*(10f/200);
	float mesh_vertSizeX=  10f/200;
	float mesh_vertSizeY=  10f/200;
	
	int mysize=60000;
	
	int icolors=0;
	int iindices=0;
	int ivertices=0;
	int cuenta=0;
	float xvertice=0;
	int y=myvalory*salto;
	int x=0;
	int myvalue=0;
	short ivertexindex=0;
	
	// Sized for 10000 quads: 60000 indices, 40000 vertices of 3 floats and 4 colour floats each;
	// 50 rows of about 199 quads use 9950.
	float mColors[]=new float[mysize/6*4*4];
    short indices[]=new short[mysize];
    float[] vertices = new float[mysize*2];
    
    // one row of quads per pass, at most 50 rows
    while(valory<5f-1.1f*(mesh_vertSizeX))
    {
    	x=xinicial;
    // About 199 quads per row on a 0.05 grid from -5 to 5, so 50 rows need about 59700 indices,
    // within 60000. Their 39800 vertices pass 32767, so the short indices are read unsigned.
    for(xvertice=-5f;xvertice<5f-1.1f*(mesh_vertSizeX);xvertice=xvertice+mesh_vertSizeX)	   
    {
    	
		// The four corners come from pixels (x,y), (x+4,y+4), (x,y+4) and (x+4,y), each unpacked
		// with alpha dropped and forced to 1.
		myvalue=x+xmax*y;
		bb=(float)(mpicture[myvalue]&0xFF)/255;
		gg=(float)(mpicture[myvalue]>>8&0xFF)/255;
		rr=(float)(mpicture[myvalue]>>16&0xFF)/255;
	
		
    	vertices[ivertices++]=xvertice;
    	// Height is the square root of the scaled brightness, so mid grey 0.5 with factor 1 rises
    	// to sqrt(1.5) ≈ 1.22.
    	vertices[ivertices++]=(float) Math.sqrt(colorcrit());
    	vertices[ivertices++]=valory;
		
    	mColors[icolors++]=rr;
		mColors[icolors++]=gg;	
		mColors[icolors++]=bb;	
		mColors[icolors++]=1f;
		    	
				 		 
		myvalue=(x+salto)+((y+salto)*xmax);		
		bb=(float)(mpicture[myvalue]&0xFF)/255;
		gg=(float)(mpicture[myvalue]>>8&0xFF)/255;
		rr=(float)(mpicture[myvalue]>>16&0xFF)/255;
			
    	vertices[ivertices++]=xvertice+mesh_vertSizeX;
    	vertices[ivertices++]=(float) Math.sqrt(colorcrit());
    	vertices[ivertices++]=valory+mesh_vertSizeY;
		
    	
    	mColors[icolors++]=rr;
		mColors[icolors++]=gg;	
		mColors[icolors++]=bb;	
		mColors[icolors++]=1f;
		
		
		myvalue=x+((y+salto)*xmax);	
		bb=(float)(mpicture[myvalue]&0xFF)/255;
		gg=(float)(mpicture[myvalue]>>8&0xFF)/255;
		rr=(float)(mpicture[myvalue]>>16&0xFF)/255;
	
    	vertices[ivertices++]=xvertice;
    	vertices[ivertices++]=(float) Math.sqrt(colorcrit());
    	vertices[ivertices++]=valory+mesh_vertSizeY;
    	

    	mColors[icolors++]=rr;
		mColors[icolors++]=gg;	
		mColors[icolors++]=bb;	
		mColors[icolors++]=1f;
		

		myvalue=(x+salto)+(y*xmax);	
		 bb=(float)(mpicture[myvalue]&0xFF)/255;
		gg=(float)(mpicture[myvalue]>>8&0xFF)/255;
		rr=(float)(mpicture[myvalue]>>16&0xFF)/255;
	
    	vertices[ivertices++]=xvertice+mesh_vertSizeX;
    	vertices[ivertices++]=(float) Math.sqrt(colorcrit());
    	vertices[ivertices++]=valory;
    	

    	mColors[icolors++]=rr;
		mColors[icolors++]=gg;	
		mColors[icolors++]=bb;
		mColors[icolors++]=1f;
		
		// two triangles per quad
		indices[iindices++]=ivertexindex;
		// With the corner order above, triangles (0,1,2) and (0,3,1) split the quad along its
		// (x,y)-(x+4,y+4) diagonal.
		indices[iindices++]=(short) (ivertexindex+1);
		indices[iindices++]=(short) (ivertexindex+2);
		
		indices[iindices++]=ivertexindex;
		indices[iindices++]=(short) (ivertexindex+3);
		indices[iindices++]=(short) (ivertexindex+1);
				
		ivertexindex=(short) (ivertexindex+4);
		
		 x=x+salto;
    	
    }
    // cuenta caps the strip at 50 rows even if valory has not reached the end.
    if(++cuenta==50) break;
    y=y+salto;
    valory=valory+mesh_vertSizeY;
    	
    }
	
	setIndices(indices);
	
	setVertices(vertices);
	
    
    setColors(mColors);

}



}
