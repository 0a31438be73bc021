/*
 * Builds the 3D scene of a D3View: camera, a textured globe, satellites with their orbits or
 * tracks, planets, a sun light or sun-direction line, and a star field. The view type and the
 * presence of a config decide which sources are used. Satellite data is read from TLE, Kepler,
 * track or packed element files resolved against the applet code base. In config mode some readers
 * run on this thread and others on loader threads, and addConfigSats spins until every SatActor
 * reports delivered before it creates scene objects. Each add method calls d3.addObject and takes
 * d3.objects as the new object's id, which indexes d3.object and is kept in d3.sat, d3.planet and
 * the d3.id fields; node and triangle indices are 1-based.
 */
package esa;

import Astro.Utils;

import d3.D3Node;
import d3.D3StarNode;
import d3.D3TrackNode;
import d3.D3Vector;

import java.awt.Color;
import java.awt.Panel;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import nanoxml.XMLElement;

import satellite.SC_TLE;

/**
 * Keeps only the view it fills; every method reads and writes that view's fields and the panels of
 * its applet.
 */
public class D3ObjectLoader {
  D3View d3;

  public D3ObjectLoader(D3View d3) {
    this.d3 = d3;
  }

  /**
   * Sets the camera, adds the globe and satellites for the current view, then planets, light or
   * sun direction and stars, and finally refreshes the satellite panel. The light and the
   * sun-direction line run after addPlanets, which fills d3.planet; each skips its work when
   * d3.getPlanet returns null.
   */
  public void loadObjects() {
    setCamera(d3.applet.config);
    // Any view other than the planet view hides the follow-earth box and forces the time step to 1
    // and choice index 3.
    if (d3.viewType != D3View.PLANET_VIEW) {
      d3.applet.pUI.pTime.cbFollowEarth.setVisible(false);
      d3.applet.pD3.tjStep = 1;
      d3.applet.pUI.pTime.cStep.select(3);
    }
    // Only the planet view has a globe; any view planet other than Venus or Mars gets the Earth
    // globe, with its own radius, resolution, colour and texture file.
    if (d3.viewType == D3View.PLANET_VIEW) {
      if (d3.viewPlanet == PlanetActor.VENUS)
        addGlobe("Venus", "Planets", 0.60518, 7, 24, d3.getIntColor(207,160,118), "venus.jpg");
      else if (d3.viewPlanet == PlanetActor.MARS)
        addGlobe("Mars", "Planets", 0.3393, 7, 24, d3.getIntColor(0xFF, 0xBF, 0x7F), "mars.jpg");
      else
        addGlobe("Earth", "Planets", 0.6371, 7, 12, d3.getIntColor(127,191,255), "earth.jpg");
    }

    if (d3.viewType == D3View.PLANET_VIEW) {
      // With a config, every satellite is described there. Without one, applet parameters name the
      // files: the TLE file defaults to esa.tle, and the Kepler and track-kep files are optional.
      if (d3.applet.config != null)
        addConfigSats(d3.applet.config);
      else {
        String fileName = d3.applet.getParameter("TLE_File");
        if (fileName == null) {
          fileName = "esa.tle";
        }
        // addTLESats replaces d3.sat, while addKeplerSats and addTrackKep append to it, so this
        // order keeps the TLE satellites at the front.
        addTLESats(fileName);
        fileName = d3.applet.getParameter("Kepler_File");
        if (fileName != null)
          addKeplerSats(fileName);
        fileName = d3.applet.getParameter("Track_Kep");
        if (fileName != null)
          addTrackKep(fileName);
      }
    } else {
      if (d3.viewType == D3View.SOLAR_VIEW) {
        // The solar view is centred on the Sun; readKepSatsDataFiles checks this to keep
        // semi-major axes unscaled and to rotate elements.
        d3.viewPlanet = PlanetActor.SUN;
        if (d3.applet.config != null)
          addConfigSats(d3.applet.config);
        else {
          String fileName = d3.applet.getParameter("SolarKepler_File");
          // Each line of this file names a satellite and its track file; addSolarKeplerSats builds
          // the tracks and then d3.sat.
          addSolarKeplerSats(fileName);
        }
    } else
      if (d3.viewType == D3View.SOHO_VIEW) {
        d3.viewPlanet = PlanetActor.EARTH;
        if (d3.applet.config != null)
          addConfigSats(d3.applet.config);
        else {
          // A single track satellite whose positions come from the lowercased name plus "pos.dat",
          // here "sohopos.dat". The track object is created before the satellite object, so
          // idOrbit is lower than idSat.
          d3.sat = new SatActor[1];
          String [] satNames = {"SOHO"};
          for (int i = d3.sat.length - 1; i >= 0; i--) {
            d3.sat[i] = new SatActor(d3);
            d3.applet.pD3.setLoadingStatus("satellite " + satNames [i] + " reading", 2);
            d3.sat[i].sc.name = satNames [i];
            d3.sat[i].dataType = SatActor.TRACK_DATA;
            d3.sat[i].sc.SetCurTime(d3.tj);
            d3.sat[i].orbitColor = d3.getIntColor(95,127,191);
            d3.applet.pD3.setLoadingStatus("orbit " + d3.sat[i].sc.name + " creating", 2);
            d3.sat[i].idOrbit = addTrack ( d3.sat[i].sc.name,  satNames[i].toLowerCase() + "pos.dat", d3.sat[i].orbitColor);
            d3.sat[i].idSat = addSat(d3.sat[i], d3.getIntColor(0,255,0), -1, 0.04, 8);
            // updateTrack runs once the track exists. A nonzero calcStateVector result marks d3.tj
            // as outside the data, which hides both objects; the position always goes into node 1,
            // the single node addSat made for mode -1.
            d3.sat[i].updateTrack(d3.tj);
            float[] v = new float[6];
            boolean outOfDate = d3.sat[i].calcStateVector(v, d3.tj) != 0;
            d3.object[d3.sat[i].idSat].draw = !outOfDate;
            d3.object[d3.sat[i].idOrbit].draw = !outOfDate;
            d3.object[d3.sat[i].idSat].node[1].v.x = v[0];
            d3.object[d3.sat[i].idSat].node[1].v.y = v[1];
            d3.object[d3.sat[i].idSat].node[1].v.z = v[2];
          }
        }
      } else if (d3.viewType == D3View.GAIA_VIEW) {
        // Same steps as the SOHO branch, reading "gaiapos.dat" for the one satellite named Gaia.
        d3.viewPlanet = PlanetActor.EARTH;
        if (d3.applet.config != null)
          addConfigSats(d3.applet.config);
        else {
          d3.sat = new SatActor[1];
          String [] satNames = {"Gaia"};
          for (int i = d3.sat.length - 1; i >= 0; i--) {
            d3.sat[i] = new SatActor(d3);
            d3.applet.pD3.setLoadingStatus("satellite " + satNames [i] + " reading", 2);
            d3.sat[i].sc.name = satNames [i];
            d3.sat[i].dataType = SatActor.TRACK_DATA;
            d3.sat[i].sc.SetCurTime(d3.tj);
            d3.sat[i].orbitColor = d3.getIntColor(95,127,191);
            d3.applet.pD3.setLoadingStatus("orbit " + d3.sat[i].sc.name + " creating", 2);
            d3.sat[i].idOrbit = addTrack ( d3.sat[i].sc.name,  satNames[i].toLowerCase() + "pos.dat", d3.sat[i].orbitColor);
            d3.sat[i].idSat = addSat(d3.sat[i], d3.getIntColor(0,255,0), -1, 0.04, 8);
            d3.sat[i].updateTrack(d3.tj);
            float[] v = new float[6];
            boolean outOfDate = d3.sat[i].calcStateVector(v, d3.tj) != 0;
            d3.object[d3.sat[i].idSat].draw = !outOfDate;
            d3.object[d3.sat[i].idOrbit].draw = !outOfDate;
            d3.object[d3.sat[i].idSat].node[1].v.x = v[0];
            d3.object[d3.sat[i].idSat].node[1].v.y = v[1];
            d3.object[d3.sat[i].idSat].node[1].v.z = v[2];
          }
        }
      }
    }

    addPlanets();
    if (d3.viewType == D3View.PLANET_VIEW)
      addGlobeSunLight();
    // For these views a line of length d3.sizeSunDir is drawn from the origin along the unit
    // vector toward the Sun's position at d3.tj.
    if (d3.viewType == D3View.SOHO_VIEW || d3.viewType == D3View.GAIA_VIEW) {
      double[] r = {0,0,0};
      PlanetActor sun = d3.getPlanet(PlanetActor.SUN);
      if (sun != null) {
        sun.calcStateVector(r, d3.tj, 0);
        D3Vector sunDir = d3.normalize(new D3Vector((float) r[0], (float) r[1], (float) r[2]));
        System.out.println("sunDir = (" + sunDir.x + ", " + sunDir.y + ", " + sunDir.z + ")");
        d3.idSunDir = addLine("Sun direction", "Direction", new D3Vector(0,0,0),
            new D3Vector(d3.sizeSunDir*sunDir.x, d3.sizeSunDir*sunDir.y, d3.sizeSunDir*sunDir.z), d3.orbitColor);
      }
    }

    d3.applet.pD3.setLoadingStatus("loading stars", 2);
    // Handed to the star loader thread together with the new object's id.
    double starRadius = 30e8;
    addStars("FK(Fundamental Catalog)", starRadius, d3.getIntColor(255,255,255));

    // Runs after d3.sat has its final content, so the panel lists the satellites just created.
    d3.applet.pUI.pSats.addSats();

    // Every ImageButton in the time and view panels is repainted once loading is done.
    Panel[] buttonPanels = { d3.applet.pUI.pTime, d3.applet.pUI.pView };
    for (int j = 0; j < buttonPanels.length; j++) {
      for (int i = 0; i < buttonPanels[j].getComponentCount(); i++) {
        if (buttonPanels[j].getComponent(i) instanceof ImageButton) {
          buttonPanels[j].getComponent(i).repaint();
          buttonPanels[j].getComponent(i).repaint();
        }
      }
    }

  }

  /**
   * Returns the number of satellites as the line count divided by three, or 0 if the URL is
   * malformed or reading fails; a count below 1 makes addTLESats return without touching d3.sat.
   */
  int getTLESatsCount(String fileName) {

    int count = 0;
    d3.applet.pD3.setLoadingStatus(fileName + " reading", 2);
    try {
      URL myUrl = new URL(d3.applet.getCodeBase(), fileName);
      // Count the lines; each satellite takes three of them
      try {
        BufferedReader input = new BufferedReader(new InputStreamReader(myUrl.openStream()));
        while (input.readLine() != null) {
          count ++;
        }
        input.close();
        // Integer division drops the leftover lines; a header line plus three three-line entries
        // gives 10 lines and a count of 3.
        count /= 3;
      } catch (IOException e) {
        System.out.println("Exception in getTLESatsCount: " + e);
      }
    } catch (MalformedURLException e) {
      System.out.println("Exception in getTLESatsCount: " + e);
    }
    return count;
  }

  /**
   * Two passes: the first fills a new d3.sat from the file, and the second, after the file is
   * closed, creates a satellite object and an orbit for each entry.
   */
  void addTLESats(String fileName) {
    int count = getTLESatsCount(fileName);

    if (count < 1) return;

    try {
      d3.applet.pD3.setLoadingStatus(fileName + " reading", 2);
      URL myUrl = new URL(d3.applet.getCodeBase(), fileName);
      try {
        BufferedReader input = new BufferedReader(new InputStreamReader(myUrl.openStream()));
        // Read the Keplerian elements of each satellite
        String line = input.readLine();
        d3.applet.pD3.setLoadingStatus("satellites loading", 2);
        // Replaces any earlier satellite array; the array length is the count from the first read.
        d3.sat = new SatActor[count];
        for (int i=0;i<count;i++) {
          d3.sat[i] = new SatActor(d3);
          line = input.readLine();
          line = line.trim ();
          d3.applet.pD3.setLoadingStatus("satellite " + line + " reading", 2);
          String str1 = input.readLine();
          String str2 = input.readLine();
          d3.sat[i].sc.ConvertStrings2TLE(line, str1, str2);
          d3.sat[i].sc.SetCurTime(d3.tj);
          // Names starting with Cluster, XMM or Hubble get fixed orbit colours; others keep the
          // SatActor's own orbitColor.
          if (d3.sat[i].sc.name.startsWith("Cluster"))
            d3.sat[i].orbitColor = d3.getIntColor(95,127,159);
          else if (d3.sat[i].sc.name.startsWith("XMM"))
            d3.sat[i].orbitColor = d3.getIntColor(223,95,127);
          else if (d3.sat[i].sc.name.startsWith("Hubble"))
            d3.sat[i].orbitColor = d3.getIntColor(95, 191, 127);
        }
        input.close();

        // The v buffer is shared by all satellites; each iteration copies only its first three
        // values into node 1.
        float[] v = new float[6];
        for (int i=0; i<count; i++) {
          d3.applet.pD3.setLoadingStatus("satellite " + d3.sat[i].sc.name + " creating", 2);
          d3.sat[i].idSat = addSat(d3.sat[i], d3.getIntColor(0,255,0), -1, 0.04, 8);
          d3.applet.pD3.setLoadingStatus("orbit " + d3.sat[i].sc.name + " creating", 2);
          boolean outOfDate = d3.sat[i].calcStateVector(v, d3.tj) != 0;
          d3.sat[i].idOrbit = addOrbit(d3.sat[i].sc, d3.sat[i].orbitColor, -2, d3.sat[i].dataType);
          d3.object[d3.sat[i].idSat].draw = !outOfDate;
          d3.object[d3.sat[i].idOrbit].draw = !outOfDate;
          d3.object[d3.sat[i].idSat].node[1].v.x = v[0];
          d3.object[d3.sat[i].idSat].node[1].v.y = v[1];
          d3.object[d3.sat[i].idSat].node[1].v.z = v[2];
        }
        // The ground trace follows the first satellite and is created hidden by addTrace.
        d3.idTrace = addTrace(d3.sat[0].sc, d3.traceColor, -2);
      } catch (IOException e) {
        e.printStackTrace();
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads pairs of lines, a name then a parameter line, and appends one Kepler satellite per pair
   * to d3.sat, creating its object and orbit right away.
   */
  protected void addKeplerSats(String in_fileName) {

    BufferedReader br = null;

    try {
      // Get a file handler
      URL url = new URL(d3.applet.getCodeBase(), in_fileName);
      //Open a file reader
      br = new BufferedReader(new InputStreamReader(url.openStream()));

      StringTokenizer tokenizer = null;
      String line = null;
      String token = null;
      String name = null;
      int satIndex = 0;
      if (d3.sat != null) {
        SatActor [] tmp = d3.sat;
        // Grows d3.sat by one slot, keeps the existing satellites, and starts writing after them.
        // Each further satellite of the file adds its own slot below.
        d3.sat = new SatActor [tmp.length+1];
        for (int j = 0; j < tmp.length; j++)
          d3.sat [j] = tmp [j];
        // Writing starts after the satellites already present, so earlier TLE entries keep their
        // indices and object ids.
        satIndex = tmp.length;
      } else {
        d3.sat = new SatActor [1];
      }
      float [] v = new float [6];

      while ((line = br.readLine()) != null) {
        // The name of the orbit
        name = line;

        line = br.readLine();
        // The next line contains the parametres of the orbit, separated with spaces.
        // They are:
        // a, e, i, w, om, mo, date_time, zone
        tokenizer = new StringTokenizer(line);
        // A parameter line without tokens adds no satellite and leaves satIndex unchanged.
        if (tokenizer.hasMoreElements()) {
          token = tokenizer.nextToken();
          double a = Double.valueOf(token).doubleValue();
          token = tokenizer.nextToken();
          double e = Double.valueOf(token).doubleValue();
          token = tokenizer.nextToken();
          double i = Double.valueOf(token).doubleValue();
          token = tokenizer.nextToken();
          double w = Double.valueOf(token).doubleValue();
          token = tokenizer.nextToken();
          double om = Double.valueOf(token).doubleValue();
          token = tokenizer.nextToken();
          double mo = Double.valueOf(token).doubleValue();
          token = tokenizer.nextToken();
          // The date_time token is split at its first underscore, so a token D_T becomes "D T",
          // and the zone token is appended before Date.parse turns it into milliseconds and MS2TJ
          // into the view's time scale.
          String date = token.substring(0, token.indexOf('_'));
          String time = token.substring(token.indexOf('_') + 1);
          token = tokenizer.nextToken();
          long msec = Date.parse(date + " " + time+ " " + token);
          double tj0 = D3View.MS2TJ(msec);

          // The semi-major axis is read in km and divided by kmPerAu, giving AU.
          a = a/D3View.kmPerAu;

          // After the first satellite, each further one grows the array by exactly one slot; with
          // two older satellites the array goes to 3, then 4, and so on.
          if (satIndex == d3.sat.length) {
            SatActor [] tmp = d3.sat;
            d3.sat = new SatActor [satIndex+1];
            System.arraycopy(tmp, 0, d3.sat, 0, satIndex);
          }
          d3.sat[satIndex] = new SatActor(d3);
          d3.sat[satIndex].sc.name = name;
          // The element fields keep the file's degrees, while SetKep below receives radians; the
          // name is set again after the objects are created.
          d3.sat[satIndex].sc.a = a;
          d3.sat[satIndex].sc.e = e;
          d3.sat[satIndex].sc.i = i;
          d3.sat[satIndex].sc.w = w;
          d3.sat[satIndex].sc.omk = om;
          d3.sat[satIndex].sc.M0 = mo;
          d3.sat[satIndex].sc.SetCurTime(tj0);
          d3.sat[satIndex].orbitColor = d3.getIntColor(189,245,186);

          // Degrees to radians, e.g. 90 becomes π/2.
          i = i / 180.0 * Math.PI;
          om = om / 180.0 * Math.PI;
          w = w / 180.0 * Math.PI;
          mo = mo / 180.0 * Math.PI;

          // Kepler satellites from this file always orbit the Earth.
          d3.sat[satIndex].sc.SetKep(PlanetActor.EARTH, tj0, a, e, i, w, om, mo);
          d3.sat[satIndex].dataType = SatActor.KEP_DATA;

          d3.sat[satIndex].idSat = addSat(d3.sat[satIndex], d3.getIntColor(253,181,248), -1, 0.04, 8);
          boolean outOfDate = d3.sat[satIndex].calcStateVector(v, d3.tj) != 0;
          d3.sat[satIndex].idOrbit = addOrbit(d3.sat[satIndex].sc, d3.sat[satIndex].orbitColor, -2, d3.sat[satIndex].dataType);
          d3.object[d3.sat[satIndex].idSat].draw = !outOfDate;
          d3.object[d3.sat[satIndex].idOrbit].draw = !outOfDate;
          d3.sat[satIndex].sc.name = name;
          d3.object[d3.sat[satIndex].idSat].node[1].v.x = v[0];
          d3.object[d3.sat[satIndex].idSat].node[1].v.y = v[1];
          d3.object[d3.sat[satIndex].idSat].node[1].v.z = v[2];
          satIndex++;
        }
      }

    } catch (EOFException e) {
      e.printStackTrace();
    } catch (Exception e) {
      System.out.println("addKeplerSats() - " + e);
      e.printStackTrace();
    } finally {
      try {
        if (br != null) br.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return;
  }

  /**
   * Each non-empty line holds name|file|third field. Every satellite gets a track object built by
   * addTrack from its file, then its satellite object. d3.sat is assigned only after the whole
   * file is read, so a failure part way leaves d3.sat as it was while the objects already added
   * remain.
   */
  protected void addSolarKeplerSats(String in_fileName) {
    BufferedReader br = null;
    try {
      // Get a file handler
      URL url = new URL(d3.applet.getCodeBase(), in_fileName);
      //Open a file reader
      br = new BufferedReader(new InputStreamReader(url.openStream()));

      StringTokenizer tokenizer = null;
      String line = null;
      String name = null;
      String file = null;
      Vector satellites = new Vector();
      while ((line = br.readLine()) != null) {
        if (line.length() == 0)
          continue;
        tokenizer = new StringTokenizer(line, "|");

        name = tokenizer.nextToken();
        file = tokenizer.nextToken();
        // The third field is read and ignored; a line with fewer than three fields throws and ends
        // the file through the catch.
        tokenizer.nextToken();
        SatActor satActor = new SatActor(d3);
        d3.applet.pD3.setLoadingStatus("satellite " + name + " reading", 2);
        satActor.sc.name = name;
        satActor.dataType = SatActor.TRACK_DATA;
        satActor.sc.SetCurTime(d3.tj);
        satActor.orbitColor = d3.getIntColor(95,127,191);
        d3.applet.pD3.setLoadingStatus("orbit " + name + " creating", 2);
        satActor.idOrbit = addTrack(name, file, satActor.orbitColor);
        // Only the satellite named Mars Express gets a distance Track, read on this thread through
        // readSelf.
        if (name.equals("Mars Express")) {
          satActor.dist = new Track(this, new URL(d3.applet.getCodeBase(), "mexpdist.txt"), "\t", 1);
          satActor.dist.readSelf();
        }
        satActor.idSat = addSat(satActor, d3.getIntColor(0,255,0), -1, 0.04, 8);
        satellites.addElement(satActor);
      }

      d3.sat = new SatActor [satellites.size()];
      float [] v = new float [6];
      for (int i = 0; i < satellites.size(); i++) {
        d3.sat[i] = (SatActor) satellites.elementAt(i);
        boolean outOfDate = d3.sat[i].calcStateVector(v, d3.tj) != 0;
        d3.object[d3.sat[i].idSat].draw = !outOfDate;
        d3.object[d3.sat[i].idOrbit].draw = !outOfDate;
        d3.object[d3.sat[i].idSat].node[1].v.x = v[0];
        d3.object[d3.sat[i].idSat].node[1].v.y = v[1];
        d3.object[d3.sat[i].idSat].node[1].v.z = v[2];
      }
    } catch (Exception ex) {
      System.out.println("Exception in D3ObjectLoader.addSolarKeplerSats()" + ex);
    } finally {
      try {
        if (br != null) br.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  void addConfigSats(Config config) {
    // getConfigSats builds one SatActor per satellite element; readAllSatsDataFiles reads TLE and
    // Kepler files on this thread and hands track files and element series to loader threads.
    Vector sats = getConfigSats(config);
    readAllSatsDataFiles(sats);
    // TLE and Kepler files have been read on this thread: a satellite they did not deliver (not in
    // its file, or the file unreadable) never will be, and is left out. The loader threads keep
    // the full list.
    sats = (Vector) sats.clone();
    for (int i = sats.size()-1; i >= 0; i--) {
      SatActor sa = (SatActor) sats.elementAt(i);
      if ((sa.dataType == SatActor.TLE_DATA || sa.dataType == SatActor.KEP_DATA) && !sa.delivered)
        sats.removeElementAt(i);
    }
    int deliveredSatsCount = 0;
    // Waits until every satellite reports delivered. The readers and loader threads started in
    // readAllSatsDataFiles set these flags. A satellite with a track counts only once its Track is
    // delivered too.
    while (deliveredSatsCount < sats.size()) {
      deliveredSatsCount = 0;
      for (int i = 0; i < sats.size(); i++) {
        SatActor sa = (SatActor) sats.elementAt(i);
        if (sa.delivered) {
          if (sa.track != null) {
            if (sa.track.delivered) {
              sa.delivered = sa.track.delivered;
              deliveredSatsCount += 1;
            }
          } else if (sa.delivered)
            deliveredSatsCount += 1;
        }
      }
    }
    // A track or series file that could not be read leaves no points or elements.
    for (int i = sats.size()-1; i >= 0; i--) {
      SatActor sa = (SatActor) sats.elementAt(i);
      if (sa.track != null && sa.track.dots.isEmpty()
          || sa.dataType >= SatActor.TRACK_KEP_DATA && sa.sc.count == 0)
        sats.removeElementAt(i);
    }
    // Builds d3.sat and the objects from the remaining satellites; the trace then uses d3.sat[0],
    // so at least one satellite has to remain.
    addDeliveredSats(sats);
    d3.idTrace = addTrace(d3.sat[0].sc, d3.traceColor, -2);

  }

  /**
   * Walks each satellites element and its satellite children, copying attributes into a new
   * SatActor. An unknown or missing data-type leaves the SatActor's own dataType. Mission times go
   * through Date.parse and MS2TJ; a parse failure is logged and leaves the field null. Child
   * elements add a distance series, info text or links.
   */
  public Vector getConfigSats(Config config) {
    Vector satActors = new Vector();
    for (Enumeration configChildren = config.enumerateChildren();configChildren.hasMoreElements();) {
      XMLElement configChild = (XMLElement) configChildren.nextElement();
      if ("satellites".equals(configChild.getName())) {
        for (Enumeration satsChildren = configChild.enumerateChildren();satsChildren.hasMoreElements();) {
          XMLElement satElem = (XMLElement) satsChildren.nextElement();
          if ("satellite".equals(satElem.getName())) {
            SatActor satActor = new SatActor(d3);
            String dataType = (String) satElem.getAttribute("data-type");
            if ("tle-data".equals(dataType))
              satActor.dataType = SatActor.TLE_DATA;
            else if ("track-data".equals(dataType))
              satActor.dataType = SatActor.TRACK_DATA;
            else if ("kep-data".equals(dataType))
              satActor.dataType = SatActor.KEP_DATA;
            else if ("track-kep-data".equals(dataType))
              satActor.dataType = SatActor.TRACK_KEP_DATA;
            else if ("edges-kep-data".equals(dataType))
              satActor.dataType = SatActor.EDGES_KEP_DATA;

            satActor.dataSource = (String) satElem.getAttribute("data-source");
            satActor.folder = (String) satElem.getAttribute("resource-folder");
            satActor.title = (String) satElem.getAttribute("title");
            satActor.sc.name = (String) satElem.getAttribute("data-id");

            // Starts from 0,127,127; Config.getRGB receives the orbit-color attribute and may
            // overwrite these values.
            int[] rgb = new int[] { 0, 127, 127 };
            Config.getRGB(rgb, (String) satElem.getAttribute("orbit-color"));
            satActor.orbitColor = d3.getIntColor(rgb[0], rgb[1], rgb[2]);
            String startMission = (String) satElem.getAttribute("start-mission-time");
            if (startMission != null) {
              try {
                satActor.tjStartMission = new Double(D3View.MS2TJ(Date.parse(startMission)));
                System.out.println(satActor.sc.name + " startMission = " + startMission + ", JDATE = " + satActor.tjStartMission);
              } catch (java.lang.IllegalArgumentException e) {
                System.out.println( "exception at read startMission " + e );
              }
            }
            String endMission = (String) satElem.getAttribute("end-mission-time");
            if (endMission != null) {
              try {
                satActor.tjEndMission = new Double(D3View.MS2TJ(Date.parse(endMission)));
              } catch (java.lang.IllegalArgumentException e) {
                System.out.println( "exception at read endMission " + e );
              }
            }
            String defaultMissionTime = (String) satElem.getAttribute("default-mission-time");
            if (defaultMissionTime != null) {
              try {
                satActor.tjDefaultMission = new Double(D3View.MS2TJ(Date.parse(defaultMissionTime)));
              } catch (java.lang.IllegalArgumentException e) {
                System.out.println( "exception at read defaultMissionTime " + e );
              }
            }
            // Without its own default time, a satellite starts at its mission start; e.g. only
            // start-mission-time set gives both fields the same value.
            if (satActor.tjStartMission != null && satActor.tjDefaultMission == null)
              satActor.tjDefaultMission = new Double(satActor.tjStartMission.doubleValue());
            // The SatActor is listed before its children are read; the same object is then filled
            // further, so the list sees the later changes.
            satActors.addElement(satActor);
            Enumeration elems = satElem.enumerateChildren();
            XMLElement elem = null;
            while (elems.hasMoreElements()) {
              elem = (XMLElement) elems.nextElement();
              if (elem.getName().equals("distance")) {
                try {
                  URL url = new URL(d3.applet.getCodeBase(), elem.getStringAttribute("data-source"));
                  // The distance series is read on its own thread through start(), unlike the Mars
                  // Express series in addSolarKeplerSats; a failure here is logged, and the
                  // satellite is still kept.
                  satActor.dist = new Track(this, url, "\t", 1);
                  satActor.dist.start();
                  satActor.showRange = true;
                  satActor.distPrompts = new String[2];
                  satActor.distPrompts[0] = elem.getStringAttribute("prefix");
                  satActor.distPrompts[1] = elem.getStringAttribute("postfix");
                }
                catch (Exception ex)
                {
                  System.out.println( "exception at readDistanceDataFiles " + ex );
                  ex.printStackTrace();
                }
              } else if (elem.getName().equals("satinfo")) {
                satActor.info = elem.getContent();
              } else if (elem.getName().equals("link")) {
                satActor.linksNames.addElement(elem.getStringAttribute("title"));
                satActor.linksUrls.addElement(elem.getStringAttribute("url"));
              }

            }
          }
        }
      }
    }
    return satActors;
  }


  /**
   * Returns the distinct dataSource values of satellites with the given type, in first-seen order;
   * sources a, b, a give [a, b].
   */
  Vector getSatsDataFiles(Vector sats, int dataType) {
    Vector dataFiles = new Vector();
    for (int i = 0; i < sats.size(); i++) {
      if (((SatActor) sats.elementAt(i)).dataType == dataType) {
        String toAdd = ((SatActor) sats.elementAt(i)).dataSource;
        boolean added = false;
        for (int j = 0; j < dataFiles.size(); j++) {
          if (toAdd.equals(dataFiles.elementAt(j))) {
            added = true;
            break;
          }
        }
        if (!added)
          dataFiles.addElement(toAdd);
      }
    }
    return dataFiles;
  }

  /**
   * Each file is skipped past its first line and then read in triples. Every satellite whose name
   * equals the triple's name line is filled and marked delivered, so duplicates all get the same
   * elements. A satellite absent from every file stays undelivered and is removed by
   * addConfigSats.
   */
  void readTleSatsDataFiles(Vector sats, Vector tleFiles) {
    for (int j = 0; j < tleFiles.size(); j++) {
      String fileName = (String) tleFiles.elementAt(j);
      try {
        d3.applet.pD3.setLoadingStatus(fileName + " reading", 2);
        URL myUrl = new URL(d3.applet.getCodeBase(), fileName);
        // Read the Keplerian elements of each satellite
        try {
          d3.applet.pD3.setLoadingStatus(fileName + " TLE satellites loading", 2);
          BufferedReader input = new BufferedReader(new InputStreamReader(myUrl.openStream()));
          // Skip the first line
          input.readLine();
          String tleName;
          while ((tleName = input.readLine()) != null) {
            String tleData1 = input.readLine();
            String tleData2 = input.readLine();
            for (int i = 0; i < sats.size(); i++) {
              SatActor sa = (SatActor) sats.elementAt(i);
              if (sa.sc.name.equals(tleName)) {
                d3.applet.pD3.setLoadingStatus("satellite " + tleName + " reading", 2);
                sa.sc.ConvertStrings2TLE(tleName, tleData1, tleData2);
                sa.sc.SetCurTime(d3.tj);
                sa.delivered = true;
              }
            }
          }
          input.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Reads name and parameter line pairs; each satellite whose name matches gets its elements set
   * and is marked delivered. Errors are caught inside the file loop, so a bad file ends only its
   * own reading and later files are still read.
   */
  void readKepSatsDataFiles(Vector sats, Vector kepFiles) {
    for (int j = 0; j < kepFiles.size(); j++) {
      String fileName = (String) kepFiles.elementAt(j);
      BufferedReader br = null;
      try {
        d3.applet.pD3.setLoadingStatus(fileName + " reading", 2);
        // Get a file handler
        URL url = new URL(d3.applet.getCodeBase(), fileName);
        //Open a file reader
        br = new BufferedReader(new InputStreamReader(url.openStream()));

        StringTokenizer tokenizer = null;
        String kepData = null;
        String token = null;
        String name = null;
        while ((name = br.readLine()) != null) {
          // The name of the orbit, followed by its parametres
          kepData = br.readLine();
          for (int k = 0; k < sats.size(); k++) {
            SatActor sa = (SatActor) sats.elementAt(k);
            if (sa.sc.name.equals(name)) {
              d3.applet.pD3.setLoadingStatus(name + " reading", 2);
              // The parametres of the orbit, separated with spaces.
              // They are:
              // a, e, i, w, om, mo, date_time, zone
              tokenizer = new StringTokenizer(kepData);
              if (tokenizer.hasMoreElements()) {
                token = tokenizer.nextToken();
                double a = Double.valueOf(token).doubleValue();
                token = tokenizer.nextToken();
                double e = Double.valueOf(token).doubleValue();
                token = tokenizer.nextToken();
                double i = Double.valueOf(token).doubleValue();
                token = tokenizer.nextToken();
                double w = Double.valueOf(token).doubleValue();
                token = tokenizer.nextToken();
                double om = Double.valueOf(token).doubleValue();
                token = tokenizer.nextToken();
                double mo = Double.valueOf(token).doubleValue();
                token = tokenizer.nextToken();
                String date = token.substring(0, token.indexOf('_'));
                String time = token.substring(token.indexOf('_') + 1);
                token = tokenizer.nextToken();
                long msec = Date.parse(date + " " + time + " " + token);
                double tj0 = D3View.MS2TJ(msec);

                // In the solar view, or whenever the view centres on the Sun, the semi-major axis
                // is passed on as read; otherwise km become AU.
                if (d3.viewType != D3View.SOLAR_VIEW && d3.viewPlanet != PlanetActor.SUN)
                  a = a / D3View.kmPerAu;

                i = i / 180.0 * Math.PI;
                om = om / 180.0 * Math.PI;
                w = w / 180.0 * Math.PI;
                mo = mo / 180.0 * Math.PI;

                // The central body handed to SetKep is the current view planet.
                int cntBd = d3.viewPlanet;

                sa.sc.SetCurTime(tj0);
                // The orbit pole and perigee are built in the ecliptic frame, rotated about the x
                // axis by eps2K, and new inclination, node and perigee angles are read back from
                // the rotated vectors.
                if (d3.viewType == D3View.SOLAR_VIEW || d3.viewPlanet == PlanetActor.SUN) {
                  // Elements are given relative to the ecliptic; rotate them to the equatorial plane
                  double eps2K = 0.4090928042223289;
                  double se = Math.sin(eps2K);
                  double ce = Math.cos(eps2K);

                  double sinI = Math.sin(i);
                  double cosI = Math.cos(i);

                  double sinOm = Math.sin(om);
                  double cosOm = Math.cos(om);

                  // Orbit pole, ecliptic and equatorial
                  double cEcl[] = new double[3];
                  // Orbit pole from node and inclination; i = 0 gives (0, 0, 1) for any node.
                  cEcl[0] =  sinOm * sinI;
                  cEcl[1] = -cosOm * sinI;
                  cEcl[2] =  cosI;
                  double [] c = new double [3];
                  c[0] =  cEcl[0];
                  // Rotation about x: y' = y cos e − z sin e, z' = y sin e + z cos e; x is
                  // unchanged.
                  c[1] =  cEcl[1] * ce - cEcl[2] * se;
                  c[2] =  cEcl[1] * se + cEcl[2] * ce;

                  // Node vector is:
                  double [] nodeEcl = new double [3];
                  nodeEcl[0] = cosOm;
                  nodeEcl[1] = sinOm;
                  nodeEcl[2] = 0;
                  double [] culmEcl = new double[3];
                  Utils.Vprod(cEcl, nodeEcl, culmEcl);

                  // Perigee vector is:
                  double sinw = Math.sin(w);
                  double cosw = Math.cos(w);
                  // The perigee direction mixes nodeEcl and culmEcl by cos w and sin w; w = 0
                  // gives the node vector itself.
                  double [] periEcl = new double [3];
                  for (int l=0;l<3;l++)
                    periEcl[l] = nodeEcl[l] *  cosw + culmEcl[l] *  sinw;

                  double [] peri = new double [3];
                  peri[0] =  periEcl[0];
                  peri[1] =  periEcl[1] * ce - periEcl[2] * se;
                  peri[2] =  periEcl[1] * se + periEcl[2] * ce;

                  // Inclination comes from the z part of the rotated pole, so c = (0, 0, 1) gives
                  // 0. atan2(c[0], −c[1]) recovers the node angle, because for sin i > 0 the
                  // pole's parts are sin Ω sin i and −cos Ω sin i; negative results are moved up
                  // by 2π, e.g. −π/2 becomes 3π/2.
                  i = Math.acos(c[2]);
                  om = Math.atan2(c[0], -c[1]);
                  if (om < 0)
                    om += 2*Math.PI;
                  double [] node = new double [3];
                  node[0] =  Math.sin(om);
                  node[1] =  Math.cos(om);
                  node[2] =  0;
                  double [] pole = new double[3];
                  pole[0] = 0;
                  pole[1] = 0;
                  pole[2] = 1;
                  double [] vprod = new double[3];
                  Utils.Vprod(pole, c, vprod);
                  System.out.println("vprod.mod = " + Utils.Vmod(vprod, (short)3));
                  double [] culm = new double [3];
                  Utils.Vnorm(vprod, node, (short)3);
                  Utils.Vprod(c, node, culm);
                  System.out.println("node.mod = " + Utils.Vmod(node, (short)3));
                  System.out.println("c.mod = " + Utils.Vmod(c, (short)3));
                  System.out.println("culm.mod = " + Utils.Vmod(culm, (short)3));

                  // The argument of perigee is the angle of the perigee vector measured from node
                  // toward culm, wrapped into 0 to 2π.
                  w =  Math.atan2(Utils.SV3prod(peri, culm), Utils.SV3prod(peri, node));
                  if (w < 0)
                    w +=  2*Math.PI;
                }
                sa.sc.SetKep(cntBd, tj0, a, e, i, w, om, mo);
                sa.delivered = true;
              }
            }
          }
        }
      } catch (EOFException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        try {
          if (br != null)
            br.close();
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Builds one URL per file and gives every satellite naming that file its own Track. Outside the
   * solar view the Track is read on this thread. In the solar view it is read on a thread with
   * fixed column bounds 13, 23 and 33, the same bounds addTrack(String, String, int) uses, and
   * addConfigSats waits on the Track's own delivered flag.
   */
  void readTrackSatsDataFiles(Vector sats, Vector trackFiles) {
    for (int j = 0; j < trackFiles.size(); j++) {
      String fileName = (String) trackFiles.elementAt(j);
      try {
        d3.applet.pD3.setLoadingStatus(fileName + " reading", 2);
        URL myUrl = new URL(d3.applet.getCodeBase(), fileName);
        for (int i = 0; i < sats.size(); i++) {
          SatActor sa = (SatActor) sats.elementAt(i);
          if (sa.dataSource.equals(fileName)) {
            // Outside the solar view the track is read now and its x, y and z columns are scaled
            // by km, the factor also used in addOrbit and addTerminator. Column 0, the time, is
            // left as is.
            if (d3.viewType != D3View.SOLAR_VIEW) {
              sa.track = new Track(this, myUrl, 1, 3);
              sa.track.readSelf();
              for (int k = 0; k < sa.track.dots.size(); k++) {
                double [] dot =(double [])  sa.track.dots.elementAt(k);
                // E.g. a column value of 7000 becomes 7000 × D3View.km.
                dot[1] *= D3View.km;
                dot[2] *= D3View.km;
                dot[3] *= D3View.km;
              }
            } else {
              int[] substrings = {13,23,33};
              sa.track = new Track(this, myUrl, substrings, 3);
              sa.track.start();
              sa.delivered = true;
            }
            sa.delivered = true;
          }
        }
      } catch (Exception ex) {
        System.out.println("exception at readTrackSatsDataFiles " + ex);
        ex.printStackTrace();
      }
    }
  }


  /**
   * The config's children are searched for a packer entry; without a config there is no packer
   * and the plain file is opened. If there are several packer entries, the last one wins.
   */
  DataInputStream getUnpackedDataInputStream (final String fileName) throws IOException {
    d3.applet.pD3.setLoadingStatus(fileName + " reading", 2);
    final URL unpacked = new URL(d3.applet.getCodeBase(), fileName);
    final Config config = d3.applet.config;
    String packerClassName = null;
    String packedFileExt = null;
    if (config != null)
    for (Enumeration configChildren = config.enumerateChildren();configChildren.hasMoreElements();)
      {
        XMLElement configChild = (XMLElement) configChildren.nextElement ();
        if ("packer".equals(configChild.getName ()))
        {
          packerClassName = (String) configChild.getAttribute("data-packer-class");
          packedFileExt = (String) configChild.getAttribute("packed-file-extension");
        }
      }

    // Unpacking needs both attributes; with either missing, the plain file is opened.
    if ((packerClassName != null) & (packedFileExt != null))
      {
        try {
        // The packed file's URL is the plain URL's text with the extension appended, e.g.
        // "fk5stars.txt" plus ext gives "fk5stars.txtext".
        URL packedurl = new URL(unpacked.toExternalForm()+packedFileExt);
        InputStream is = packedurl.openStream();
        final Class packerClass = Class.forName(packerClassName);
        // The constructor is looked up by the type two superclass levels above the opened stream's
        // runtime class, and it receives that stream; the result is wrapped as the returned
        // DataInputStream.
        final Constructor packerClassObject =
          packerClass.getConstructor(is.getClass().getSuperclass().getSuperclass());
        return new DataInputStream((InputStream) packerClassObject.newInstance(new Object[] {is}));
      }
        catch (ClassNotFoundException e) {
          System.out.println( "Failed to load the declared unpacker class :\t" + packerClassName);
          return new DataInputStream(unpacked.openStream());
        } catch (IOException ioe) {
          System.out.println( "\t" + unpacked.toString()+packedFileExt + "\t" +
                              " is not found ->\t" + unpacked.toString());
          return new DataInputStream(unpacked.openStream());
        } catch (Exception te) {
          System.out.println( "Could not resolve the packed file parameters " +
                              unpacked.toString() + "- opening a plain text one");
          te.printStackTrace();
          return new DataInputStream(unpacked.openStream());
        }
      }
    else {
      d3.applet.pD3.setLoadingStatus(fileName + " reading", 2);
      return new DataInputStream(unpacked.openStream());
    }
  }

  /**
   * Starts one TrackKepDataLoaderThread for all the given files and returns at once; completion
   * shows only through the delivered flags that addConfigSats waits on.
   */
  void readTrackKepSatsDataFiles(Vector sats, Vector trackKepFiles) {
    TrackKepDataLoaderThread tkdlt = new TrackKepDataLoaderThread(this, sats, trackKepFiles);

    tkdlt.start();
  }


  /**
   * Track files and the element-series files are handed on first, so their threads run while the
   * TLE and Kepler files are read on this thread.
   */
  void readAllSatsDataFiles(Vector sats) {
    Vector trackFiles = getSatsDataFiles(sats, SatActor.TRACK_DATA);
    readTrackSatsDataFiles(sats, trackFiles);

    Vector trackKepFiles = getSatsDataFiles(sats, SatActor.TRACK_KEP_DATA);
    if (trackKepFiles.size() > 0)
      readTrackKepSatsDataFiles(sats, trackKepFiles);

    Vector edgesKepFiles = getSatsDataFiles(sats, SatActor.EDGES_KEP_DATA);
    // A loader fills every satellite of its file, so a file shared with track-kep is read once.
    for (int j = 0; j < trackKepFiles.size(); j++)
      edgesKepFiles.removeElement(trackKepFiles.elementAt(j));
    if (edgesKepFiles.size() > 0)
      readTrackKepSatsDataFiles(sats, edgesKepFiles);

    Vector tleFiles = getSatsDataFiles(sats, SatActor.TLE_DATA);
    readTleSatsDataFiles(sats, tleFiles);

    Vector kepFiles = getSatsDataFiles(sats, SatActor.KEP_DATA);
    readKepSatsDataFiles(sats, kepFiles);

  }

  /**
   * Waits again until every satellite counts as delivered, then creates d3.sat with one slot per
   * satellite in list order and builds each satellite's objects.
   */
  void addDeliveredSats(Vector sats) {
    int deliveredSatsCount = 0;
    while (deliveredSatsCount < sats.size()) {
      deliveredSatsCount = 0;
      for (int i = 0; i < sats.size(); i++) {
        SatActor sa = (SatActor) sats.elementAt(i);
        if (sa.delivered) {
          if (sa.track != null) {
            sa.delivered = sa.track.delivered;
            deliveredSatsCount += 1;
          } else if (sa.delivered)
            deliveredSatsCount += 1;
        }
      }
    }
    // The wait ends only when the count reaches sats.size(), so the array has exactly one slot per
    // listed satellite.
    d3.sat = new SatActor[deliveredSatsCount];
    int index = 0;
    for (int i = 0; i < sats.size(); i++) {
      SatActor sa = (SatActor) sats.elementAt(i);
      d3.sat[index] = sa;
      d3.applet.pD3.setLoadingStatus("satellite " + sa.sc.name + " creating", 2);
      sa.idSat = addSat(sa, sa.orbitColor, -1, 0.04, 8);
      float[] v = new float[6];
      boolean outOfDate = true;
      // Element types get a computed orbit, and track types get an object built from their Track's
      // dots. SOHO and Gaia also set the current time and update their track after the object
      // exists. outOfDate stays true for any type not listed.
      switch (sa.dataType) {
      case SatActor.TLE_DATA:
      case SatActor.KEP_DATA:
      case SatActor.TRACK_KEP_DATA:
      case SatActor.EDGES_KEP_DATA:
        outOfDate = sa.calcStateVector(v, d3.tj) != 0;
        sa.idOrbit = addOrbit(sa.sc, sa.orbitColor, -2, sa.dataType);
        break;
      case SatActor.TRACK_DATA:
        if (sa.sc.name.equals("SOHO") || sa.sc.name.equals("Gaia")) {
          sa.sc.SetCurTime(d3.tj);
          sa.idOrbit = addTrack(sa, sa.orbitColor, -2, sa.dataType);
          sa.updateTrack(d3.tj);
        } else
          sa.idOrbit = addTrack(sa, sa.orbitColor, -2, sa.dataType);
        outOfDate = sa.calcStateVector(v, d3.tj) != 0;
        break;
      }

      // The computed position goes into node 1, and both objects are hidden when calcStateVector
      // returns nonzero.
      d3.object[sa.idSat].node[1].v.x = v[0];
      d3.object[sa.idSat].node[1].v.y = v[1];
      d3.object[sa.idSat].node[1].v.z = v[2];
      d3.object[sa.idSat].draw = !outOfDate;
      d3.object[sa.idOrbit].draw = !outOfDate;
      index++;
    }

  }


  /**
   * Creates the satellite object, sets idSat and folder, and starts a SatActorDataLoaderThread for
   * it. The icon comes from folder/icon.gif, with d3.textureSat used when addTexture returns 0.
   * Mode −1 adds one node at the origin, which callers overwrite with the computed position. Other
   * modes build a half-circle profile and hand it to generateRotationObject.
   */
  int addSat(SatActor sa, int color, int mode, double radius, int resolution) {
    d3.addObject(mode, color, sa.sc.name);
    int obj = d3.objects;
    sa.idSat = obj;
    sa.folder = sa.readFolder();
    d3.object[obj].draw = true;
    d3.object[obj].type = "Satellites";

    try {
      SatActorDataLoaderThread satdataloader = new SatActorDataLoaderThread(d3.object[obj], sa);
      satdataloader.setName("SatelliteDataLoader" + satdataloader.toString());
      satdataloader.start();
    } catch (Exception e) {
      System.out.println("Exception in D3ObjectLoader.addSat - SatActorDataLoaderThread creation failed");
      e.printStackTrace();
    }

    d3.object[obj].textureIcon = d3.addTexture(sa.folder + "/icon.gif", color);
    if (d3.object[obj].textureIcon == 0) {
      d3.object[obj].textureIcon = d3.textureSat;
    }

    float [] v = new float [6];
    if (mode!= -1) {
      // With resolution 8, du is π/8 and 9 nodes run from (0, radius) at u = 0 to (0, −radius) at
      // u = π.
      double du = Math.PI/resolution;
      for (int i = 0; i <= resolution; i++) {
        double u = i*du;
        double z = radius * Math.sin(u);
        double y = radius * Math.cos(u);
        d3.addNode(obj, (float) z, (float) y, 0);
      }
      d3.generateRotationObject(obj, resolution);
      d3.shiftObject(obj, v[0], v[1], v[2]);
    } else
    {
      d3.addNode(obj, new D3Node(v[0], v[1], v[2]));
    }
    return obj;
  }

  /**
   * Sets ambient 95, phong shading and reflectivity 127, then adds one light along the unit vector
   * toward the Sun at d3.tj; r starts as (1, 0, 0) and is overwritten by calcStateVector.
   */
  public void addGlobeSunLight() {
    PlanetActor sun = d3.getPlanet(PlanetActor.SUN);
    if (sun==null)
      return;
    d3.applet.pD3.setLoadingStatus("Light adding", 2);
    d3.ambient = 95;
    d3.setPhong(1);
    d3.reflectivity = 127;
    double[] r = {1,0,0};
    sun.calcStateVector(r, d3.tj, 0);
    d3.addLight(d3.normalize(new D3Vector((float) r[0], (float) r[1], (float) r[2])), 1, 255);
  }

  /**
   * The arrays run in parallel by position. The size of d3.planet matches the filter below: solar
   * view 10 (all but the Moon); planet view 2 (Moon and Sun around Earth, otherwise Sun and
   * Earth); SOHO and Gaia 3 (Earth, Moon, Sun). Any other view keeps d3.planet, and the filter
   * accepts every body.
   */
  public void addPlanets() {
    d3.applet.pD3.setLoadingStatus("Planets adding", 2);
    d3.getPlanetary();
    int [] plIndex = {1,2,3,4,5,6,7,8,9,10,11};
    int [] plHue = {75,180,270,0,30,45,210,165,255,180,75};
    String [] plName = {"Mercury","Venus","Earth","Mars","Jupiter","Saturn","Uranus","Neptune","Pluto","Moon","Sun"};
    double [] plPeriod = {87.969,224.701,365.256,686.98,4332.71,10759.5,30685,60190,90800,27.322,365.256};
    if (d3.viewType == D3View.SOLAR_VIEW) {
      d3.planet = new PlanetActor [10];
    } else if (d3.viewType == D3View.PLANET_VIEW) {
      if (d3.viewPlanet == PlanetActor.EARTH) {
        d3.planet = new PlanetActor [2];
      } else {
        d3.planet = new PlanetActor [2];
      }
    } else if (d3.viewType == D3View.SOHO_VIEW || d3.viewType == D3View.GAIA_VIEW) {
      d3.planet = new PlanetActor [3];
  }

    int count = 0;
    for (int i = 0; i < plIndex.length; i++) {
      if (d3.viewType == D3View.SOLAR_VIEW ?
          plIndex[i] != PlanetActor.MOON:
          d3.viewType == D3View.PLANET_VIEW ?
          d3.viewPlanet == PlanetActor.EARTH ?
          (plIndex[i] == PlanetActor.MOON || plIndex[i] == PlanetActor.SUN):
          (plIndex[i] == PlanetActor.SUN || plIndex[i] == PlanetActor.EARTH):
          (d3.viewType == D3View.SOHO_VIEW || d3.viewType == D3View.GAIA_VIEW) ?
          (plIndex[i] == PlanetActor.EARTH || plIndex[i] == PlanetActor.MOON || plIndex[i] == PlanetActor.SUN):
          true) {
        // Each entry is created and stored while the lock of d3.planet is held.
        synchronized(d3.planet) {
          d3.applet.pD3.setLoadingStatus("planet " + plName[i] + " creating", 2);
          d3.planet[count] = new PlanetActor(d3);
          d3.planet[count].index = plIndex[i];
          d3.planet[count].period = plPeriod[i];
          d3.planet[count].idPlanet = addPlanet(d3.planet[count], plName[i],
                                                plIndex[i], d3.getIntColor(0,255,255), -1);
          // Projection 1 is set for the Sun outside the solar view and for every body in a planet
          // view not centred on Earth.
          if ((d3.planet[count].index == PlanetActor.SUN && (d3.viewType != D3View.SOLAR_VIEW)) || (d3.viewType == D3View.PLANET_VIEW && (d3.viewPlanet != PlanetActor.EARTH)))
            d3.object[d3.planet[count].idPlanet].projection = 1;

          // In the solar view every body but the Moon and Sun gets an orbit line; in other views
          // only the Moon does. The colour is the listed hue with saturation and brightness 0.8,
          // e.g. hue 0 for Mars gives a red.
          boolean addOrbit = false;
          if (d3.viewType == D3View.SOLAR_VIEW)
            addOrbit = plIndex[i] != PlanetActor.MOON && plIndex[i] != PlanetActor.SUN;
          else
            addOrbit = plIndex[i] == PlanetActor.MOON;
          if (addOrbit) {
            Color c = Color.getHSBColor(plHue[i]/360f,.8f,.8f);
            int color = d3.getIntColor(c.getRed(), c.getGreen(), c.getBlue());
            d3.planet[count].idOrbit = addPlanetOrbit(d3.planet[count], color, -2);
          }
          count++;
        }
      }
    }

  }

  /**
   * One node at the body's position at d3.tj. The icon is the lowercased name plus ".gif", e.g.
   * "mars.gif", with d3.texturePlanet used when addTexture returns 0.
   */
  int addPlanet(PlanetActor pl, String name, int plIndex, int color, int mode) {
    pl.index = plIndex;
    d3.addObject(mode, color, name);
    int obj = d3.objects;
    pl.idPlanet = obj;
    double[] r = new double[3];
    pl.calcStateVector(r, d3.tj, 0);
    d3.addNode(obj, new D3Node((float) r[0], (float) r[1], (float) r[2]));
    d3.object[obj].draw = true;
    d3.object[obj].type = "Planetary";
    d3.object[obj].textureIcon = d3.addTexture(name.toLowerCase() + ".gif", color);
    if (d3.object[obj].textureIcon == 0) {
      d3.object[obj].textureIcon = d3.texturePlanet;
    }
    return obj;
  }

  /**
   * Returns 0 for the Sun without adding an object. Otherwise it samples 129 positions one period
   * long, shifted half a period back from d3.tj, and appends the first one again, giving 130
   * nodes. Unlike the other add methods, the id is taken from the return value of addObject.
   */
  int addPlanetOrbit(PlanetActor pl, int color, int mode) {
    if (pl.index == PlanetActor.SUN) return 0;
    int obj = d3.addObject(mode, color, d3.object[pl.idPlanet].name);
    int nodes = 128;
    double[] v = new double[6];
    double dt = pl.period/nodes;
    double t = d3.tj - pl.period/2;
    double[] v0 = new double[3];
    for (int i = 0; i <= nodes; i++) {
      // t advances before each sample, so the first sample is at d3.tj − P/2 + P/128 and the last
      // at d3.tj + P/2 + P/128.
      t += dt;
      pl.calcStateVector(v, t, 0);
      d3.addNode(obj, (float) v[0], (float) v[1], (float) v[2]);
      if (i == 0) {
        v0[0]=v[0];
        v0[1]=v[1];
        v0[2]=v[2];
      }
      if (i == nodes)
        d3.addNode(obj, (float) v0[0], (float) v0[1], (float) v0[2]);
    }
    generateLinesObject(obj, nodes);
    d3.object[obj].draw = true;
    d3.object[obj].type = "Orbits";
    return obj;
  }

  /**
   * Mode 1 object with two nodes; the triangle 1, 2, 1 repeats a node, the same pattern
   * generateLinesObject uses for mode 1 edges.
   */
  int addLine(String name, String type, D3Vector v0, D3Vector v1, int color) {
    d3.addObject(1, color, name);
    int obj = d3.objects;
    d3.addNode(obj, v0.x, v0.y, v0.z);
    d3.addNode(obj, v1.x, v1.y, v1.z);
    d3.addTriangle(obj, 1, 2, 1);
    d3.object[obj].draw = true;
    d3.object[obj].type = type;
    return obj;
  }

  /**
   * Places 129 nodes on a circle of radius 6376 × D3View.km, spanned by the vectors x and y
   * derived from the sun direction z, and adds a line of length 10 along z, storing its id in
   * d3.idSunDir.
   */
  int addTerminator(double[] r, int color, int mode) {
    d3.addObject(mode, color, "Light terminator");
    int obj = d3.objects;
    int nodes = 128;
    D3Vector z = d3.normalize(new D3Vector((float) r[0], (float) r[1], (float) r[2]));
    D3Vector x = d3.getNormal(new D3Vector(0,0,0), new D3Vector(0,0,1), z);
    D3Vector y = d3.getNormal(new D3Vector(0,0,0), z, x);
    double rad = 6376.0*D3View.km;
    double du = 2*Math.PI/nodes;
    for (int i = 0; i <= nodes; i++) {
      double xx = rad * Math.cos(i*du);
      double yy = rad * Math.sin(i*du);
      d3.addNode(obj, (float) (xx*x.x + yy*y.x), (float) (xx*x.y + yy*y.y), (float) (xx*x.z + yy*y.z));
    }
    generateLinesObject(obj, nodes);
    d3.object[obj].draw = true;
    d3.object[obj].type = "Orbits";
    d3.idSunDir = addLine("Sun direction", "Direction", new D3Vector(0,0,0), new D3Vector(10*z.x, 10*z.y, 10*z.z), d3.orbitColor);
    return obj;
  }

  /**
   * Samples 129 points over one turn of the argument u, starting at the current value: uk with
   * position_U for TLE data, u with pos_U otherwise. Orbits around the Moon are shifted by the
   * Moon's coordinates at tj0, converted from AU to km and then to scene units.
   */
  int addOrbit(SC_TLE sc, int color, int mode, int dataType) {
    d3.addObject(mode, color, sc.name);
    int obj = d3.objects;
    int nodes = 128;
    float[] v = new float[6];
    double rMn[] = new double[6];
    double du = 2*Math.PI/nodes;
    for (int i = 0; i <= nodes; i++) {
      if (dataType == SatActor.TLE_DATA)
        sc.position_U(v, sc.uk + du*i);
      else {
        sc.pos_U(v, sc.u + du*i);
        if (sc.cnt == PlanetActor.MOON) {
          d3.getPlanetary().GetCoor2k (sc.cnt, sc.tj0, rMn, (short)0);
          v [0] += (float) rMn[0]*D3View.kmPerAu*D3View.km;
          v [1] += (float) rMn[1]*D3View.kmPerAu*D3View.km;
          v [2] += (float) rMn[2]*D3View.kmPerAu*D3View.km;
        }
      }
      d3.addNode(obj, v[0], v[1], v[2]);
    }
    generateLinesObject(obj, nodes);
    d3.object[obj].draw = true;
    d3.object[obj].type = "Orbits";
    return obj;
  }

  /**
   * Samples 257 points of the TLE orbit and scales each to length 0.6571, since dividing by
   * |v|/0.6571 leaves that length; the object starts hidden with type Traces.
   */
  int addTrace(SC_TLE sc, int color, int mode) {
    d3.addObject(mode, color, sc.name);
    int obj = d3.objects;
    int nodes = 256;
    float[] v = new float[6];
    double du = 2*Math.PI/nodes;
    for (int i = 0; i <= nodes; i++) {
      sc.position_U(v, sc.uk + du*i);
      double vm = Math.sqrt(v[0]*v[0] + v[1]*v[1] + v[2]*v[2])/0.6571;
      d3.addNode(obj, (float) (v[0]/vm), (float) (v[1]/vm), (float) (v[2]/vm));
    }
    generateLinesObject(obj, nodes);
    d3.object[obj].draw = false;
    d3.object[obj].type = "Traces";
    return obj;
  }


  /**
   * Sets normals and texture rows, then the triangles. Mode 1 joins each node to the next and the
   * last back to the first, using triangles that repeat a node. Other modes add a fan from node 1,
   * e.g. 129 nodes give 127 triangles (1, i, i+1) for i from 2 to 128. steps is not read.
   */
  public void generateLinesObject(int obj, int steps) {
    int start = 1;
    int end = d3.object[obj].nodes + 1;

    int t_nodes = d3.object[obj].nodes;
    // The first node's normal gets y = 1 and the last node's y = −1; inner nodes take the x over y
    // slope between their two neighbours.
    d3.object[obj].node[1].n = d3.normalize(new D3Vector(d3.object[obj].node[1].v.x,1,d3.object[obj].node[1].v.z));
    d3.object[obj].node[t_nodes].n = d3.normalize(new D3Vector(d3.object[obj].node[t_nodes].v.x,-1,d3.object[obj].node[t_nodes].v.z));
    for (int i = 2; i < t_nodes; i ++) {
      d3.object[obj].node[i].n = d3.normalize(new D3Vector(d3.object[obj].node[i].v.x,
          (d3.object[obj].node[i-1].v.x-d3.object[obj].node[i+1].v.x)/(d3.object[obj].node[i-1].v.y-d3.object[obj].node[i+1].v.y),
          d3.object[obj].node[i].v.z));
      d3.object[obj].node[i].tx = 0;
      // Inner nodes get ty = (i − 1)/(nodes − 1), so node 2 of 129 gets 1/128.
      d3.object[obj].node[i].ty = (float)(i-1)/(float)(t_nodes-1);
    }
    if (d3.object[obj].mode == 1) {
      for (int i = start; i < end; i++) {
        if (i < end-1)
          d3.addTriangle(obj, i, i + 1, i);
        else
          d3.addTriangle(obj, i, start, i);
      }
    } else {
      for (int i = start + 1; i < end-1; i++) {
        d3.addTriangle(obj, start, i, i + 1);
      }
    }
  }

  /**
   * Adds latitude rows from π/2 down to −π/2 in steps of π/steps on the unit sphere. Even rows
   * have 2·steps + 1 nodes from longitude 0; odd rows have one more, shifted half a step west,
   * with longitude clamped to 0 to 2π. With steps 12 that gives rows of 25 and 26 nodes. Texture
   * coordinates are tx = longitude/2π and ty = 0.5 − latitude/π, 0 at the north pole.
   */
  public void generateGlobe(int obj, int steps) {
    int ny = steps;
    double dy = Math.PI/ny;
    double dx = dy;
    double y0 = Math.PI/2;
    for (int iy=0;iy<=ny;iy++) {
      int nx = 2*ny;
      double x0 = 0;
      if (iy%2 == 1) {
        nx++;
        x0 -= dx/2;
      }
      for (int ix=0;ix<=nx;ix++) {
        double x = x0+ix*dx;
        double y = y0-iy*dy;
        if (x < 0) x = 0; else if (x > 2*Math.PI) x = 2*Math.PI;
        D3Node w = new D3Node((float) (Math.cos(y)*Math.cos(x)),
                              (float) (Math.cos(y)*Math.sin(x)), (float) (Math.sin(y)));
        w.n.x = w.v.x;
        w.n.y = w.v.y;
        w.n.z = w.v.z;
        w.tx = (float) (x/(2*Math.PI));
        w.ty = (float) (.5-y/Math.PI);
        d3.addNode(obj, w);
      }
    }
    int i00 = 1;
    for (int iy=0;iy<ny;iy++) {
      int nx = 2*ny;
      boolean odd = iy%2 == 1;
      boolean top = iy == 0;
      boolean bot = iy == ny-1;
      for (int ix=0;ix<=nx;ix++) {
        boolean last = ix == nx;
        // The first row gets no upper triangles and the last row no lower ones. In the last column
        // even rows skip the upper triangle and odd rows the lower one, where no neighbour node
        // exists.
        boolean addTop = !top && !(last && !odd);
        boolean addBot = !bot && !(last && odd);
        // Each earlier row adds nx + 1 nodes, and each earlier odd row one more, counted by iy/2;
        // for iy = 3 that is 25 + 26 + 25 = 76 = 3 × 25 + 1.
        i00 = 1 + (nx+1)*iy+iy/2 + ix;
        int i01 = i00+1;
        int i10;
        // The node below is nx + 1 ahead from an even row and nx + 2 ahead from an odd row,
        // because odd rows are one node longer.
        if (!odd)
          i10 = i00+(nx+1);
        else
          i10 = i00+(nx+2);
        int i11 = i10+1;
        int i1,i2,i3,i4;
        if (!odd) {
          i1 = i00;
          i2 = i10;
          i3 = i11;
          i4 = i01;
        } else {
          i1 = i10;
          i2 = i11;
          i3 = i01;
          i4 = i00;
        }
        if (addBot)
          d3.addTriangle(obj, i1, i2, i3);
        if (addTop)
          d3.addTriangle(obj, i1, i3, i4);
      }
    }
  }

  /**
   * Always builds a mode −2 object, whatever mode is passed, with one node per Track dot: time,
   * then x, y and z. Triangles join node i to i + 1 for i up to nodes − 2, so 100 nodes give 98
   * segments.
   */
  public int addTrack(SatActor sa, int color, int mode, int dataType) {
    d3.addObject(-2, color, sa.sc.name);
    int obj = d3.objects;

    d3.object[obj].draw = true;
    d3.object[obj].type = "Orbits";
    for (int i = 0; i < sa.track.dots.size(); i++) {
      double[] dot = (double []) sa.track.dots.elementAt(i);
      D3TrackNode w = new D3TrackNode(dot[0], (float)dot[1], (float)dot[2], (float)dot[3]);
      w.n.x = w.v.x;
      w.n.y = w.v.y;
      w.n.z = w.v.z;
      d3.addNode(obj, w);
    }
    for (int i = 1; i < d3.object[obj].nodes-1; i++) {
      d3.addTriangle(obj, i, i+1, i);
    }
    return obj;
  }


  /**
   * Reads the track file line by line and skips lines shorter than 30 characters. In the solar
   * view the time is taken from columns 0–13 and x, y, z from 13–23, 23–33 and the rest; other
   * views let D3TrackNode parse the line. A read failure leaves the nodes read so far.
   */
  public int addTrack(String name, String fileName, int color) {
    d3.addObject(-2, color, name);
    int obj = d3.objects;
    d3.object[obj].draw = true;
    d3.object[obj].type = "Orbits";
    try {
      URL myUrl = new URL(d3.applet.getCodeBase(), fileName);
      try {
        BufferedReader input = new BufferedReader(new InputStreamReader(myUrl.openStream()));
        String line;
        while ((line = input.readLine()) != null) {
          if (line.length() < 30)continue;
          D3TrackNode w;
          if (d3.viewType == D3View.SOLAR_VIEW) {
            double tj = Double.valueOf(line.substring(0,13).trim()).doubleValue();
            double x = Double.valueOf(line.substring(13,23).trim()).doubleValue();
            double y = Double.valueOf(line.substring(23,33).trim()).doubleValue();
            double z = Double.valueOf(line.substring(33).trim()).doubleValue();
            w = new D3TrackNode(tj, (float) x, (float) y, (float) z);
          } else {
            w = new D3TrackNode(line);
          }
          w.n.x = w.v.x;
          w.n.y = w.v.y;
          w.n.z = w.v.z;
          d3.addNode(obj, w);
        }
        input.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    for (int i = 1; i < d3.object[obj].nodes-1; i++) {
      d3.addTriangle(obj, i, i+1, i);
    }
    return obj;
  }


  /**
   * Grows d3.sat by one slot and fills it from an element series stored under the name Smart-1,
   * which may be packed. If loading fails, the slot keeps a SatActor without objects. The return
   * value is always 0.
   */
  public int addTrackKep(String fileName) {
    int satIndex = 0;
    if (d3.sat != null) {
      SatActor [] tmp = d3.sat;
      d3.sat = new SatActor [tmp.length+1];
      for (int j = 0; j < tmp.length; j++)
        d3.sat [j] = tmp [j];
      satIndex = tmp.length;
    } else {
      d3.sat = new SatActor [1];
    }
    d3.sat[satIndex] = new SatActor(d3);

    d3.sat[satIndex].dataType = SatActor.TRACK_KEP_DATA;
    float[] v = new float[6];
    try {

      DataInputStream dis = getUnpackedDataInputStream(fileName);
      d3.sat[satIndex].sc.addElements("Smart-1",dis);
      d3.sat[satIndex].idSat = addSat(d3.sat[satIndex], d3.getIntColor(253,181,248), -1, 0.04, 8);
      boolean outOfDate = d3.sat[satIndex].calcStateVector(v, d3.tj) != 0;
      d3.sat[satIndex].idOrbit = addOrbit(d3.sat[satIndex].sc, d3.sat[satIndex].orbitColor, -2, d3.sat[satIndex].dataType);
      d3.object[d3.sat[satIndex].idSat].draw = !outOfDate;
      d3.object[d3.sat[satIndex].idOrbit ].draw = !outOfDate;
      d3.object[d3.sat[satIndex].idSat].node[1].v.x = v[0];
      d3.object[d3.sat[satIndex].idSat].node[1].v.y = v[1];
      d3.object[d3.sat[satIndex].idSat].node[1].v.z = v[2];
      satIndex++;
    } catch (Exception ex) {
      System.out.println("exception when load TrackKep" + ex);
    }
    return 0;
  }

  /**
   * Skips the first line, then every line shorter than 25 characters or starting with '!', and
   * adds one star node per remaining line on the unit sphere. While the panel is initialized, each
   * line updates the loading text and requests a render.
   */
  public void generateFKStars(int obj) {
    int count = 0;
    try {
      try {
        DataInputStream input = getUnpackedDataInputStream("fk5stars.txt");
        String line = input.readLine();
        // Arc seconds to radians
        final double as = 4.848136811095360e-6;
        while ((line = input.readLine()) != null) {
          if (d3.applet.pD3.initialized) {
            d3.applet.pD3.loadingStatus = "Loading stars..." + count;
            d3.applet.pD3.renderScene = true;
          }
          if (line.length()<25 || line.charAt(0) == '!')continue;
          Star star = new Star(line);
          // A cropped value above 0 marks the star as dark; the size index is that value minus 3,
          // kept within 0 to 4, so 6 gives 3, 2 gives 0 and 9 gives 4.
          int r = d3.crop((80 - star.mag10)/10, 0, 10);
          boolean dark = r != 0;
          r -= 3;
          if (r < 0) r = 0;
          if (r > 4) r = 4;
          // RA and Dec in arcseconds become radians, and the unit vector is (cos Dec cos RA, cos
          // Dec sin RA, sin Dec); RA = Dec = 0 gives (1, 0, 0).
          double rRA = star.asRA * as;
          double rDec = star.asDec * as;
          D3StarNode w = new D3StarNode(star, (float)(Math.cos(rDec) * (Math.cos(rRA))),
                                                 (float)(Math.cos(rDec) * (Math.sin(rRA))), (float)(Math.sin(rDec)), r, dark);
          w.n.x = w.v.x;
          w.n.y = w.v.y;
          w.n.z = w.v.z;
          String sA = star.spectral.substring(0,1);
          int sN = 0;
          // A subclass character that is not a digit is logged and counts as 0.
          try {
            sN = new Integer(star.spectral.substring(1,2)).intValue();
          } catch (NumberFormatException e) {
            e.printStackTrace();
          }
          // Hue from the spectral class
          int degH = 180;
          if (sA.equals("O"))
            degH = 240;
          else if (sA.equals("B"))
            degH = 210;
          else if (sA.equals("A"))
            degH = 180;
          else if (sA.equals("F"))
            degH = 90;
          else if (sA.equals("G"))
            degH = 60;
          else if (sA.equals("K"))
            degH = 30;
          else if (sA.equals("M"))
            degH = 360;
          // Each subclass step lowers the hue by 3 degrees, so G5 gives 60 − 15 = 45 degrees; an
          // unknown class keeps 180.
          degH -= sN*3;
          float h = degH/360f; float s = .25f; float b = 1;
          Color c = Color.getHSBColor(h, s/3, 3*b/4);
          int color = d3.getIntColor(c.getRed(), c.getGreen(), c.getBlue());
          c = Color.getHSBColor(h, s, b/3);
          int darkColor = d3.getIntColor(c.getRed(), c.getGreen(), c.getBlue());
          // The texture fields carry the light and dark colours, both computed from the same hue
          // with different saturation and brightness.
          w.tx = color;
          w.ty = darkColor;
          // The node is added and the count advanced while the view's lock is held.
          synchronized(d3) {
            d3.addNode(obj, w);
            count++;
          }
        }
        input.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Builds the globe mesh, attaches the texture through d3.textureEarth whatever the planet, and
   * records the object as d3.idGlobe. It then rotates the globe about z by minus the sidereal time
   * for Earth, or minus the angle PlanetoequatorialMatrix returns for other planets, converted to
   * degrees. The two matrices passed start as identities.
   */
  void addGlobe(String name, String type, double radius, int mode, int resolution, int color, String textureFile) {
    d3.applet.pD3.setLoadingStatus(name + " creating", 2);
    d3.addObject(mode, color, name);
    int obj = d3.objects;
    d3.scaleObject(obj, (float) radius);
    generateGlobe(obj, resolution);
    d3.object[obj].draw = true;
    d3.object[obj].type = type;
    d3.applet.pD3.setLoadingStatus(textureFile + " loading", 2);
    d3.textureEarth = d3.addTexture(textureFile, color);
    d3.object[obj].texture = d3.textureEarth;
    d3.idGlobe = obj;
    double sid = 0;
    if (PlanetActor.EARTH == d3.viewPlanet)
      sid = -Utils.SiderialTime(d3.tj, false) * 180./Math.PI;
    else {
      double[] geoEq_plEq   = {1,0,0, 0,1,0, 0,0,1};
      double[] eq2K_eqCurr  = {1,0,0, 0,1,0, 0,0,1};
      sid = -d3.getPlanetary().PlanetoequatorialMatrix(d3.tj, d3.viewPlanet, eq2K_eqCurr, geoEq_plEq) * 180./Math.PI;
    }
    d3.rotateObject(obj, 0, 0, (float)sid, false);
  }

  /**
   * Creates the star object with projection 1 and records it as d3.idStars. Its nodes come from
   * AddStarsDataLoaderThread, run on this thread on Mac OS with an os.version not starting with
   * "1", and on its own thread otherwise.
   */
  void addStars(String name, double radius, int color) {
    d3.addObject(0, color, name);
    int obj = d3.objects;
    d3.object[obj].draw = true;
    d3.object[obj].projection = 1;
    d3.object[obj].type = "Stars";
    d3.idStars = obj;
    AddStarsDataLoaderThread stload = new AddStarsDataLoaderThread(obj, radius, this);
    if ((System.getProperty("os.name").toLowerCase().startsWith("mac")) & (!System.getProperty("os.version").startsWith("1"))) {
      System.out.println(System.getProperty("os.name") + " - macos detected - \t" + System.getProperty("os.version") + "- stars are loaded within the main thread");
      stload.setName("StarsLoader" + stload.toString());
      stload.run();
    } else
      stload.start();
  }


  /**
   * Picks per-view defaults for angles, zoom range and perspective; SOHO and Gaia allow zoom from
   * 0.005 to 0.025. A camera element in the config overrides each value, and a missing attribute
   * keeps the default. The longitude rotation is applied before the latitude one, and the
   * resulting world matrix is copied into matrixDefault.
   */
  public void setCamera(Config config) {
    switch (d3.viewType) {
    case D3View.PLANET_VIEW:
      d3.lonDefault = 35;
      d3.latDefault = 35;
      d3.perspective = 400;
      d3.zoomDefault = 0.175f;
      d3.zoomMin = 0.022f;
      d3.zoomMax = 1.5f;
      break;
    case D3View.SOLAR_VIEW:
      d3.lonDefault = 0;
      d3.latDefault = 45;
      d3.perspective = 400;
      d3.zoomDefault = 0.2f;
      d3.zoomMin = 0.1f;
      d3.zoomMax = 1;
      break;
    case D3View.SOHO_VIEW:
      d3.lonDefault = 90;
      d3.latDefault = 35;
      d3.perspective = 400;
      d3.zoomDefault = 0.01f;
      d3.zoomMin = d3.zoomDefault / 2.f;
      d3.zoomMax = d3.zoomDefault * 2.5f;
      break;
    case D3View.GAIA_VIEW:
      d3.lonDefault = 90;
      d3.latDefault = 35;
      d3.perspective = 400;
      d3.zoomDefault = 0.01f;
      d3.zoomMin = d3.zoomDefault / 2.f;
      d3.zoomMax = d3.zoomDefault * 2.5f;
      break;
    }
    if (config != null) {
      XMLElement camElem = Config.getUniqChild(d3.applet.config, "camera");
      if (camElem != null) {
        d3.lonDefault = (float) camElem.getDoubleAttribute("longitude", d3.lonDefault);
        d3.latDefault = (float) camElem.getDoubleAttribute("latitude", d3.latDefault);
        d3.zoomDefault = (float) camElem.getDoubleAttribute("zoom-default", d3.zoomDefault);
        d3.zoomMin = (float) camElem.getDoubleAttribute("zoom-min", d3.zoomMin);
        d3.zoomMax = (float) camElem.getDoubleAttribute("zoom-max", d3.zoomMax);
        d3.perspective = (float) camElem.getDoubleAttribute("distance", d3.perspective);
      }
    }

    d3.rotateWorld(0, d3.lonDefault, 0);
    d3.rotateWorld(-d3.latDefault, 0, 0);
    d3.matrixDefault.setMatrix(d3.worldmatrix);
  }

}
