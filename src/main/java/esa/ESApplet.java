/*
 * Builds the orbit viewer as an applet whose 3D view panel and control panel are shown in a
 * separate floating frame rather than on the page. init reads an optional configuration file from
 * the code base to choose the view type, the centre planet, the frame title, the icon and the
 * panel colours; jbInit then lays out the panels with fixed pixel sizes. The fields config, pD3,
 * pUI and floatingFrame carry state between these steps. start shows the frame, builds the scene
 * once and starts the view; stop stops the view and hides the frame; destroy disposes the frame
 * and drops the panels.
 */
package esa;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.ImageObserver;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

public class ESApplet extends Applet {
///////////////////////////////////////////////////////////////////
///////               Operating system Constants              ///////
///////////////////////////////////////////////////////////////////
    public static final int OS_UNKNOWN = 0;
    public static final int OS_MACOS = 100;
    public static final int OS_LINUX = 300;
    public static final int OS_WINDOWS = 400;
    /**
     * Stays OS_UNKNOWN unless defineOS finds one of its substrings in the OS name.
     */
    public int osFlag = OS_UNKNOWN;

    /**
     * Selects where the two-argument getParameter looks: system properties when true, applet
     * parameters when false.
     */
    boolean isStandalone = false; // false if Applet
    boolean isViewToggle = false;
    int viewType = D3View.PLANET_VIEW;
    int viewPlanet = PlanetActor.EARTH;

    D3ViewPanel pD3 = null;
    ControlPanel pUI = null;
    FloatingFrame floatingFrame;
    WarningDialog dWarning;
    Config config;

/**
 * Construct the applet
 */
    public ESApplet() {
    }
//     Get a parameter value
    public String getParameter( String key, String def) {
        // As an applet, a parameter the page does not give comes back null and def is used
        // instead; getParameter("viewType","0") with no viewType parameter yields "0".
        return isStandalone ? System.getProperty(key, def) :
                    (getParameter(key) != null ? getParameter(key) : def);
    }

    protected void defineOS (){
        String osName = System.getProperty("os.name");
        // The tests run in order and the first match wins, so a name containing both "Mac" and
        // "Win" gives OS_MACOS.
        if (osName.indexOf("Mac")>-1)  osFlag = OS_MACOS;
        else if (osName.indexOf("Linux")>-1)  osFlag = OS_LINUX;
        else if (osName.indexOf("Win")>-1)  osFlag = OS_WINDOWS;
    }

    public boolean imageUpdate(Image img, int infoflags,
                               int x, int y, int width, int height){
        // Only images whose ERROR bit is set are logged; the return value still comes from the
        // superclass, so repainting is unchanged.
        if ((checkImage(img,this) & ImageObserver.ERROR) == ImageObserver.ERROR) {

            System.out.println(img.toString() +
        ": ImageUpdate :  " + ((checkImage(img,this) & ImageObserver.ERROR) == ImageObserver.ERROR)+"(ERROR)");
        }
        return super.imageUpdate(img,infoflags, x, y, width, height);
    }


/**
 * Initialize the applet
 */
    public void init()  {

        try  {
            defineOS() ;

            // This is Applet's one-argument form, which gives null when the parameter is absent;
            // config then stays null and the else branch below reads viewType.
            String configFileName = getParameter("config_file");
            showStatus ( "Configuration file reading..." );
            if ( configFileName != null ){
                // The file name is resolved against the applet's code base, so a relative name is
                // looked up next to the classes.
                URL url = new URL(getCodeBase(), configFileName);
                Reader configReader = new InputStreamReader(url.openStream());
                // config is set only once the whole file is parsed.
                Config parsed = new Config();
                parsed.parseFromReader(configReader);
                configReader.close();
                config = parsed;
            }
            showStatus ("Loading the view ..." );
            if (config != null) {
                // An attribute that is not a String throws ClassCastException here, which the
                // catch below reports while the default view type stays.
                String type = (String) config.getAttribute("view-type");
                // Unknown or missing view-type values leave the planet view.
                if ("planet-view".equals(type)) { viewType = D3View.PLANET_VIEW; }
                else if ("solar-view".equals(type)) { viewType = D3View.SOLAR_VIEW; }
                else if ("soho-view".equals(type))  { viewType = D3View.SOHO_VIEW; }
                else if ("gaia-view".equals(type))  { viewType = D3View.GAIA_VIEW; }
                String viewPlanetValue = (String) config.getAttribute("view-planet");
                if (viewPlanetValue != null) {
                    // A non-numeric view-planet throws here, and the default planet stays.
                    viewPlanet = Integer.parseInt(viewPlanetValue);
                }
            }
            else{
                // Without a config file the viewType parameter must be an integer; a non-numeric
                // value throws, and viewType stays at PLANET_VIEW.
                viewType = Integer.parseInt( getParameter("viewType","0"));
            }
        }
        catch(Exception e)  {
            // A config file or setting that cannot be read is left out; the view is built without.
            e.printStackTrace();
        }
        // A separate try ensures the panels are still built when the configuration step failed,
        // using whatever defaults it left.
        try  {
            setName("ESA Science missions");
            pD3     =  new D3ViewPanel(this);
            // The control panel is given the view panel it drives, so pD3 has to be created first.
            pUI = new ControlPanel(pD3);
            jbInit();
        }
        catch(Exception e)  {
            e.printStackTrace();
        }
    }

/**
 * Component initialization
 */
    private void jbInit() throws Exception  {
        // With no layout manager, every child's position comes only from the setBounds calls
        // below.
        setLayout(null);
        int d3Size = 480;
        int uiWidth = 180;
        int uiHeight = 370;
        pUI.setBounds(d3Size, 0, uiWidth, uiHeight);
        pD3.setBounds(0, 0, d3Size, d3Size);
        floatingFrame = new FloatingFrame(this);
        dWarning = new WarningDialog(floatingFrame,this);

        if (config != null)
            floatingFrame.setTitle((String) config.getAttribute("view-title"));
        else floatingFrame.setTitle("Science missions orbits");
        floatingFrame.add("Center", pD3);
        floatingFrame.add("East", pUI);
        String frameIcon =  (config != null) ? (String) config.getAttribute("frame-icon") : null;
        if (frameIcon == null) frameIcon = "updater.gif";
        floatingFrame.setIconImage(getImage(getCodeBase(), frameIcon));
        // Showing the frame first gives it its native border, so the insets read just below report
        // real border sizes.
        floatingFrame.setVisible(true);
        floatingFrame.setBounds(50,50,d3Size + uiWidth,d3Size);
        Insets i = floatingFrame.insets();
        // The frame is enlarged by the border so the content area stays 660 by 480; with insets
        // left 4, right 4, top 23, bottom 4 the frame becomes 668 by 507.
        floatingFrame.setBounds(50,50,
                                d3Size + uiWidth + i.left + i.right,
                                d3Size + i.bottom  +  i.top);
        // The panels are shifted by the left and top insets to sit inside the border, and the
        // control panel now takes the full 480 height rather than 370.
        pD3.setBounds(i.left, i.top, d3Size, d3Size);
        pUI.setBounds(i.left + d3Size, i.top, uiWidth, d3Size);
        if (config != null)
            pUI.setConfigColors(config);
    }
//Start the applet
    public void start() {
        super.start();
        // Shows again a frame that stop hid.
        floatingFrame.setVisible(true);
        // A start after stop finds the scene already built.
        if (!pD3.initialized) pD3.initialize();
        // Runs after initialization, whether that happened on this call or on an earlier start.
        pD3.start();
    }
//Stop the applet
    public void stop() {
        // The null checks let stop run after a failed init. The frame is only hidden, so that
        // start can show it again; destroy releases it.
        if ( pD3 != null  ) pD3.stop() ;
        if ( floatingFrame != null ) {
            floatingFrame.setVisible(false);
        }
        super.stop();
    }

//  Destroy the applet
    public void destroy() {
        // Releases the frame and panels that stop has hidden.
        if ( floatingFrame != null ) {
            floatingFrame.removeAll();
            floatingFrame.dispose();
        }
        floatingFrame = null;
        pUI = null;
        pD3 = null;
        System.gc();
        super.destroy();
    }

//  Get Applet information
    public String getAppletInfo() {
        return "\u00a92001 Alex Sample (alex@mail.example),  version 1.0";
    }

//  Get parameter info
    public String[][] getParameterInfo() {
        // Null means the applet publishes no parameter descriptions.
        return null;
    }

    public void paint(java.awt.Graphics g) {

        super.paint(g);
    }

}
