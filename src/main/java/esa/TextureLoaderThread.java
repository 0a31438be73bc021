/*
 * A background thread copies a loaded AWT Image into a D3Texture's [x][y] pixel array. The
 * constructor installs a 1x1 texture in the given color (white when 0 is passed), so the texture
 * can be drawn right away. run polls checkImage every 100 ms while setting a loading status and
 * redraw flag on the view, then grabs the pixels, stores them in the texture, clears the status
 * and repaints.
 */
package esa;

import d3.D3Texture;

import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

public class TextureLoaderThread extends Thread {

	Image			img     = null;
	D3Texture           t       = null;
    D3ViewPanel         tio     = null;
    int				color   = 0xFFFFFFFF;

	public TextureLoaderThread(String imgpath,Image newimg,D3Texture newt,int newcolor, D3ViewPanel new_io) {
        this.setName(imgpath);
		img   = newimg;
		t     = newt;
		tio   = new_io;

		// A color of 0 keeps the opaque white default.
		if(newcolor!=0) color=newcolor;

		// default texture to display while loading
		t.w     = 1;
		t.h     = 1;
	        t.pixel = new int [1][1];
		t.pixel[0][0] = color;

	}

	public void run() {
		
		int width,height;

		tio.prepareImage(img,tio.applet);

        //
        // loading loop: wait until the image failed or is complete
        //
		while ( (tio.checkImage(img,tio.applet) & ImageObserver.ERROR) != ImageObserver.ERROR &&
			    (tio.checkImage(img,tio.applet) & ImageObserver.ALLBITS) != ImageObserver.ALLBITS) {

			try {

				try {
					if (tio != null && tio.initialized) {
						tio.loadingStatus="Loading textures...";
						tio.renderScene=true;
					}
					sleep(100);
				}
				catch(InterruptedException e) {
					System.out.println("TextureLoaderThread:" + getName() + " InterruptedException - "+img.toString()+" w="+img.getWidth(tio)+" h="+img.getHeight(tio));
					e.printStackTrace();
				}
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
		}
		//
        // make sure that the image is OK
        //
		if ( (tio.applet.checkImage(img,tio.applet) & ImageObserver.ERROR) == ImageObserver.ERROR) {
            System.out.println(getName() + "\t checkImage error: image delivery failed");
            // Thread.stop called on the current thread throws ThreadDeath, so the pixel copy below
            // does not run and the texture keeps its placeholder color.
            this.stop();
		}

		width	= img.getWidth(tio.applet);
		height	= img.getHeight(tio.applet);

		t.w     = width;
		t.h     = height;
		t.pixel = new int [width][height];

	        int [] temp2 = new int[width*height];
	        // A scansize of width stores pixel (x, y) at temp2[x + y * width]; for a width of 4,
	        // pixel (1, 2) lands at index 9.
	        PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height, temp2, 0, width);

		try {
			pg.grabPixels();
		}
		catch(InterruptedException e) {
			System.out.println("TextureLoaderThread: InterruptedException - "+img.toString()+" w="+img.getWidth(tio)+" h="+img.getHeight(tio));
			e.printStackTrace();
		}

     	try
        {
	        // copy the row-major grabbed pixels into the [x][y] texture array
	        for (int j=0;j<height;j++)  {
				for (int i=0;i<width;i++) {
					t.pixel[i][j] = temp2[i + j * width];
            }
		}

		// Clearing the status and setting renderScene lets the next repaint draw the finished
		// texture.
		tio.loadingStatus="";
		tio.renderScene=true;

		tio.repaint();

		}
    	catch (Exception e)
        {
        	e.printStackTrace();
        }
	}
}
