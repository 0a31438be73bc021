package esa;

import d3.D3Vector;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.util.Date;

/**
 * This is the 3D view panel. It keeps an offscreen image inside a 4 px beveled border and redraws
 * it from mouse input and a low-priority timer thread.
 */
public class D3ViewPanel extends Panel
  implements Runnable
{

  D3View d3;
  ESApplet applet;
  Thread d3thread = null;
  D3ObjectLoader d3ObjectLoader = null;
  Image iOff;
  Graphics gOff;

  static final int BORDER_INSET = 4;  // 3D frame border size

  int x0 = BORDER_INSET;
  int y0 = BORDER_INSET;

  boolean initialized = false;
  boolean initializing = false;
  String loadingStatus = "";
  int loadingPercent = 0;

  float xOld, yOld;
  int idObject, xObject, yObject;
  String nameObject = null;
  String sDateTime = null;
  String [] selectedInfo = { "str1, str2, str3" };
  boolean idObjectChanged = false;
  int xDown, yDown, xUp, yUp;
  int dxDrag = 2, dyDrag = 2;  // scene drag detection threshold
  int idClicked = 0;
  boolean noDrag = true;  // mouse drag flag
  boolean repainting = false;

  public int stepSign = 1; // -1 if time runs backward
  double tj, tjOld;
  double tjStep = 1.0/(60*60*24);  // TJ step size = 1 s
  double tjOldOrbit, tjStepOrbit = 0.003;  // TJ step between orbit re-draws
  double tjOldOrbitPlanet;

  boolean realTime = false;
  boolean runTime = false;
  boolean renderScene = true;
  boolean followEarth = false;

  boolean m_stop = false; // flag for safe thread stop

  //Construct the bean.

  public D3ViewPanel(ESApplet parent)
  {
    applet = parent;
  }

  public void init()
  {
  }

  public void setBounds(int x, int y, int width, int height)
  {
    super.setBounds(x,y,width,height);

    // Before initialize, d3 and the offscreen image do not exist, so only the component bounds
    // change.
    if (!initialized) return;

    int w3 = width-8;
    int h3 = height-8;
    d3.resize(w3, h3);
    iOff = createImage(w3, h3);
    gOff = iOff.getGraphics();
    gOff.setColor(new Color(255, 255, 191));

    renderScene = true;
    repaint();

    // get rid of unused objects on memory
    System.gc();
  }

  public void setLoadingStatus(String status, int percent)
  {
    // The status shows the percent accumulated before this call, and only then is this call's
    // share added. A first call with 2 prints "0%   ...3D scene creating" and leaves
    // loadingPercent at 2.
    loadingStatus = loadingPercent + "%" + "   ..." + status;
    loadingPercent += percent;
    System.out.println(loadingStatus);
    renderScene = true;
    repaint();
  }

  /**
   * This builds the 3D scene, the offscreen image and the loaded objects. The initializing flag
   * blocks sceneRecalc until it finishes.
   */
  public synchronized void initialize()
  {
    initializing = true;
    setLoadingStatus("3D scene creating", 2);

    // init 3D-scene with default data
    int minsize = getSize().width>getSize().height ?
                  getSize().height : getSize().width;
    // The offscreen side excludes the 4 px border on both sides, matching the width-8 and height-8
    // used in setBounds.
    minsize -= x0 + y0;

    // init. a stop date, if exists
    long time;
    String dateParam = applet.getParameter("JulTime");
    if(dateParam != null)
    {
      // A JulTime value that Date.parse cannot read falls back to the current date.
      try
      {
        time = Date.parse(dateParam);
      }
      catch (IllegalArgumentException e)
      {
        time = new Date().getTime();
      }
    }
    else
    {
      // else init. by current date
      time = new Date().getTime();
    }
    tj = D3View.MS2TJ(time);

    // A zero tjOld guarantees that the first sceneRecalc exceeds the change threshold and runs the
    // full update.
    tjOld = 0.0;
    tjOldOrbit = tj;

    d3 = new D3View(minsize, minsize, applet, tj);
    d3.viewType = applet.viewType;
    d3.viewPlanet = applet.viewPlanet;

    applet.pUI.pTime.tj2PTime(tj);
    sDateTime = d3.getDateTime(tj);

    iOff = createImage(minsize, minsize);
    gOff = iOff.getGraphics();
    gOff.setColor(new Color(255, 255, 191));

    d3ObjectLoader = new D3ObjectLoader(d3);

    // rotate world for good scene view
    d3.rotateWorld(-90.0f, 90.0f, 0.0f); // TODO: fix it!!
    // The default matrix captures this rotation but not the zoom applied below.
    d3.matrixDefault.setMatrix(d3.worldmatrix);

    d3ObjectLoader.loadObjects();

    // NOTE!!! - scaleWorld() must be declared after loadObjects()
    d3.scaleWorld(d3.zoomDefault);

    // get rid of unused objects on memory
    System.gc();

    initializing = false;
    initialized = true;
    repaint();
  }

  public void paint(Graphics gx)
  {
    if (!initialized)
    {
      gx.setColor(new Color(0,0,72));
      gx.fillRect(0, 0, getSize().width, getSize().height);
      gx.setColor(new Color(255, 255, 191));
      gx.drawString("Please wait while initializing...", 10, 20);
      gx.drawLine(10, 26, 160, 26);
      gx.drawString(loadingStatus, 10, 42);
    }
    else
    {
      offsreenRecalc();
      onscreenUpdate(gx);
    }
  }

  public void start()
  {
    // create and start a repaint thread
    if (d3thread == null)
    {
      m_stop = false;
      d3thread = new Thread(this);
      d3thread.start();
      d3thread.setName("The timer");
      d3thread.setPriority(Thread.MIN_PRIORITY);
    }
  }

  public void stop()
  {
    // Setting the flag first lets the loop end on its own check.
    m_stop = true;
    if (d3thread != null)
    {
      d3thread.stop();
      d3thread = null;
    }
  }

  public void run()
  {
    try
    {  
      // The timer loop starts only after 20 s. An interrupt just cuts the wait short.
      Thread.sleep(20000);
    }
    catch(InterruptedException e)
    {  
      System.out.println("InterruptedException://interrupted");
      e.printStackTrace();
    }

    while (!m_stop)
    {
      if (realTime || runTime || followEarth )
      {
        // re-render a scene on timer work
        renderScene = true;
        // The timer redraws only while time is advancing or the Earth is being followed.
        update(getGraphics());
      }

      // This re-checks the flag after a possibly long render, so a stop request skips the sleep.
      if (m_stop) break;

      try
      {
        Thread.sleep(300);
      }
      catch(InterruptedException e)
      {
        System.out.println("InterruptedException://interrupted");
        e.printStackTrace();
      }
    }

    System.out.println("Exit pD3 repaint cycle");
  }

  /**
   *
   * Re-calculate the 3D scene.
   *
   * The following data is re-calculated:
   *  -  satellites coordinates;
   *  -  planets coordinates;
   *  -  date and time.
   *
   * @return boolean  TRUE, if the 3D scene must be re-rendered.
   *
   * @see SatActor#calcStateVector(double[], double)
   * @see PlanetActor#calcStateVector(double[], double, int)
   * @see D3View#MS2TJ(long)
   * @see D3View#getDateTime(double)
   *
  **/

  public boolean sceneRecalc()
  {
    // d3 may be only partly built while initialize runs.
    if (initializing)
    {
      System.out.println("Bypassing sceneRecalc() while initializing ");
      return false;
    }

    if (realTime)
    {
      // scene update on a real time scale
      tj = D3View.MS2TJ(new Date().getTime());
    }
    else if (runTime)
    {
      // scene update on a scaled time scale
      tj += tjStep*stepSign;
    }

    // TODO: make it in D3ViewPanel
    d3.tj = tj;
    sDateTime = d3.getDateTime(tj);

    // The accepted span is TJ_MIN to TJ_MAX, which is 36525 TJ units wide. The dialog
    // opens only if it is not already showing.
    if (((d3.tj < D3View.TJ_MIN) || (d3.tj > D3View.TJ_MAX)) &&
         applet.dWarning.isShowing() == false && initialized)
    {
      applet.dWarning.bCancel.setEnabled(false);
      applet.dWarning.cbDontShow.setEnabled(false);
      applet.dWarning.showInfoData(sDateTime, D3View.TJ_MIN, D3View.TJ_MAX,
        D3View.MS2TJ(new Date().getTime()), null);
      applet.dWarning.setVisible(true);
      applet.dWarning.bCancel.setEnabled(true);
      applet.dWarning.cbDontShow.setEnabled(true);
      // On Yes this returns before tjOld is updated, so the next recalc runs at the time the dialog
      // set.
      if (applet.dWarning.returned == WarningDialog.RETURNED_OK)
      {
        renderScene = true;
        return renderScene;
      }
    }

    // 1.0416666666666666e-5 TJ is 1/96000 of a day, which is 0.9 s. A 1 s runTime step (tjStep)
    // always passes this test, while smaller changes leave the scene, the clock panel and tjOld
    // untouched.
    if (Math.abs(tj - tjOld) >= 1.0416666666666666e-5)
    {
      boolean showWarning, outOfDate;

      // update satellite information and object visibility
      if (d3.sat != null)
      {
        for (int i=0; i<d3.sat.length; i++)
        {
          outOfDate = d3.sat[i].calcStateVector(d3.saPos, tj) != 0;
          if (outOfDate)  // if satellite is out of data
          {
            showWarning = false;
            // The Don't Show box is cleared for the selected satellite, so its warning is not
            // suppressed.
            if (d3.sat[i].idSat == idClicked)
            {
              applet.dWarning.cbDontShow.setState(false);
              showWarning = true;
            }

            // hide the satellite and its orbit
            if (d3.object[d3.sat[i].idSat].draw ||
                d3.object[d3.sat[i].idOrbit].draw)
            {
              d3.object[d3.sat[i].idSat].draw = false;
              d3.object[d3.sat[i].idOrbit].draw = false;
              // For a satellite other than the clicked one, the warning fires only in the recalc
              // that hides it. A checked Don't Show box or an already visible dialog suppresses
              // it.
              showWarning =
                !applet.dWarning.cbDontShow.getState() &&
                !applet.dWarning.isShowing();
            }

            // Show an information dialog from the Sats tab
            if (showWarning)
            {
              // Disable all SOHO-related objects, if SOHO data is out of date
              if (d3.sat[i].dataType == 0) // SOHO satellite
              {
                for (int j=0; j<d3.sat.length; j++)
                {
                  // Hide all SOHO orbits through no information available
                  if (d3.sat[j].dataType == 0 && d3.sat[j].isOutOfDate(tj))
                  {
                    d3.object[d3.sat[j].idSat].draw = false;
                    d3.object[d3.sat[j].idOrbit].draw = false;
                  }
                }
              }

              if (d3.sat[i].idSat == idClicked)
              {
                if (!applet.floatingFrame.isShowing())
                {
                  // The frame stays disabled while the warning is up. In this method only the
                  // Yes branch re-enables it.
                  applet.floatingFrame.setEnabled(false);
                  applet.floatingFrame.setVisible(true);
                  applet.floatingFrame.toFront();
                }
                applet.dWarning.showInfoData(sDateTime,
                                             d3.sat[i].getTjStartMission(),
                                             d3.sat[i].getTjEndMission(),
                                             d3.sat[i].getTjDefaultMission(),
                                             d3.sat[i]);
                if (!applet.dWarning.isShowing())
                {
                  applet.dWarning.setVisible(true);
                  applet.dWarning.toFront();
                  applet.dWarning.setEnabled(true);
                }
                if (applet.dWarning.returned == WarningDialog.RETURNED_OK)
                {
                  applet.floatingFrame.setEnabled(true);
                  renderScene = true;
                  return renderScene;
                }
              }
            }
          }
          else
          {
            d3.object[d3.sat[i].idSat].draw = true;
            d3.object[d3.sat[i].idOrbit].draw = true;
          }

          d3.object[d3.sat[i].idSat].node[1].v.x = d3.saPos[0];
          d3.object[d3.sat[i].idSat].node[1].v.y = d3.saPos[1];
          d3.object[d3.sat[i].idSat].node[1].v.z = d3.saPos[2];

          // update for real-time tracks
          if (d3.sat[i].dataType == SatActor.TRACK_DATA)
          {
            if      (d3.object[d3.sat[i].idSat].name.equals("SOHO"))
            {
              d3.sat[i].updateTrack(tj);
            }
            else if (d3.object[d3.sat[i].idSat].name.equals("Gaia"))
            {
              d3.sat[i].updateTrack(tj);
            }
          }
        }

        // re-draw a satellite orbits only "tjStepOrbit" after they were created
        if (Math.abs(tjOldOrbit - tj) > tjStepOrbit)
        {
          tjOldOrbit = tj;
          d3.updateSatOrbits();

          // re-draw a sat. tracing track
          if (d3.idTraceSat != 0 && d3.object[d3.idTrace].draw)
          {
            SatActor sa = d3.getSatActor(d3.idTraceSat);
            if (sa != null && sa.showTrace) sa.updateTrace (sa.dataType);
          }
        }

        // re-draw a planets orbits only "20 days" after they were created
        if (d3.planet != null && Math.abs(tjOldOrbitPlanet - tj) > 20.0D)
        {
          tjOldOrbitPlanet = tj;
          d3.updatePlanetOrbits();
        }
      }

      if (d3.planet != null)
      {
        // update the 3D data if new date needs it
        double[] rv = new double [6];

        // rotate planets through matrix-objects rotation
        for (int i=0; i<d3.planet.length; i++)
        {
          d3.planet[i].calcStateVector(rv, tj, 0);

          d3.object[d3.planet[i].idPlanet].node[1].v.x = (float)rv[0];
          d3.object[d3.planet[i].idPlanet].node[1].v.y = (float)rv[1];
          d3.object[d3.planet[i].idPlanet].node[1].v.z = (float)rv[2];
        }
      }

      // Update sun direction
      if (d3.light != null || d3.idSunDir != 0 || d3.idSunTerminator != 0)
      {
        PlanetActor sun = d3.getPlanet(PlanetActor.SUN);
        if(sun != null)
        {
          double [] r = new double[3];
          sun.calcStateVector(r, d3.tj, 0);

          // update light direction & color
          D3Vector sunDir = D3View.normalize(
            new D3Vector((float)r[0], (float)r[1], (float)r[2]));

          if (d3.light != null)
            d3.updateLight(sunDir, 1, 255); // TODO: correct luminocity

          if (d3.idSunDir != 0)
          {
            d3.object[d3.idSunDir].node[2].v.x = d3.sizeSunDir*sunDir.x;
            d3.object[d3.idSunDir].node[2].v.y = d3.sizeSunDir*sunDir.y;
            d3.object[d3.idSunDir].node[2].v.z = d3.sizeSunDir*sunDir.z;
          }

          // move a sun terminating line
          if (d3.idSunTerminator != 0) d3.updateTerminator();
        } // if planetSun present
      }

      // rotate globe at 1 disc during 1 day;
      if (d3.idGlobe != 0)
      {
        // This reads tjOld before the update below overwrites it, so the turn matches the time
        // elapsed since the last full recalc. Because tjOld starts at 0.0, the first pass turns
        // the globe by DAY_DEGS times the whole tj.
        double angle = -PlanetActor.DAY_DEGS[d3.viewPlanet] * (tj - tjOld);
        d3.rotateObject(d3.idGlobe, 0.0f, 0.0f, (float)angle, false);

        // rotation through screen Z-axis
        if (followEarth)
        {
          D3Vector vz = D3View.normalize(
            D3View.matrixvectorproduct(
              d3.worldmatrix, new D3Vector(0.0f, 0.0f, 1.0f)));
          // The world turns by the same angle about the screen z axis, which keeps the globe's
          // orientation on screen fixed.
          d3.rotateWorld((float)(vz.x*angle), (float)(vz.y*angle), (float)(vz.z*angle), false);

          // must be after a global z-rotation
          d3.northUp();
        }
      } // if dGlobe present

      applet.pUI.pTime.tj2PTime(tj);
      tjOld = tj;
      renderScene = true;
    } // if different
    return renderScene;
  }

  public boolean sceneUpdate()
  {
    // Synchronizing on this is reentrant with the synchronized initialize and offsreenRecalc.
    synchronized (this)
    {
      // Interrupt a re-calculation while drag (?) & re-rendering
      if (initialized)
      {
        repainting = true;
        // While dragging, time and positions are not recalculated and only the new orientation is
        // rendered.
        if (noDrag)
        {
          sceneRecalc();
        }
        else
        {
          renderScene = true;
        }

        if (renderScene) // TODO: check if draw scene is needed???
        {
          d3.renderScene();
          renderScene = false;
          repainting = false;
          return true;
        }
        repainting = false;
      }
      else if(!initializing)
      {
        // Initialization happens lazily, on the first paint or update after the panel is shown.
        initialize();
        repainting = false;
        return false;
      }
    }
    return false;
  }

  public void onscreenUpdate(Graphics g)
  {
    // re-draw offscreen
    if (g == null) return;

    synchronized (g)
    {
      // The image is placed inside the border inset.
      g.drawImage(iOff, x0, y0, this);
    }

    // draw 3D-frame
    int w = getSize().width;
    int h = getSize().height;

    // The four frame rings fill the 4 px border.
    g.setColor(applet.pUI.editBgColor);
    g.drawLine(1, 1, 1, h-2);
    g.drawLine(1, 1, w-2, 1);
    g.drawLine(3, h-4, w-4, h-4);
    g.drawLine(w-4, 3, w-4, h-4);

    g.setColor(applet.pUI.bgColor);
    g.drawLine(2, 2, 2, h-3);
    g.drawLine(2, 2, w-3, 2);
    g.drawLine(2, h-3, w-3, h-3);
    g.drawLine(w-3, 2, w-3, h-3);

    g.setColor(applet.pUI.buttonBgColor);
    g.drawLine(0, 0, 0, h-1);
    g.drawLine(0, 0, w-1, 0);
    g.drawLine(3, 3, 3, h-4);
    g.drawLine(3, 3, w-4, 3);
    g.drawLine(1, h-2, w-2, h-2);
    g.drawLine(w-2, 1, w-2, h-2);

    g.setColor(applet.pUI.dkBorderColor);
    g.drawLine(0, h-1, w-1, h-1);
    g.drawLine(w-1, 0, w-1, h-1);
  }

  public boolean offscreenUpdate()
  {
    if (initialized)
    {
      // Nothing changed, so this returns false and update skips the on-screen copy.
      if (!d3.sceneRerendered && !idObjectChanged) return false;
      repainting = true;

      synchronized (gOff)
      {
        gOff.drawImage(d3.doubleBuffer, 0, 0, this);
      }

      // A fresh render erased the hover label, so it is drawn again.
      if (d3.sceneRerendered) idObjectChanged = true;

      if (idObjectChanged && nameObject != null)
      {
        // The label is clamped so that it stays inside the offscreen image.
        int xRight = iOff.getWidth(this) -
                     gOff.getFontMetrics().stringWidth(nameObject);
        if(xObject > xRight) xObject = xRight;

        int yTop = gOff.getFontMetrics().getHeight();
        if(yObject < yTop) yObject = yTop;

        gOff.drawString(nameObject, xObject, yObject-5);
      }

      if(sDateTime != null) gOff.drawString(sDateTime, 5, 15);

      if ((initialized &
          (loadingStatus.compareTo("") != 0)) == true)
      {
        gOff.drawString(loadingStatus, 10, 42);
      }

      // highlight a selection marker
      if (idClicked != 0)
      {
        Rectangle rc = d3.getObjectRect(idClicked);
        if (rc != null)
        {
          // show rectangle at a cursor
          gOff.drawRect(rc.x, rc.y, rc.width, rc.height);

          // show a title at the rectangle right side
          if (idClicked != idObject)
          {
            gOff.drawString(d3.getObjectName(idClicked),
                            rc.x + rc.width, rc.y);
          }
        }

        // show image-preview
        if (idClicked > 0)
        {
          SatActor sa = d3.getSatActor(idClicked);
          if (sa != null)
          {
            // show a satellite's view preview
            if (sa.showPreview)
            {
              Image img = d3.object[idClicked].view;
              if (img != null)
              {
                //load the image first
                while (img.getWidth(this) < 0 ||
                       img.getHeight(this) < 0) ;

                //draw image at the device context
                gOff.drawImage(
                  img, 0, iOff.getHeight(this) - img.getHeight(this), this);
              }
            }

            // show a satellite's distance from Mars to an image preview
            if (sa.showRange && sa.dist != null)
            {
              double kmRange1 = 0;
              double [] rangeDot = new double[2];
              rangeDot[0] = tj;
              rangeDot[1] = kmRange1;

              // rangeDot[0] passes the time in and rangeDot[1] receives the distance. A result of
              // 0 means the value is valid.
              if (sa.dist.calc(rangeDot) == 0)
              {
                kmRange1 = rangeDot[1];
                // This converts km to millions of km, truncated to two decimals. For example,
                // 78,345,678 km becomes 7834 and then 78.34.
                double outRange1 = (int)(kmRange1/10000)/100.0;

                String[] distPrompts ={ "Distance to Mars = ", " mln km" };
                if (sa.distPrompts != null) distPrompts = sa.distPrompts;

                gOff.drawString(distPrompts[0] + outRange1 + distPrompts[1], 5, 30);
              }
            }
          }
        }
      }

      idObjectChanged = false;
      d3.sceneRerendered = false;
    }

    repainting = false;
    return true;
  }

  public synchronized boolean offsreenRecalc()
  {
    // re-calc scene NB: return may be used later
    sceneUpdate();

    // re-render image on a new scene
    return offscreenUpdate();
  }

  /**
   * The panel is not cleared first, which avoids flicker. The offscreen image is copied only when
   * offsreenRecalc reports a change.
   */
  public void update(Graphics g)
  {
    // re-draw offscreen only when needed;
    if (!initialized)
    {
      g.setColor(new Color(0,0,72));
      g.fillRect(0, 0, getSize().width, getSize().height);
      g.setColor(new Color(255, 255, 191));
      g.drawString("Please wait while initializing...", 10, 20);
      g.drawLine(10, 26, 160, 26);
      g.drawString(loadingStatus, 10, 42);
    }
    else if (offsreenRecalc())
      onscreenUpdate(g);
  }

  /**
   * This replaces the default, which repaints as image data arrives. It never repaints and always
   * asks for further updates.
   */
  public boolean imageUpdate(Image image, int infoflags, int x, int y,
                             int width, int height)
  {
    return true;
  }

  public boolean mouseDown(Event evt, int x, int y)
  {
    // save mouse down point
    if (!initialized) return false;

    // noDrag stays false from press until release, which pauses sceneRecalc.
    noDrag = false;

    // Mouse coordinates are shifted by the border so they match offscreen and idBuffer pixels.
    x -= x0;
    y -= y0;

    nameObject = null;
    xOld = x;
    yOld = y;
    xDown = x;
    yDown = y;

    if (!repainting) repaint();

    return true;
  }

  public boolean mouseUp(Event evt, int x, int y)
  {
    if (!initialized) return false;

    x -= x0;
    y -= y0;
    noDrag = true;
    xOld = x;
    yOld = y;
    xUp = x;
    yUp = y;

    // A press and release within 2 px on each axis counts as a click. For example, a press at
    // (100,50) and a release at (102,49) selects an object, while a 3 px move does not.
    if ((Math.abs(xUp - xDown) <= dxDrag) &&
        (Math.abs(yUp - yDown) <= dyDrag))
    {
      // save mouse up point & detect selected object id
      idClicked = xDown < d3.w && xDown >= 0 && yDown < d3.h && yDown >= 0 ?
        d3.idBuffer[xDown][yDown] : 0;

      if (idClicked != 0)
      {
        String type = d3.getObjectType(idClicked);
        if (!(d3.sat != null &&
              (type.equals("Satellites") || type.equals("Orbits"))))
        {
          idClicked = 0;
        }
        else
        {
          // Clicking an orbit selects its satellite.
          if (type.equals("Orbits"))
          {
            // search a satellite through satellite orbit
            for (int i=0; i<d3.sat.length; i++)
            {
              if (idClicked == d3.sat[i].idOrbit)
              {
                idClicked = d3.sat[i].idSat;
                break;
              }
            }
          }
        }
      }

      // search an object through sats
      // TODO: insert a planet search
      if (d3.sat != null)
      {
        if (idClicked != 0) applet.pUI.setActivePage("pSats");
        applet.pUI.pSats.selectById(idClicked);

        // update highlight
        for (int i=0; i<d3.sat.length; i++)
        {
          if (idClicked == d3.sat[i].idSat)
          {
            d3.object[d3.sat[i].idOrbit].color = d3.orbitHilightColor;
          }
          else
          {
            // Every unselected orbit gets its own color back.
            if (d3.object[d3.sat[i].idOrbit].color != d3.sat[i].orbitColor)
              d3.object[d3.sat[i].idOrbit].color = d3.sat[i].orbitColor;
          }
        }
        renderScene = true;
      } // if
    } // if in a valid range

    if (renderScene) repaint();

    return true;
  }

  public boolean mouseMove(Event evt, int x, int y)
  {
    // moves mouse above screen
    if (!initialized) return false;

    x -= x0;
    y -= y0;

    int idMoved = x < d3.w && x >= 0 && y < d3.h && y >= 0 ?
                  d3.idBuffer[x][y] : 0;

    // update only on id changed
    if(idMoved != idObject)
    {
      idObject = idMoved;
      idObjectChanged = true;
      xObject = x;
      yObject = y;
      nameObject = d3.getObjectName(idObject);
      if (!repainting) repaint();
    }

    return true;
  }

  public boolean mouseDrag(Event evt, int x, int y)
  {
    // any mouse button down & move (!)
    if (!initialized) return false;

    x -= x0;
    y -= y0;

    if(evt.modifiers == 0)
    {
      // left mouse button
      applet.pUI.pSats.cbCenter.setState(false);
      d3.idCenterOn = 0;
      applet.pUI.pSats.cbFocus.setState(false);
      d3.idFocusOn = 0;

      // re-calculate delta's only for left mouse button
      double dy = yOld - y;
      double dx = xOld - x;

      if (d3.northUp)
      {
        // rotate global scene
        D3Vector vz = D3View.normalize(
          D3View.matrixvectorproduct(d3.worldmatrix,
                                     new D3Vector(0.0f, 0.0f, 1.0f)));
        // angle is the elevation, in degrees, of the screen z axis mapped through worldmatrix.
        // With northUp set, dy is clamped so that the tilt stops there instead of passing over the
        // pole.
        double angle = Math.asin(vz.y) * 180.0 / Math.PI;

        // dy < 0 if mouse move up, so, "y" increases from bottom to top
        if (dy < 0 && vz.z < 0)
        {
          if (dy < angle)
          {
            dx = 0;
            dy = angle;
          }
        }
        else if (dy > 0 && vz.z > 0)
        {
          if (dy > -angle)
          {
            dx = 0;
            dy = -angle;
          }
        }
      }

      d3.rotateWorld((float)dy, (float)dx, 0.0f);
    }
    else if (evt.modifiers == Event.CTRL_MASK || evt.modifiers == Event.META_MASK)  // Ctrl or right mouse button
    {
      // yOld is a float, so the division is floating point. With a height of 400, a 20 px drag
      // downward gives (400-20)/400 = 0.95, and each drag event multiplies onto the previous
      // scale.
      float zoom = (getSize().height - (y-yOld))/getSize().height;
      d3.scaleWorld(zoom);
    }

    xOld = x;
    yOld = y;

    if (!repainting)
      repaint();
    else
      renderScene = true;

    return true;
  }

  /**
   * With this constructor, applet stays null.
   */
  public D3ViewPanel()
  {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  //Component initialization
  private void jbInit() throws Exception
  {
    this.setLayout(null);
  }
}
