/*
 * Checks orbit computation without the applet. The cases are SC_TLE propagation against reference
 * vectors and long-range values, TLE line parsing and check digits, precession, ground tracks,
 * circular, elliptic, hyperbolic and parabolic Kepler orbits in SC, and SC_Dyn interpolation
 * between element records. teme turns SC_TLE output back into the TLE's own frame in km so it can
 * be compared with SGP4 values, and assertKm compares each axis within a tolerance.
 */
package satellite;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import Astro.Utils;

/**
 * TLE propagation (SGP4 and SDP4), Kepler orbits, element series and ground tracks.
 */
public class SatelliteTest {
    static final double DEG = Math.PI / 180;

    /** Position in km, taken back from J2000 to the TLE's own frame. */
    static double[] teme(SC_TLE sc, double tsince) throws Exception {
        // TLE2Vec takes days since the epoch, hence minutes / 1440, and returns 0 when it
        // computes. Its positions are multiplied by 1e4 to give km, so their unit is 10000 km.
        // Precession from J2000 to tj0 then rotates them into the frame of the epoch.
        float[] out = new float[6];
        assertEquals(0, sc.TLE2Vec(out, tsince / 1440.));
        double[] m = new double[9], r = new double[3];
        Utils.Precession(2451545., sc.tj0, m);
        Utils.MV3prod(m, new double[] {out[0] * 1e4, out[1] * 1e4, out[2] * 1e4}, r);
        return r;
    }

    static void assertKm(double[] expected, double[] r, double km) {
        for (int i = 0; i < 3; i++) assertEquals(expected[i], r[i], km);
    }

    @Test
    public void spacetrackReport3Vectors() throws Exception {
        SC_TLE sgp4 = new SC_TLE();
        sgp4.ConvertStrings2TLE("SGP4 test",
            "1 88888U          80275.98708465  .00073094  13844-3  66816-4 0     8",
            "2 88888  72.8435 115.9689 0086731  52.6988 110.5714 16.05824518  105");
        // A tolerance of 0.05 km at 0 and at 360 minutes, first for the SGP4 case and then for the
        // SDP4 case.
        assertKm(new double[] {2328.97048951, -5995.22076416, 1719.97067261}, teme(sgp4, 0), 0.05);
        assertKm(new double[] {2456.10705566, -6071.93853760, 1222.89727783}, teme(sgp4, 360), 0.05);
        SC_TLE sdp4 = new SC_TLE();
        sdp4.ConvertStrings2TLE("SDP4 test",
            "1 11801U          80230.29629788  .01431103  00000-0  14311-1",
            "2 11801  46.7916 230.4354 7318036  47.4722  10.4117  2.28537848    6");
        assertKm(new double[] {7473.37066650, 428.95261765, 5828.74786377}, teme(sdp4, 0), 0.05);
        assertKm(new double[] {-3305.22537232, 32410.86328125, -24697.17675781}, teme(sdp4, 360), 0.05);
        // outside the 50 days of the elements nothing is computed
        assertEquals(1, sdp4.TLE2Vec(new float[6], 60));
    }

    @Test
    public void resonantOrbitsTwentyDaysOut() throws Exception {
        // geosynchronous and half-day orbits, against the SGP4 of satellite.js 5
        String[][] tle = {
            {"1 99002U          04015.50000000  .00000000  00000-0  00000-0 0    08",
             "2 99002   0.0500  80.0000 0002000 120.0000 200.0000  1.00270000    08"},
            {"1 99001U          04015.50000000  .00000000  00000-0  00000-0 0    08",
             "2 99001  63.4000 200.0000 7000000 270.0000  10.0000  2.00600000    08"}};
        double[][] expected = {{21566.485, 36242.675, -30.896}, {-15423.987, -14187.856, 17630.120}};
        for (int k = 0; k < 2; k++) {
            SC_TLE sc = new SC_TLE();
            sc.ConvertStrings2TLE("resonant", tle[k][0], tle[k][1]);
            // 28800 minutes is 20 days, and the tolerance is 25 km.
            assertKm(expected[k], teme(sc, 28800), 25);
        }
    }

    @Test
    public void elementLines() throws Exception {
        String l1 = "1 20580U 90037B   04015.50000000  .00000764  00000-0 -52657-4 0  9996";
        String l2 = "2 20580  28.4700 100.0000 0006000  90.0000 270.0000 14.99000000550006";
        SC_TLE sc = new SC_TLE();
        // the check digit ends a standard line
        assertTrue(sc.Set_TLE_Parameters("Hubble", l1, l2));
        assertFalse(sc.Set_TLE_Parameters("Hubble", l1, l2.replace("550006", "550007")));
        // a negative drag term keeps its sign: the same elements given as numbers move alike
        SC_TLE num = new SC_TLE("Hubble", 2453020.0, 0.0006, 28.47 * DEG, 90 * DEG, 100 * DEG, 270 * DEG,
                                14.99, 0.00000764, 0, -0.52657e-4);
        // The numeric constructor takes the name, the epoch as a Julian date, e, i, the argument
        // of perigee, the node and the mean anomaly in radians, then the mean motion in
        // revolutions per day and the drag terms. 04015.5 is 2453020.0.
        assertKm(teme(num, 28800), teme(sc, 28800), 0.001);
        // a circular orbit: eccentricity 0
        sc.ConvertStrings2TLE("Circular", l1, l2.replace("0006000", "0000000"));
        double[] r = teme(sc, 1440);
        // 14.99 revolutions a day gives a semi-major axis near 6946 km by Kepler's third law,
        // which a circular orbit keeps as its radius.
        assertEquals(6946, Math.sqrt(r[0]*r[0] + r[1]*r[1] + r[2]*r[2]), 10);
    }

    @Test
    public void precessionTiltsTheEquatorOfDate() throws Exception {
        // an equatorial orbit of 2050 seen in the J2000 frame leans by 1002 arcseconds
        SC_TLE sc = new SC_TLE("2050", 2451545. + 36525. / 2, 0.001, 0, 0, 0, 0, 15.0, 0, 0, 0);
        double max = 0;
        float[] out = new float[6];
        // Samples from 0 to 0.07 day, just over one revolution (1/15 day), in steps of 0.0005 day.
        // The largest |z|/r is the sine of the tilt between the equator of date and J2000.
        for (double dt = 0; dt < 0.07; dt += 0.0005) {
            sc.TLE2Vec(out, dt);
            double r = Math.sqrt(out[0]*out[0] + out[1]*out[1] + out[2]*out[2]);
            max = Math.max(max, Math.abs(out[2]) / r);
        }
        assertEquals(Math.sin(1002.2 / 3600 * DEG), max, 2e-5);
    }

    @Test
    public void groundTrackReachesTheInclination() throws Exception {
        SC_TLE sc = new SC_TLE();
        sc.ConvertStrings2TLE("Hubble",
            "1 20580U 90037B   04015.50000000  .00000764  00000-0  52657-4 0  9995",
            "2 20580  28.4700 100.0000 0006000  90.0000 270.0000 14.99000000550006");
        float[] v = new float[6];
        sc.TLE2Vec(v, 0);
        sc.SetCurTime(sc.tj0);
        float[][] track = new float[257][3];
        sc.FiLam_U(track, 257);
        double maxLat = 0;
        for (int i = 0; i < 257; i++) {
            double r = Math.sqrt(track[i][0]*track[i][0] + track[i][1]*track[i][1] + track[i][2]*track[i][2]);
            // Every track point lies on radius 0.64, so the latitude is asin(z / 0.64), and its
            // maximum must match the inclination to within 0.3 degrees.
            assertEquals(0.64, r, 1e-5);
            maxLat = Math.max(maxLat, Math.asin(track[i][2] / r) / DEG);
        }
        assertEquals(28.47, maxLat, 0.3);
        // the orbit drawn through position_U passes through the satellite
        float[] u = new float[3];
        sc.position_U(u, sc.uk);
        // The position_U point at uk must have the same radius as the propagated position, to
        // within 2e-3.
        assertEquals(Math.sqrt(v[0]*v[0] + v[1]*v[1] + v[2]*v[2]), Math.sqrt(u[0]*u[0] + u[1]*u[1] + u[2]*u[2]), 2e-3);
    }

    @Test
    public void keplerOrbit() {
        // a geostationary-like circle: 42164 km, period one sidereal day
        SC sc = new SC(3, 2453020.0, 42164. / 149597870.66, 0, 0, 0, 0, 0);
        // 42164 km divided by the astronomical unit in km gives the distance in AU. The
        // constructor and SetKep receive the same elements.
        sc.SetKep(3, 2453020.0, 42164. / 149597870.66, 0.0, 0.0, 0.0, 0.0, 0.0);
        double[] r0 = new double[3], r1 = new double[3];
        // At t = 0 the position is 4.2164 units of 10000 km on +x. Half a sidereal day later
        // (0.99727 / 2) it lies on -x.
        sc.Kepler(2453020, 0, r0, (short) 0);
        assertEquals(4.2164, r0[0], 1e-4);
        sc.Kepler(2453020, 0.99727 / 2, r1, (short) 0);
        assertEquals(-4.2164, r1[0], 2e-3);
        assertEquals(0, r1[1], 5e-3);
        // an ellipse: pericentre and apocentre from pos_U
        sc.SetKep(3, 2453020.0, 20000. / 149597870.66, 0.5, 0.3, 1.0, 0.5, 0.0);
        float[] v = new float[3];
        sc.pos_U(v, 1.0);
        assertEquals(1.0, Math.sqrt(v[0]*v[0] + v[1]*v[1] + v[2]*v[2]), 1e-5);
        sc.pos_U(v, 1.0 + Math.PI);
        assertEquals(3.0, Math.sqrt(v[0]*v[0] + v[1]*v[1] + v[2]*v[2]), 1e-5);
    }

    @Test
    public void openKeplerOrbits() {
        // pericentre 10000 km, the output unit; the Earth's gm in that unit per day
        double q = 10000. / 149597870.66;
        double gm = SC.gm[3] * Math.pow(14959.787066, 3);
        for (double e : new double[] {1.5, 1.0}) {
            // e = 1.5 (a hyperbola) and e = 1.0 (a parabola) are each built twice, once through
            // the constructor and once through SetKep on an empty SC.
            SC[] both = {new SC(3, 2453020.0, q, e, 0, 0, 0, 0), new SC()};
            both[1].SetKep(3, 2453020.0, q, e, 0, 0, 0, 0);
            for (SC sc : both) {
                double[] r0 = new double[3], r1 = new double[3];
                for (double t = -0.2; t <= 0.2; t += 0.1) {
                    sc.Kepler(2453020, t, r0, (short) 0);
                    // A forward difference over 1e-7 day gives the speed.
                    sc.Kepler(2453020, t + 1e-7, r1, (short) 0);
                    // on the conic r = p/(1 + e cos(theta)), p = q(1+e), at the vis-viva speed
                    double r = Math.hypot(r0[0], r0[1]);
                    assertTrue(e + " " + t, r > 0);
                    // With all angles zero, r0[0] / r is cos(theta), and q is one output unit, so
                    // r must be (1 + e) / (1 + e cos(theta)).
                    assertEquals(e + "", (1 + e) / (1 + e * r0[0] / r), r, 1e-6);
                    double v = Math.hypot(r1[0] - r0[0], r1[1] - r0[1]) / 1e-7;
                    // With q = 1, 1/a = (1 - e), so vis-viva gives v^2 = gm (2/r - (1 - e)),
                    // checked to a relative 1e-4.
                    assertEquals(e + "", Math.sqrt(gm * (2 / r - (1 - e))), v, 1e-4 * v);
                }
            }
            float[] v = new float[3];
            for (SC sc : both) {
                sc.pos_U(v, 1.0);
                assertEquals((1 + e) / (1 + e * Math.cos(1.0)), Math.hypot(v[0], v[1]), 1e-5);
            }
        }
    }

    @Test
    public void keplerGroundTrack() {
        // a geostationary satellite stays over one point of the turning globe
        SC sc = new SC(3, 2453020.0, 42164.17 / 149597870.66, 0, 0, 0, 0, 0);
        sc.Kepler(2453020, 0.3, new double[3], (short) 0);
        float[][] track = new float[64][3];
        // Kepler runs once at 0.3 day, then all 64 track points must lie within 0.005 of the first
        // one.
        sc.FiL_U(track, 64);
        for (int k = 0; k < 64; k++)
            for (int i = 0; i < 3; i++) assertEquals(track[0][i], track[k][i], 0.005);
    }

    @Test
    public void elementSeriesInterpolation() throws Exception {
        SC_Dyn sc = new SC_Dyn();
        String data = "# centre epoch a e i node w M\n"
                    + "3 2453000.5 20000 0.5 0.1 1.0 2.0 0.0\n\n"
                    + "3 2453010.5 40000 0.3 0.3 1.2 2.2 1.0\n";
        // Two records ten days apart, with a blank line between them, and addElements reports 2.
        assertEquals(2, sc.addElements("Series", new DataInputStream(new ByteArrayInputStream(data.getBytes()))));
        assertEquals(2453000.5, sc.getTjStart(), 0);
        assertEquals(2453010.5, sc.getTjEnd(), 0);
        double[] el = new double[7];
        assertEquals(3, sc.GetCurElements(2453005.5, el));
        // Midway, at 2453005.5, the values are the means of the two records: 30000 km in AU, e =
        // 0.4 and i = 0.2. The means 1.1 and 2.1 of the last two angle columns appear as el[4] =
        // 1.1 - pi/2 and el[3] = 2.1 - el[4].
        assertEquals(30000 / 149597870.66, el[0], 1e-12);
        assertEquals(0.4, el[1], 1e-12);
        assertEquals(0.2, el[2], 1e-12);
        assertEquals(1.1 - Math.PI / 2, el[4], 1e-12);
        assertEquals(2.1 - el[4], el[3], 1e-12);
        // el[6] holds the requested time.
        assertEquals(2453005.5, el[6], 0);
        // at an edge the edges mode gives that record's own elements
        assertEquals(3, sc.GetCurElements(2453000.5, el, true));
        assertEquals(20000 / 149597870.66, el[0], 1e-12);
        // A time after the last record, or in edges mode a time before the first, returns -1.
        assertEquals(-1, sc.GetCurElements(2453011.0, el));
        assertEquals(-1, sc.GetCurElements(2452999.0, el, true));
    }
}
