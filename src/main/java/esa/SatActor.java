/*
 * Holds one satellite's orbital data and turns it into positions for the 3D view. The data can be
 * TLE elements, Keplerian elements, or a node track stored in the view's object array. The
 * dataType code decides how the mission time range is found and which branch of calcStateVector
 * computes the position. Explicit start, end and default times replace the values taken from the
 * data. The class also finds the satellite's resource folder under the applet code base and loads
 * its info text and links from there. updateTrace and updateTrack write into the shared d3.object
 * entries at idTrace, idOrbit and idSat.
 */
package esa;

import d3.D3TrackNode;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

import nanoxml.XMLElement;

import satellite.SC_TLE;

/**
 * Satellite data and state vector computation for the visualizing module
 */

public class SatActor {
	/**
	 * Codes for dataType. KEP_DATA has no case of its own in the getTj*Mission methods, so it
	 * falls to their default branch.
	 */
	public static final int 
		TLE_DATA = 0,
		TRACK_DATA = 1,
		KEP_DATA = 2,
		TRACK_KEP_DATA = 3,
		EDGES_KEP_DATA = 4;
		
	D3View d3;
	/**
	 * idSat and idOrbit index d3.object. An idOrbit of 0 makes the TRACK_DATA branch of
	 * calcStateVector return 1.
	 */
	int idSat= 0;
	int idOrbit=0;
	int orbitColor;
	boolean showTrace=false;
	boolean showPreview=true;
	boolean showRange=false;
	
	int dataType=TLE_DATA;
	String title;
	String folder;
	String dataSource;
	
	boolean delivered=false;
	
	/**
	 * A null value means the time is taken from the data for the current dataType.
	 */
	Double tjStartMission=null;
	Double tjEndMission=null;
	Double tjDefaultMission=null;
	
	String homePage=null, modelPage=null;
	SC_TLE sc= new SC_TLE();
	Track track;
	Track dist;
	String distPrompts[];
	Image view=null;
	
	String info="";
	/**
	 * Parallel vectors: linksNames.get(n) is the label for linksUrls.get(n).
	 * SatActorDataLoaderThread fills them.
	 */
	Vector linksUrls=new Vector();
	Vector linksNames=new Vector();
	
	public SatActor(D3View newd3) {
		d3=newd3;
		orbitColor=d3.orbitColor;
		}
	
	/**
	 * An explicit tjStartMission overrides the value derived from the data. TLE data is valid from
	 * DAY_LIMITS before the epoch tj0.
	 */
	public double getTjStartMission() {
		if (tjStartMission!=null) return (tjStartMission.doubleValue());
		switch (dataType) {
			case TLE_DATA: return (sc.tj0-SC_TLE.DAY_LIMITS); 
			case TRACK_DATA: {
				// The start time is read from node 2 of the orbit object, not from node 1.
				int startNode=2;
				return (((D3TrackNode) d3.object[idOrbit].node[startNode]).tj);
			}
			case TRACK_KEP_DATA: 
			case EDGES_KEP_DATA: {
				return (sc.getTjStart());
			}
			default: {
			return (D3View.TJ_MIN);
			}
			}
	}

	/**
	 * TLE data is valid up to DAY_LIMITS after the epoch; a track ends at its last node, index
	 * nodes.
	 */
	public double getTjEndMission() {
		if (tjEndMission!=null) return (tjEndMission.doubleValue());
		switch (dataType) {
			case TLE_DATA: return (sc.tj0+SC_TLE.DAY_LIMITS); 
			case TRACK_DATA: {
				// Track nodes are indexed 1..nodes, so index nodes is the last valid node.
				int endNode=d3.object[idOrbit].nodes; 
				return (((D3TrackNode) d3.object[idOrbit].node[endNode]).tj);
			}
			case TRACK_KEP_DATA: 
			case EDGES_KEP_DATA: {
				return (sc.getTjEnd());
			}
			default: {
			return (D3View.TJ_MAX);
			}
			}
	}


	/**
	 * The override wins if it is set. Otherwise TLE data uses its epoch, a track uses node 2's
	 * time, and element data uses its start. Any other type, including KEP_DATA, falls back to
	 * sc.tj0.
	 */
	public double getTjDefaultMission() {
		if (tjDefaultMission!=null) return (tjDefaultMission.doubleValue());
		switch (dataType) {
			case TLE_DATA: return (sc.tj0); 
			case TRACK_DATA: {
				int startNode=2;
				return (((D3TrackNode) d3.object[idOrbit].node[startNode]).tj);
			}
			case TRACK_KEP_DATA: 
			case EDGES_KEP_DATA: {
				return (sc.getTjStart());
			}
			default: {
				return (sc.tj0);
			}
			}
	}
	/**
	 * Both bounds are inclusive: a tj exactly at the start or the end counts as current.
	 */
	public boolean isOutOfDate(double tj) {
	// check if data is relevant for time tj
		if ((tj<getTjStartMission())||(tj>getTjEndMission())) return (true);
		else return (false);
	} 
	
	/**
	 * Writes a position into rv[0..2] and returns 0 on success. It returns 1 when tj is out of
	 * range, when a computation fails or throws, or when dataType has no branch. The TLE branch
	 * passes on TLE2Vec's own return code.
	 */
	public int calcStateVector(float rv[], double tj) {
		int ret;
		
		if (isOutOfDate(tj)) return (1);
		
		if (dataType==TLE_DATA) {
			try {
				// TLE2Vec is given the time since the TLE epoch. SetCurTime then records the
				// absolute time.
				ret=sc.TLE2Vec(rv,tj-sc.tj0);
				sc.SetCurTime(tj);
				return (ret);
			} catch (Exception e) {
				System.out.println("EXCEPTION! TRY TLE2Vec at calcStateVector");
				e.printStackTrace();
				return (1);
			}
		} else if (dataType==KEP_DATA) {
			try {
				int jtk;
				double tjk;
				boolean retk;
				double rv2[]=new double[3];
				
				ret=0;
				// The Julian date is split into a whole day and a fraction before it goes to
				// Kepler; for example, 2451545.75 gives 2451545 and 0.75.
				jtk=(int) tj;
				tjk=tj-jtk;
				retk=sc.Kepler(jtk,tjk,rv2,(short) 0);
				rv[0]=(float) rv2[0];
				rv[1]=(float) rv2[1];
				rv[2]=(float) rv2[2];
				if (!retk) {ret=1;}
				return (ret);
			} catch (Exception e) {
				System.out.println("EXCEPTION! TRY Kepler at calcStateVector");
				e.printStackTrace();
				return (1);
			}
		} else if ((dataType==TRACK_KEP_DATA)||(dataType==EDGES_KEP_DATA)) {	
			try {
				int jtk,cb;
				double tjk;
				boolean retk;
				double rv2[]=new double[3];
				double el[]=new double[7];
				
				// GetCurElements fills el for tj and returns the central body code, or a negative
				// value when no elements apply. Its last argument is true only for EDGES_KEP_DATA.
				// SetKep takes el[6] first, then el[0..5].
				cb=sc.GetCurElements(tj,el,(dataType==EDGES_KEP_DATA));
				if (cb<0) return (1);
				sc.SetKep(cb,el[6],el[0],el[1],el[2],el[3],el[4],el[5]);
				
				ret=0;
				jtk=(int) tj;
				tjk=tj-jtk;
				retk=sc.Kepler(jtk,tjk,rv2,(short) 0);
				// el is reused here as the output of GetCoor2k. The body offset is turned from AU
				// into scene units before it is added.
				if (cb==PlanetActor.MOON) { // moon
					d3.getPlanetary().GetCoor2k(cb, tj, el, (short) 0);
					rv2[0]+=el[0]*D3View.kmPerAu*D3View.km;
					rv2[1]+=el[1]*D3View.kmPerAu*D3View.km;
					rv2[2]+=el[2]*D3View.kmPerAu*D3View.km;
				}
				rv[0]=(float) rv2[0];
				rv[1]=(float) rv2[1];
				rv[2]=(float) rv2[2];
				if (!retk) {ret=1;}
				return (ret);
				
			} catch (Exception e) {
				System.out.println("EXCEPTION! TRY Kepler at calcStateVector");
				e.printStackTrace();
				return (1);
			}
				
		} else if (dataType==TRACK_DATA) {
			int i;
			double x;
			boolean retval;
			// idOrbit 0 means no track object, so no position can be given.
			if (idOrbit==0) return (1);
				// check some cycle situations
				if ((d3.object[idOrbit].name.equals("SOHO"))||
					(d3.object[idOrbit].name.equals("Gaia"))) {
					double tjPeriod,tj1;
					int k;
					tjPeriod=175;
					tj1=((D3TrackNode) d3.object[idOrbit].node[d3.object[idOrbit].nodes]).tj;
					if ((tj>tj1)&&
						(tj<(tj1+6*tjPeriod))) {
						// Example: if the last node is at tj1 = 1000 and tj = 1200, then k = 1 +
						// (int)(200/175) = 2 and tj becomes 1200 - 350 = 850.
						k=1+(int) ((tj-tj1)/tjPeriod);
						System.out.println("k = "+k);
						tj=tj-tjPeriod*k;
					}
				}
				
				// recalc vector
				x=calcTjIndex(tj);
				i=(int) x;
				// The result counts as valid only strictly between node 1 and the last node. At or
				// beyond either end, the clamped end node's position is returned together with
				// code 1.
				retval=(((x<=1)||(x>=d3.object[idOrbit].nodes))? false : true);
				if (i<1) i=1;
				if (i>d3.object[idOrbit].nodes) i=d3.object[idOrbit].nodes;
				
				rv[0]=d3.object[idOrbit].node[i].v.x;
				rv[1]=d3.object[idOrbit].node[i].v.y;
				rv[2]=d3.object[idOrbit].node[i].v.z;
					
				if (retval) {
					// Linear interpolation between nodes i and i+1. For x = 3.25 this gives node3
					// + 0.25*(node4 - node3).
					x-=i; // x in [0,1)
					rv[0]+=x*(d3.object[idOrbit].node[i+1].v.x-d3.object[idOrbit].node[i].v.x);
					rv[1]+=x*(d3.object[idOrbit].node[i+1].v.y-d3.object[idOrbit].node[i].v.y);
					rv[2]+=x*(d3.object[idOrbit].node[i+1].v.z-d3.object[idOrbit].node[i].v.z);
				}
				return (retval?0:1);	
			} else {
				return (1);
			}
		
	}
	
	/**
	 * Interpolation search over node times, which must not decrease from node 1 to node nodes.
	 * Each pass guesses an index in proportion to time and narrows lo or hi. It returns the
	 * unrounded guess once the rounded guess reaches a bound or the span is below 2. Example: 11
	 * nodes at times 0,10,...,100 and t = 35 give x = 4.5, round to 5, time 40 > 35, so hi = 5.
	 * The next guess, 4.5, rounds to hi, so 4.5 is returned. If the bounding times are equal, lo
	 * is returned.
	 */
	private double calcTjIndex(double t) {
	// creates index by interpolation search over node times
		double ta,tb;
		
		int lo=1, hi=d3.object[idOrbit].nodes;
		while(true){
		ta=((D3TrackNode) d3.object[idOrbit].node[lo]).tj;
		tb=((D3TrackNode) d3.object[idOrbit].node[hi]).tj;
		if (ta==tb) {
			System.out.println("ta==tb"+ta+"  "+tb);
			return(lo);
			}
		double x=lo+(t-ta)*(hi-lo)/(tb-ta);
		int ix=(int) Math.round(x);
		if ((ix<=lo)||(ix>=hi)||((hi-lo)<2)) return(x);
		double tx=((D3TrackNode) d3.object[idOrbit].node[ix]).tj;
		
		if (tx<=t) lo=ix;
		else hi=ix; 
		}
	}
	
	/**
	 * With a config, the folder is resource-root plus the resource-folder of the "satellites"
	 * child whose data-id matches sc.name. Without one, satfolders.txt is scanned. If no match is
	 * found, satfolders/default is used.
	 */
	public String readFolder() {
		// open folder file or get from configuration information
		String folderPath= "satfolders/default";
		if (d3.applet.config!=null) {
			XMLElement satsElem=Config.getUniqChild(d3.applet.config, "satellites");
			String root=d3.applet.getCodeBase()+((String) satsElem.getAttribute("resource-root"));
			XMLElement satElem=Config.getTwinByAttribute(satsElem, "data-id", sc.name);
			if (satElem!=null) folderPath=root+"/"+((String) satElem.getAttribute("resource-folder"));
		} else {
			try {
			URL myUrl = new URL(d3.applet.getCodeBase(),"satfolders.txt");
			BufferedReader input = new BufferedReader(new InputStreamReader(myUrl.openStream()));
			// The lines read are compared with sc.name after trimming. On a match, the line after
			// it names the folder. At end of file folderPath becomes null and is replaced by the
			// default.
			while ((folderPath = input.readLine()) != null) {
			if (sc.name.equals(folderPath.trim())) break;
			System.out.println(folderPath+" ? "+sc.name);
			}
			if (folderPath==null) folderPath= "satfolders/default"; 
			else { 
			folderPath= "satfolders/" + input.readLine();
			System.out.println(folderPath);
			}
			input.close();
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
			}
		}
		return(folderPath);
	}
	
	/**
	 * File format: the first line is a description, and after that lines alternate name and URL. A
	 * final name with no URL line after it gets a null URL.
	 */
	public void readLinks(String fileName) {
	// read satellite links from file
		try {
		if (d3.applet.pD3.initializing) d3.applet.pD3.setLoadingStatus(fileName+" reading",2); 
		Vector linksUrls=new Vector();
		Vector linksNames=new Vector();
		URL myUrl = new URL(d3.applet.getCodeBase(),fileName);
			BufferedReader input = new BufferedReader(new InputStreamReader(myUrl.openStream()));
		String str;
		
		str = input.readLine(); // read description
		while ((str = input.readLine()) != null) {
			linksNames.addElement(str);
			str = input.readLine();
			linksUrls.addElement(str);
		}
			
		input.close();
		d3.applet.pUI.pSats.setLinks(linksNames,linksUrls);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * A null or empty folder falls back to satfolders/default. The image is then stored in view.
	 */
	public Image getViewImage(String folder) {
			String defaultFolder="satfolders/default";
			
			if ((folder==null)||(folder.length()==0)) folder=defaultFolder; 
			String imagePath=folder+"/view.jpg";
			view=d3.applet.getImage(d3.applet.getCodeBase(),imagePath);
		return (view);
	}
		
	public void setViewImage(Image newImg) {
		view=newImg;
	}
		
	/**
	 * The file is loaded only while info is empty, so an empty info file is read again on every
	 * call.
	 */
	public String getInfo(String folder) {
		if (info.length()==0) loadInfo(folder);
		return(info);
	}
	
	/**
	 * Each line is stored with "\n" appended. If reading fails partway, info keeps the lines read
	 * before the failure.
	 */
	public String loadInfo(String folder) {
	// read info file from the folder (on the server!)
		String res="";
		String defaultFolder="satfolders/default";
		
		if ((folder==null)||(folder.length()==0)) folder=defaultFolder; 
		String infoPath=folder+"/info.txt";
		
		try {
			URL myUrl = new URL(d3.applet.getCodeBase(),infoPath);
			
			BufferedReader input = new BufferedReader(new InputStreamReader(myUrl.openStream()));
			String line;
			res="";
			while ((line = input.readLine()) != null) {
				res+=line+"\n";
			}
			input.close();
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
			}
		info=res;
		return(info);
	}
	
	/**
	 * TLE data selects FiLam_U, anything else FiL_U. r is 0-based, while trace nodes are
	 * 1-based.
	 */
	void updateTrace(int dataType) {
		// Records which satellite the trace currently shows.
		d3.idTraceSat=idSat;
		int count=d3.object[d3.idTrace].nodes;
		float r[][]=new float[count][3];
		if (dataType==TLE_DATA) sc.FiLam_U(r,count);
		else sc.FiL_U(r,count);
		
		for (int i=1;i<=count;i++) {
			d3.object[d3.idTrace].node[i].v.x=r[i-1][0];
			d3.object[d3.idTrace].node[i].v.y=r[i-1][1];
			d3.object[d3.idTrace].node[i].v.z=r[i-1][2];
			}
	}
	
	/**
	 * Columns of the matrix: r0 is the unit vector to the Sun, r2 is the ecliptic normal (0.409…
	 * rad obliquity), and r1 = r2 × r0.
	 */
	void updateTrack(double tj) {
	// calculates local (equatorial) frame for currently selected satellite
			 double r[]=new double[3];
			 float r0[]=new float[3];
			 float r1[]=new float[3];
			 float r2[]=new float[3];
		
			// Sun position at tj, in the frame used by GetCoor2k.
			d3.getPlanetary().GetCoor2k(PlanetActor.SUN,tj,r, (short) 0);
		
		// normalize solar vector
			double rm=r[0]*r[0]+r[1]*r[1]+r[2]*r[2];
			rm=Math.sqrt(rm);
			r0[0]=(float) (r[0]/rm);
			r0[1]=(float) (r[1]/rm);
			r0[2]=(float) (r[2]/rm);
		
			r2[0]=0; r2[1]=-(float) Math.sin(0.4090928042223289); 
			r2[2]=(float) Math.cos(0.4090928042223289); // ecliptic normal, rotation around X-axis by the obliquity
		// vector products
			r1[0]=r2[1]*r0[2]-r2[2]*r0[1];
			r1[1]=r2[2]*r0[0]-r2[0]*r0[2];
			r1[2]=r2[0]*r0[1]-r2[1]*r0[0];
			System.out.println("Rotate Track");
			System.out.println("r0 = "+r0[0]+", "+r0[1]+", "+r0[2]);
			System.out.println("r1 = "+r1[0]+", "+r1[1]+", "+r1[2]);
			System.out.println("r2 = "+r2[0]+", "+r2[1]+", "+r2[2]);
		
		// matrix componets
			d3.object[idOrbit].matrix.matrix[0][0]=d3.object[idSat].matrix.matrix[0][0]=r0[0];
			d3.object[idOrbit].matrix.matrix[1][0]=d3.object[idSat].matrix.matrix[1][0]=r0[1];
			d3.object[idOrbit].matrix.matrix[2][0]=d3.object[idSat].matrix.matrix[2][0]=r0[2];
			d3.object[idOrbit].matrix.matrix[0][1]=d3.object[idSat].matrix.matrix[0][1]=r1[0];
			d3.object[idOrbit].matrix.matrix[1][1]=d3.object[idSat].matrix.matrix[1][1]=r1[1];
			d3.object[idOrbit].matrix.matrix[2][1]=d3.object[idSat].matrix.matrix[2][1]=r1[2];
			d3.object[idOrbit].matrix.matrix[0][2]=d3.object[idSat].matrix.matrix[0][2]=r2[0];
			d3.object[idOrbit].matrix.matrix[1][2]=d3.object[idSat].matrix.matrix[1][2]=r2[1];
			d3.object[idOrbit].matrix.matrix[2][2]=d3.object[idSat].matrix.matrix[2][2]=r2[2];
	}
	
	}
