/*
 * Renders a 3D sky and orbit scene on top of D3, driven by the Julian date tj and the chosen
 * viewPlanet. Each call to renderScene first reorients the world through northUp, centerOn and
 * focusOn, then lets the base class draw. The update methods rewrite the node coordinates of the
 * orbit, terminator and track objects in place, so they must run before a render to show the
 * current tj. Object ids are positive for scene objects and negative for single stars inside the
 * idStars object. Satellite folder data is read from text files at the applet's code base.
 */
package esa;

import Astro.Planetary;

import d3.D3;
import d3.D3Matrix;
import d3.D3Node;
import d3.D3StarNode;
import d3.D3Texture;
import d3.D3Vector;

import java.awt.Image;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;

import satellite.SC_TLE;

public class D3View extends D3 {
    ESApplet applet;
    double tj;
    boolean localZone=false;
    public boolean sceneRerendered=true;

public static final int PLANET_VIEW = 0;
public static final int SOLAR_VIEW = 1;
public static final int SOHO_VIEW = 2;
public static final int GAIA_VIEW = 3;

    public int viewType = PLANET_VIEW;
   
    public int viewPlanet = PlanetActor.EARTH;
    
    /**
     * Scene units per kilometre: 1 km is 0.0001 units, so the Earth radius of 6371 km becomes
     * 0.6371 units.
     */
    public static final double km=0.0001;
    public static final double kmPerAu=1.4959787066e8;
    static final double geoOmDegDay = 360.9856050255708; // Earth rotation rate (deg/day)
    static final double geoRadiusKm = 6371.0; // Earth radius (km)
    static final double TJ_MIN = 2433282.0; // Minimum valid julian date
    static final double TJ_MAX = 2469807.0; // Maximum valid julian date
    public int textureEarth=0;
    public int textureSat=0;
    public int texturePlanet=0;
    public int orbitColor=getIntColor(0,127,127);
    public int orbitHilightColor=getIntColor(255,255,0);
    public int traceColor=getIntColor(0,255,255);
    public int idTrace=0;
    public int idTraceSat=0;
    
    public int idCenterOn=0;  // the idObject of the obejct to center on. 0 means: none.
    public int idFocusOn=0; // if !=0, zoom on this object.
    int idStars=0;  // id of object containing star data
    int idGlobe=0;  // id of object containing the globe
    int idSohoTrack=0;	// id of object containing the track of SOHO (eyfixed)
    int idSunDir=0;
    int idSunTerminator=0;
    float sizeSunDir=150;
    
    public boolean northUp=false;

    double geoDuDeg=0;
    float x0Deg=-90;
    float y0Deg=90;
    float z0Deg=0;
    D3Matrix matrixDefault = new D3Matrix();
    float latDefault=0;
    float lonDefault=0;
    float zoomDefault=.25f;
    /**
     * The zoom bounds enforced by scaleWorld: 0.25/400 = 0.000625 up to 0.25*6 = 1.5.
     */
    float zoomMin = zoomDefault/400;
    float zoomMax = zoomDefault*6;
    float[] saPos = new float[6]; // sat pos+vel
    SC_TLE[] elem;
    SatActor[] sat;
    PlanetActor[] planet;
 private Planetary pln=null;

 /**
  *
  * @param inPln Planetary
  */
 public void setPlanetary(Planetary inPln)
 {
   pln = inPln;
 }

 /**
  *
  * @return Planetary
  */
 public Planetary getPlanetary()
 {
   // The Planetary is created on first use, so any setPlanetary call made earlier takes
   // precedence.
   if(pln==null)
     pln=new Planetary();
   return pln;
 }

 /**
  * Nine elements that start as the identity; null means not computed yet.
  */
 protected double[] calcReferenceMatrix=null;

 public void setCalcReferenceMatrix(double[] inCalcReferenceMatrix)
 {
   calcReferenceMatrix = inCalcReferenceMatrix;
 }

 public double[] getCalcReferenceMatrix()
   {
     if(calcReferenceMatrix==null)
     {
      double out[] = new double[]{1.0, 0., 0., 0., 1.0, 0., 0.,
                                  0., 1.0
      };
      // Identity is kept for the Earth and the Sun. The result is cached until set again, so a
      // change of tj or viewPlanet needs a reset to null.
      if(viewPlanet != PlanetActor.EARTH && viewPlanet != PlanetActor.SUN)
      {
        double eq2K_eqCurr[]=new double[]{1.0, 0., 0., 0., 1.0, 0., 0.,
                                          0., 1.0
        };
        // eq2K_eqCurr goes in as the identity, and out receives the rotation for viewPlanet at tj.
        getPlanetary().PlanetoequatorialMatrix(tj, (short) viewPlanet,
                                               eq2K_eqCurr, out);
      }
      setCalcReferenceMatrix(out);
     }
     return calcReferenceMatrix;
   }
 protected double[] calcReferenceVector=null;

 public void setCalcReferenceVector(double[] inCalcReferenceVector)
 {
   calcReferenceVector = inCalcReferenceVector;
 }

 public double[] getCalcReferenceVector()
 {
   if(calcReferenceVector==null)
   {
     // Position of viewPlanet relative to the Earth, zero when viewPlanet is the Earth; cached
     // like the matrix.
     double crv []= new double[]{0.0, 0.0, 0.0};
     
     if(PlanetActor.EARTH != viewPlanet)
     {
      double geo[]= new double[]{0.,0.,0.};
      getPlanetary().GetCoor2k(PlanetActor.EARTH, tj, geo, (short)0);
      getPlanetary().GetCoor2k(viewPlanet, tj, crv, (short)0);
      for (int i = 0; i < 3; i++)
      {
        crv[i] -= geo[i];
      }
     }
     setCalcReferenceVector(crv);
   }
   return calcReferenceVector;
 }
 /**
  * Returns the first actor whose index field matches, or null when the array is unset or nothing
  * matches.
  */
 public PlanetActor getPlanet(int planetIndex)
 {
   if(planet!=null)
   {
     for(int i=0; i < planet.length; i++)
       if(planet[i].index==planetIndex) return planet[i];
     return null;
   }
   else
     return null;
 }

    /**
     * The zoom is multiplicative and then clamped; e.g. 1.4 scaled by 1.2 gives 1.68, which is cut
     * to zoomMax 1.5.
     */
    public void scaleWorld(float d) {
        zoomcorrection *= d;
        if (zoomcorrection > zoomMax) zoomcorrection = zoomMax;
        if (zoomcorrection < zoomMin) zoomcorrection = zoomMin;
    }

	public Image renderScene() {
        // Until pD3 is initialized, the previous buffer is returned untouched and sceneRerendered
        // is left as it was.
        if (!applet.pD3.initialized) return doubleBuffer;
        sceneRerendered = true;
		// focusOn runs last, so its orientation and zoom override centerOn; each of these calls
		// rotates the world again on every frame.
		if (northUp) northUp();
		if (idCenterOn!=0) centerOn();
		if (idFocusOn!=0) focusOn();
    return super.renderScene();
	}

    /**
     * Texture indices start at 1, and 0 means no image. The slot is filled right away with an
     * empty D3Texture, and the TextureLoaderThread loads the pixels asynchronously afterwards.
     */
    public int addTexture(String imgpath, int color) {
        Image img = applet.getImage(applet.getCodeBase(), imgpath);
        if (img == null) return 0;
		textures++;
		// The first growth allocates 21 slots. Later growths double maxtextures and copy entries 1
		// through textures into the new array.
		if (textures>=maxtextures) {
        if (texture == null) {
  			maxtextures=20;
	  		texture  = new D3Texture[maxtextures+1];
      }
      else {
			maxtextures*=2;
			D3Texture[] temp = new D3Texture[maxtextures+1];
			System.arraycopy(texture,1,temp,1,textures);
			texture = temp;
      }
    }
    texture[textures]=new D3Texture();
		TextureLoaderThread tlp = new TextureLoaderThread(imgpath, img, texture[textures], color, applet.pD3);
		tlp.start();
    return textures;
	}

  public void northUp() {
  	// The angle is the bearing of the transformed world z axis in the view plane plus 90 degrees;
  	// e.g. an axis lying along +x gives a 90 degree turn.
  	D3Vector vz = normalize(matrixvectorproduct(worldmatrix, new D3Vector(0,0,1)));
		rotateWorld(0,0,(float)(90+Math.atan2(vz.y, vz.x)*180/Math.PI),false);
  }

	public void centerOn() {
		if (idCenterOn==0) return;
		// Node 1 of the target, taken through its matrix2, gives a direction. The world is turned
		// about z by that direction's azimuth, then about y by 180 minus its polar angle.
		D3Vector v = normalize(matrixvectorproduct(object[idCenterOn].matrix2, object[idCenterOn].node[1].v));
		rotateWorld(0,0,(float)(Math.atan2(v.y, v.x)*180/Math.PI),false);
		rotateWorld(0,(float)(180-Math.acos(v.z)*180/Math.PI),0,false);
    northUp();
	}

	public void focusOn() {
		if (idFocusOn==0) return;
		// Three nodes, at index 1, a quarter and half of the array length, span a plane whose
		// normal becomes the viewing direction.
		D3Vector v1 = object[idFocusOn].node[1].v;
		D3Vector v2 = object[idFocusOn].node[object[idFocusOn].node.length/4].v;
		D3Vector v3 = object[idFocusOn].node[object[idFocusOn].node.length/2].v;
		D3Vector v = normalize(matrixvectorproduct(object[idFocusOn].matrix2, getNormal(v1,v2,v3)));

        // For this object the view direction is the negated position of the Sun, not the normal of
        // its own nodes.
        if (this.object[this.idFocusOn].name.equals("SOHO")) {
            double[] r = new double[3];
            getPlanetary().GetCoor2k(PlanetActor.SUN, this.tj, r,(short)0);
            v=normalize(matrixvectorproduct(worldmatrix, new D3Vector((float)-r[0],(float)-r[1],(float)-r[2])));
		}

		rotateWorld(0,0,(float)(Math.atan2(v.y, v.x)*180/Math.PI),false);
		rotateWorld(0,(float)(180-Math.acos(v.z)*180/Math.PI),0,false);
	    northUp();
	    // This render updates the screen coordinates of the nodes, which getObjectRect reads next.
	    super.renderScene();
		Rectangle rc = getObjectRect(idFocusOn);
		double rw = 0.5*w;
		double rh = 0.5*h;
		double zoom[] = new double[4];
		// Each edge of the box is measured as its distance from the screen centre in half-widths
		// or half-heights; e.g. w=800 and rc.x=300 gives |300-400|/400 = 0.25.
		zoom[0]=Math.abs(rc.x-rw)/rw; // left
		zoom[1]=Math.abs(rc.y-rh)/rh; // top
		zoom[2]=Math.abs(rc.x+rc.width-rw)/rw; // right
		zoom[3]=Math.abs(rc.y+rc.height-rh)/rh; // bottom
		// This local variable shadows the field, which stays unchanged. The largest ratio sets the
		// scale, so a maximum of 0.25 zooms by 4 and brings the farthest edge to the screen
		// border.
		double zoomMax=0;
		for (int i=0;i<4;i++)
        if (zoomMax<zoom[i]) zoomMax=zoom[i];
		scaleWorld((float)(1.0/zoomMax));
	}


    public D3View(int width, int height, ESApplet applet, double tj) {
        super(width, height);

        this.applet = applet;
        this.tj = tj;
    }

	/**
	 * Does nothing unless the terminator object exists. Otherwise it rewrites that object's nodes
	 * as a circle centred on the origin.
	 */
	public void updateTerminator() {
		if (idSunTerminator==0) return;
        double[] r=new double[3];
		getPlanetary().GetCoor2k(PlanetActor.SUN, tj, r,(short)0);
		D3Vector z = normalize(new D3Vector((float)r[0],(float)r[1],(float)r[2]));
		// x and y are normals built from z, giving a basis for the circle's plane, which is
		// perpendicular to the Sun direction.
		D3Vector x = getNormal(new D3Vector(0,0,0),new D3Vector(0,0,1),z);
		D3Vector y = getNormal(new D3Vector(0,0,0),z,x);
		// This is 0.6376 scene units.
		double rad = 6376.0*km; // terminator circle radius in scene units
		int nodes = object[idSunTerminator].nodes;
		// Because du is 2π/nodes, the last node lands at angle 2π, the same point as angle 0,
		// which closes the ring; e.g. 36 nodes are 10 degrees apart.
		double du = 2*Math.PI/nodes;
		for (int i=1;i<=nodes;i++) {
			double xx = rad*Math.cos(i*du);
			double yy = rad*Math.sin(i*du);
			object[idSunTerminator].node[i].v.x = (float)(xx*x.x+yy*y.x);
			object[idSunTerminator].node[i].v.y = (float)(xx*x.y+yy*y.y);
			object[idSunTerminator].node[i].v.z = (float)(xx*x.z+yy*y.z);
		}
	}

	/**
	 * Only TLE and Keplerian satellites get redrawn orbits; actors with any other dataType keep
	 * their nodes.
	 */
	public void updateSatOrbits() {
    float[] v = new float[6];
    double rMn[]=new double[6];

		for (int i=0;i<sat.length;i++) {
			if (sat[i].dataType == SatActor.TLE_DATA ||
          sat[i].dataType==SatActor.TRACK_KEP_DATA ||
          sat[i].dataType==SatActor.EDGES_KEP_DATA) {
      int nodes = object[sat[i].idOrbit].nodes;
			// Dividing by nodes-1 puts node 1 at argument uk and the last node at uk+2π, so the
			// curve closes; e.g. 101 nodes step 3.6 degrees.
			double du = 2*Math.PI/(nodes-1);
			for (int j=1;j<=nodes;j++) {
				if (sat[i].dataType == SatActor.TLE_DATA)
          sat[i].sc.position_U(v, sat[i].sc.uk+du*(j-1));
        else{
          sat[i].sc.pos_U(v, sat[i].sc.uk+du*(j-1));
          // Orbits around the Moon are shifted by the Moon's GetCoor2k position. That position is
          // converted from AU to scene units at kmPerAu*km, about 14959.8 units per AU.
          if(sat[i].sc.cnt==PlanetActor.MOON)
          {
            getPlanetary().GetCoor2k(sat[i].sc.cnt, sat[i].sc.curTime, rMn,
                                   (short) 0);
            v[0] += (float) rMn[0] * kmPerAu * km;
            v[1] += (float) rMn[1] * kmPerAu * km;
            v[2] += (float) rMn[2] * kmPerAu * km;
          }
        }

				object[sat[i].idOrbit].node[j].v.x = v[0];
				object[sat[i].idOrbit].node[j].v.y = v[1];
				object[sat[i].idOrbit].node[j].v.z = v[2];
			}
			}
		}
	}


	/**
	 * Planets with idOrbit 0 are skipped.
	 */
	public void updatePlanetOrbits() {
      if (planet==null) {
          System.out.println("\n\nd3: planet==null\n");
          return;
      }
      double v[]=new double[6];
			for (int i=0;i<planet.length;i++) {
				// t is advanced before each node is computed, so the nodes run from tj-period/2+dt
				// to tj+period/2+dt, exactly one period.
				double t = tj-planet[i].period/2.0;
				if (planet[i].idOrbit!=0) {
				int nodes = object[planet[i].idOrbit].nodes;
				double dt = planet[i].period/(nodes-1);
				for (int j=1;j<=nodes;j++) {
					t += dt;

          planet[i].calcStateVector(v,t,0);
					object[planet[i].idOrbit].node[j].v.x = (float)v[0];
					object[planet[i].idOrbit].node[j].v.y = (float)v[1];
					object[planet[i].idOrbit].node[j].v.z = (float)v[2];
			}
			}
			}
	}


	/**
	 * For a negative id, the star node at index -id is used. Its name falls back to nameBF, then
	 * to "FK" followed by idFK.
	 */
	public String getObjectName(int idObject) {
		if (idObject==0) return null;
		String name;
		if (idObject<0) {
			name = ((D3StarNode)object[idStars].node[-idObject]).star.name;
			if (name==null) {
				name = ((D3StarNode)object[idStars].node[-idObject]).star.nameBF;
				if (name==null) name = "FK".concat(""+((D3StarNode)object[idStars].node[-idObject]).star.idFK);

			}
		} else
			name = object[idObject].name;
		return name;
	}

	public String getObjectType(int idObject) {
		if (idObject==0) return null;
		// Every star reports the type of the star container object.
		if (idObject<0) idObject = idStars;
		return object[idObject].type;
	}

	/**
	 * Returns the screen bounding box of the object, or null when a star or icon lies nearer than
	 * zNear.
	 */
	public Rectangle getObjectRect(int idObject) {
		if (idObject==0) return null;
		int l = w;
		int t = h;
		int r=0;
		int b=0;
		D3Node n;
		// Stars get a square 4r wide around their projected point, and icon objects (mode -1) get
		// the size of their icon texture.
		if (idObject<0) {
			D3StarNode sn = (D3StarNode)object[idStars].node[-idObject];
			if (sn.zz<zNear) return null;
			l = sn.xx-2*sn.r;
			t = sn.yy-2*sn.r;
			r = sn.xx+2*sn.r;
			b = sn.yy+2*sn.r;
        } else if (object[idObject].mode==-1) {
            n = object[idObject].node[1];
			int rx = texture[object[idObject].textureIcon].w/2;
			int ry = texture[object[idObject].textureIcon].h/2;
			if (n.zz<zNear) return null;
			l = n.xx-rx;
			t = n.yy-ry;
			r = n.xx+rx;
			b = n.yy+ry;
		} else if (idObject>0) {
		// Nodes nearer than zNear are skipped. If every node is skipped, the box keeps its
		// starting values w, h, 0, 0 and so has negative width and height.
		for (int i=1;i<=object[idObject].nodes;i++) {
        n = object[idObject].node[i];
        int xx = n.xx;
        int yy = n.yy;
        if (n.zz<zNear) continue;
        if (n.xx<l) l = xx;
        if (n.yy<t) t = yy;
        if (n.xx>r) r = xx;
        if (n.yy>b) b = yy;
		}
		}
		Rectangle rc = new Rectangle(l,t,r-l,b-t);
		return rc;
	}

	public String getObjectInfo(int idObject) {
		String info="";
		// Id 0 shows the default text of the satellite panel, and an object whose info is null
		// gives an empty string.
		if (idObject==0) info=applet.pUI.pSats.defaultInfo;
		else if (idObject<0) {
			String name = ((D3StarNode)object[idStars].node[-idObject]).star.name;
			if (name==null) {
				name = ((D3StarNode)object[idStars].node[-idObject]).star.nameBF;
				if (name==null) name = "FK".concat(""+((D3StarNode)object[idStars].node[-idObject]).star.idFK);
			} else if (((D3StarNode)object[idStars].node[-idObject]).star.nameBF != null)
				name = name.concat(" ("+((D3StarNode)object[idStars].node[-idObject]).star.nameBF+")");
			// mag10 holds tenths of a magnitude, and the string is cut one digit after the point;
			// e.g. -14 gives -1.4000001, shown as "-1.4".
			String mag = ""+(0.1f*((D3StarNode)object[idStars].node[-idObject]).star.mag10);
			mag = mag.substring(0,mag.indexOf(".")+2);
			info = name+"\n"+
                   "the Star No: FK"+((D3StarNode)object[idStars].node[-idObject]).star.idFK+"\n"+
                   "Magnitude: "+mag+"\n"+
                   "Spectral class: "+((D3StarNode)object[idStars].node[-idObject]).star.spectral;
		} else if (object[idObject].info!=null) info += object[idObject].info;
		return info;
	}

	/**
	 * satfolders.txt pairs a satellite name line with the folder line after it. A name that is not
	 * found falls back to the default folder, and any exception is printed and yields null.
	 */
	public Image getSatViewImage(String name) {
		Image ret = null;
		try {
			URL myUrl = new URL(applet.getCodeBase(), "satfolders.txt");
			BufferedReader input = new BufferedReader(new InputStreamReader(myUrl.openStream()));
			String str;
			while ((str=input.readLine())!=null) {
				if (name.equals(str.trim())) break;
			}
			if (str == null) str="satfolders/default/view.jpg";
			else {
				str=input.readLine();
				str = "satfolders/"+str+"/view.jpg";
			}
			input.close();
        applet.pD3.setLoadingStatus(str+" loading",2);
					ret = applet.getImage(applet.getCodeBase(), str);
		}
		catch (Exception e) {
		  System.out.println(e);e.printStackTrace();
		}
		return ret;
	}

	public SatActor getSatActor(int idObj) {
		if (idObj==0) return null;
    // Only objects typed "Satellites" or "Orbits" are matched, against either the satellite id or
    // the orbit id of each actor.
    if (!object[idObj].type.equals("Satellites") &&
        !object[idObj].type.equals("Orbits")) return null;
		for (int i = 0; i  < sat.length;i++) {
			if (sat[i].idSat==idObj) return sat[i];
			if (sat[i].idOrbit==idObj) return sat[i];
		}
		return null;
	}

  /**
   * The folder lookup is the same as in getSatViewImage, then info.txt is read with a newline
   * after each line. An exception before reading returns null, and one during reading returns the
   * text read so far.
   */
  public String getSatInfo(String name) {
    String res=null;
    try {
      URL myUrl = new URL(applet.getCodeBase(), "satfolders.txt");
      BufferedReader input = new BufferedReader(new InputStreamReader(myUrl.openStream()));
      String str;
      while ((str=input.readLine())!=null) {
        if (name.equals(str.trim())) break;
		    }
        if (str == null) str="default";
        else str=input.readLine();
        input.close();
        applet.pD3.setLoadingStatus(("satfolders/"+str+"/info.txt loading"),2);
        myUrl = new URL(applet.getCodeBase(), "satfolders/"+str.trim()+"/info.txt");
        input = new BufferedReader(new InputStreamReader(myUrl.openStream()));
        res = "";

        while ((str=input.readLine())!=null)str=res=res+str+"\n";
        input.close();
        return res;
      }
      catch (Exception e) {
        System.out.println(e);e.printStackTrace();
      }
      return res;
	}

	static public long TJ2MS (double tj) {
		// Days since the Unix epoch (Julian date 2440587.5) converted to milliseconds, rounded to
		// the nearest one; e.g. tj=2440588.5 gives 86400000.
		return Math.round((tj - 2440587.5) * 86400.0 * 1000.0);
	}

	/**
	 * The inverse of TJ2MS, without rounding; e.g. 86400000 ms gives 2440588.5.
	 */
	static public double MS2TJ (long t) {
		return 2440587.5 + t / 86400000.0;
	}

	public String getDateTime(double tj) {
		java.util.Date d = new Date(TJ2MS(tj));

    String sDateTime;
		// In UT mode the "GMT" suffix is replaced; e.g. tj=2440587.5 gives "1 Jan 1970 00:00:00
		// UT".
		if (localZone) sDateTime = d.toLocaleString();
		else {
			sDateTime = d.toGMTString();
			int iGMT = sDateTime.indexOf("GMT");
			sDateTime = sDateTime.substring(0,iGMT)+"UT";
		}

    return sDateTime;
  }
}
