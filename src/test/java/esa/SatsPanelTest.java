/*
 * Each test drives the Satellites tab through AWT 1.0 events on one shared applet started with
 * config.xml. It then checks the view state that the tab changes: the highlighted orbit, the
 * centre and focus targets, the trace object and the printed link openings. select() waits for a
 * satellite's links and preview to load before choosing it, since those load in the background.
 * Tests restore the checkboxes they change. The solar-view test starts and closes a second applet
 * of its own.
 */
package esa;

import static org.junit.Assert.*;

import java.awt.Event;
import java.awt.Rectangle;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import d3.D3Node;
import d3.D3Vector;

/**
 * The Satellites tab selects a satellite, centres on it, fits its orbit, shows
 * its preview, range and trace, and opens its links.
 */
public class SatsPanelTest {
    static ESApplet a;
    static D3ViewPanel p;
    static SatsPanel s;
    /**
     * Recorded right after start, before any test changes the selection, because the order of
     * tests is not fixed.
     */
    static boolean goAtStart;

    @BeforeClass
    public static void start() throws Exception {
        a = AppletFixture.start(new String[] {"config_file=config.xml", AppletFixture.DATE});
        p = a.pD3;
        s = a.pUI.pSats;
        goAtStart = s.bGo.isEnabled();
    }

    @AfterClass
    public static void close() {
        AppletFixture.close(a);
    }

    /**
     * Waits until the satellite has its links and its preview view, then chooses it by name and
     * delivers the action event as AWT does.
     */
    static SatActor select(String name) throws Exception {
        D3View d3 = p.d3;
        SatActor sa = d3.getSatActor(AppletFixture.satId(d3, name));
        AppletFixture.waitFor(() -> sa.linksNames.size() > 0 && d3.object[sa.idSat].view != null);
        s.cSats.select(name);
        AppletFixture.act(s, s.cSats, null);
        return sa;
    }

    @Test
    public void selectShowsInfoLinksAndOrbit() throws Exception {
        SatActor sa = select("Integral");
        assertEquals("ESA science mission.\nOrbit computed from the sample data.\n", s.taInfo.getText());
        assertEquals(2, s.cLinks.getItemCount());
        assertEquals("Mission page", s.cLinks.getItem(0));
        assertTrue(s.bGo.isEnabled());
        // The selected orbit takes the highlight colour, while the other satellite's orbit keeps
        // its own colour.
        assertEquals(p.d3.orbitHilightColor, p.d3.object[sa.idOrbit].color);
        assertEquals(p.d3.sat[0].orbitColor, p.d3.object[p.d3.sat[0].idOrbit].color);
        // a click on another orbit selects its satellite
        SatActor xmm = p.d3.sat[0];
        // find gives view pixels. The mouse events add the panel offsets x0 and y0, and a press
        // and release at the same spot make a click.
        int[] at = AppletFixture.find(p.d3, xmm.idOrbit);
        Event down = new Event(p, 0, Event.MOUSE_DOWN, at[0] + p.x0, at[1] + p.y0, 0, 0);
        Event up = new Event(p, 0, Event.MOUSE_UP, at[0] + p.x0, at[1] + p.y0, 0, 0);
        AppletFixture.edt(() -> { p.handleEvent(down); p.handleEvent(up); });
        assertEquals("XMM-Newton", s.cSats.getSelectedItem());
        assertEquals("XMM-Newton: X-ray observatory in a 48-hour orbit.", s.taInfo.getText());
        assertEquals(p.d3.orbitHilightColor, p.d3.object[xmm.idOrbit].color);
        // The previously selected satellite's orbit goes back to its own colour.
        assertEquals(sa.orbitColor, p.d3.object[sa.idOrbit].color);
    }

    @Test
    public void centerOnAndFitOrbit() throws Exception {
        SatActor sa = select("Double Star");
        s.cbCenter.setState(true);
        AppletFixture.act(s, s.cbCenter, null);
        assertEquals(sa.idSat, p.d3.idCenterOn);
        AppletFixture.edt(p.d3::renderScene);
        D3Node n = p.d3.object[sa.idSat].node[1];
        // After centring, the satellite's node 1 projects to the middle of the view, within 2
        // pixels.
        assertEquals(p.d3.w / 2, n.xx, 2);
        assertEquals(p.d3.h / 2, n.yy, 2);
        s.cbFocus.setState(true);
        AppletFixture.act(s, s.cbFocus, null);
        // Turning focus on turns centring off.
        assertFalse(s.cbCenter.getState());
        assertEquals(sa.idOrbit, p.d3.idFocusOn);
        AppletFixture.edt(p.d3::renderScene);
        // the orbit faces the viewer and its farthest edge reaches the border
        D3Node[] o = p.d3.object[sa.idOrbit].node;
        // The normal comes from three orbit nodes a quarter orbit apart, turned by the world
        // matrix. A z of -1 means the orbit plane faces the viewer.
        D3Vector normal = D3View.matrixvectorproduct(p.d3.worldmatrix, p.d3.getNormal(o[1].v, o[o.length / 4].v, o[o.length / 2].v));
        assertEquals(-1, D3View.normalize(normal).z, 0.01);
        Rectangle rc = p.d3.getObjectRect(sa.idOrbit);
        double half = p.d3.w / 2.0;
        // The largest distance from the view centre to any side of the orbit's rectangle. It must
        // equal half the width, within 3 pixels, for the orbit to fit.
        double edge = Math.max(Math.max(half - rc.x, rc.x + rc.width - half), Math.max(half - rc.y, rc.y + rc.height - half));
        assertEquals(half, edge, 3);
        s.cbFocus.setState(false);
        AppletFixture.act(s, s.cbFocus, null);
        assertEquals(0, p.d3.idFocusOn);
    }

    @Test
    public void previewAndTrace() throws Exception {
        SatActor sa = select("XMM-Newton");
        assertNotNull(p.d3.object[sa.idSat].view);
        assertTrue(sa.showPreview);
        s.cbPreview.setState(false);
        AppletFixture.act(s, s.cbPreview, null);
        assertFalse(sa.showPreview);
        // In this view only the trace checkbox is shown. The range checkbox appears in the solar
        // view.
        assertTrue(s.cbTrace.isVisible());
        assertFalse(s.cbRange.isVisible());
        s.cbTrace.setState(true);
        AppletFixture.act(s, s.cbTrace, null);
        assertTrue(p.d3.object[p.d3.idTrace].draw);
        assertEquals("XMM-Newton trace", p.d3.object[p.d3.idTrace].name);
        // the ground track lies on a sphere just outside the globe
        D3Vector v = p.d3.object[p.d3.idTrace].node[10].v;
        assertEquals(0.64, Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z), 1e-3);
        s.cbTrace.setState(false);
        AppletFixture.act(s, s.cbTrace, null);
        assertFalse(p.d3.object[p.d3.idTrace].draw);
        // Turns the preview back on so later selections start from the default.
        s.cbPreview.setState(true);
        AppletFixture.act(s, s.cbPreview, null);
    }

    @Test
    public void goToOpensTheSelectedLink() throws Exception {
        // the config's preselected satellite has its links right after start
        assertTrue(goAtStart);
        select("SMART-1");
        s.cLinks.select(0);
        String out = AppletFixture.printed(() -> AppletFixture.act(s, s.bGo, null));
        assertTrue(out, out.contains("showDocument: http://www.example.org/missions.html in _blank"));
        s.cLinks.select(1);
        out = AppletFixture.printed(() -> AppletFixture.act(s, s.bGo, null));
        assertTrue(out, out.contains("JSObject.eval: javascript:showOrbit()"));
        select("XMM-Newton");
        out = AppletFixture.printed(() -> AppletFixture.act(s, s.bGo, null));
        assertTrue(out, out.contains("showDocument: http://www.example.org/xmm.html in _blank"));
    }

    @Test
    public void emptyLinkListDisablesGo() throws Exception {
        SatActor sa = select("SMART-1 edges");
        // Emptying the satellite's link lists means its next selection rebuilds an empty link
        // choice.
        sa.linksNames = new Vector();
        sa.linksUrls = new Vector();
        s.cSats.select(0);
        AppletFixture.act(s, s.cSats, null);
        assertFalse(s.bGo.isEnabled());
        s.cSats.select("SMART-1 edges");
        AppletFixture.act(s, s.cSats, null);
        assertEquals(0, s.cLinks.getItemCount());
        assertFalse(s.bGo.isEnabled());
    }

    @Test
    public void rangeInTheSolarView() throws Exception {
        // A second applet in the solar view, whose own date and data file give the range track
        // below. It is closed in the finally block even when a check fails.
        ESApplet solar = AppletFixture.start(new String[] {"viewType=1", "SolarKepler_File=solar.txt", "JulTime=15 Sep 2003 00:00:00 GMT"});
        try {
            SatsPanel ss = solar.pUI.pSats;
            ss.cSats.select("Mars Express");
            AppletFixture.act(ss, ss.cSats, null);
            assertTrue(ss.cbRange.isVisible());
            // The range checkbox sits in the panel itself.
            assertSame(ss, ss.cbRange.getParent());
            assertFalse(ss.cbTrace.isVisible());
            ss.cbRange.setState(true);
            AppletFixture.act(ss, ss.cbRange, null);
            SatActor sa = solar.pD3.d3.sat[0];
            assertTrue(sa.showRange);
            double[] dot = {solar.pD3.tj, 0};
            // The current time lies inside the range track, so calc answers 0 and interpolates a
            // distance of about 28850110.5.
            assertEquals(0, sa.dist.calc(dot));
            assertEquals(28850110.5, dot[1], 1);
        } finally {
            AppletFixture.close(solar);
        }
    }
}
