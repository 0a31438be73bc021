package Astro;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Positions of the Sun, Moon and planets, planet frames, and observer and horizon
 * conversions, against known values.
 */
public class PlanetaryTest {
    static final double J2000 = 2451545.0;
    static final double DEG = Math.PI / 180;
    Planetary pl = new Planetary();

    static double lon(double[] r) {
        double l = Math.atan2(r[1], r[0]) / DEG;
        return l < 0 ? l + 360 : l;
    }

    @Test
    public void sunMoonAndPlanets() {
        double[] r = new double[6];
        // the Sun's geometric ecliptic longitude and distance at 2000 Jan 1.5
        pl.GetCoor2KEcl(11, J2000, r, (short) 0);
        assertEquals(280.38, lon(r), 0.03);
        assertEquals(0.9833, Math.sqrt(r[0]*r[0] + r[1]*r[1] + r[2]*r[2]), 0.0005);
        // at the March equinox of 2004 the Sun crosses the equator: equatorial latitude 0
        pl.GetCoor2k(11, 2453084.784, r, (short) 0);
        assertEquals(0, Math.asin(r[2] / Math.sqrt(r[0]*r[0] + r[1]*r[1] + r[2]*r[2])) / DEG, 0.05);
        // the Moon stays between perigee and apogee distances
        for (double t = J2000; t < J2000 + 30; t += 1) {
            pl.GetCoor2k(10, t, r, (short) 0);
            double km = Math.sqrt(r[0]*r[0] + r[1]*r[1] + r[2]*r[2]) * Planetary.kAU;
            assertTrue("" + km, km > 356000 && km < 407000);
        }
        // Jupiter about 5 AU from the Sun, Mars at 1.38 to 1.67 AU
        pl.GetCoor2k(5, J2000, r, (short) 0);
        assertEquals(4.97, Math.sqrt(r[0]*r[0] + r[1]*r[1] + r[2]*r[2]), 0.05);
        pl.GetCoor2k(4, J2000 + 100, r, (short) 0);
        double mars = Math.sqrt(r[0]*r[0] + r[1]*r[1] + r[2]*r[2]);
        assertTrue(mars > 1.38 && mars < 1.67);
        // velocities follow from the central body: the Earth at its vis-viva speed about the Sun
        // (29.8 km/s), the Moon at 1 km/s about the Earth
        pl.GetCoor2KEcl(3, J2000, r, (short) 1);
        double d = Math.sqrt(r[0]*r[0] + r[1]*r[1] + r[2]*r[2]);
        double v = Math.sqrt(r[3]*r[3] + r[4]*r[4] + r[5]*r[5]);
        assertEquals(Math.sqrt(Planetary.gm[11] * (2 / d - 1 / 1.0000010178)), v, 1e-9);
        pl.GetCoor2KEcl(10, J2000, r, (short) 1);
        assertEquals(1.02, Math.sqrt(r[3]*r[3] + r[4]*r[4] + r[5]*r[5]) * Planetary.kAU / 86400, 0.07);
    }

    @Test
    public void elementsFarFromJ2000() {
        // a millennium out, the node and mean longitude of Jupiter, Saturn and the Moon stay
        // within half a degree of their linear terms: the higher terms are arcseconds
        double[] el = new double[6];
        for (int body : new int[] {5, 6, 10}) {
            double dt = body == 10 ? 10 : 1;
            pl.GetElem2KEcl(body, J2000 + 365250, el);
            double[][][] tables = {pl.om, pl.L};
            for (int k = 0; k < 2; k++) {
                double diff = el[3 + 2 * k] - tables[k][body][0] - tables[k][body][1] * dt;
                assertEquals(body + "", 0, Math.IEEEremainder(diff, 2 * Math.PI) / DEG, 0.5);
            }
        }
    }

    @Test
    public void planetFrames() {
        double[] identity = {1, 0, 0, 0, 1, 0, 0, 0, 1};
        double[] m = new double[9];
        // Jupiter's pole at RA 268.05, Dec 64.49 (rows: equinox, solstice, pole)
        pl.PlanetoequatorialMatrix(J2000, 5, identity, m);
        assertEquals(268.05, lon(new double[] {m[6], m[7]}), 0.01);
        assertEquals(64.49, Math.asin(m[8]) / DEG, 0.01);
        // the frame is orthonormal
        assertEquals(0, m[0]*m[6] + m[1]*m[7] + m[2]*m[8], 1e-9);
        assertEquals(1, m[3]*m[3] + m[4]*m[4] + m[5]*m[5], 1e-9);
        // the Moon-fixed frame turns once in 27.32 days (measured from its node line, which
        // regresses 0.36 degrees meanwhile)
        double s0 = pl.PlanetoequatorialMatrix(J2000, 10, identity, m);
        double s1 = pl.PlanetoequatorialMatrix(J2000 + 27.321661 / 4, 10, identity, m);
        assertEquals(90.36, (s1 - s0) / DEG, 0.05);
    }

    @Test
    public void observerAndHorizon() {
        // Greenwich sidereal time at 2000 Jan 1 12h UT is 280.46 degrees
        pl.SetObserver(J2000, 0, 0);
        assertEquals(280.46, lon(pl.vecObs), 0.01);
        assertEquals(0.6371, Math.sqrt(pl.vecObs[0]*pl.vecObs[0] + pl.vecObs[1]*pl.vecObs[1]), 1e-9);
        pl.SetObserver(J2000, 10, 50);
        double[] azm = new double[3];
        // the celestial pole stands due north at the observer's latitude
        pl.FromRAToAzm(false, new double[] {1, 0, 90 * DEG}, azm);
        assertEquals(50, azm[2] / DEG, 1e-6);
        assertEquals(0, Math.sin(azm[1]), 1e-6);
        // a star on the meridian, on the equator, stands due south at 90 - 50 degrees
        pl.FromRAToAzm(false, new double[] {1, (280.46061837 + 10) * DEG, 0}, azm);
        assertEquals(180, azm[1] / DEG, 1e-6);
        assertEquals(40, azm[2] / DEG, 1e-6);
        // and back
        double[] ra = new double[3];
        pl.FromAzmToRA(false, new double[] {1, 123 * DEG, 33 * DEG}, ra);
        pl.FromRAToAzm(false, ra, azm);
        assertEquals(123, azm[1] / DEG, 1e-6);
        assertEquals(33, azm[2] / DEG, 1e-6);
        // the Sun in the observer's frame
        double[] sun = new double[3];
        pl.GetCoorTopo(11, J2000, sun, (short) 0);
        assertEquals(0.9833, Math.sqrt(sun[0]*sun[0] + sun[1]*sun[1] + sun[2]*sun[2]), 0.0005);
        // its altitude agrees with FromRAToAzm on its RA and Dec (the rest is precession to the
        // date), and with velocities the positions stay the same
        double[] rv = new double[6];
        pl.GetCoor2k(11, J2000, rv, (short) 0);
        double[] radec = {1, Math.atan2(rv[1], rv[0]), Math.asin(rv[2] / Math.sqrt(rv[0]*rv[0] + rv[1]*rv[1] + rv[2]*rv[2]))};
        for (double[] obs : new double[][] {{10, 50}, {139.7, 35.7}}) {
            pl.SetObserver(J2000, obs[0], obs[1]);
            pl.FromRAToAzm(false, radec, azm);
            pl.GetCoorTopo(11, J2000, sun, (short) 0);
            assertEquals(azm[2] / DEG, Math.atan2(sun[2], Math.hypot(sun[0], sun[1])) / DEG, 0.3);
            pl.GetCoorTopo(11, J2000, rv, (short) 1);
            for (int i = 0; i < 3; i++) assertEquals(sun[i], rv[i], 1e-12);
        }
    }
}
