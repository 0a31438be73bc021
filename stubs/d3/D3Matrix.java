/*
 * Plain stand-in for the d3 software renderer, which is not part of this source: a 3x3 matrix,
 * indexed [row][column], that starts as the identity.
 */
package d3;

public class D3Matrix {
    public float matrix[][] = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};

    public void setMatrix(D3Matrix m) {
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++)
                matrix[r][c] = m.matrix[r][c];
    }
}
