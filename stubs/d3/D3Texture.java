/*
 * Plain stand-in for the d3 software renderer, which is not part of this source: a texture's
 * size and pixels, stored only; the stand-in draws no textures.
 */
package d3;

public class D3Texture {
    public int w, h;
    public int pixel[][];
}
