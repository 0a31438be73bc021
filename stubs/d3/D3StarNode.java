/*
 * Plain stand-in for the d3 software renderer, which is not part of this source: a star, drawn
 * as a dot of radius r.
 */
package d3;

import esa.Star;

public class D3StarNode extends D3Node {
    public Star star;
    public int r;
    public boolean dark;

    public D3StarNode(Star star, float x, float y, float z, int r, boolean dark) {
        super(x, y, z);
        this.star = star;
        this.r = r;
        this.dark = dark;
    }
}
