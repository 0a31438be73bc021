/*
 * Drives the Time tab of a single applet shared by the class, started once and closed once, and
 * checks the D3ViewPanel fields the tab changes. The fields cover the zone, real time, typed date
 * and time, step size and unit, running and stepping, following the globe and the credit text.
 * Because the applet is shared, most tests first stop the clock, and tests that switch something
 * on switch it off again, so the next test starts from a still scene.
 */
package esa;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Time tab sets the zone, real time, the date and time, the step, runs and
 * steps the time, follows the globe and shows the credits.
 */
public class TimePanelTest {
    /**
     * Shared by every test, set in start and released in close.
     */
    static ESApplet a;
    static D3ViewPanel p;
    static TimePanel t;

    @BeforeClass
    public static void start() throws Exception {
        a = AppletFixture.start(new String[] {AppletFixture.DATE});
        p = a.pD3;
        t = a.pUI.pTime;
    }

    @AfterClass
    public static void close() {
        AppletFixture.close(a);
    }

    /**
     * Presses Stop so the scene time stays fixed while a test reads it. stepAndRun shows that Stop
     * also clears runTime and the Go Back state.
     */
    static void stop() {
        AppletFixture.act(t, t.bStop, null);
    }

    @Test
    public void zoneChangesTheShownDate() {
        stop();
        // Index 0 is the local zone and index 1 is UT. The shown string switches between the
        // locale format and a trailing " UT".
        t.cZone.select(0);
        AppletFixture.act(t, t.cZone, null);
        assertTrue(p.d3.localZone);
        assertEquals(new Date(D3View.TJ2MS(p.tj)).toLocaleString(), p.sDateTime);
        assertFalse(t.tfTime.getText().endsWith("UT "));
        t.cZone.select(1);
        AppletFixture.act(t, t.cZone, null);
        assertFalse(p.d3.localZone);
        assertTrue(p.sDateTime.endsWith(" UT"));
        assertTrue(t.tfTime.getText().endsWith("UT "));
    }

    @Test
    public void followComputerTime() {
        // AWT's setState does not fire an item event, so act delivers one afterwards.
        t.cbRealTime.setState(true);
        AppletFixture.act(t, t.cbRealTime, null);
        assertTrue(p.realTime);
        assertEquals("real", t.tfStep.getText());
        assertFalse(t.tfDate.isEnabled());
        // sceneRecalc runs on the event thread, and in real-time mode it takes tj from the
        // computer clock.
        AppletFixture.edt(p::sceneRecalc);
        assertEquals(D3View.MS2TJ(System.currentTimeMillis()), p.tj, 1e-3);
        t.cbRealTime.setState(false);
        AppletFixture.act(t, t.cbRealTime, null);
        assertFalse(p.realTime);
        assertTrue(t.tfDate.isEnabled());
    }

    @Test
    public void typedDateMovesTheScene() {
        stop();
        AppletFixture.type(t, t.tfDate, "20 Jan 2004");
        AppletFixture.type(t, t.tfTime, "07:00:00 UT");
        // 15 Jan 2004 12:00 UT plus 4 days and 19 hours gives 20 Jan 2004 07:00 UT.
        double tj = AppletFixture.TJ + 4 + 19 / 24.0;
        assertEquals(tj, p.tj, 1e-6);
        AppletFixture.edt(p::sceneRecalc);
        assertEquals(tj, p.d3.tj, 1e-6);
        assertEquals("20 Jan 2004 07:00:00 UT", p.sDateTime);
        // unreadable text restores the fields
        AppletFixture.type(t, t.tfDate, "not a date");
        assertEquals(tj, p.tj, 1e-6);
        // The restored fields end in a trailing space, the form in which the panel writes them.
        assertEquals("07:00:00 UT ", t.tfTime.getText());
        assertEquals("20 Jan 2004 ", t.tfDate.getText());
    }

    @Test
    public void stepSizeAndUnit() {
        stop();
        // As the results show, the unit indices are 0 seconds, 1 minutes, 2 hours and 3 days.
        // Changing the unit rescales the same number, so 3 hours becomes 3 minutes.
        t.cStep.select(2);
        AppletFixture.type(t, t.tfStep, "3");
        assertEquals(3 / 24.0, p.tjStep, 1e-9);
        t.cStep.select(1);
        AppletFixture.act(t, t.cStep, null);
        assertEquals(3 / 1440.0, p.tjStep, 1e-9);
        // Unreadable step text keeps the old step and rewrites the field from it.
        AppletFixture.type(t, t.tfStep, "three");
        assertEquals(3 / 1440.0, p.tjStep, 1e-9);
        assertEquals("3.0 ", t.tfStep.getText());
    }

    @Test
    public void stepAndRun() throws Exception {
        stop();
        AppletFixture.type(t, t.tfDate, "15 Jan 2004");
        AppletFixture.type(t, t.tfTime, "12:00:00 UT");
        t.cStep.select(0);
        AppletFixture.type(t, t.tfStep, "1");
        // One step of one second from 12:00:00.
        AppletFixture.act(t, t.bStepOn, null);
        AppletFixture.edt(p::sceneRecalc);
        assertEquals("15 Jan 2004 12:00:01 UT", p.sDateTime);
        t.cStep.select(3);
        AppletFixture.type(t, t.tfStep, "1");
        double tj = p.tj;
        AppletFixture.act(t, t.bStepOn, null);
        assertEquals(tj + 1, p.tj, 1e-9);
        // Two steps back from tj + 1 land one day before the starting tj.
        AppletFixture.act(t, t.bStepBack, null);
        AppletFixture.act(t, t.bStepBack, null);
        assertEquals(tj - 1, p.tj, 1e-9);
        t.bGoOn.setState(true);
        AppletFixture.act(t, t.bGoOn, null);
        assertTrue(p.runTime);
        tj = p.tj;
        AppletFixture.edt(p::sceneRecalc);
        // While running, a recalc moves the time by at least one full step of one day.
        assertTrue(p.tj >= tj + 1);
        assertFalse(t.tfDate.isEnabled());
        t.bGoBack.setState(true);
        // Go Back sets stepSign to -1 and releases Go On, since only one direction can run at a
        // time.
        AppletFixture.act(t, t.bGoBack, null);
        assertEquals(-1, p.stepSign);
        assertFalse(t.bGoOn.getState());
        tj = p.tj;
        AppletFixture.edt(p::sceneRecalc);
        assertTrue(p.tj <= tj - 1);
        stop();
        assertFalse(p.runTime);
        assertFalse(t.bGoBack.getState());
        tj = p.tj;
        AppletFixture.edt(p::sceneRecalc);
        assertEquals(tj, p.tj, 0);
        // Puts the date back for the tests that follow.
        AppletFixture.type(t, t.tfDate, "15 Jan 2004");
    }

    @Test
    public void followGlobeRotation() {
        stop();
        t.cbFollowEarth.setState(true);
        AppletFixture.act(t, t.cbFollowEarth, null);
        assertTrue(p.followEarth);
        try {
            // worldmatrix[0][0] serves as a probe: it must change once time moves 0.1 day with
            // follow-Earth on.
            float before = p.d3.worldmatrix.matrix[0][0];
            p.tj += 0.1;
            AppletFixture.edt(p::sceneRecalc);
            assertTrue(Math.abs(p.d3.worldmatrix.matrix[0][0] - before) > 1e-3);
        } finally {
            t.cbFollowEarth.setState(false);
            AppletFixture.act(t, t.cbFollowEarth, null);
        }
    }

    @Test
    public void aboutShowsCredits() {
        stop();
        String date = t.tfDate.getText();
        String[] shown = new String[2];
        // Both typings run inside one edt call, so each sDateTime is captured right after its own
        // typing.
        AppletFixture.edt(() -> {
            AppletFixture.typeNow(t, t.tfDate, "about");
            shown[0] = p.sDateTime;
            AppletFixture.typeNow(t, t.tfStep, "about");
            shown[1] = p.sDateTime;
        });
        // "about" typed in the date field and in the step field shows two different credit lines,
        // and neither one replaces the field's contents.
        assertTrue(shown[0].startsWith("\u00a92001 Rendering"));
        assertTrue(shown[1].startsWith("\u00a92001 Managed"));
        assertEquals(date, t.tfDate.getText());
        assertEquals(t.tj2Step(p.tjStep), t.tfStep.getText());
    }
}
