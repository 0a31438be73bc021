/*
 * Plain stand-in for the d3 software renderer, which is not part of this source: a 3D vector.
 */
package d3;

public class D3Vector {
    public float x, y, z;

    public D3Vector(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
