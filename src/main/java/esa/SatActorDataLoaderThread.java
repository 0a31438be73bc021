/*
 * Loads a satellite's info text, link list and view image from its folder under the applet code
 * base, on its own thread. The results are written into the SatActor and into the renderer's
 * object. run sets the default folder if none is set, reads info and links only when they are
 * still empty, then requests the image. It checks the image every 100 ms until it arrives or
 * fails, asking the renderer to redraw meanwhile.
 */
package esa;

import d3.D3Object;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class SatActorDataLoaderThread extends Thread {
// loads info, links and view image of a satellite in the background

	D3Object d3o=null; // object in renderer
	SatActor sa=null; // satellite data
	Image view=null;
	String info="";
	String folder="";
	String defaultFolder="satfolders/default";
	
	public SatActorDataLoaderThread(D3Object setd3o, SatActor setsa) {
		d3o=setd3o;
		sa=setsa;
		}
	public void run() {
		String satImageName;
		int imageStatus;

	// try to get image file 
	   if ((sa.folder==null)||(sa.folder.length()==0)) sa.folder=defaultFolder;
	   folder=sa.folder;
	   
	   // Info is fetched only when the satellite has none; the text is copied to both the SatActor
	   // and the renderer object.
	   if (sa.info.length()<1) {
			info=getInfo(sa.folder);
			sa.info=info;
			d3o.info=info;
		}
		
	   if (sa.linksNames.size()<1) {
			readLinks(sa.folder+"/links.txt");
		}

	   // At this point view is still null; the loaded image is assigned after the polling loop.
	   if (d3o!=null) {
		   d3o.view=view;
		   d3o.info=sa.info;
	   }
		satImageName=sa.folder+"/view.jpg";
		view=sa.d3.applet.getImage(sa.d3.applet.getCodeBase(),
			satImageName);
		sa.d3.applet.prepareImage(view,sa.d3.applet);

		// The loop continues until checkImage reports either ERROR or ALLBITS.
		while (((imageStatus=sa.d3.applet.checkImage(view,sa.d3.applet)) & ESApplet.ERROR)!=ESApplet.ERROR)
		{
			if (((imageStatus=sa.d3.applet.checkImage(view,sa.d3.applet)) & ESApplet.ALLBITS)==ESApplet.ALLBITS) break;
			try {
			try {
			 // Once the view is initialized, each wait clears the loading status and requests a
			 // new render.
			 if ((d3o!=null)&&sa.d3.applet.pD3.initialized) {
				sa.d3.applet.pD3.loadingStatus="";
				sa.d3.applet.pD3.renderScene=true;
			} 
			sleep(100); // to give renderer the chance to show the loading status
			} catch(InterruptedException e) {
				System.out.println("TSatActorDataLoaderThread:"+getName()+" InterruptedException - "+sa.d3.applet.toString()+" w="+view.getWidth(sa.d3.applet)+" h="+view.getHeight(sa.d3.applet));
				e.printStackTrace();
				} // allow the loadingStatus to be rendered
			} catch (Exception e) {e.printStackTrace();}
		}
		
		// On a delivery error, both holders get a null image.
		if (((imageStatus=sa.d3.applet.checkImage(view,sa.d3.applet)) & ESApplet.ERROR)==ESApplet.ERROR) {
			System.out.println(satImageName+"\t checkImage error: image delivery failed "+getName());
			sa.setViewImage(null);
			d3o.view=null;
		} else {
			sa.setViewImage(view);
			d3o.view=view;
		}
		
	   sa.d3.applet.showStatus(sa.title+" data loaded");
   	   System.out.println(sa.title+" data loaded");
	}

	/**
	 * Lines are appended to the info field, so any text already there stays in front of the new
	 * lines.
	 */
	public String getInfo(String folder) {
		if ((folder==null)||(folder.length()==0)) folder=defaultFolder; 
		String infoPath=folder+"/info.txt";
		try {
			URL myUrl = new URL(sa.d3.applet.getCodeBase(),infoPath);
			
			BufferedReader input = new BufferedReader(new InputStreamReader(myUrl.openStream()));
			String line;
			while ((line = input.readLine()) != null) {
				info+=line+"\n";
			}
			input.close();
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
			}
		return(info);
	}

	/**
	 * Same file format as SatActor.readLinks, but the pairs are appended directly to the
	 * satellite's vectors. The panel is updated only when pUI exists.
	 */
	public void readLinks(String fileName) {
	// read satellite links from file
		try {
		URL myUrl = new URL(sa.d3.applet.getCodeBase(),fileName);
			BufferedReader input = new BufferedReader(new InputStreamReader(myUrl.openStream()));
		String str;
		
		str = input.readLine(); // read description
		while ((str = input.readLine()) != null) {
			sa.linksNames.addElement(str);
			str = input.readLine();
			sa.linksUrls.addElement(str);
		}
			
		input.close();

		if (sa.d3.applet.pUI!=null) sa.d3.applet.pUI.pSats.setLinks(sa.linksNames,sa.linksUrls);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	}
