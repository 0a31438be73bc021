package esa;

import java.awt.Component;
import java.awt.Event;
import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import host.AppletViewer;

/**
 * Starts the applet through the host stand-in on the sample code base web/, as the README runs
 * do, and delivers AWT 1.0 events to its handlers.
 */
class AppletFixture {
    static final String DATE = "JulTime=15 Jan 2004 12:00:00 GMT";
    static final double TJ = 2453020.0; // 15 Jan 2004 12:00 UT

    interface Condition {
        boolean holds();
    }

    /** Runs r on the event dispatch thread, as AWT runs the handlers, and waits for it. */
    static void edt(Runnable r) {
        try {
            EventQueue.invokeAndWait(r);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static ESApplet start(String[] params) throws Exception {
        String[] args = new String[params.length + 1];
        args[0] = "web";
        System.arraycopy(params, 0, args, 1, params.length);
        ESApplet applet = AppletViewer.open(args);
        waitFor(() -> applet.pD3.initialized);
        return applet;
    }

    static void waitFor(Condition c) throws InterruptedException {
        for (int i = 0; i < 300 && !c.holds(); i++) Thread.sleep(50);
        if (!c.holds()) throw new AssertionError("timed out");
    }

    static void waitStars(D3View d3) throws InterruptedException {
        waitFor(() -> d3.idStars != 0 && d3.object[d3.idStars].nodes == 16);
    }

    static void close(ESApplet applet) {
        if (applet != null && applet.pD3 != null) {
            applet.stop();
            applet.destroy();
        }
    }

    /** Delivers an action event of target to handler, as AWT does. */
    static boolean act(Component handler, Object target, Object arg) {
        boolean[] handled = new boolean[1];
        edt(() -> handled[0] = handler.action(new Event(target, Event.ACTION_EVENT, arg), arg));
        return handled[0];
    }

    /** Types text into a field of handler and presses Enter. */
    static boolean type(Component handler, java.awt.TextField field, String text) {
        boolean[] handled = new boolean[1];
        edt(() -> handled[0] = typeNow(handler, field, text));
        return handled[0];
    }

    /** The same, on the calling thread, which must be the event dispatch thread. */
    static boolean typeNow(Component handler, java.awt.TextField field, String text) {
        field.setText(text);
        handler.keyDown(new Event(field, Event.KEY_PRESS, null), '\n');
        return handler.action(new Event(field, Event.ACTION_EVENT, text), text);
    }

    static int satId(D3View d3, String name) {
        for (int i = 1; i <= d3.objects; i++)
            if ("Satellites".equals(d3.object[i].type) && name.equals(d3.object[i].name)) return i;
        throw new AssertionError("no satellite " + name);
    }

    /** Renders the scene and returns a pixel {x, y} of the view that shows id (stars: id < 0). */
    static int[] find(D3View d3, int id) {
        int[] at = {-1, -1};
        edt(() -> {
            d3.renderScene();
            for (int i = 0; i < d3.w && at[0] < 0; i++)
                for (int j = 0; j < d3.h && at[0] < 0; j++)
                    if (d3.idBuffer[i][j] == id || id < 0 && d3.idBuffer[i][j] < 0) { at[0] = i; at[1] = j; }
        });
        if (at[0] < 0) throw new AssertionError("not on the screen: " + id);
        return at;
    }

    /** What r printed on standard output. */
    static String printed(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            r.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }
}
