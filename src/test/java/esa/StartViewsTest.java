/*
 * Starts the applet through AppletFixture with different parameter sets and checks the scene that
 * D3View builds for each. The sets are a default planet view, an unreadable date, the solar, SOHO
 * and Gaia views, and three config files. Each test reads the planets, satellites and drawn
 * objects from the applet's pD3 panel, and most wait for the stars to load before finishing. Each
 * test closes its applet in a finally block, so a failing assertion still releases the window and
 * the view thread. lagrangeView is the shared body for the two views that place one spacecraft on
 * the Sun line.
 */
package esa;

import static org.junit.Assert.*;

import java.awt.Color;

import d3.D3Vector;

import org.junit.Test;

/**
 * Each view started from applet parameters or a config file builds its scene, and
 * the stars load on every view.
 */
public class StartViewsTest {

    /**
     * Counts the scene objects whose type string equals the given one. The scan runs from index 1
     * through objects inclusive, so slot 0 is never examined. Because type is the receiver of
     * equals, an object with a null type counts as a mismatch rather than failing.
     */
    static int count(D3View d3, String type) {
        int n = 0;
        for (int i = 1; i <= d3.objects; i++)
            if (type.equals(d3.object[i].type)) n++;
        return n;
    }

    @Test
    public void planetViewWithoutConfig() throws Exception {
        // Kepler_File and Track_Kep add satellites beyond the default TLE ones. The assertions
        // read sat[] by index, so the order in which it is filled matters.
        ESApplet a = AppletFixture.start(new String[] {AppletFixture.DATE, "Kepler_File=kepler.txt", "Track_Kep=smart1.txt"});
        try {
            D3View d3 = a.pD3.d3;
            assertEquals(AppletFixture.TJ, a.pD3.tj, 1e-6);
            assertEquals("Earth", d3.object[d3.idGlobe].name);
            assertNotNull(d3.light);
            // This view models two planets, and getPlanet(10) resolves to the Moon.
            assertEquals(2, d3.planet.length);
            assertEquals("Moon", d3.object[d3.getPlanet(10).idPlanet].name);
            assertTrue(d3.getPlanet(10).idOrbit != 0);
            // three TLE satellites, the two Kepler ones and the element series
            assertEquals(6, d3.sat.length);
            assertEquals("Hubble", d3.sat[0].sc.name);
            assertEquals("Integral", d3.sat[3].sc.name);
            assertEquals("Proba", d3.sat[4].sc.name);
            assertEquals("Smart-1", d3.sat[5].sc.name);
            for (int i = 0; i < 6; i++) {
                assertTrue(d3.sat[i].sc.name, d3.object[d3.sat[i].idSat].draw);
                assertTrue(d3.object[d3.sat[i].idOrbit].draw);
            }
            assertEquals(6, count(d3, "Satellites"));
            // The choice holds one entry more than there are satellites. WarningDialogTest selects
            // index 0 and expects no satellite to be clicked.
            assertEquals(7, a.pUI.pSats.cSats.getItemCount());
            assertTrue(d3.idTrace != 0);
            // info and links of an untitled satellite load from its folder
            SatActor hubble = d3.sat[0];
            // The load runs in the background, so waitFor polls until both link names arrive
            // before info is read.
            AppletFixture.waitFor(() -> hubble.linksNames.size() == 2);
            assertEquals("ESA science mission.\nOrbit computed from the sample data.\n", hubble.info);
            // the Earth is at the origin, the Moon about 38 units (384000 km) away
            float[] v = {d3.object[d3.getPlanet(10).idPlanet].node[1].v.x, d3.object[d3.getPlanet(10).idPlanet].node[1].v.y, d3.object[d3.getPlanet(10).idPlanet].node[1].v.z};
            // This is the Moon node's distance from the origin in scene units. The window from 35
            // to 41 leaves about 3 units on either side of the expected 38.
            double r = Math.sqrt(v[0]*v[0] + v[1]*v[1] + v[2]*v[2]);
            assertTrue(r > 35 && r < 41);
            AppletFixture.waitStars(d3);
        } finally {
            AppletFixture.close(a);
        }
    }

    @Test
    public void unreadableDateAndStartAfterStop() throws Exception {
        // An unparseable JulTime value falls back to the current time instead of stopping the
        // start.
        ESApplet a = AppletFixture.start(new String[] {"JulTime=sometime"});
        try {
            // the view is built at the computer's time
            assertEquals(D3View.MS2TJ(System.currentTimeMillis()), a.pD3.tj, 0.01);
            // a browser stops the applet when the page is left and starts it on return: the same
            // scene shows again and the timer runs
            D3View d3 = a.pD3.d3;
            // stop followed by start must reuse the existing D3View rather than build a new one,
            // restart the drawing thread and clear m_stop.
            a.stop();
            a.start();
            assertSame(d3, a.pD3.d3);
            assertTrue(a.floatingFrame.isVisible());
            assertTrue(a.pD3.d3thread.isAlive());
            assertFalse(a.pD3.m_stop);
        } finally {
            AppletFixture.close(a);
        }
    }

    @Test
    public void solarView() throws Exception {
        // viewType=1 is the solar view, which is expected to have viewPlanet 11 and ten planets.
        ESApplet a = AppletFixture.start(new String[] {"viewType=1", "SolarKepler_File=solar.txt", "JulTime=15 Sep 2003 00:00:00 GMT"});
        try {
            D3View d3 = a.pD3.d3;
            assertEquals(11, d3.viewPlanet);
            assertEquals(10, d3.planet.length);
            assertTrue(d3.getPlanet(4).idOrbit != 0);
            assertEquals(2, d3.sat.length);
            assertEquals("Mars Express", d3.sat[0].sc.name);
            assertEquals("Ulysses", d3.sat[1].sc.name);
            // Both counts are 99, so the orbit object carries one node per stored dot.
            assertEquals(99, d3.sat[0].dist.dots.size());
            assertTrue(d3.object[d3.sat[0].idSat].draw);
            assertEquals(99, d3.object[d3.sat[0].idOrbit].nodes);
            AppletFixture.waitStars(d3);
        } finally {
            AppletFixture.close(a);
        }
    }

    /**
     * Shared body for SOHO and Gaia. It starts the given viewType at the given date, expects three
     * planets and the named spacecraft at sat[0], and checks the spacecraft's signed distance
     * along the Sun direction. sign is +1 when the spacecraft should lie towards the Sun and -1
     * when it should lie away from it.
     */
    void lagrangeView(String viewType, String date, String name, double sign) throws Exception {
        ESApplet a = AppletFixture.start(new String[] {"viewType=" + viewType, date});
        try {
            D3View d3 = a.pD3.d3;
            assertEquals(3, d3.planet.length);
            assertEquals(name, d3.sat[0].sc.name);
            assertTrue(d3.object[d3.sat[0].idSat].draw);
            // the spacecraft lies about 150 units out, towards the Sun (SOHO) or away from it (Gaia)
            D3Vector p = D3View.matrixvectorproduct(d3.object[d3.sat[0].idSat].matrix, d3.object[d3.sat[0].idSat].node[1].v);
            // The Sun direction is node 2 of the idSunDir object, normalised, so the dot product
            // below is the spacecraft's projection on it in scene units.
            D3Vector sun = D3View.normalize(d3.object[d3.idSunDir].node[2].v);
            double along = p.x * sun.x + p.y * sun.y + p.z * sun.z;
            // With a tolerance of 25, SOHO passes for values from 125 to 175 and Gaia for values
            // from -175 to -125.
            assertEquals(sign * 150, along, 25);
            AppletFixture.waitStars(d3);
        } finally {
            AppletFixture.close(a);
        }
    }

    @Test
    public void sohoView() throws Exception {
        lagrangeView("2", AppletFixture.DATE, "SOHO", 1);
    }

    @Test
    public void gaiaView() throws Exception {
        lagrangeView("3", "JulTime=1 Jun 2014 00:00:00 GMT", "Gaia", -1);
    }

    @Test
    public void earthConfig() throws Exception {
        // Title, icon, perspective, zoom limit, satellites, colors and button images are all
        // expected to come from config.xml.
        ESApplet a = AppletFixture.start(new String[] {"config_file=config.xml", AppletFixture.DATE});
        try {
            D3View d3 = a.pD3.d3;
            assertEquals("Science missions around the Earth", a.floatingFrame.getTitle());
            assertNotNull(a.floatingFrame.getIconImage());
            assertEquals(500, d3.perspective, 0);
            assertEquals(2, d3.zoomMax, 0);
            String[] names = {"XMM-Newton", "Double Star", "Integral", "SMART-1", "SMART-1 edges"};
            for (int i = 0; i < 5; i++) {
                assertEquals(names[i], d3.sat[i].sc.name);
                // dataType equals the list index, so the five entries carry five different data
                // types in order.
                assertEquals(i, d3.sat[i].dataType);
                assertTrue(names[i], d3.object[d3.sat[i].idSat].draw);
            }
            // 2452564.5 is a Julian date ending in .5, that is, midnight UT.
            assertEquals(2452564.5, d3.sat[2].getTjStartMission(), 1e-6);
            // the series file that SMART-1 and SMART-1 edges share is read once into each
            assertEquals(46, ((satellite.SC_Dyn) d3.sat[3].sc).count);
            assertEquals(46, ((satellite.SC_Dyn) d3.sat[4].sc).count);
            // getIntColor packs the RGB triple into the int form that orbitColor holds, so
            // comparing the ints checks the configured color.
            assertEquals(d3.getIntColor(189, 245, 186), d3.sat[2].orbitColor);
            assertEquals("XMM-Newton", a.pUI.pSats.cSats.getSelectedItem());
            // At start the first satellite is selected, and its orbit becomes the focus object.
            assertEquals(d3.sat[0].idOrbit, d3.idFocusOn);
            assertEquals("XMM-Newton: X-ray observatory in a 48-hour orbit.", a.pUI.pSats.taInfo.getText());
            // the config's info text is the one shown for the satellite in the view
            AppletFixture.waitFor(() -> a.pUI.pSats.taInfo.getText().equals(d3.getObjectInfo(d3.sat[0].idSat)));
            // Each link is stored as a "target,url" string.
            assertEquals("_blank,http://www.example.org/xmm.html", d3.sat[0].linksUrls.elementAt(0));
            assertEquals(new Color(192, 192, 208), a.pUI.bgColor);
            assertEquals(new Color(255, 255, 240), a.pUI.pTime.tfDate.getBackground());
            assertNotNull(a.pUI.pView.bRotUp.getImage());
            assertNotNull(a.pUI.pTime.bStepOn.getPressedImage());
            AppletFixture.waitStars(d3);
        } finally {
            AppletFixture.close(a);
        }
    }

    /**
     * The 60-second timeout makes a start that hangs on the faulty files fail instead of blocking
     * the run.
     */
    @Test(timeout = 60000)
    public void configWithFaults() throws Exception {
        // a view-planet that is not a number, a satellite missing from its TLE file, and missing
        // track and series files
        java.io.File f = java.io.File.createTempFile("config", ".xml");
        f.deleteOnExit();
        String xml = new String(java.nio.file.Files.readAllBytes(new java.io.File("web/config.xml").toPath()));
        xml = xml.replace("view-planet=\"3\"", "view-planet=\"Earth\"").replace("data-id=\"XMM-Newton\"", "data-id=\"XMM\"")
                 .replace("doublestar.txt", "none1.txt").replace("smart1.txt", "none2.txt");
        java.nio.file.Files.write(f.toPath(), xml.getBytes());
        ESApplet a = AppletFixture.start(new String[] {"config_file=" + f.toURI(), AppletFixture.DATE});
        try {
            D3View d3 = a.pD3.d3;
            assertEquals("Science missions around the Earth", a.floatingFrame.getTitle());
            // A view-planet that is not a number still gives the Earth globe.
            assertEquals("Earth", d3.object[d3.idGlobe].name);
            // Every satellite with a broken source is dropped without stopping the load, which
            // leaves only Integral of the five.
            assertEquals(1, d3.sat.length);
            assertEquals("Integral", d3.sat[0].sc.name);
        } finally {
            AppletFixture.close(a);
        }
    }

    @Test
    public void marsConfig() throws Exception {
        ESApplet a = AppletFixture.start(new String[] {"config_file=config-mars.xml", AppletFixture.DATE});
        try {
            D3View d3 = a.pD3.d3;
            // view-planet 4 makes Mars the globe.
            assertEquals(4, d3.viewPlanet);
            assertEquals("Mars", d3.object[d3.idGlobe].name);
            assertEquals(1, d3.object[d3.getPlanet(3).idPlanet].projection);
            // no colors in this config: the defaults stay
            assertEquals(Color.lightGray, a.pUI.bgColor);
            // the view frame has the pole of Mars as its z axis
            double[] m = d3.getCalcReferenceMatrix();
            // The reference matrix is read as a row-major 3x3, so elements 6, 7 and 8 form its
            // third row, the z axis. atan2(m[7], m[6]) gives the right ascension, which falls in
            // the negative half of atan2's range, so 360 is added; asin(m[8]) gives the
            // declination.
            assertEquals(317.68, Math.toDegrees(Math.atan2(m[7], m[6])) + 360, 0.05);
            assertEquals(52.886, Math.toDegrees(Math.asin(m[8])), 0.05);
            assertEquals("Mars Express", d3.sat[0].sc.name);
            // The Mars config turns on showRange for Mars Express.
            assertTrue(d3.sat[0].showRange);
            AppletFixture.waitStars(d3);
        } finally {
            AppletFixture.close(a);
        }
    }
}
