/*
 * Stand-in for the browser's JavaScript bridge (the page's script), which is not here: it prints
 * each script it is asked to run.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    public Object eval(String script) {
        System.out.println("JSObject.eval: " + script);
        return null;
    }
}
