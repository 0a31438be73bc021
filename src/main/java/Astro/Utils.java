package Astro;

/**
 * Vector, matrix and frame routines shared by Planetary and the satellite classes. Vectors are
 * double[]; a matrix is stored by rows, so element (r,c) of an n x m matrix is at m*r+c.
 */
public class Utils {

  static final double gr2rad = Math.PI/180.;
  static final double sec2rad = gr2rad/3600.;

  /**
   * IAU rotation elements of bodies 1..11 on the J2000 equator: pole right ascension alpha0 and
   * its rate per century, declination delta0 and its rate per century, prime meridian W and its
   * rate per day, all in degrees. Row 3 (the Earth) is unused: its frame turns with the sidereal
   * time.
   */
  static final double rotElem[][] = {
    {0, 0, 0, 0, 0, 0},
    {281.01, -0.033, 61.45, -0.005, 329.548, 6.1385025},        // Mercury
    {272.76, 0, 67.16, 0, 160.20, -1.4813688},                  // Venus
    {0, 0, 0, 0, 0, 0},                                         // Earth
    {317.68143, -0.1061, 52.88650, -0.0609, 176.630, 350.89198226}, // Mars
    {268.05, -0.009, 64.49, 0.003, 284.95, 870.5366420},        // Jupiter
    {40.589, -0.036, 83.537, -0.004, 38.90, 810.7939024},       // Saturn
    {257.311, 0, -15.175, 0, 203.81, -501.1600928},             // Uranus
    {299.36, 0, 43.46, 0, 253.18, 536.3128492},                 // Neptune
    {313.02, 0, 9.09, 0, 236.77, -56.3623195},                  // Pluto
    {269.9949, 0.0031, 66.5392, 0.0130, 38.3213, 13.17635815},  // Moon
    {286.13, 0, 63.87, 0, 84.10, 14.1844000}                    // Sun
  };

  /**
   * C (n x l) = A (n x m) * B (m x l).
   */
  public static void Mprod(double[] A, double[] B, double[] C, short n, short m, short l) {
    for (int r = 0; r < n; r++)
      for (int c = 0; c < l; c++) {
        double sum = 0;
        for (int k = 0; k < m; k++)
          sum += A[r*m+k]*B[k*l+c];
        C[r*l+c] = sum;
      }
  }

  public static void M3prod(double[] A, double[] B, double[] C) {
    Mprod(A, B, C, (short)3, (short)3, (short)3);
  }

  public static void MV3prod(double[] M, double[] v, double[] out) {
    Mprod(M, v, out, (short)3, (short)3, (short)1);
  }

  /**
   * At (m x n) is the transpose of A (n x m).
   */
  public static void Mtrans(double[] A, double[] At, short n, short m) {
    for (int r = 0; r < n; r++)
      for (int c = 0; c < m; c++)
        At[c*n+r] = A[r*m+c];
  }

  public static void Vprod(double[] a, double[] b, double[] c) {
    c[0] = a[1]*b[2]-a[2]*b[1];
    c[1] = a[2]*b[0]-a[0]*b[2];
    c[2] = a[0]*b[1]-a[1]*b[0];
  }

  public static double Vmod(double[] v, short n) {
    double sum = 0;
    for (int k = 0; k < n; k++)
      sum += v[k]*v[k];
    return Math.sqrt(sum);
  }

  public static void Vnorm(double[] v, double[] out, short n) {
    double mod = Vmod(v, n);
    for (int k = 0; k < n; k++)
      out[k] = v[k]/mod;
  }

  public static double SV3prod(double[] a, double[] b) {
    return a[0]*b[0]+a[1]*b[1]+a[2]*b[2];
  }

  /**
   * Remainder of x/y with the sign of x, as C fmod.
   */
  public static double FMod(double x, double y) {
    return x-y*(long)(x/y);
  }

  /**
   * Cartesian to spherical: sfk = {r, longitude in [0, 2*pi), latitude in [-pi/2, pi/2]}.
   */
  public static void Psf(double[] v, double r, double[] sfk) {
    sfk[0] = r;
    sfk[1] = Math.atan2(v[1], v[0]);
    if (sfk[1] < 0) sfk[1] += 2*Math.PI;
    sfk[2] = Math.atan2(v[2], Math.sqrt(v[0]*v[0]+v[1]*v[1]));
  }

  /**
   * Spherical {r, longitude, latitude} to Cartesian.
   */
  public static void Sfp(double[] sfk, double[] v) {
    v[0] = sfk[0]*Math.cos(sfk[2])*Math.cos(sfk[1]);
    v[1] = sfk[0]*Math.cos(sfk[2])*Math.sin(sfk[1]);
    v[2] = sfk[0]*Math.sin(sfk[2]);
  }

  /**
   * Precession matrix (IAU 1976) from the mean equator and equinox of tjFrom to those of tjTo:
   * r_to = mtr * r_from.
   */
  public static void Precession(double tjFrom, double tjTo, double[] mtr) {
    double T = (tjFrom-2451545.0)/36525.;
    double t = (tjTo-tjFrom)/36525.;
    double w = 2306.2181+(1.39656-0.000139*T)*T;
    double zeta = ((w+((0.30188-0.000344*T)+0.017998*t)*t)*t)*sec2rad;
    double z = ((w+((1.09468+0.000066*T)+0.018203*t)*t)*t)*sec2rad;
    double theta = ((2004.3109+(-0.85330-0.000217*T)*T)-((0.42665+0.000217*T)+0.041833*t)*t)*t*sec2rad;
    double cze = Math.cos(zeta), sze = Math.sin(zeta);
    double cz = Math.cos(z), sz = Math.sin(z);
    double cth = Math.cos(theta), sth = Math.sin(theta);
    mtr[0] = cze*cth*cz-sze*sz;
    mtr[1] = -sze*cth*cz-cze*sz;
    mtr[2] = -sth*cz;
    mtr[3] = cze*cth*sz+sze*cz;
    mtr[4] = -sze*cth*sz+cze*cz;
    mtr[5] = -sth*sz;
    mtr[6] = cze*sth;
    mtr[7] = -sze*sth;
    mtr[8] = cth;
  }

  /**
   * Greenwich mean sidereal time at tj, in radians within [0, 2*pi). The flag is not used.
   */
  public static double SiderialTime(double tj, boolean flag) {
    double d = tj-2451545.0;
    double T = d/36525.;
    double deg = 280.46061837+360.98564736629*d+(0.000387933-T/38710000.)*T*T;
    double sid = FMod(deg*gr2rad, 2*Math.PI);
    if (sid < 0) sid += 2*Math.PI;
    return sid;
  }

  /**
   * Body-fixed frame of body num at tj. pl_eq holds the body's axes as columns in equatorial
   * coordinates (column 0 the prime meridian, column 2 the pole); eq_pl is its transpose. For the
   * Earth, eq2K_eqCur takes J2000 to the equator of date, and the frame turns with the sidereal
   * time about that pole.
   */
  public static void PlanetographicalMatrix(double tj, short num, double[] eq2K_eqCur, double[] eq_pl, double[] pl_eq) {
    if (num == 3) {
      double sid = SiderialTime(tj, false);
      double rz[] = {Math.cos(sid), Math.sin(sid), 0, -Math.sin(sid), Math.cos(sid), 0, 0, 0, 1};
      M3prod(rz, eq2K_eqCur, eq_pl);
      Mtrans(eq_pl, pl_eq, (short)3, (short)3);
      return;
    }
    double d = tj-2451545.0;
    double T = d/36525.;
    double alpha = (rotElem[num][0]+rotElem[num][1]*T)*gr2rad;
    double delta = (rotElem[num][2]+rotElem[num][3]*T)*gr2rad;
    double W = FMod(rotElem[num][4]+rotElem[num][5]*d, 360.)*gr2rad;
    double a = Math.PI/2+alpha;
    double b = Math.PI/2-delta;
    double rza[] = {Math.cos(a), -Math.sin(a), 0, Math.sin(a), Math.cos(a), 0, 0, 0, 1};
    double rxb[] = {1, 0, 0, 0, Math.cos(b), -Math.sin(b), 0, Math.sin(b), Math.cos(b)};
    double rzw[] = {Math.cos(W), -Math.sin(W), 0, Math.sin(W), Math.cos(W), 0, 0, 0, 1};
    double tmp[] = new double[9];
    M3prod(rza, rxb, tmp);
    M3prod(tmp, rzw, pl_eq);
    Mtrans(pl_eq, eq_pl, (short)3, (short)3);
  }

  /**
   * Local horizon frame at east longitude lam and latitude fi (radians): the columns of out are
   * the unit vectors north, west and zenith in planetographic coordinates.
   */
  public static void TopoMatrix(double lam, double fi, double[] out) {
    double sl = Math.sin(lam), cl = Math.cos(lam);
    double sf = Math.sin(fi), cf = Math.cos(fi);
    out[0] = -sf*cl; out[1] = sl;  out[2] = cf*cl;
    out[3] = -sf*sl; out[4] = -cl; out[5] = cf*sl;
    out[6] = cf;     out[7] = 0;   out[8] = sf;
  }
}
