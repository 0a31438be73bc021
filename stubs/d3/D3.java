/*
 * Plain stand-in for the d3 software renderer, which is not part of this source. It keeps the
 * scene the program builds, projects it and draws it simply: single-node objects as small
 * squares, stars as dots, triangle edges as lines. Every pixel drawn also gets its object id
 * (stars: minus the node index) in idBuffer, which mouse picking reads. No textures, lighting
 * or shading: those members only store what they are given.
 *
 * View space: x to the right, y down the screen, z away from the viewer; the eye sits at
 * z = -perspective (scene units) and a scene unit is zoomcorrection * w / 4 pixels. Objects with
 * projection 1 are directions, drawn as seen from the eye at infinity.
 */
package d3;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Arrays;

public class D3 {
    public int w, h;
    public Image doubleBuffer;
    public int idBuffer[][];
    int pixel[];

    public D3Object object[] = new D3Object[16];
    public int objects = 0;
    public D3Texture texture[] = null;
    public int textures = 0;
    public int maxtextures = 0;

    public D3Matrix worldmatrix = new D3Matrix();
    public float zoomcorrection = 1;
    public float perspective = 400;
    public int zNear;

    public D3Vector light = null;
    public int ambient, reflectivity, phong;

    public D3(int w, int h) {
        resize(w, h);
    }

    public synchronized void resize(int w, int h) {
        this.w = w;
        this.h = h;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        pixel = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();
        idBuffer = new int[w][h];
        doubleBuffer = img;
    }

    public int getIntColor(int r, int g, int b) {
        return 0xFF000000 | (r & 255) << 16 | (g & 255) << 8 | (b & 255);
    }

    public int crop(int v, int min, int max) {
        return v < min ? min : (v > max ? max : v);
    }

    public synchronized int addObject(int mode, int color, String name) {
        if (objects + 1 >= object.length) {
            D3Object temp[] = new D3Object[2 * object.length];
            System.arraycopy(object, 0, temp, 0, object.length);
            object = temp;
        }
        object[++objects] = new D3Object(mode, color, name);
        return objects;
    }

    public int addNode(int obj, float x, float y, float z) {
        return addNode(obj, new D3Node(x, y, z));
    }

    /**
     * Appends a node; node[] always holds exactly node[0..nodes].
     */
    public synchronized int addNode(int obj, D3Node n) {
        D3Object o = object[obj];
        D3Node temp[] = new D3Node[o.nodes + 2];
        System.arraycopy(o.node, 0, temp, 0, o.nodes + 1);
        temp[++o.nodes] = n;
        o.node = temp;
        return o.nodes;
    }

    public synchronized void addTriangle(int obj, int i, int j, int k) {
        D3Object o = object[obj];
        if (3 * o.triangles + 3 > o.triangle.length) {
            int temp[] = new int[2 * o.triangle.length + 3];
            System.arraycopy(o.triangle, 0, temp, 0, 3 * o.triangles);
            o.triangle = temp;
        }
        o.triangle[3 * o.triangles] = i;
        o.triangle[3 * o.triangles + 1] = j;
        o.triangle[3 * o.triangles + 2] = k;
        o.triangles++;
    }

    /**
     * Turns the profile nodes of obj about the y axis in steps, joining each turn to the last.
     */
    public void generateRotationObject(int obj, int steps) {
        int k = object[obj].nodes;
        for (int s = 1; s <= steps; s++) {
            double a = 2 * Math.PI * s / steps;
            for (int j = 1; j <= k; j++) {
                D3Vector v = object[obj].node[j].v;
                addNode(obj, (float) (v.x * Math.cos(a)), v.y, (float) (-v.x * Math.sin(a)));
            }
            for (int j = (s - 1) * k + 1; j < s * k; j++) {
                addTriangle(obj, j, j + k, j + k + 1);
                addTriangle(obj, j, j + k + 1, j + 1);
            }
        }
    }

    public void shiftObject(int obj, float dx, float dy, float dz) {
        for (int j = 1; j <= object[obj].nodes; j++) {
            object[obj].node[j].v.x += dx;
            object[obj].node[j].v.y += dy;
            object[obj].node[j].v.z += dz;
        }
    }

    public void scaleObject(int obj, float s) {
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++)
                object[obj].matrix.matrix[r][c] *= s;
    }

    public void rotateObject(int obj, float ax, float ay, float az, boolean flag) {
        rotate(object[obj].matrix, ax, ay, az);
    }

    public void rotateWorld(float ax, float ay, float az) {
        rotateWorld(ax, ay, az, false);
    }

    public void rotateWorld(float ax, float ay, float az, boolean flag) {
        rotate(worldmatrix, ax, ay, az);
    }

    /**
     * Applies the turns about the x, y and z axes (degrees), in that order, after m. About an
     * axis with the other two (p, q): p' = p cos a + q sin a, q' = -p sin a + q cos a.
     */
    static void rotate(D3Matrix m, float ax, float ay, float az) {
        float angle[] = {ax, ay, az};
        int p[] = {1, 0, 0};
        int q[] = {2, 2, 1};
        for (int axis = 0; axis < 3; axis++) {
            if (angle[axis] == 0) continue;
            double a = angle[axis] * Math.PI / 180;
            float cos = (float) Math.cos(a);
            float sin = (float) Math.sin(a);
            for (int c = 0; c < 3; c++) {
                float mp = m.matrix[p[axis]][c];
                float mq = m.matrix[q[axis]][c];
                m.matrix[p[axis]][c] = mp * cos + mq * sin;
                m.matrix[q[axis]][c] = -mp * sin + mq * cos;
            }
        }
    }

    public void setWorldMatrix(D3Matrix m) {
        worldmatrix.setMatrix(m);
    }

    public void scaleWorld(float d) {
        zoomcorrection *= d;
    }

    public void resetScaleWorld(float f) {
        zoomcorrection = 1;
        scaleWorld(f);
    }

    public void setPhong(int phong) {
        this.phong = phong;
    }

    public void addLight(D3Vector direction, int type, int luminosity) {
        light = direction;
    }

    public void updateLight(D3Vector direction, int type, int luminosity) {
        light = direction;
    }

    public D3Vector getNormal(D3Vector v1, D3Vector v2, D3Vector v3) {
        float ax = v2.x - v1.x, ay = v2.y - v1.y, az = v2.z - v1.z;
        float bx = v3.x - v1.x, by = v3.y - v1.y, bz = v3.z - v1.z;
        return normalize(new D3Vector(ay * bz - az * by, az * bx - ax * bz, ax * by - ay * bx));
    }

    public static D3Vector normalize(D3Vector v) {
        float len = (float) Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
        if (len == 0) return new D3Vector(0, 0, 0);
        return new D3Vector(v.x / len, v.y / len, v.z / len);
    }

    public static D3Vector matrixvectorproduct(D3Matrix m, D3Vector v) {
        float r[] = new float[3];
        for (int i = 0; i < 3; i++)
            r[i] = m.matrix[i][0] * v.x + m.matrix[i][1] * v.y + m.matrix[i][2] * v.z;
        return new D3Vector(r[0], r[1], r[2]);
    }

    /**
     * Draws directions first, then lines, then single-node objects, so that these win the
     * id buffer.
     */
    public synchronized Image renderScene() {
        Arrays.fill(pixel, 0xFF000000);
        for (int x = 0; x < w; x++) Arrays.fill(idBuffer[x], 0);
        float s = zoomcorrection * w / 4;
        float eye = s * perspective;
        zNear = (int) (1 - eye);
        for (int i = 1; i <= objects; i++) project(object[i], s, eye);
        for (int pass = 0; pass < 3; pass++)
            for (int i = 1; i <= objects; i++) {
                D3Object o = object[i];
                int p = o.projection == 1 ? 0 : (o.mode == -1 ? 2 : 1);
                if (o.draw && p == pass) draw(o, i);
            }
        return doubleBuffer;
    }

    void project(D3Object o, float s, float eye) {
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++)
                o.matrix2.matrix[r][c] = worldmatrix.matrix[r][0] * o.matrix.matrix[0][c]
                    + worldmatrix.matrix[r][1] * o.matrix.matrix[1][c]
                    + worldmatrix.matrix[r][2] * o.matrix.matrix[2][c];
        for (int j = 1; j <= o.nodes; j++) {
            D3Node n = o.node[j];
            D3Vector v = matrixvectorproduct(o.matrix2, n.v);
            if (o.projection == 1) {
                v = normalize(v);
                n.zz = v.z > 0.01f ? 0 : Integer.MIN_VALUE;
                n.xx = (int) (w / 2 + perspective * v.x / v.z);
                n.yy = (int) (h / 2 + perspective * v.y / v.z);
            } else {
                float z = s * v.z;
                float f = eye / (eye + z);
                n.zz = z + eye < 1 ? Integer.MIN_VALUE : (int) z;
                n.xx = (int) (w / 2 + s * v.x * f);
                n.yy = (int) (h / 2 + s * v.y * f);
            }
        }
    }

    void draw(D3Object o, int id) {
        if (o.mode == -1) {
            D3Node n = o.node[1];
            if (n.zz >= zNear)
                for (int dx = -2; dx <= 2; dx++)
                    for (int dy = -2; dy <= 2; dy++) plot(n.xx + dx, n.yy + dy, o.color, id);
        } else if (o.nodes > 0 && o.node[1] instanceof D3StarNode) {
            for (int j = 1; j <= o.nodes; j++) {
                D3StarNode n = (D3StarNode) o.node[j];
                if (n.zz < zNear) continue;
                for (int dx = -n.r; dx <= n.r; dx++)
                    for (int dy = -n.r; dy <= n.r; dy++)
                        if (dx * dx + dy * dy <= n.r * n.r) plot(n.xx + dx, n.yy + dy, (int) n.tx, -j);
            }
        } else if (o.mode == -2) {
            for (int j = 1; j < o.nodes; j++) line(o.node[j], o.node[j + 1], o.color, id);
        } else {
            for (int t = 0; t < 3 * o.triangles; t += 3) {
                D3Node a = o.node[o.triangle[t]], b = o.node[o.triangle[t + 1]], c = o.node[o.triangle[t + 2]];
                line(a, b, o.color, id);
                line(b, c, o.color, id);
                line(c, a, o.color, id);
            }
        }
    }

    /**
     * Draws the part of the segment that lies on the screen.
     */
    void line(D3Node a, D3Node b, int color, int id) {
        if (a.zz < zNear || b.zz < zNear) return;
        float x0 = a.xx, y0 = a.yy, dx = b.xx - x0, dy = b.yy - y0;
        float t0 = 0, t1 = 1;
        float p[] = {-dx, dx, -dy, dy};
        float q[] = {x0, w - 1 - x0, y0, h - 1 - y0};
        for (int k = 0; k < 4; k++) {
            if (p[k] == 0) {
                if (q[k] < 0) return;
            } else if (p[k] < 0) {
                t0 = Math.max(t0, q[k] / p[k]);
            } else {
                t1 = Math.min(t1, q[k] / p[k]);
            }
        }
        if (t0 > t1) return;
        int steps = (int) (Math.max(Math.abs(dx), Math.abs(dy)) * (t1 - t0)) + 1;
        for (int i = 0; i <= steps; i++) {
            float t = t0 + (t1 - t0) * i / steps;
            plot(Math.round(x0 + t * dx), Math.round(y0 + t * dy), color, id);
        }
    }

    void plot(int x, int y, int color, int id) {
        if (x < 0 || x >= w || y < 0 || y >= h) return;
        pixel[y * w + x] = color;
        idBuffer[x][y] = id;
    }
}
