/*
 * Stand-in for the applet host (a browser or applet viewer), which Java 17 no longer has. It
 * gives esa.ESApplet a code base, its parameters and an applet context, then calls init() and
 * start(). There is no browser here: status lines and documents to show are printed, and
 * javascript: URLs, which a browser's plug-in accepts, are accepted but never opened.
 *
 * Usage: host.AppletViewer <code base folder> [name=value ...]
 */
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Robot;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import esa.ESApplet;

public class AppletViewer implements AppletStub, AppletContext {
    static boolean javascriptHandler = false;

    URL codeBase;
    Hashtable parameters = new Hashtable();
    Applet applet;

    public static void main(String[] args) throws Exception {
        open(args);
    }

    /**
     * Loads the applet as a host does: stub, init(), start().
     */
    public static ESApplet open(String[] args) throws Exception {
        if (!javascriptHandler) {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    if (!"javascript".equals(protocol)) return null;
                    return new URLStreamHandler() {
                        protected URLConnection openConnection(URL u) throws IOException {
                            throw new IOException("javascript: URLs are run by the page");
                        }
                    };
                }
            });
            javascriptHandler = true;
        }
        AppletViewer viewer = new AppletViewer();
        viewer.codeBase = new File(args[0]).getAbsoluteFile().toURI().toURL();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            viewer.parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        ESApplet applet = new ESApplet();
        viewer.applet = applet;
        applet.setStub(viewer);
        applet.init();
        // as a browser does, start once the page (here the applet's window) is laid out
        new Robot().waitForIdle();
        applet.start();
        return applet;
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return codeBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return (String) parameters.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration getApplets() {
        Vector applets = new Vector();
        applets.addElement(applet);
        return applets.elements();
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument: " + url + " in " + target);
    }

    public void showStatus(String status) {
        System.out.println("showStatus: " + status);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        return new Vector().iterator();
    }
}
