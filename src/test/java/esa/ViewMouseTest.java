/*
 * Checks the View tab buttons and the mouse handling of a single shared applet by comparing the
 * world matrix and zoom before and after each action. copy snapshots the matrix rows, assertMatrix
 * compares them to 1e-4, and nearSide turns a snapshot into a screen position so a test can tell
 * which way the scene turned. Mouse events are built as old-style AWT Events and passed to
 * handleEvent on the event thread. Tests that turn or zoom the view restore it with the reset
 * buttons.
 */
package esa;

import static org.junit.Assert.*;

import java.awt.Event;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import d3.D3Matrix;
import d3.D3Vector;

/**
 * The view buttons turn and zoom the scene, the mouse names, selects, turns and
 * zooms.
 */
public class ViewMouseTest {
    static ESApplet a;
    static D3ViewPanel p;
    static ViewPanel v;

    @BeforeClass
    public static void start() throws Exception {
        a = AppletFixture.start(new String[] {AppletFixture.DATE});
        p = a.pD3;
        v = a.pUI.pView;
        // Stars must be loaded first, because mouseNamesAndSelects looks for a star pixel.
        AppletFixture.waitStars(p.d3);
    }

    @AfterClass
    public static void close() {
        AppletFixture.close(a);
    }

    /**
     * Clones each row so the snapshot does not follow later changes to the live matrix.
     */
    static float[][] copy(D3Matrix m) {
        float[][] c = new float[3][];
        for (int r = 0; r < 3; r++) c[r] = (float[]) m.matrix[r].clone();
        return c;
    }

    static void assertMatrix(float[][] expected, D3Matrix m) {
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++) assertEquals(expected[r][c], m.matrix[r][c], 1e-4);
    }

    /** Where the world point seen on the near side, in the centre, now lies on the screen. */
    static D3Vector nearSide(float[][] before) {
        // Negating the third row gives the world direction that an orthonormal snapshot matrix
        // sends to (0, 0, -1). Transforming that direction with the current matrix shows how far
        // the point has moved in x and y.
        D3Vector world = new D3Vector(-before[2][0], -before[2][1], -before[2][2]);
        return D3View.matrixvectorproduct(p.d3.worldmatrix, world);
    }

    @Test
    public void rotateButtons() {
        // northUp is switched off so that the buttons turn the scene freely.
        p.d3.northUp = false;
        float[][] m0 = copy(p.d3.worldmatrix);
        AppletFixture.act(v, v.bRotUp, null);
        // Rotate-up moves the former centre point to negative y and rotate-left moves it to
        // negative x. The opposite button restores the matrix to within 1e-4.
        assertTrue(nearSide(m0).y < -0.05);
        AppletFixture.act(v, v.bRotDown, null);
        assertMatrix(m0, p.d3.worldmatrix);
        AppletFixture.act(v, v.bRotLeft, null);
        assertTrue(nearSide(m0).x < -0.05);
        AppletFixture.act(v, v.bRotRight, null);
        assertMatrix(m0, p.d3.worldmatrix);
        AppletFixture.act(v, v.bRotUp, null);
        // Reset returns the matrix to matrixDefault whatever rotation came before.
        AppletFixture.act(v, v.bRotReset, null);
        assertMatrix(copy(p.d3.matrixDefault), p.d3.worldmatrix);
    }

    @Test
    public void northUpKeepsThePoleUp() {
        v.cbNorthUp.setState(true);
        AppletFixture.act(v, v.cbNorthUp, null);
        try {
            // Forty upward turns, each followed by a render. The image of the world z axis must
            // keep x at zero, and its y must never rise above zero.
            for (int i = 0; i < 40; i++) {
                AppletFixture.act(v, v.bRotUp, null);
                AppletFixture.edt(p.d3::renderScene);
                D3Vector vz = D3View.normalize(D3View.matrixvectorproduct(p.d3.worldmatrix, new D3Vector(0, 0, 1)));
                assertEquals(0, vz.x, 1e-3);
                assertTrue("tilted past the pole", vz.y <= 1e-3);
            }
        } finally {
            v.cbNorthUp.setState(false);
            AppletFixture.act(v, v.cbNorthUp, null);
            AppletFixture.act(v, v.bRotReset, null);
        }
    }

    @Test
    public void zoomButtons() {
        AppletFixture.act(v, v.bZoomReset, null);
        assertEquals(p.d3.zoomDefault, p.d3.zoomcorrection, 1e-6);
        AppletFixture.act(v, v.bZoomIn, null);
        // Zoom-in multiplies by 1.1 and zoom-out by 0.9, so the two do not cancel: one of each
        // leaves 0.99 of the default. A hundred presses in either direction pin the value at
        // zoomMax or zoomMin.
        assertEquals(p.d3.zoomDefault * 1.1, p.d3.zoomcorrection, 1e-5);
        AppletFixture.act(v, v.bZoomOut, null);
        assertEquals(p.d3.zoomDefault * 1.1 * 0.9, p.d3.zoomcorrection, 1e-5);
        for (int i = 0; i < 100; i++) AppletFixture.act(v, v.bZoomIn, null);
        assertEquals(p.d3.zoomMax, p.d3.zoomcorrection, 1e-6);
        for (int i = 0; i < 100; i++) AppletFixture.act(v, v.bZoomOut, null);
        assertEquals(p.d3.zoomMin, p.d3.zoomcorrection, 1e-6);
        AppletFixture.act(v, v.bZoomReset, null);
        assertEquals(p.d3.zoomDefault, p.d3.zoomcorrection, 1e-6);
    }

    /** Delivers a mouse event to the view as AWT does. */
    static void mouse(int id, int x, int y, int modifiers) {
        // The arguments are target, time 0, id, x, y, key 0 and modifiers.
        Event e = new Event(p, 0, id, x, y, 0, modifiers);
        AppletFixture.edt(() -> p.handleEvent(e));
    }

    @Test
    public void mouseNamesAndSelects() throws Exception {
        int id = AppletFixture.satId(p.d3, "XMM-Newton");
        // find returns buffer coordinates of a pixel for the given id, and adding x0 and y0 turns
        // them into panel coordinates.
        int[] at = AppletFixture.find(p.d3, id);
        int x = at[0] + p.x0, y = at[1] + p.y0;
        mouse(Event.MOUSE_MOVE, x, y, 0);
        assertEquals("XMM-Newton", p.nameObject);
        mouse(Event.MOUSE_DOWN, x, y, 0);
        // A mouse-up one pixel away from the mouse-down still counts as a click.
        mouse(Event.MOUSE_UP, x + 1, y, 0);
        assertEquals(id, p.idClicked);
        assertEquals("pSats", a.pUI.activePage);
        assertEquals("XMM-Newton", a.pUI.pSats.cSats.getSelectedItem());
        // The selected satellite's orbit, at sat[1] in this view, takes the highlight color.
        assertEquals(p.d3.orbitHilightColor, p.d3.object[p.d3.sat[1].idOrbit].color);
        // a star under the mouse shows its name
        at = AppletFixture.find(p.d3, -1);
        // Stars are held in idBuffer as negative ids, and the negated value indexes the star node.
        int star = p.d3.idBuffer[at[0]][at[1]];
        mouse(Event.MOUSE_MOVE, at[0] + p.x0, at[1] + p.y0, 0);
        assertEquals(((d3.D3StarNode) p.d3.object[p.d3.idStars].node[-star]).star.name, p.nameObject);
        // a click on empty space clears the selection
        mouse(Event.MOUSE_DOWN, 6, 6, 0);
        mouse(Event.MOUSE_UP, 6, 6, 0);
        assertEquals(0, p.idClicked);
    }

    @Test
    public void dragTurnsAndRightDragZooms() {
        float[][] m0 = copy(p.d3.worldmatrix);
        // Dragging up 30 pixels moves the centre point to negative y, and dragging right 30 pixels
        // moves it to positive x. Each snapshot is taken after the previous drag.
        mouse(Event.MOUSE_DOWN, 200, 200, 0);
        mouse(Event.MOUSE_DRAG, 200, 170, 0);
        assertTrue(nearSide(m0).y < -0.1);
        mouse(Event.MOUSE_UP, 200, 170, 0);
        float[][] m1 = copy(p.d3.worldmatrix);
        mouse(Event.MOUSE_DOWN, 200, 200, 0);
        mouse(Event.MOUSE_DRAG, 230, 200, 0);
        assertTrue(nearSide(m1).x > 0.1);
        mouse(Event.MOUSE_UP, 230, 200, 0);
        float[][] m2 = copy(p.d3.worldmatrix);
        float zoom = p.d3.zoomcorrection;
        // META_MASK marks the right button in AWT Events. A right drag downward zooms out, a right
        // drag upward zooms in, and the matrix stays unchanged.
        mouse(Event.MOUSE_DOWN, 200, 200, Event.META_MASK);
        mouse(Event.MOUSE_DRAG, 200, 220, Event.META_MASK);
        assertTrue(p.d3.zoomcorrection < zoom);
        mouse(Event.MOUSE_DRAG, 200, 180, Event.META_MASK);
        assertTrue(p.d3.zoomcorrection > zoom);
        mouse(Event.MOUSE_UP, 200, 180, Event.META_MASK);
        assertMatrix(m2, p.d3.worldmatrix);
        AppletFixture.act(v, v.bRotReset, null);
        AppletFixture.act(v, v.bZoomReset, null);
    }
}
