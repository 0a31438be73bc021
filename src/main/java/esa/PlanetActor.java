/*
 * Holds per-body constant tables, indexed by the body numbers 1 to 11 with slot 0 left empty, and
 * an actor that places one body for the 3D view. calcStateVector takes the body's position from
 * the view's planetary model at time tj. In planet view centred on a body other than the Sun, it
 * moves the origin to the viewed planet, scales from AU to scene units and rotates by the view's
 * reference matrix. Otherwise it keeps heliocentric coordinates, with the Sun at the origin and
 * the Moon offset by Earth.
 */
package esa;

import Astro.Utils;

/**
 * Title:        ESA Controlling<p>
 * Description:  Represents a planet, the Moon or the Sun instance<p>
 * */

public class PlanetActor {

    public final static int MERCURY = 1;
    public final static int VENUS   = 2;
    public final static int EARTH   = 3;
    public final static int MARS    = 4;
    public final static int JUPITER = 5;
    public final static int SATURN  = 6;
    public final static int URANUS  = 7;
    public final static int NEPTUNE = 8;
    public final static int PLUTO   = 9;
    public final static int MOON    = 10;
    public final static int SUN     = 11;

    /**
     * Each table lines up with the body constants, so NAME[EARTH] is "Earth" and HUE[MARS] is 0.
     */
    public final static String[] NAME =  {
                      "","Mercury","Venus","Earth","Mars",
                      "Jupiter","Saturn","Uranus",
                      "Neptune","Pluto","Moon","Sun"};

    public final static double[]  DAY_DEGS = {
                      0., 6.1385025,  1.4813688, 360.985605, 350.891983,
                      870.536, 810.7939024, 501.1600928,
                      536.3128492, 56.3623195, 360.985605,
                      3.883477070499658E-6};

    public final static int[]  RADIUS = {
                      0, 2439, 6051, 6378, 3393,
                      71492, 60268, 25559,
                      24764, 1150, 1738, 696000};

    public final static double[]  PERIOD = {
                      0.,   87.969,  224.701, 365.256, 686.980,
                      4332.71, 10759.5, 30685.0,
                      60190.0, 90800.0, 27.322,
                      365.256};

    public final static int[]  HUE = {
                      0,   75,  180, 270, 0,
                      30, 45, 210,
                      165, 255, 180,
                      75};
    D3View d3;
    /**
     * Selects the body for GetCoor2k and for the branches in calcStateVector.
     */
    int index = 0;
    int idPlanet = 0;
    int idOrbit = 0;
    double period;

    public PlanetActor(D3View  d3) {
        this.d3 = d3;
    }

    /**
     * Always returns 0; the result is written into outRV, which must hold at least 3*(ntrjs+1)
     * values in planet view. The body uses tj, but the viewed planet and Earth are always taken at
     * d3.tj.
     */
    public int calcStateVector(double outRV[],double tj,int ntrjs) {
        // Calculate the coordinates of the body
        d3.getPlanetary().GetCoor2k(index, tj, outRV,  (short) 0);
        if  (    (d3.viewType != D3View.SOLAR_VIEW) // not the solar view
              && (PlanetActor.SUN != d3.viewPlanet) ) {
            double rv_planview[] = new double[3];
            double rv[];
            // Calculate the coordinates of viewPlanet
            d3.getPlanetary().GetCoor2k(d3.viewPlanet, d3.tj, rv_planview,  (short) 0);

            // The viewed body sits at the origin of its own view.
            if ( index == d3.viewPlanet )  {
                outRV[2] = 0.;
                outRV[1] = 0.;
                outRV[0] = 0.;
            }
            else if ( index < PlanetActor.MOON  )  {
                // A planet's position relative to the viewed one, for example Mars minus Earth
                // when Earth is viewed.
                for (int i = 0; i < 3; i++)
                   outRV[i] -= rv_planview[i];
            }
            else if ( index == PlanetActor.SUN  )  {
                // The Sun lies at the negative of the viewed planet's heliocentric position.
                for (int i = 0; i < 3; i++)
                   outRV[i] = - rv_planview[i];
            }
            else if ( index == PlanetActor.MOON && PlanetActor.EARTH != d3.viewPlanet ) {

                 rv = new double[3];
                 d3.getPlanetary().GetCoor2k(PlanetActor.EARTH, d3.tj, rv,  (short) 0);
                 // Adding Earth's heliocentric position and then subtracting the viewed planet's
                 // centres the Moon on that planet. When Earth is viewed no branch runs, and the
                 // Moon's coordinates are left as GetCoor2k returned them.
                 for (int i = 0; i < 3; i++)
                    outRV[i] += rv[i] - rv_planview[i];
             }

            // convert from AU
            for (int i=0;i<3*(ntrjs+1);i++) { outRV[i] *= D3View.kmPerAu*D3View.km; }
            // A copy is made so that Mprod reads its input from an array other than the one it
            // writes.
            double rvaux[] = new double[3*(ntrjs+1)];
            for(int i=0;i<rvaux.length;i++) { rvaux[i] = outRV[i]; }
            // Rotates all ntrjs+1 three-component vectors by the 3x3 reference matrix.
            Utils.Mprod(d3.getCalcReferenceMatrix(), rvaux, outRV, (short)3, (short)3, (short)(ntrjs+1) );
        }
        else {
            // In this branch there is no AU scaling and no rotation.
            if ( index == PlanetActor.SUN )  {
                outRV[2] = 0.;
                outRV[1] = 0.;
                outRV[0] = 0.;
            }
            if ( index == PlanetActor.MOON )  {
                 // The Moon is moved by Earth's heliocentric position at d3.tj.
                 double rv[] = new double[3];
                 d3.getPlanetary().GetCoor2k(PlanetActor.EARTH, d3.tj, rv,  (short) 0);
                 for (int i = 0; i < 3; i++)
                    outRV[i] += rv[i];
             }
        }

        return 0;

    }
}
