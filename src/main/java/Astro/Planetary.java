/*
 * Computes positions and velocities of eleven bodies, indexed 1 to 11, from mean orbital elements
 * given as polynomials in time, and converts sky directions between equatorial and horizon frames
 * for one observer. The constructor fills the element tables. GetElem2KEcl evaluates them at a
 * Julian date, GetCoor2KEcl passes them to ElementsToVector for ecliptic J2000 vectors, and
 * GetCoor2k rotates those into the J2000 equator. GetCoorCurPlgr and GetCoorTopo then apply date
 * frames and observer frames. SetObserver fills the observer matrices that GetCoorTopo,
 * FromRAToAzm and FromAzmToRA read, so it must be called before them.
 */
package Astro;

/**
 * Each instance keeps its own observer state, so a SetObserver call changes the results of later
 * topocentric and azimuth calls on that same object.
 */
public class Planetary {

  /**
   * Per-body reference epoch that dt is measured from; slots 1 to 11 get 2451545.0 in the
   * constructor and slot 0 stays 0.
   */
  double t0[];
  /**
   * Element tables: the row is the body index and column k is the coefficient of dt to the power
   * k, summed by GetElem2KEcl; row 0 is never filled and stays all zero.
   */
  double a[][];
  double e[][];
  double i[][];
  double w[][];
  /**
   * om, w, i and L hold radians. Base values are written in degrees and rates in arcseconds, both
   * converted as they are stored.
   */
  double om[][];
  double L[][];

  /**
   * Tilt in radians of the rotation about the x axis between ecliptic and equatorial axes. se and
   * ce are computed once from it when the object is built, so changing eps2K afterwards leaves
   * them at the old angle.
   */
  double eps2K = 0.4090928042223289;
  double se = Math.sin(eps2K);
  double ce = Math.cos(eps2K);

  /**
   * Stays all zero until SetObserver fills it from the observer's longitude and latitude;
   * GetCoorTopo and both azimuth converters multiply by it.
   */
  double topoMtrx[] = new double[9];
  /**
   * Set by SetObserver to the transpose of the product of m_Pl_Eq and topoMtrx; public for outside
   * callers and not read inside this class.
   */
  public double mtrEq_Topo[] = new double[9];

  /**
   * Precession matrix from the J2000 epoch to the date of the last SetObserver call; both azimuth
   * converters use it when calc_reduction is true.
   */
  double m_Eq2K_EqCur[] = new double[9];
  /**
   * Filled by SetObserver from PlanetographicalMatrix for body 3 at that date; all zero before
   * that call.
   */
  double m_Pl_Eq[] = new double[9];

  /**
   * Observer position that SetObserver builds from a fixed radius and the observer angles and then
   * rotates; not read inside this class.
   */
  public double vecObs[] = new double[3];

  /**
   * Observer east longitude and latitude in radians; the constructor defaults to 0 and 55 degrees,
   * and SetObserver overwrites both.
   */
  double obsLam, obsFi;

  double gr2rad = Math.PI/180.;

  protected static final double kAU = 149597870.66;
  private static final double gmS = 0.0002959122082855911;

  /**
   * Indexed like the element rows: slot 0 is 0 and slot 11 is gmS. ElementsToVector receives the
   * central body's entry: the Earth's for the Moon (10), gmS for every other body.
   */
  protected static double gm[] = {
    0.,
    4.912547451450812e-11,
    7.243456209632766e-10,
    8.88769273432805e-10,
    9.549528942224058e-11,
    2.825328644877726e-07,
    8.45825949079866e-08,
    1.293944677448035e-08,
    1.5321125001842762e-08,
    9.86374027618637e-11,
    7.225754701478575e-08,
    gmS
  };

  public static final double rPl[] = {
    0.,
    1.630838720655892e-05,
    4.0453784357360854e-05,
    4.2635232519425224e-05,
    2.2707542460417532e-05,
    0.0004778945026729968,
    0.0004028666967925946,
    0.00017085136230374204,
    0.00016553711554011767,
    7.988081613246674e-06,
    1.161781242160897e-05,
    0.004652472638342832
  };

  /**
   * Fills only the element tables and the default observer angles; the observer matrices stay zero
   * until SetObserver runs.
   */
  public Planetary() {
    // Same value as kAU; used only to put the Moon-row semi-major axis and its rate into the unit
    // of the planet rows.
    double au = 1.49597870660000000000e8;

    t0 = new double[12];
    a = new double[12][7];
    e = new double[12][7];
    i = new double[12][7];
    w = new double[12][7];
    om = new double[12][7];
    L = new double[12][7];

    // Converts arcseconds to radians for the rate coefficients, which are given in arcseconds per
    // unit of dt.
    double sec2rad = gr2rad / 3600.;

    // Starts at 1, so index 0 keeps a zero epoch and zero elements.
    for (int k = 1; k < 12; k++)
      t0[k] = 2451545.0;
    // Elliptic elements of the planets on the 2K ecliptic and their rates

    a[1][0]= 0.38709830980000000e+0000;
    a[1][1]= 0.00000000000000000e+0000; a[1][2]= 0.00000000000000000e+0000; a[1][3]= 0.00000000000000000e+0000; a[1][4]= 0.00000000000000000e+0000;
    a[1][5]= 0.00000000000000000e+0000; a[1][6]= 0.00000000000000000e+0000;

    a[2][0]= 0.72332982000000000e+0000;
    a[2][1]= 0.00000000000000000e+0000; a[2][2]= 0.00000000000000000e+0000; a[2][3]= 0.00000000000000000e+0000; a[2][4]= 0.00000000000000000e+0000;
    a[2][5]= 0.00000000000000000e+0000; a[2][6]= 0.00000000000000000e+0000;


    a[3][0]= 1.00000101780000000e+0000;
    a[3][1]= 0.00000000000000000e+0000; a[3][2]= 0.00000000000000000e+0000; a[3][3]= 0.00000000000000000e+0000; a[3][4]= 0.00000000000000000e+0000;
    a[3][5]= 0.00000000000000000e+0000; a[3][6]= 0.00000000000000000e+0000;

    a[4][0]= 1.52367934190000000e+0000;
    a[4][1]= 3.00000000000000000e-0010; a[4][2]= 0.00000000000000000e+0000; a[4][3]= 0.00000000000000000e+0000; a[4][4]= 0.00000000000000000e+0000;
    a[4][5]= 0.00000000000000000e+0000; a[4][6]= 0.00000000000000000e+0000;


    a[5][0]= 5.20260320920000000e+0000;
    a[5][1]=  -1.91320000000000000e-0006; a[5][2]=  -3.90000000000000000e-0009; a[5][3]= -6.00000000000000000e-0009;
    a[5][4]=  -1.00000000000000000e-0009; a[5][5]=   1.00000000000000000e-0010; a[5][6]=   0.00000000000000000e+0000;

    a[6][0]= 9.55490919150000000e+0000;
    a[6][1]=  -2.13896000000000000e-0005; a[6][2]=   4.44000000000000000e-0008; a[6][3]=  6.70000000000000000e-0008;
    a[6][4]=   1.10000000000000000e-0008; a[6][5]=  -7.00000000000000000e-0010; a[6][6]=  -1.00000000000000000e-0010;


    a[7][0]= 1.92184460618000000e+0001;
    a[7][1]=  -3.71600000000000000e-0007; a[7][2]=   9.79000000000000000e-0008; a[7][3]= 0.00000000000000000e+0000;
    a[7][4]= 0.00000000000000000e+0000; a[7][5]= 0.00000000000000000e+0000; a[7][6]= 0.00000000000000000e+0000;

    a[8][0]= 3.01103868694000000e+0001;
    a[8][1]=  -1.66350000000000000e-0006; a[8][2]= 0.00000000000000000e+0000; a[8][3]= 0.00000000000000000e+0000;
    a[8][4]= 0.00000000000000000e+0000; a[8][5]= 0.00000000000000000e+0000; a[8][6]= 0.00000000000000000e+0000;

    a[9][0]= 3.94816867700000000e+0001;
    a[9][1]=  -7.69120000000000000e-0004; a[9][2]= 0.00000000000000000e+0000; a[9][3]= 0.00000000000000000e+0000;
    a[9][4]= 0.00000000000000000e+0000; a[9][5]= 0.00000000000000000e+0000; a[9][6]= 0.00000000000000000e+0000;

    // Only this row is divided by au; its values are written in the larger unit, and the division
    // makes them comparable with a[3][0], which is close to 1.
    a[10][0]= 383397.7725/au;
    a[10][1]= 0.004/au; a[10][2]= 0.00000000000000000e+0000; a[10][3]= 0.00000000000000000e+0000;
    a[10][4]= 0.00000000000000000e+0000; a[10][5]= 0.00000000000000000e+0000; a[10][6]= 0.00000000000000000e+0000;

    // Row 11 reuses the body-3 orbit; GetCoor2KEcl then negates its result, which gives the
    // opposite vector of the body-3 orbit.
    a[11][0]= a[3][0];
    a[11][1]= 0.; a[11][2]= 0.; a[11][3]= 0.;
    a[11][4]= 0.; a[11][5]= 0.; a[11][6]= 0.;

    e[1][0]= 2.05631752600000000e-0001;
    e[1][1]= 2.04065300000000000e-0004; e[1][2]= -2.83490000000000000e-0006; e[1][3]= -1.80500000000000000e-0007;
    e[1][4]= 2.30000000000000000e-0009; e[1][5]= -2.00000000000000000e-0010; e[1][6]= 0.00000000000000000e+0000;

    e[2][0]= 6.77191640000000000e-0003;
    e[2][1]= -4.77652100000000000e-0004; e[2][2]= 9.81270000000000000e-0006; e[2][3]= 4.63900000000000000e-0007;
    e[2][4]= 1.23000000000000000e-0008; e[2][5]= -3.00000000000000000e-0010; e[2][6]= 0.00000000000000000e+0000;

    e[3][0]= 1.67086342000000000e-0002;
    e[3][1]= -4.20365400000000000e-0004; e[3][2]= -1.26734000000000000e-0005; e[3][3]= 1.44400000000000000e-0007;
    e[3][4]= -2.00000000000000000e-0010; e[3][5]= 3.00000000000000000e-0010; e[3][6]= 0.00000000000000000e+0000;


    e[4][0]= 9.34006477000000000e-0002;
    e[4][1]= 9.04843800000000000e-0004; e[4][2]= -8.06410000000000000e-0006; e[4][3]= -2.51900000000000000e-0007;
    e[4][4]= 1.24000000000000000e-0008; e[4][5]= -1.00000000000000000e-0009; e[4][6]= 0.00000000000000000e+0000;

    e[5][0]= 4.84979255000000000e-0002;
    e[5][1]= 1.63225420000000000e-0003; e[5][2]= -4.71366000000000000e-0005; e[5][3]= -2.00630000000000000e-0006;
    e[5][4]= 1.01800000000000000e-0007; e[5][5]= -2.10000000000000000e-0009; e[5][6]= 1.00000000000000000e-0010;


    e[6][0]= 5.55481426000000000e-0002;
    e[6][1]= -3.46640620000000000e-0003; e[6][2]= -6.43639000000000000e-0005; e[6][3]= -3.39560000000000000e-0006;
    e[6][4]= -2.19000000000000000e-0008; e[6][5]= -3.00000000000000000e-0010; e[6][6]= 6.00000000000000000e-0010;


    e[7][0]= 4.63812221000000000e-0002;
    e[7][1]= -2.72929300000000000e-0004; e[7][2]= 7.89130000000000000e-0006; e[7][3]= 2.44700000000000000e-0007;
    e[7][4]= -1.71000000000000000e-0008; e[7][5]= 0.00000000000000000e+0000; e[7][6]= 0.00000000000000000e+0000;

    e[8][0]= 9.45574700000000000e-0003;
    e[8][1]= 6.03263000000000000e-0005; e[8][2]= 0.00000000000000000e+0000; e[8][3]= -4.83000000000000000e-0008;
    e[8][4]= 0.00000000000000000e+0000; e[8][5]= 0.00000000000000000e+0000; e[8][6]= 0.00000000000000000e+0000;


    e[9][0]= 2.48807660000000000e-0001;
    e[9][1]= 6.46500000000000000e-0005; e[9][2]= 0.00000000000000000e+0000; e[9][3]= 0.00000000000000000e+0000;
    e[9][4]= 0.00000000000000000e+0000; e[9][5]= 0.00000000000000000e+0000; e[9][6]= 0.00000000000000000e+0000;


    e[10][0]= 5.55455260000000000e-0002;
    e[10][1]= -1.60000000000000000e-0008; e[10][2]= 0.00000000000000000e+0000; e[10][3]= 0.00000000000000000e+0000;
    e[10][4]= 0.00000000000000000e+0000; e[10][5]= 0.00000000000000000e+0000; e[10][6]= 0.00000000000000000e+0000;

    // Copied from row 3 by value at construction, so later edits to row 3 in code must come before
    // these lines to carry over.
    e[11][0]= e[3][0];
    e[11][1]= e[3][1];
    e[11][2]= e[3][2];
    e[11][3]= e[3][3];
    e[11][4]= e[3][4];
    e[11][5]= e[3][5];
    e[11][6]= e[3][6];


    i[1][0]= 7.00498625*gr2rad;
    i[1][1]=  -214.25629*sec2rad; i[1][2]= .28977*sec2rad; i[1][3]= .15421*sec2rad;
    i[1][4]= -.00169*sec2rad; i[1][5]=  -.00002*sec2rad; i[1][6]=  .00000000000000000e+0000;

    i[2][0]= 3.39466189*gr2rad;
    i[2][1]=  -30.84437*sec2rad; i[2][2]= -11.67836*sec2rad; i[2][3]= .03338*sec2rad;
    i[2][4]= .00269*sec2rad; i[2][5]= .00004*sec2rad; i[2][6]=  .0000000000000000000e+0000;

    i[3][0]= 0.0*gr2rad;
    i[3][1]= 469.97289*sec2rad; i[3][2]= -3.35053*sec2rad; i[3][3]= -.12374*sec2rad;
    i[3][4]= .00027*sec2rad; i[3][5]= -.00001*sec2rad; i[3][6]=  .00001*sec2rad;

    i[4][0]= 1.84972648*gr2rad;
    i[4][1]= -293.31722*sec2rad; i[4][2]= -8.11830*sec2rad; i[4][3]= -.10326*sec2rad;
    i[4][4]= -.00153*sec2rad; i[4][5]= .00048*sec2rad; i[4][6]=  .0000000000000000000e+0000;

    i[5][0]= 1.30326698*gr2rad;
    i[5][1]= -71.55890*sec2rad; i[5][2]= 11.95297*sec2rad; i[5][3]= .34909*sec2rad;
    i[5][4]= -.02710*sec2rad; i[5][5]=  -.00124*sec2rad; i[5][6]= .00003*sec2rad;

    i[6][0]= 2.48887878*gr2rad;
    i[6][1]= 91.85195*sec2rad; i[6][2]= -17.66225*sec2rad; i[6][3]= .06105*sec2rad;
    i[6][4]= .02638*sec2rad; i[6][5]= -.00152*sec2rad; i[6][6]= -.00012*sec2rad;


    i[7][0]= 0.77319689*gr2rad;
    i[7][1]= -60.72723*sec2rad; i[7][2]= 1.25759*sec2rad; i[7][3]= .05808*sec2rad;
    i[7][4]= .00031*sec2rad; i[7][5]= 0.0; i[7][6]= 0.0;

    i[8][0]= 1.76995259*gr2rad;
    i[8][1]= 8.12333*sec2rad; i[8][2]= .08135*sec2rad; i[8][3]= -.00046*sec2rad;
    i[8][4]= 0.0; i[8][5]= 0.0; i[8][6]= 0.0;

    i[9][0]= 17.14175*gr2rad;
    i[9][1]= 11.07*sec2rad; i[9][2]= 0.;i[9][3]= 0.;
    i[9][4]= 0.; i[9][5]= 0.; i[9][6]= 0.;

    i[10][0]= 5.15668983*gr2rad;
    i[10][1]=  -.00008*sec2rad; i[10][2]= .02966*sec2rad; i[10][3]=  -.000042*sec2rad;
    i[10][4]=   -.00000013*sec2rad; i[10][5]= 0.0; i[10][6]= 0.00000;

    // Copies row 3 as well; the om and w rows for index 11 further down repeat row 3 as literals
    // instead of copying.
    i[11][0]= i[3][0];
    i[11][1]= i[3][1];i[11][2]= i[3][2];
    i[11][3]= i[3][3];i[11][4]= i[3][4];
    i[11][5]= i[3][5];i[11][6]= i[3][6];


    om[1][0]= 48.33089304*gr2rad;
    om[1][1]= -4515.21727*sec2rad; om[1][2]= -31.79892*sec2rad; om[1][3]= -.71933*sec2rad;
    om[1][4]= .01242*sec2rad; om[1][5]= 0.0; om[1][6]= 0.0;

    om[2][0]= 76.67992019*gr2rad;
    om[2][1]= -10008.48154*sec2rad; om[2][2]= -51.32614*sec2rad; om[2][3]= -.58910*sec2rad;
    om[2][4]= -.04665*sec2rad; om[2][5]= 0.0; om[3][6]= 0.0;

    om[3][0]= 174.87317577*gr2rad;
    om[3][1]= -8679.27034*sec2rad; om[3][2]= 15.34191*sec2rad; om[3][3]= .00532*sec2rad;
    om[3][4]= -.03734*sec2rad; om[3][5]= -.00073*sec2rad; om[3][6]= .00004*sec2rad;


    om[4][0]= 49.55809321*gr2rad;
    om[4][1]= -10620.90088*sec2rad; om[4][2]= -230.57416*sec2rad; om[4][3]= -7.06942*sec2rad;
    om[4][4]= -.68920*sec2rad; om[4][5]= -.05829*sec2rad; om[4][6]= 0.0;

    om[5][0]= 100.46440702*gr2rad;
    om[5][1]= 6362.03561*sec2rad; om[5][2]= 326.52178*sec2rad; om[5][3]= -26.18091*sec2rad;
    om[5][4]= -2.10322*sec2rad; om[5][5]= .04453*sec2rad; om[5][6]= 0.0;



    om[6][0]= 113.66550252*gr2rad;
    om[6][1]= -9240.19942*sec2rad; om[6][2]= -66.23743*sec2rad; om[6][3]= 1.72778*sec2rad;
    om[6][4]= .26990*sec2rad; om[6][5]= .03610*sec2rad; om[6][6]= -.00248*sec2rad;

    om[7][0]= 74.00595701*gr2rad;
    om[7][1]= 2669.15033*sec2rad; om[7][2]= 145.93964*sec2rad; om[7][3]= .42917*sec2rad;
    om[7][4]= -.09120*sec2rad; om[7][5]= 0.0; om[7][6]= 0.0;


    om[8][0]= 131.78405702*gr2rad;
    om[8][1]= -221.94322*sec2rad; om[8][2]= -.78728*sec2rad; om[8][3]= -.28070*sec2rad;
    om[8][4]= .00049*sec2rad; om[8][5]= 0.0; om[8][6]= 0.0;

    om[9][0]= 110.30347*gr2rad;
    om[9][1]= -37.33*sec2rad; om[9][2]= 0.0; om[9][3]= 0.0;
    om[9][4]= 0.0; om[9][5]= 0.0; om[9][6]= 0.0;


    om[10][0]= 125.04455501*gr2rad;
    om[10][1]= -6967919.3631*sec2rad; om[10][2]= 6.360200*sec2rad; om[10][3]= .007625*sec2rad;
    om[10][4]= -.00003586*sec2rad; om[10][5]= 0.0; om[10][6]= 0.0;


    // These literals duplicate om[3], and the w[11] row duplicates w[3]. An edit to either body-3
    // row must be repeated here, or body 11 will stop matching body 3.
    om[11][0]= 174.87317577*gr2rad;
    om[11][1]= -8679.27034*sec2rad; om[11][2]= 15.34191*sec2rad; om[11][3]= .00532*sec2rad;
    om[11][4]= -.03734*sec2rad; om[11][5]= -.00073*sec2rad; om[11][6]= .00004*sec2rad;



    w[1][0]= 77.45611904*gr2rad;
    w[1][1]= 5719.11590*sec2rad; w[1][2]= -4.83016*sec2rad; w[1][3]= -.02464*sec2rad;
    w[1][4]=  -.00016*sec2rad; w[1][5]= .00004*sec2rad; w[1][6]= 0.0;

    w[2][0]= 131.563703*gr2rad;
    w[2][1]= 175.48640*sec2rad; w[2][2]= -498.48184*sec2rad; w[2][3]= -20.50042*sec2rad;
    w[2][4]= -.72432*sec2rad; w[2][5]= .00224*sec2rad; w[2][6]= 0.0;

    w[3][0]= 102.93734808*gr2rad;
    w[3][1]= 11612.35290*sec2rad; w[3][2]= 53.27577*sec2rad; w[3][3]= -.14095*sec2rad;
    w[3][4]= .11440*sec2rad; w[3][5]= .00478*sec2rad; w[3][6]= 0.0; //For Earth/moon barycentre!!


    w[4][0]= 336.06023395*gr2rad;
    w[4][1]= 15980.45908*sec2rad; w[4][2]= -62.32800*sec2rad; w[4][3]= 1.86464*sec2rad;
    w[4][4]= -.04603*sec2rad; w[4][5]= -.00164*sec2rad; w[4][6]= 0.0;

    w[5][0]= 14.33120687*gr2rad;
    w[5][1]= 7758.75163*sec2rad; w[5][2]= 259.95938*sec2rad; w[5][3]= -16.14731*sec2rad;
    w[5][4]= .74704*sec2rad; w[5][5]= -.02087*sec2rad; w[5][6]= -.00016*sec2rad;

    w[6][0]= 93.05723748*gr2rad;
    w[6][1]= 20395.49439*sec2rad; w[6][2]= 190.25952*sec2rad; w[6][3]= 17.68303*sec2rad;
    w[6][4]= 1.23148*sec2rad; w[6][5]= .10310*sec2rad; w[6][6]= .00702*sec2rad;

    w[7][0]= 173.00529106*gr2rad;
    w[7][1]= 3215.56238*sec2rad; w[7][2]= -34.09288*sec2rad; w[7][3]= 1.48909*sec2rad;
    w[7][4]= .06600*sec2rad; w[7][5]= 0.0; w[7][6]= 0.0;


    w[8][0]= 48.12027554*gr2rad;
    w[8][1]= 1050.71912*sec2rad; w[8][2]= 27.39717*sec2rad; w[8][3]= 0.0;
    w[8][4]= 0.0; w[8][5]= 0.0; w[8][6]= 0.0;

    w[9][0]= 224.06676*gr2rad;
    w[9][1]= -132.25*sec2rad; w[9][2]= 0.0; w[9][3]= 0.0;
    w[9][4]= 0.0; w[9][5]= 0.0; w[9][6]= 0.0;

    w[10][0]= 83.35324312*gr2rad;
    w[10][1]= 14643420.2669*sec2rad; w[10][2]= -38.27020*sec2rad; w[10][3]= -.045047*sec2rad;
    w[10][4]= .00021301*sec2rad; w[10][5]= 0.0; w[10][6]= 0.0;

    w[11][0]= 102.93734808*gr2rad;
    w[11][1]= 11612.35290*sec2rad; w[11][2]= 53.27577*sec2rad; w[11][3]= -.14095*sec2rad;
    w[11][4]= .11440*sec2rad; w[11][5]= .00478*sec2rad; w[11][6]= 0.0; //For Earth/moon barycentre!!


    L[1][0]= 252.25090552*gr2rad;
    L[1][1]= 5381016286.88982*sec2rad; L[1][2]= -1.92789*sec2rad; L[1][3]= .00639*sec2rad;
    L[1][4]= 0.0; L[1][5]= 0.0; L[1][6]= 0.0;

    L[2][0]= 181.97980085*gr2rad;
    L[2][1]= 2106641364.33548*sec2rad; L[2][2]= .59381*sec2rad; L[2][3]= -.00627*sec2rad;
    L[2][4]= 0.0; L[2][5]= 0.0; L[2][6]= 0.0;

    L[3][0]= 100.46645683*gr2rad;
    L[3][1]= 1295977422.83429*sec2rad; L[3][2]= -2.04411*sec2rad; L[3][3]= -.00523*sec2rad;
    L[3][4]= 0.0; L[3][5]= 0.0; L[3][6]= 0.0;

    L[4][0]= 355.43299958*gr2rad;
    L[4][1]= 689050774.93988*sec2rad; L[4][2]= .94264*sec2rad; L[4][3]= -.01043*sec2rad;
    L[4][4]= 0.0; L[4][5]= 0.0; L[4][6]= 0.0;

    L[5][0]= 34.35151874*gr2rad;
    L[5][1]= 109256603.77991*sec2rad; L[5][2]= -30.60378*sec2rad; L[5][3]= .05706*sec2rad;
    L[5][4]= .04667*sec2rad; L[5][5]= .00591*sec2rad; L[5][6]= -.00034*sec2rad;

    L[6][0]= 50.0774443*gr2rad;
    L[6][1]= 43996098.55732*sec2rad; L[6][2]= 75.61614*sec2rad; L[6][3]= -.16618*sec2rad;
    L[6][4]= -.11484*sec2rad; L[6][5]= -.01452*sec2rad; L[6][6]= .00083*sec2rad;

    L[7][0]= 314.05500511*gr2rad;
    L[7][1]= 15424811.93933*sec2rad; L[7][2]= -1.75083*sec2rad; L[7][3]= .02156*sec2rad;
    L[7][4]= 0.0; L[7][5]= 0.0; L[7][6]= 0.0;

    L[8][0]= 304.34866548*gr2rad;
    L[8][1]= 7865503.20744*sec2rad; L[8][2]= .21103*sec2rad; L[8][3]= -.00895*sec2rad;
    L[8][4]= 0.0; L[8][5]= 0.0; L[8][6]= 0.0;

    L[9][0]= 238.92881*gr2rad;
    L[9][1]= 522747.9*sec2rad; L[9][2]= 0.;L[9][3]= 0.;
    L[9][4]= 0.; L[9][5]= 0.; L[9][6]= 0.;


    L[10][0]= 218.31664563*gr2rad;
    L[10][1]= 1732559343.48470*sec2rad; L[10][2]= -6.39100*sec2rad; L[10][3]= .006588*sec2rad;
    L[10][4]= -.00003169*sec2rad; L[10][5]= 0.0; L[10][6]= 0.0;

    L[11][0]= L[3][0];
    L[11][1]= L[3][1];
    L[11][2]= L[3][2];
    L[11][3]= L[3][3];
    L[11][4]= L[3][4];
    L[11][5]= L[3][5];
    L[11][6]= L[3][6];


    // Defaults only; without a SetObserver call these angles are not turned into the observer
    // matrices.
    obsLam = 0;
    obsFi = 55*gr2rad;
  }

  /**
   * Gets ecliptic J2000 vectors and turns them about the x axis by eps2K. For example, the
   * ecliptic unit y (0, 1, 0) becomes about (0, 0.9175, 0.3978). outRV needs at least 3 entries,
   * or 6 when whatCalc is not 0.
   */
  public void GetCoor2k (int nPl, double tj, double[] outRV, short whatCalc) {
    double rv[] = new double[6];

    GetCoor2KEcl (nPl, tj, rv, whatCalc);

    outRV[0] = rv[0];
    outRV[1] = rv[1]*ce-rv[2]*se;
    outRV[2] = rv[1]*se+rv[2]*ce;

    // With whatCalc 0, outRV[3..5] are left as the caller had them.
    if(whatCalc!=0){
      outRV[3] = rv[3];
      outRV[4] = rv[4]*ce-rv[5]*se;
      outRV[5] = rv[4]*se+rv[5]*ce;
    }
  }//End of getCoor2K

  /**
   * Builds a frame for body num from its pole and its orbit plane, writes it to eq_plEq and
   * returns a rotation angle. eq2K_eqCur is passed through to PlanetographicalMatrix. eq_plEq
   * needs 9 entries.
   */
  public double PlanetoequatorialMatrix(double tj, int num, double[] eq2K_eqCur, double[] eq_plEq) {
    double eq_pl[] = {1, 0, 0, 0, 1, 0, 0, 0, 1};
    double pl_eq[] = {1, 0, 0, 0, 1, 0, 0, 0, 1};

    Utils.PlanetographicalMatrix (tj, (short ) num, eq2K_eqCur, eq_pl, pl_eq);

    // Third column of pl_eq in row-major order, taken as the body's pole.
    double pole[]= { pl_eq [2] ,  pl_eq [5] , pl_eq [8] };

      double elem[] = {1, 0, 0, 0, 0, 0};

      // Only the inclination (elem[2]) and node (elem[3]) are used; the initial values in elem are
      // all overwritten.
      GetElem2KEcl(num, tj, elem);
      double sinI = Math.sin(elem[2]);
      double cosI = Math.cos(elem[2]);

      double sinOm = Math.sin(elem[3]);
      double cosOm = Math.cos(elem[3]);

      // orbit normal in ecliptic and in equatorial frame
      double cEcl[] = {
                              sinOm*sinI,
                              -cosOm*sinI,
                              cosI};
      // Same x-axis rotation as GetCoor2k, so c is the orbit normal on the J2000 equator, in the
      // frame of pole.
      double c[] = {
                           cEcl[0],
                           cEcl[1]*ce-cEcl[2]*se,
                           cEcl[1]*se+cEcl[2]*ce
      };

      // Utils.Vprod combines pole with the orbit normal, and Vnorm rescales the result into
      // equinox. solstice is then formed from pole and equinox, so the three rows below share pole
      // as their third axis.
      double vprod[] = {1, 0, 0};
      Utils.Vprod(pole, c, vprod);
      double equinox[] = {1, 0, 0};
      Utils.Vnorm(vprod, equinox, (short)3);
      double solstice[] = {0, 1, 0};
      Utils.Vprod(pole, equinox, solstice);


      System.out.println("vprod = ("+vprod[0]+", "+vprod[1]+", "+vprod[2]+");");
      System.out.println("equinox = ("+equinox[0]+", "+equinox[1]+", "+equinox[2]+");");
      System.out.println("solstice = ("+solstice[0]+", "+solstice[1]+", "+solstice[2]+");");
      System.out.println("pole = ("+pole[0]+", "+pole[1]+", "+pole[2]+");");

      double sfk[] = {1, 0, 0};
      Utils.Psf(pole, Utils.Vmod(pole, (short)3), sfk);
      System.out.println("pole(r, al, del) = ("+sfk[0]+", "+(180*sfk[1]/Math.PI)+", "+(180*sfk[2]/Math.PI)+");");
      System.out.println("c = ("+c[0]+", "+c[1]+", "+c[2]+");");
      System.out.println("cEcl = ("+cEcl[0]+", "+cEcl[1]+", "+cEcl[2]+");");

      // Row-major result: row 0 is equinox, row 1 is solstice and row 2 is pole.
      for (int i=0; i<3; i++) {
        eq_plEq[i] = equinox[i];
        eq_plEq[i+3] = solstice[i];
        eq_plEq[i+6] = pole[i];

      }

      // First column of pl_eq. The returned angle is atan2 of its SV3prod values with solstice and
      // equinox, so it lies in (-pi, pi] and is measured from equinox toward solstice.
      double greenwich[] = {pl_eq[0], pl_eq[3], pl_eq[6]};
      double sinSid = Utils.SV3prod(greenwich, solstice);
      double cosSid = Utils.SV3prod(greenwich, equinox);

      double siderialTime = Math.atan2(sinSid, cosSid);

      return siderialTime;


  }//End of PlanetoequatorialMatrix


  /**-------
   * public void GetElem2KEcl(int nPl, double tj, double[] outElem)<br>
   * get orbital elements for planet rel. to 2K
   * @param nPl     int
   * @param tj      double
   * @param outElem double[]
   */
  public void GetElem2KEcl(int nPl, double tj, double[] outElem) {
    // 9=pluto
    double ak, ek, ik, omk, wk, Lk, dt;

    // elements for the epoch tj from the 2000.0 polynomials
    dt = (tj-t0[nPl])/365250.;
    // For bodies 9 and 10, dt counts 36525-day units instead of 365250. For example, tj = t0 +
    // 36525 gives dt = 0.1 for a planet but 1 for Pluto or the Moon.
    if(nPl == 9 || nPl == 10){dt*= 10.;}

    // Horner form of the degree-6 polynomial. For body 3 at tj = t0 + 365250, dt = 1, and ak is
    // the plain sum of row a[3], 1.0000010178.
    ak = ((((((a[nPl][6]*dt+a[nPl][5])*dt+a[nPl][4])*dt+a[nPl][3])*dt+a[nPl][2])*dt+
         a[nPl][1])*dt+a[nPl][0]);

    ek = ((((((e[nPl][6]*dt+e[nPl][5])*dt+e[nPl][4])*dt+e[nPl][3])*dt+e[nPl][2])*dt+
         e[nPl][1])*dt+e[nPl][0]);

    ik = ((((((i[nPl][6]*dt+i[nPl][5])*dt+i[nPl][4])*dt+i[nPl][3])*dt+i[nPl][2])*dt+
         i[nPl][1])*dt+i[nPl][0]);

    omk = ((((((om[nPl][6]*dt+om[nPl][5])*dt+om[nPl][4])*dt+om[nPl][3])*dt+om[nPl][2
          ])*dt+om[nPl][1])*dt+om[nPl][0]);

    wk = ((((((w[nPl][6]*dt+w[nPl][5])*dt+w[nPl][4])*dt+w[nPl][3])*dt+w[nPl][2])*dt
         +w[nPl][1])*dt+w[nPl][0]);

    Lk = ((((((L[nPl][6]*dt+L[nPl][5])*dt+L[nPl][4])*dt+L[nPl][3])*dt+L[nPl][2])*dt+
         L[nPl][1])*dt+L[nPl][0]);

    // FMod may leave a negative remainder, so 2 pi is added to bring the angle into [0, 2 pi). For
    // example, -0.5 becomes about 5.783. a, e and i are not wrapped.
    wk= Utils.FMod(wk, 2*Math.PI);
    if(wk<0)wk+= 2*Math.PI;

    omk= Utils.FMod(omk, 2*Math.PI);
    if(omk<0)omk+= 2*Math.PI;

    Lk= Utils.FMod(Lk, 2*Math.PI);
    if(Lk<0)Lk+=2*Math.PI;


    // Order is a, e, i, node, w, mean longitude; outElem needs at least 6 entries.
    outElem[0] = ak;
    outElem[1] = ek;
    outElem[2] = ik;
    outElem[3] = omk;
    outElem[4] = wk;
    outElem[5] = Lk;

  }

  /**--------
   * public void GetCoor2KEcl(int nPl, double tj, double[] outRV,  short whatCalc)<br>
   * get coordinates and velocities relative to the 2K
   * @param nPl    int
   * @param tj     double
   * @param outRV  double[]
   * @param whatCalc  short
   */
  public void GetCoor2KEcl(int nPl, double tj, double[] outRV,  short whatCalc) {
    // in : gm - of massplanet, elements
    // out: R, V - for pl. system

    // 9=pluto

    double gm = (nPl == 10) ? Planetary.gm[3] : gmS;
    double ak, ek, ik, omk, wk, Lk;


    double elem[] = new double[6];

    // Elements at tj are converted to a position, and to a velocity when whatCalc is not 0, around
    // the central body chosen above.
    GetElem2KEcl(nPl, tj, elem);

    ak = elem[0];
    ek = elem[1];
    ik = elem[2];
    omk = elem[3];
    wk = elem[4];
    Lk = elem[5];

    // The return value is not checked. When ek is at least 0.99999, ElementsToVector writes
    // nothing, and outRV keeps its earlier contents.
    ElementsToVector ( whatCalc, gm, ak, ek, ik, omk, wk, Lk, outRV);

    // Negation of the velocity happens only for whatCalc exactly 1. Other non-zero values still
    // produce a velocity, but it keeps the unnegated sign.
    if(nPl == 11){
      outRV[0] *= -1.;
      outRV[1] *= -1.;
      outRV[2] *= -1.;
      if(whatCalc == 1){
	outRV[3] *= -1.;
	outRV[4] *= -1.;
	outRV[5] *= -1.;
      }
    }
  }//End of getCoor2Kecl

  /**--------
   * public void GetCoorCurPlgr(int nPl, double tj, double[] outRV,  short whatCalc)<br>
   * get planet's coordinates and velocities for the current equinox of the date
   * @param nPl    int
   * @param tj     double
   * @param outRV  double[]
   * @param whatCalc  short
   */
  public void GetCoorCurPlgr(int nPl, double tj, double[] outRV,  short whatCalc) {
    // 9=pluto

    double precMtr[] = new double[9];
    double eq_pl[] = new double[9];
    double pl_eq[] = new double[9];
    double rv[] = new double[6];

    // Starts from J2000 equatorial vectors, then expresses them in the body-3 frame built for date
    // tj.
    GetCoor2k(nPl, tj, rv, whatCalc);

    // Precession from the J2000 epoch to tj, handed to PlanetographicalMatrix as its frame input.
    Utils.Precession(2451545.0, tj, precMtr);

    Utils.PlanetographicalMatrix(tj, (short )3, precMtr, eq_pl, pl_eq);
    // The rows [x y z] and [vx vy vz] times pl_eq, the transpose of eq_pl; whatCalc+1 is the
    // row count, so whatCalc is expected to be 0 or 1 here.
    Utils.Mprod(rv, pl_eq, outRV, (short) (whatCalc+1), (short) 3, (short) 3);


  }//End of GetCoorCurPlgr

  /**---------
   * public double SetObserver(double tj, double Lam, double Fi)<br>
   *  Set observer for current julian date, latitude & longitude (in degrees).<br>
   * .(real latitude)<br>
   * @param tj double
   * @param Lam double
   * @param Fi double
   * @return double
   */
  public double SetObserver(double tj, double Lam, double Fi) {
  //Set observer for current julian date, latitude & longitude(east, in degrees).
    // latetude .(real latitude)
    double eq_pl[] = new double[9];
    double topo_eq[] = new double[9];
    double vec[] = new double[3];
    double sfk[] = new double[3];

    // Degrees are converted once here, and all matrices below use the radian values.
    obsLam = Lam * gr2rad;
    obsFi = Fi * gr2rad;

    // Horizon matrix from the observer's angles only; it does not depend on tj.
    Utils.TopoMatrix(obsLam, obsFi, topoMtrx);

    //gets eq2K_eqCur
    Utils.Precession(2451545.0, tj, m_Eq2K_EqCur);
    //gets m_Pl_Eq
    Utils.PlanetographicalMatrix(tj, (short )3, m_Eq2K_EqCur, eq_pl, m_Pl_Eq);


    // get m_EqCur_Topo
    Utils.M3prod(m_Pl_Eq, topoMtrx, topo_eq);

    // Stores the transpose for outside callers; topo_eq itself is discarded.
    Utils.Mtrans(topo_eq, mtrEq_Topo, (short)3, (short)3);
    // Spherical triple of radius, longitude and latitude for Sfp; the radius is fixed and does not
    // depend on tj or the body.
    sfk[0] = .6371;
    sfk[1] = obsLam;
    sfk[2] = obsFi;
    Utils.Sfp (sfk, vecObs);

    //get local_Eq frame
    //vecObs=m_Eq2K_EqCur*m_Pl_Eq*vecObs
    Utils.MV3prod (m_Pl_Eq, vecObs, vec);
    Utils.MV3prod (m_Eq2K_EqCur, vec, vecObs);
    // Returns tj unchanged; the call is used for its effect on the observer fields.
    return tj;
  }//End of SetObserver()


  /**--------
   * public void GetCoorTopo(int nPl, double tj, double[] outRV,  short whatCalc)<br>
   *  get planet's topocentric coordinates and (velocity!?)
   * @param nPl    int
   * @param tj     double
   * @param outRV  double[]
   * @param whatCalc  short
   */
  public void GetCoorTopo(int nPl, double tj, double[] outRV,  short whatCalc) {
    // get planet's topocentric coordinates
    // (velocity!?)
    // 9=pluto

    double rv1[] = new double[6];

    // whatCalc should be 0 or 1, because it also sets the row count of the product below.
    GetCoorCurPlgr(nPl, tj, rv1, whatCalc);

    // topoMtrx comes from the last SetObserver call. tj here does not refresh it, so the observer
    // frame and the planet epoch can differ. The rows times topoMtrx take them to the horizon axes.
    Utils.Mprod(rv1, topoMtrx, outRV, (short) (whatCalc+1), (short) 3, (short) 3);

  }//End of getCoorTopo

  /**---------
   * short ElementsToVector(short what_calc, double gm,
   *                        double a, double e, double i, double Om,
   *                        double w, double lambda, double[] r)<br>
   * Converting elements in to Rv (what_calc=0);
   * Converting elements in to RV (what_calc=1)
   * @param what_calc short
   * @param gm double
   * @param a double
   * @param e double
   * @param i double
   * @param Om double
   * @param w double
   * @param lambda double
   * @param r double[]
   * @return short
   */
  short ElementsToVector(short what_calc, double gm,
			 double a, double e, double i, double Om, double w,
			 double lambda, double[] r) {
    //   Converting elements in to Rv (what_calc=0);
    //             elements in to RV (what_calc=1)

    double gm_p; /* sqrt(gm/p) */
    double M; /* mean anomaly */
    double theta; /* real anomaly */
    double E; /* eccentrik anomaly */
    double e2;
    double p; /* param of orbit */
    double r_mod; /* planet's distance */
    double u; /* argument of latitude */
    double vr, vn;
    //------//
    double cosu, cosom, cosi; /* cos of arg. */
    double sinu, sinom, sini; /* sin of arg. */
    //------//
    double v1_12, e3, e4, e5; /* components of equation */

    // M = lambda - w, and below u = theta + w - Om, so w acts as longitude of perihelion and
    // lambda as mean longitude.
    e2 = e * e;
    M = lambda - w;
    // Small eccentricity takes the series for the true anomaly up to e to the fifth. For e =
    // 0.0167 and M = pi/2, the sin 2M term vanishes and theta is about 1.5708 + 0.0334 = 1.6042.
    if (e < .2) {
      e3 = e2*e;
      e4 = e2*e2;
      e5 = e2*e3;
      v1_12 = 1./12.;

      theta = M + (2*e-0.25*e3+0.625*v1_12 * e5)*Math.sin(M)
              + (1.25*e2-5.5*v1_12 * e4)*Math.sin(2*M)
	+ (13*v1_12 * e3-0.6718750*e5)*Math.sin(3*M)
	+ 12.875*v1_12 * e4*Math.sin(4*M) + 13.7125* v1_12 * e5*Math.sin(5*M);
    }
    else if (e >= .99999)
      return (0);
    else {
      // For e from 0.2 up to 0.99999, Kepler's equation is solved by Newton's method. At e of
      // 0.99999 or more, the method has already returned 0 without touching r.
      short it, iter = 30;
      double E0, dE;

      // Newton iterations of Kepler's equation
      E0 = E = M;
      for (it = 0; it < iter; it++ ) {
	// With e = 0.25 and M = 1, the first step is 0.2104 / 0.8649, about 0.243, and the next is
	// about -0.007, giving E near 1.236.
	dE = (M + e * Math.sin(E0) - E0) / (1 - e * Math.cos(E0));
	E0 += dE;
	// Stops once a step falls below 1e-6 radians; after 30 steps the last E is used even if it has
	// not settled.
	if (Math.abs(dE) < 1.E-6)
            break;
      }
      E = E0;
      // Half-angle relation from eccentric to true anomaly; atan yields a theta between -pi and
      // pi, which serves for the trigonometric use below.
      theta = 2*Math.atan (Math.sqrt((1+e)/(1-e)) * Math.tan( E/ 2));
    }
    // p is a(1 - e squared), and the distance is p / (1 + e cos theta); for e = 0, r_mod equals a.
    p = a * (1 - e2);
    r_mod = p / (1 + e*Math.cos(theta));
    // Argument of latitude, the angle from the ascending node to the body.
    u = theta + w - Om;

    cosu = Math.cos(u);
    cosom = Math.cos(Om);
    cosi = Math.cos(i);

    sinu = Math.sin(u);
    sinom = Math.sin(Om);
    sini = Math.sin(i); 

    // Rotates the in-plane direction by node and inclination into the reference frame; r needs 3
    // entries, or 6 when velocity is requested.
    r[0] = r_mod * (cosu * cosom - sinu * cosi * sinom);
    r[1] = r_mod * (cosu * sinom + sinu * cosi * cosom);
    r[2] = r_mod * sinu * sini;

    if ( what_calc!=0 ) { // get V (velocites and RV
      // Radial speed sqrt(gm/p)*e*sin(theta) and transverse speed sqrt(gm/p)*(1+e*cos(theta)). gm
      // is the central body's value passed in.
      gm_p = Math.sqrt(gm / p);
      vr = gm_p * e * Math.sin(theta);
      vn = gm_p * (1 + e * Math.cos(theta));
      // Dividing by r_mod lets r[k]*vr add the radial speed along the unit position direction
      // without normalizing r.
      vr = vr / r_mod;
      // The bracket is the in-plane unit direction perpendicular to the position, scaled by the
      // transverse speed.
      r[3] =             (-sinu * cosom - cosu * sinom * cosi) * vn + r[0]*vr;
      r[4] =             (-sinu * sinom + cosu * cosom * cosi) * vn + r[1]*vr;
      r[5] =			          cosu * sini	       * vn + r[2]*vr;
    }
    // 1 means r was filled; the only 0 return comes from near-parabolic eccentricity.
    return(1);
  }//End of ElementsToVector()


  /**------
   * public void FromRAToAzm(boolean calc_reduction, double[] sfkRADec, double[] sfkAzm)<br>
   * converting electial coordinates(RA-DEC) in to topocentric azimuth coordinates(azimuth-altitude)
   * @param calc_reduction boolean
   * @param sfkRADec double[]
   * @param sfkAzm double[]
   */
  public void FromRAToAzm(boolean calc_reduction, double[] sfkRADec, double[] sfkAzm) {
    // sfkRADec[1] and [2] are right ascension and declination in radians; [0] is not read. The
    // observer matrices must come from SetObserver first, or they are all zero.
    double sin_RA, cos_RA, sin_Dec, cos_Dec;
    double r[] = new double[3];
    double rp[] = new double[3];
    double rg[] = new double[3];

    sin_RA = Math.sin(sfkRADec[1]);
    cos_RA = Math.cos(sfkRADec[1]);
    sin_Dec = Math.sin(sfkRADec[2]);
    cos_Dec = Math.cos(sfkRADec[2]);
    // Unit direction from the two angles; for RA = 0 and Dec = 0 this is (1, 0, 0).
    r[0] = cos_RA*cos_Dec;
    r[1] = sin_RA*cos_Dec;
    r[2] = sin_Dec;

    // When true, the J2000 direction is moved to the date of the last SetObserver call by the
    // precession matrix applied as a column product.
    if (calc_reduction){
      Utils.Mprod(m_Eq2K_EqCur, r, rp, (short)3, (short)3, (short)1);
    }else{
      rp[0] = r[0];
      rp[1] = r[1];
      rp[2] = r[2];
    }
    // Row products take the direction through the body-3 frame and then onto the horizon axes.
    Utils.Mprod(rp, m_Pl_Eq, rg, (short)1, (short)3, (short)3);
    Utils.Mprod(rg, topoMtrx, r, (short)1, (short)3, (short)3);
    // Psf turns the vector into radius, longitude and latitude, using the vector length as radius.
    Utils.Psf(r, Utils.Vmod(r, (short)3), sfkAzm);
    // Reverses the turning sense of the longitude so azimuth runs the other way; FromAzmToRA
    // undoes this with the negated y component.
    sfkAzm[1] = 2*Math.PI-sfkAzm[1];

  }//End of FromRAtoAzm

  /**----
   * public void FromAzmToRA(boolean calc_reduction, double[] sfkAzm, double[] sfkRADec)<br>
   * converting topocentric azimuth coordinates(azimuth-altitude) in to electial coordinates(RA-DEC)
   * @param calc_reduction boolean
   * @param sfkAzm double[]
   * @param sfkRADec double[]
   */
  public void FromAzmToRA(boolean calc_reduction, double[] sfkAzm, double[] sfkRADec) {
    // Reverses FromRAToAzm: sfkAzm[1] is azimuth and sfkAzm[2] altitude in radians; [0] is not
    // read.
    double sin_Azm, cos_Azm, sin_AltAzm, cos_AltAzm;
    double r[] = new double[3];
    double rp[] = new double[3];
    double rg[] = new double[3];

    sin_Azm = Math.sin(sfkAzm[1]);
    cos_Azm = Math.cos(sfkAzm[1]);
    sin_AltAzm = Math.sin(sfkAzm[2]);
    cos_AltAzm = Math.cos(sfkAzm[2]);
    r[0] = cos_Azm*cos_AltAzm;
    // The minus sign undoes the 2 pi minus azimuth flip of FromRAToAzm.
    r[1] = -sin_Azm*cos_AltAzm;
    r[2] = sin_AltAzm;
    // Column products apply topoMtrx and m_Pl_Eq from the other side than the row products in
    // FromRAToAzm, which undoes them when these matrices are rotations.
    Utils.Mprod(topoMtrx, r, rg, (short)3, (short)3, (short)1);
    Utils.Mprod(m_Pl_Eq, rg, rp, (short)3, (short)3, (short)1);

    //   rp = m_Pl_Eq*rg

    if (calc_reduction){
      // Row product with the precession matrix moves the date direction back toward J2000,
      // mirroring the column product in FromRAToAzm.
      Utils.Mprod(rp, m_Eq2K_EqCur, r, (short)1, (short)3, (short)3);
    }else{
      r[0] = rp[0];
      r[1] = rp[1];
      r[2] = rp[2];
    }
    // sfkRADec[0] receives the vector length, which is 1 when the input angles give a unit vector.
    Utils.Psf(r, Utils.Vmod(r, (short)3), sfkRADec);
  }//End of FromAzmToRA
}//End of Planetary
