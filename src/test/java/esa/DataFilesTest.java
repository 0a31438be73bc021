/*
 * Each test reads one data file or config and checks what comes out of it. All tests share one
 * applet and its loader, started once. Temporary files stand in for data URLs, and the packer test
 * swaps the applet's config, putting it back to null in a finally block. Track files are checked
 * on their sorted dots and on how calc answers inside and outside their time span.
 */
package esa;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The readers the jobs rest on: Track tables (tokens, UTC dates, fixed columns, duplicates,
 * comments, interpolation), packed data files through the config's packer, and the config's
 * satellites and colours.
 */
public class DataFilesTest {
    /**
     * Started once for the whole class. Its config is changed by the packer test and reset
     * afterwards.
     */
    static ESApplet a;
    static D3ObjectLoader loader;

    @BeforeClass
    public static void start() throws Exception {
        // The fixture returns only once the view panel reports itself initialized, so the loader
        // below is ready.
        a = AppletFixture.start(new String[] {"viewType=2", AppletFixture.DATE});
        loader = a.pD3.d3ObjectLoader;
    }

    @AfterClass
    public static void close() {
        // Clears any config a test left behind before the applet is stopped and destroyed.
        a.config = null;
        AppletFixture.close(a);
    }

    /**
     * Writes text as ISO-8859-1 into a temporary file, removed when the JVM exits, and returns its
     * file URL. Track then reads it like any other data URL.
     */
    static URL file(String name, String text) throws Exception {
        File f = File.createTempFile("track", name);
        f.deleteOnExit();
        OutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("ISO-8859-1"));
        out.close();
        return f.toURI().toURL();
    }

    /**
     * Parses the XML string into a fresh Config, whose static helpers then look up its elements.
     */
    static Config config(String xml) throws Exception {
        Config c = new Config();
        c.parseString(xml);
        return c;
    }

    @Test
    public void tokenTrackSortsMergesAndInterpolates() throws Exception {
        // The comment line and the blank line are skipped. The 2452001.5 rows after the blank are
        // still read, and the rows come out sorted by time.
        Track t = new Track(loader, file(".txt", "# distance\n2452002.5\t300\n2452000.5\t100\n\n2452001.5\t150\n2452001.5\t200\n2452003.5\n2452004.5\t999\n"), "\t", 1);
        t.readSelf();
        assertTrue(t.delivered);
        // the duplicate time keeps its last line; the short line ends the reading
        assertEquals(3, t.dots.size());
        // 2452000.75 lies a quarter of the way from 2452000.5 (100) to 2452001.5 (200).
        // Interpolation gives 100 + 0.25 * 100 = 125, and calc answers 0 for a time inside the
        // track.
        double[] dot = {2452000.75, 0};
        assertEquals(0, t.calc(dot));
        assertEquals(125, dot[1], 1e-9);
        dot[0] = 2452001.5;
        assertEquals(0, t.calc(dot));
        assertEquals(200, dot[1], 1e-9);
        // Past the last dot, calc answers 1 and holds the last value, 300.
        dot[0] = 2452010;
        assertEquals(1, t.calc(dot));
        assertEquals(300, dot[1], 1e-9);
        // A track over an empty file has no dots, and calc answers 1 for it too.
        assertEquals(1, new Track(loader, file(".txt", ""), "\t", 1).calc(dot));
    }

    @Test
    public void utcDatesAndFixedColumns() throws Exception {
        // In UTC format, "2004/01/13 00:00:00" becomes Julian day 2453017.5, midnight being the
        // half day. The three values follow in order.
        Track t = new Track(loader, file(".txt", "2004/01/13 00:00:00 1000 -2000 3000\n2004/01/13 12:00:00 1 2 3\n"), Track.UTC, 3);
        t.readSelf();
        double[] first = (double[]) t.dots.elementAt(0);
        assertEquals(2453017.5, first[0], 1e-9);
        assertEquals(-2000, first[2], 0);
        // The ints are the end positions of the first three fields: 13, 23 and 33 characters. The
        // last field runs to the end of the line. The second line has a stray x in a field, so it
        // gives no dot.
        Track f = new Track(loader, file(".txt", " 2452792.5000  -0.32955  -0.87993  -0.38149\n 2452796.5000  -0.26423  -0.89908x -0.38983\n"), new int[] {13, 23, 33}, 3);
        f.readSelf();
        assertEquals(1, f.dots.size());
        double[] dot = (double[]) f.dots.elementAt(0);
        assertEquals(2452792.5, dot[0], 0);
        assertEquals(-0.38149, dot[3], 0);
    }

    @Test
    public void packedFileReadThroughThePacker() throws Exception {
        URL plain = file(".txt", "2452000.5\t1\n2452001.5\t2\n");
        // A gzip file at the same URL plus ".gz" holds different rows, so the values show which
        // file was read.
        OutputStream out = new GZIPOutputStream(new FileOutputStream(new File(new URL(plain + ".gz").toURI())));
        out.write("2452000.5\t10\n2452001.5\t20\n2452002.5\t30\n".getBytes());
        out.close();
        new File(new URL(plain + ".gz").toURI()).deleteOnExit();
        try {
            a.config = config("<config><packer data-packer-class=\"java.util.zip.GZIPInputStream\" packed-file-extension=\".gz\"/></config>");
            Track t = new Track(loader, plain, "\t", 1);
            t.readSelf();
            // Three dots and the value 20 prove the packed file was read, not the plain one with
            // its values 1 and 2.
            assertEquals(3, t.dots.size());
            assertEquals(20, ((double[]) t.dots.elementAt(1))[1], 0);
            // an unknown packer class falls back to the plain file
            a.config = config("<config><packer data-packer-class=\"no.such.Packer\" packed-file-extension=\".gz\"/></config>");
            t.readSelf();
            assertEquals(2, t.dots.size());
        } finally {
            // Later tests must see no packer, so the config is cleared even when an assertion
            // fails.
            a.config = null;
        }
    }

    @Test
    public void configSatellitesAndColours() throws Exception {
        Config c = config("<config><satellites resource-root=\"satfolders\">"
            + "<satellite data-type=\"kep-data\" data-id=\"A\" orbit-color=\"10 20 30\" start-mission-time=\"1 Jan 2004 00:00:00 GMT\">"
            + "<satinfo>About A</satinfo><link title=\"Home\" url=\"a.html\"/></satellite>"
            + "<satellite data-type=\"track-data\" data-id=\"B\" start-mission-time=\"not a date\"/>"
            + "</satellites></config>");
        Vector sats = loader.getConfigSats(c);
        SatActor sa = (SatActor) sats.elementAt(0), sb = (SatActor) sats.elementAt(1);
        // The data-type "kep-data" maps to dataType 2.
        assertEquals(2, sa.dataType);
        assertEquals(a.pD3.d3.getIntColor(10, 20, 30), sa.orbitColor);
        // "1 Jan 2004 00:00:00 GMT" is Julian day 2453005.5.
        assertEquals(2453005.5, sa.getTjDefaultMission(), 1e-9);
        assertEquals("About A", sa.info);
        assertEquals("a.html", sa.linksUrls.elementAt(0));
        // no colour keeps the default, an unreadable date leaves the time unset
        assertEquals(a.pD3.d3.getIntColor(0, 127, 127), sb.orbitColor);
        assertNull(sb.tjStartMission);
        // colours: found, not found, and no user-interface element at all
        ControlPanel ui = a.pUI;
        // Only bg-color is given, so the edit background stays white.
        ui.setConfigColors(config("<config><user-interface><colors bg-color=\"1,2,3\"/></user-interface></config>"));
        assertEquals(new Color(1, 2, 3), ui.bgColor);
        assertEquals(Color.white, ui.editBgColor);
        // A config with no user-interface element leaves the colours from the previous call.
        ui.setConfigColors(config("<config/>"));
        assertEquals(new Color(1, 2, 3), ui.bgColor);
    }
}
