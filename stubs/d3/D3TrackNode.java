/*
 * Plain stand-in for the d3 software renderer, which is not part of this source: a track point
 * with its Julian date.
 */
package d3;

import java.util.StringTokenizer;

public class D3TrackNode extends D3Node {
    public double tj;

    public D3TrackNode(double tj, float x, float y, float z) {
        super(x, y, z);
        this.tj = tj;
    }

    /**
     * Reads a line "tj x y z" of blank-separated numbers.
     */
    public D3TrackNode(String line) {
        this(new StringTokenizer(line));
    }

    private D3TrackNode(StringTokenizer t) {
        this(Double.valueOf(t.nextToken()).doubleValue(), Float.valueOf(t.nextToken()).floatValue(),
             Float.valueOf(t.nextToken()).floatValue(), Float.valueOf(t.nextToken()).floatValue());
    }
}
