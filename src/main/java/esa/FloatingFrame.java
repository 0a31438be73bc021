package esa;

import java.awt.Event;
import java.awt.Frame;
import java.awt.event.WindowEvent;

/**
 * Window holding the applet's panels. Closing it stops and then destroys the applet.
 */
public class FloatingFrame  extends Frame {
    private ESApplet fapplet = null;

    public FloatingFrame(ESApplet assignedApplet) {
       super("Frame For The Applet");
       fapplet = assignedApplet;
    }

    public FloatingFrame(String fname) {
       super(fname);
       fapplet = new ESApplet();
       fapplet.start();
    }

    public boolean handleEvent(Event evt) {
        if  (evt.id == WindowEvent.WINDOW_CLOSING) {
           // stop hides the frame and destroy releases it and the panels.
           fapplet.stop();
           this.setEnabled(false);
           fapplet.destroy();
           fapplet = null;
           System.out.println(" fapplet = null;");
           this.dispose();
        }
        return super.handleEvent(evt);
    }

    /**
     * Once the frame has a WindowListener (Java's input methods add one when a field gets the
     * focus), AWT hands window events only to this method, so closing is passed on to handleEvent.
     */
    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) handleEvent(new Event(this, e.getID(), null));
    }

}
