/*
 * Plain stand-in for the d3 software renderer, which is not part of this source: a node with its
 * position v, normal n and texture coordinates tx, ty. Each render sets xx, yy (screen pixels)
 * and zz (depth in pixels).
 */
package d3;

public class D3Node {
    public D3Vector v;
    public D3Vector n = new D3Vector(0, 0, 0);
    public float tx, ty;
    public int xx, yy, zz;

    public D3Node(float x, float y, float z) {
        v = new D3Vector(x, y, z);
    }
}
