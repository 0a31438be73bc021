/*
 * Checks the modal warning that appears when the chosen satellite has no data at the scene time,
 * and checks the frame's close handling. The dialog blocks the thread that raises it, so answer
 * starts a helper thread that waits for the dialog, records whether No is enabled and presses the
 * given button. The test then raises the warning and joins the helper. selectOutOfData raises the
 * warning by moving the time ten days past a satellite's mission end and selecting that satellite
 * in the Sats list.
 */
package esa;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.event.WindowEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The warning for a time outside the data, answered Yes or No, and closing the
 * window.
 */
public class WarningDialogTest {
    static ESApplet a;
    static D3ViewPanel p;
    static SatsPanel s;
    static WarningDialog w;

    @BeforeClass
    public static void start() throws Exception {
        a = AppletFixture.start(new String[] {AppletFixture.DATE});
        p = a.pD3;
        s = a.pUI.pSats;
        w = a.dWarning;
    }

    @AfterClass
    public static void close() {
        AppletFixture.close(a);
    }

    /** Presses button as soon as the modal dialog shows; the dialog blocks the caller until then. */
    static boolean noOffered;

    /**
     * The helper writes noOffered, and the caller's join makes that write visible to the test
     * thread. An interrupt simply ends the wait.
     */
    static Thread answer(Button button) {
        Thread t = new Thread(() -> {
            try {
                AppletFixture.waitFor(w::isShowing);
                noOffered = w.bCancel.isEnabled();
                AppletFixture.act(w, button, null);
            } catch (InterruptedException e) {
            }
        });
        t.start();
        return t;
    }

    static SatActor selectOutOfData(String name, Button button) throws Exception {
        SatActor sa = p.d3.getSatActor(AppletFixture.satId(p.d3, name));
        // The time is set and recalculated in one edt call, so the satellite is already hidden
        // when it is selected.
        AppletFixture.edt(() -> { p.tj = sa.getTjEndMission() + 10; p.sceneRecalc(); });
        assertFalse(p.d3.object[sa.idSat].draw);
        Thread t = answer(button);
        s.cSats.select(name);
        AppletFixture.act(s, s.cSats, null);
        // Waits up to ten seconds for the helper, after which the dialog must be gone.
        t.join(10000);
        assertFalse(w.isShowing());
        return sa;
    }

    @Test
    public void yesJumpsToTheDefaultTime() throws Exception {
        w.cbDontShow.setState(true);
        SatActor sa = selectOutOfData("Hubble", w.bOK);
        assertEquals(WarningDialog.RETURNED_OK, w.returned);
        assertFalse("the box is cleared for the selected satellite", w.cbDontShow.getState());
        assertTrue(w.tAr.getText().startsWith("Hubble orbit data are not available"));
        assertEquals(sa.getTjDefaultMission(), p.tj, 1e-9);
        // a TLE satellite's default time is its epoch, 15 Jan 2004 12:00 UT
        assertEquals(AppletFixture.TJ, p.tj, 1e-6);
        assertTrue(p.d3.object[sa.idSat].draw);
        assertEquals(sa.idSat, p.idClicked);
        // A further recalc at the same time keeps the satellite drawn.
        AppletFixture.edt(p::sceneRecalc);
        assertTrue(p.d3.object[sa.idSat].draw);
    }

    @Test
    public void noClearsTheSelection() throws Exception {
        SatActor sa = selectOutOfData("Cluster 1", w.bCancel);
        assertEquals(WarningDialog.RETURNED_CANCEL, w.returned);
        // No returns the list to entry 0 and clears the click. The satellite stays hidden, and its
        // orbit keeps its own color rather than the highlight.
        assertEquals(0, s.cSats.getSelectedIndex());
        assertEquals(0, p.idClicked);
        assertFalse(p.d3.object[sa.idSat].draw);
        assertEquals(sa.orbitColor, p.d3.object[sa.idOrbit].color);
        // Puts the default time back for the tests that follow.
        AppletFixture.edt(() -> p.tj = AppletFixture.TJ);
    }

    @Test
    public void timeOutsideAllDataOffersNow() throws Exception {
        // With no satellite selected, a date beyond all data raises the warning with No disabled,
        // and Yes moves the scene to the computer's time.
        s.cSats.select(0);
        AppletFixture.act(s, s.cSats, null);
        Thread t = answer(w.bOK);
        AppletFixture.type(a.pUI.pTime, a.pUI.pTime.tfDate, "1 Jan 2060");
        AppletFixture.edt(p::sceneRecalc);
        t.join(10000);
        assertFalse(noOffered);
        // Polls until No is enabled again.
        AppletFixture.waitFor(w.bCancel::isEnabled);
        assertEquals(D3View.MS2TJ(System.currentTimeMillis()), p.tj, 0.01);
        AppletFixture.type(a.pUI.pTime, a.pUI.pTime.tfDate, "15 Jan 2004");
    }

    @Test
    public void closingTheWindowStopsTheApplet() throws Exception {
        // A separate applet is used, so closing its frame leaves the shared one running.
        ESApplet soho = AppletFixture.start(new String[] {"viewType=2", AppletFixture.DATE});
        FloatingFrame f = soho.floatingFrame;
        D3ViewPanel view = soho.pD3;
        // a field with the focus gives the frame a WindowListener (Java's input methods)
        AppletFixture.edt(soho.pUI.pTime.tfDate::requestFocus);
        AppletFixture.waitFor(() -> f.getWindowListeners().length > 0);
        // printed captures what the close writes to the output. The test then expects the applet
        // to drop its view and frame, the view to be told to stop, and the frame to be no longer
        // displayable.
        String out = AppletFixture.printed(() -> AppletFixture.edt(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING))));
        assertTrue(out, out.contains(" fapplet = null;"));
        assertNull(soho.pD3);
        assertNull(soho.floatingFrame);
        assertTrue(view.m_stop);
        assertFalse(f.isDisplayable());
    }
}
