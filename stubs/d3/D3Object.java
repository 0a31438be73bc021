/*
 * Plain stand-in for the d3 software renderer, which is not part of this source: one object of
 * the scene, with its nodes node[1..nodes] and its triangles. matrix places the object in the
 * world; matrix2 is worldmatrix times matrix, as used in the last render.
 */
package d3;

import java.awt.Image;

public class D3Object {
    public String name, type, info;
    public Image view;
    public boolean draw;
    public int color, mode, projection, texture, textureIcon;
    public D3Node node[] = new D3Node[1];
    public int nodes = 0;
    public D3Matrix matrix = new D3Matrix();
    public D3Matrix matrix2 = new D3Matrix();
    int triangle[] = new int[0];
    int triangles = 0;

    public D3Object(int mode, int color, String name) {
        this.mode = mode;
        this.color = color;
        this.name = name;
    }
}
