/*
 * Holds one set of Keplerian elements about a central body, which is chosen by an index into the
 * shared gm and rPl tables, and turns those elements into position and velocity. The constructors
 * and SetKep fix the epoch elements and derive q, p, n and period from them. Kepler then solves
 * the parabolic, hyperbolic or elliptic form of Kepler's equation for a given time and rotates the
 * result into the reference frame. pos_U gives a position directly from an argument of latitude,
 * and FiL_U samples Kepler over two periods to build a track. Every centre except index 11 (the
 * gmS entry) has its positions multiplied by 14959.787066, which is kAU/10000, so they come out in
 * units of 10 000 km; index 11 stays in AU.
 */
package satellite;

import Astro.Utils;

public class SC {
   public int cnt;                 // орбитальный центр
   public double tj0;              // время в «ближней» эпохе
   public double curTime;          // текущее время
   public double a;                // большая полуось
   public double e;                // эксцентриситет
   public double i;                // наклонение орбиты
   public double w;                // аргумент перицентра
   public double Node;             // долгота восходящего узла орбиты
   public double M0;               // средняя аномалия
   public double n;                // среднее движение
   public double q;                // перицентрический радиус
   public double p;                // фокальный параметр
   public double r;                // геоцентрическое расстояние
   public double u;                // аргумент широты
   /**
    * Copied from gm[cnt] by the constructors and SetKep, so a later change to the static gm table
    * reaches this object only through another SetKep call.
    */
   private double gmCB;            // гравитационный параметр центра масс
   /**
    * Set to kTwoPi/n*24; with n in radians per day, this is the period in hours.
    */
   public double period;

   protected static final double kAU = 149597870.66;   // км
   protected static final double kTwoPi = 2.*Math.PI;
   private static final double eps = 1.E-10;                   // точность решения уравнения Кеплера

   private static final double gmS = 0.0002959122082855911;   // гравитационный параметр Солнца, в AU**3/day**2
   /**
    * Indexed by cnt, with index 11 holding gmS. The array is static and mutable:
    * SC_Dyn.addElements rewrites entries 2, 3, 4 and 10 in place for every instance.
    */
   protected static double gm[] = {0.0,                       // гравитационные параметры центров масс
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

   /**
    * Parallel to gm and indexed by the same centre number; index 0 is zero in both tables.
    */
   public static final double[] rPl = {0.0,                             // радиус планеты, в AU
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

   public String  name;

   /**
    * Default elements are centre 3, epoch 2451545.5, a of 7000 km converted to AU, near-zero e and
    * i, and all angles zero; curTime keeps Java's default of 0.
    */
   public SC(){
      tj0 = 2451545.5;
      cnt=3;
      gmCB=gm[cnt];
      a=7000.0/kAU;
      e=0.00001;
      i=0.000001;
      w=0.;
      Node=0.;
      M0=0.;
      n=Math.sqrt(gmCB/(a*a*a));
      period = kTwoPi/n*24.;
      q=a*(1.-e);
      p=a*(1.-e*e);
   }

   public SC(int cntBody, double tjInit, double SA, double ec, double inc, double argPi, double AccNode, double meanAnom){
      tj0 = tjInit;
      cnt=cntBody;
      gmCB=gm[cnt];
      a=SA;
      e=ec;
      // Above 0.99999, SA is read as the pericentre distance and a is derived from it. With q=1
      // and e=1.5, a=-2, so a is negative for hyperbolas. For a parabola a stays q, as Kepler's
      // Barker branch takes it, and n is the sqrt(gm/(2q^3)) of Barker's equation.
      if (e > 0.99999){
         q=SA;
         a = (Math.abs(e-1.) <= 1.E-06) ? q : q/(1.0-e);
      }
      else
         q=a*(1.-e);
      i=inc;
      w=argPi;
      Node=AccNode;
      M0=meanAnom;
      // Math.abs keeps the root real for the negative a of a hyperbola; the next statement
      // replaces n in the parabolic case.
      n=Math.sqrt(gmCB/Math.abs(a*a*a));
      if (Math.abs(e-1.) <= 1.E-06) n=Math.sqrt(gmCB/(2.*a*a*a));
      period = kTwoPi/n*24.;
      // q(1+e) is the semi-latus rectum for every conic: for an ellipse it equals a(1-e*e), and
      // for a parabola it is 2q.
      p=q*(1.+e);
   }


   /**
    * Repeats the eight-argument constructor's derivation on an existing object, and also moves
    * curTime to the new epoch; it always returns true.
    */
   public boolean SetKep(int cntBody, double tjInit, double SA, double ec, double inc, double argPi, double AccNode, double meanAnom){
      curTime=tjInit;
      tj0 = tjInit;
      cnt=cntBody;
      gmCB=gm[cnt];
      a=SA;
      e=ec;
      if (e>0.99999){
         q=SA;
         a=(Math.abs(e-1.) <= 1.E-06) ? q : q/(1.0-e);
      }
      else
         q=a*(1.-e);
      i=inc;
      w=argPi;
      Node=AccNode;
      M0=meanAnom;
      n=Math.sqrt(gmCB/Math.abs(a*a*a));
      if (Math.abs(e-1.) <= 1.E-06) n=Math.sqrt(gmCB/(2.*a*a*a));
      period = kTwoPi/n*24.;
      p=q*(1.+e);
      return true;
   }

   /**
    * Returns false when any Newton loop passes 30 iterations, but rv is still written from the
    * last iterate, so callers must check the result.
    */
   public boolean Kepler(int jt,double tj,double rv[],short what_calc){
//     Calculation of the position (and velocity) vectors from keplerian elements
//      INPUT PARAMETERS:
//      tj0 - moment of the elements reference epoch
//      a - semi-major axis
//      e - eccentricity
//      i - inclination (rad)
//      w - argument of pericenter (rad)
//      Node - ascending Node longitude (rad)
//      M0 - mean anomaly (rad)
//      n - mean motion
//      what_calc - if 0 position vector calculation, otherwise position and velocity vectors calculation
//      jt - day number
//      tj - time added to jt
//      IN OUT PARAMETERS:
//      rv - vector of coordinates and velocity:
//      rv[0],rv[1],rv[2] -> position vector
//      rv[3],rv[4],rv[5] -> velocity vector

      double E,M,sin_E,cos_E,sin_w,cos_w,sin_Omg,cos_Omg,e2;
      double sin_i,cos_i,Px,Qx,Py,Qy,Pz,Qz,H,dH,tau,tau2,dtau,sh_H,ch_H;
      // The local p hides the field p, so Kepler leaves the object's p unchanged.
      double r_mod,theta,sq_gm_p,p,vr,vn,u,sin_u,cos_u,p_mod,dE;
      short it, iterations_max = 30;
      double RPL;
      boolean retCode=true;
      // Every call overwrites curTime with jt+tj. FiL_U puts it back after its samples.
      curTime=jt+tj;
    // Mean anomaly grows linearly from M0 at tj0. Example: n=0.01, tj0=100, jt=100, tj=5 gives M =
    // 0.05 + M0.
    M = n*( jt - tj0 + tj) + M0;
      if (Math.abs(e-1.) <= 1.E-06) {     // parabolic case - Barker equation ...
         // Starting guess for Barker's equation tau + tau^3/3 = M: tau itself for small M, and
         // cbrt(3M) for large M, where the cubic term dominates.
         if (Math.abs(M) <= 3.6)
            tau = M;
         else
            tau = Math.cbrt(3.*M);
         it = 0;
      do {
          // After 30 steps the loop stops, marks the result false and keeps the current tau.
          if (++it > iterations_max){
              retCode=false;
              break;
          }
          tau2=tau*tau;
          dtau = -((tau + tau2*tau/3. - M)/(1.+tau2));      // dtau = - f(E)/f'(E)
          tau += dtau;
        } while (Math.abs(dtau) > eps);
         sin_w = Math.sin(w);      cos_w = Math.cos(w);
         sin_Omg=Math.sin(Node); cos_Omg=Math.cos(Node);
         sin_i=Math.sin(i);      cos_i=Math.cos(i);
         tau2=tau*tau;
         // With tau = tan(theta/2) and a holding q, these are the perifocal coordinates q(1-tau^2)
         // and 2q*tau.
         double ksi = a*(1.-tau2);          // ksi = a*(1.-tau**2)
         double eta = 2.*a*tau;
         // P is the pericentre direction and Q is the in-plane direction 90 degrees ahead of it,
         // each rotated by w, i and Node into the reference frame; all three branches use the same
         // formulas.
         Px = (cos_w*cos_Omg - sin_w*sin_Omg*cos_i);
         Py = (cos_w*sin_Omg + sin_w*cos_Omg*cos_i);
         Pz = (sin_w*sin_i);
         Qx = (-sin_w*cos_Omg - cos_w*sin_Omg*cos_i);
         Qy = (-sin_w*sin_Omg + cos_w*cos_Omg*cos_i);
         Qz = (cos_w*sin_i);
         rv[0] = Px*ksi+Qx*eta;
         rv[1] = Py*ksi+Qy*eta;
         rv[2] = Pz*ksi+Qz*eta;
         if (what_calc != 0){
            // r = q(1+tau^2), and p = 2q is the parabola's semi-latus rectum. vr and vn are the
            // radial and transverse speeds.
            r_mod = a*(1.+tau2);
            p = 2.*a;
            theta = 2.*Math.atan(tau);
            sq_gm_p = Math.sqrt(gmCB/p);
            vr = sq_gm_p*Math.sin(theta);
            vn = sq_gm_p*(1.+Math.cos(theta));
            u = theta + w;
            sin_u = Math.sin(u);
            cos_u = Math.cos(u);
            // The radial unit vector is the position over its length, taken before the final
            // scaling; the transverse unit vector lies in the plane 90 degrees ahead of the
            // argument of latitude u.
            rv[3] = (rv[0]/r_mod)*vr + (-sin_u*cos_Omg - cos_u*sin_Omg*cos_i)*vn;
            rv[4] = (rv[1]/r_mod)*vr + (-sin_u*sin_Omg + cos_u*cos_Omg*cos_i)*vn;
            rv[5] = (rv[2]/r_mod)*vr + cos_u*sin_i*vn;
         }
      }
      else
         if (Math.abs(e) > 1.) {         // hyperbolic orbit case
            // Starting guess for e*sinh(H) - H = |M|: a linear fit for small |M|, otherwise a
            // logarithm matching the large-H form where e*sinh(H) is close to e*exp(H)/2. The sign
            // of M is restored afterwards.
            if (Math.abs(M) < 3.62686*e - 2.)        // |M| < 3.62686*e - 2.
               H = (Math.abs(M) + 1.27646*e)/(2.45166*e - 1.);
            else
               H = Math.log(2.*((Math.abs(M) + 2.)/e));
            if (M < 0.)
               H = -H;
            it = 0;
        do {
            if (++it > iterations_max){
               retCode=false;
               break;
            }
            // Newton step on f(H) = e*sinh(H) - H - M, where f'(H) = e*cosh(H) - 1.
            dH = (M + H - e*sinh(H))/(e*cosh(H) - 1.);       // dH = - f(H)/f'(H)
            H += dH;
         } while (Math.abs(dH) > eps);
            sin_w = Math.sin(w);      cos_w = Math.cos(w);
            sin_Omg=Math.sin(Node); cos_Omg=Math.cos(Node);
            sin_i=Math.sin(i);      cos_i=Math.cos(i);
            sh_H = sinh(H);
            ch_H = cosh(H);
            e2=e*e;
            Px = (cos_w*cos_Omg - sin_w*sin_Omg*cos_i);
            Py = (cos_w*sin_Omg + sin_w*cos_Omg*cos_i);
            Pz = (sin_w*sin_i);
            Qx = (-sin_w*cos_Omg - cos_w*sin_Omg*cos_i);
            Qy = (-sin_w*sin_Omg + cos_w*cos_Omg*cos_i);
            Qz = (cos_w*sin_i);
            // a is negative here, so |a| scales the perifocal coordinates.
            double ksi = Math.abs(a)*(e - ch_H);
            double eta = Math.abs(a)*Math.sqrt(e2 - 1.)*sh_H;
            rv[0] = Px*ksi+Qx*eta;
            rv[1] = Py*ksi+Qy*eta;
            rv[2] = Pz*ksi+Qz*eta;
            if (what_calc != 0){
               r_mod = Math.abs(a)*(e*ch_H - 1.);
               // With a < 0 and e > 1 both factors are negative, so p is positive; for example,
               // a=-2 and e=1.5 give p = 2.5, the same as q(1+e) with q=1.
               p = a*(1. - e2);
               theta = 2.*Math.atan(Math.sqrt((e + 1.)/(e - 1.))*tanh(H/2.0));  // hyperbolic to keplerian
               sq_gm_p = Math.sqrt(gmCB/p);
               vr = sq_gm_p*e*Math.sin(theta);
               vn = sq_gm_p*(1. + e*Math.cos(theta));
               u = theta + w;
               sin_u = Math.sin(u);
               cos_u = Math.cos(u);
               rv[3] = (rv[0]/r_mod)*vr + (-sin_u*cos_Omg - cos_u*sin_Omg*cos_i)*vn;
               rv[4] = (rv[1]/r_mod)*vr + (-sin_u*sin_Omg + cos_u*cos_Omg*cos_i)*vn;
               rv[5] = (rv[2]/r_mod)*vr + cos_u*sin_i*vn;
            }
         }
         else {                     // elliptic case
            // Brings M into one turn: Utils.FMod is applied when |M| exceeds 2pi, then one turn is
            // added if M is negative.
            if (Math.abs(M) > kTwoPi){
               M=Utils.FMod(M, kTwoPi);
            }
            if (M < 0.)
               M += kTwoPi;

            // At M of 0, 2pi or pi, the root of Kepler's equation is exact (E = 0 or pi), so the
            // Newton loop is skipped.
            if ((Math.abs(M) <= 1.E-9) || (Math.abs(M - kTwoPi) <= 1.E-9))
               E = 0.;
            else
               if (Math.abs(M - Math.PI) <= 1.E-9)
                  E = Math.PI;
            else {
                   // Starting guess: E = M for near-circular orbits, pi for e above 0.8, and a
                   // series through e^3 otherwise.
                   if (e <= 0.02){
                      E = M;
                   }
                   else {
                        if (e > 0.8)
                           E = Math.PI;
                        else{
                             e2=e*e;
                             double e3=e2*e;
                             E = M + (2.*e - 0.25*e3)*Math.sin(M) + (1.25*e2)*Math.sin(2.*M) + (13./12.*e3)*Math.sin(3.*M);
                          }
                       }
                   it = 0;
                    do {
                        if (++it>iterations_max){
                           retCode=false;
                           break;
                        }
                        // Newton step on f(E) = E - e*sin(E) - M; the denominator 1 - e*cos(E)
                        // stays positive because e < 1 in this branch.
                        dE = (M + e*Math.sin(E) - E)/(1. - e*Math.cos(E));
                        E += dE;
                    } while (Math.abs(dE) > eps);
                }
            cos_E = Math.cos(E);      sin_E = Math.sin(E);
            sin_w = Math.sin(w);      cos_w = Math.cos(w);
            sin_Omg=Math.sin(Node); cos_Omg=Math.cos(Node);
            sin_i=Math.sin(i);      cos_i=Math.cos(i);
            e2=e*e;
            double ksi = a*(cos_E-e);
            double eta = a*Math.sqrt(1.-e2)*sin_E;
            Px = (cos_w*cos_Omg - sin_w*sin_Omg*cos_i);
            Py = (cos_w*sin_Omg + sin_w*cos_Omg*cos_i);
            Pz = (sin_w*sin_i);
            Qx = (-sin_w*cos_Omg - cos_w*sin_Omg*cos_i);
            Qy = (-sin_w*sin_Omg + cos_w*cos_Omg*cos_i);
            Qz = (cos_w*sin_i);
            rv[0] = Px*ksi+Qx*eta;
            rv[1] = Py*ksi+Qy*eta;
            rv[2] = Pz*ksi+Qz*eta;
            if (what_calc != 0){
               // r = a(1 - e cos E); theta comes from the half-angle relation tan(theta/2) =
               // sqrt((1+e)/(1-e)) tan(E/2).
               r_mod = a*(1. - e*cos_E);
               p_mod = a*(1. - e2);
               theta = 2.*Math.atan(Math.sqrt((1. + e)/(1. - e))*Math.tan(E/2.0));   // elliptic to keplerian
               sq_gm_p = Math.sqrt(gmCB/p_mod);
               vr = sq_gm_p*e*Math.sin(theta);
               vn = sq_gm_p*(1. + e*Math.cos(theta));
               u = theta + w;
               sin_u = Math.sin(u);
               cos_u = Math.cos(u);
               rv[3] = (rv[0]/r_mod)*vr + (-sin_u*cos_Omg - cos_u*sin_Omg*cos_i)*vn;
               rv[4] = (rv[1]/r_mod)*vr + (-sin_u*sin_Omg + cos_u*cos_Omg*cos_i)*vn;
               rv[5] = (rv[2]/r_mod)*vr + cos_u*sin_i*vn;
            }
         }

    // Dividing by RPL multiplies by 14959.787066. Velocities are scaled only when what_calc asked
    // for them.
    if (cnt != 11) {
           RPL = 1./14959.787066;
           rv[0] /= RPL;
           rv[1] /= RPL;
           rv[2] /= RPL;
           if (what_calc != 0) {
              rv[3] /= RPL;
              rv[4] /= RPL;
              rv[5] /= RPL;
           }
      }
      return retCode;
   }


/**
 * Exponential forms of the hyperbolic functions, used by the hyperbolic branch of Kepler.
 */
public final double sinh( double x)
{
   return  (Math.exp(x)-Math.exp(-x))/2.;
}

public final double cosh( double x)
{
   return  (Math.exp(x)+Math.exp(-x))/2.;
}

/**
 * Feeds tanh(H/2) into the hyperbolic branch's true-anomaly formula.
 */
public final double tanh( double x)
{
 double expPx, expMx;
  expPx=Math.exp(x);
  expMx=Math.exp(-x);
  return  (expPx-expMx)/(expPx+expMx);
}

/**
 * Computes the position at argument of latitude U (radians) without solving Kepler's equation,
 * taking U - w as the true anomaly. Example: e=0 gives r = p for any U. The result goes to
 * RV[0..2] as floats, in the same units as Kepler's position.
 */
public void pos_U(float RV[],double U){
   double hRv[]=new double[3];
   double r,theta;
   theta = U-w;
   // Conic equation with true anomaly U-w. p is set by the constructors and SetKep.
   r  = p/(1+e*Math.cos(theta));
   if (cnt!=11) r*= 14959.787066;
        // Rotates (r cos U, r sin U, 0) out of the orbit plane by i and Node; w is already
        // included in U.
        hRv[0] = r*(Math.cos(U)*Math.cos(Node)-Math.sin(U)*Math.sin(Node)*Math.cos(i));
        hRv[1] = r*(Math.cos(U)*Math.sin(Node)+Math.sin(U)*Math.cos(Node)*Math.cos(i));
        hRv[2] = r*(Math.sin(U)*Math.sin(i));
         RV[0]=(float)hRv[0];
         RV[1]=(float)hRv[1];
         RV[2]=(float)hRv[2];
     }


/**
 * Fills fiLam[0..nPoint-1][0..2] with scaled vectors sampled across two orbital periods. The start
 * is aligned so the sampling begins at an ascending-node passage. Reads the field u as the current
 * argument of latitude, and its anomaly conversions need e < 1, since for e > 1 Math.sqrt returns
 * NaN.
 */
public void FiL_U(float fiLam[][],long nPoint){
   double crd,dt,per,t;
   try{
    double[] RV=new double[6];
    int ind;
    double wE = 6.30038736;   // Earth angular velocity, rad/day
    double E,M,M_Mk,sM,cM,sMk,cMk,ddt;
    per = kTwoPi/n;
    // nPoint samples over two periods, starting one period before curTime. The two assignments to
    // t give the same value.
    dt = per*2./nPoint;
    t=curTime-per;
    t=curTime-dt/2.*nPoint;
    // Converts the current true anomaly u - w to mean anomaly through E. The next block does the
    // same for true anomaly -w, which is argument of latitude 0.
    E=2*Math.atan(Math.sqrt((1.-e)/(1.+e))*Math.tan((u-w)/2.));
    M=E-e*Math.sin(E);
    sMk=Math.sin(M);
    cMk=Math.cos(M);
    E=2*Math.atan(Math.sqrt((1.-e)/(1.+e))*Math.tan((-w)/2.));
    M=E-e*Math.sin(E);
    sM=Math.sin(M);
    cM=Math.cos(M);
    // atan2 of the sine and cosine of the difference wraps M_node - M_current into [-pi, pi].
    // Multiplying by sqrt(a^3/gm), which is 1/n, turns it into a time shift; for example, pi/2
    // shifts the start by a quarter period.
    M_Mk=Math.atan2(sM*cMk - cM*sMk, cM*cMk + sM*sMk);
    ddt=Math.sqrt(a*a*a/gmCB)*M_Mk;
    t+=ddt;
    crd = 0.;
    double tCur = curTime;
    for (ind=0;ind<nPoint;){
       if (crd>2.*per) break;
       // Position only (what_calc 0), so RV[3..5] are not written.
       Kepler(0,t, RV,(short)0);
       // The angle the Earth turns at wE between the sample time t and tCur; samples earlier than
       // tCur get a positive angle and are rotated counter-clockwise about z.
       double sid = (tCur - t)*wE;
        double sSid = Math.sin(sid)  ;
        double cSid = Math.cos(sid);
        double r0[]=new double[3];
        double r1[]=new double[3];
        r0[0]=RV[0];r0[1]=RV[1];r0[2]=RV[2];
        // r1 is filled by Utils.Vnorm from the raw position, and the rotation and the 0.64 factor
        // act on r1, not on RV.
        Utils.Vnorm(r0,r1,(short)3);
        fiLam[ind][0] = (float) ((r1[0]*cSid - r1[1]*sSid) * 0.64);
        fiLam[ind][1] = (float) ((r1[0]*sSid + r1[1]*cSid) * 0.64);
        fiLam[ind][2] = (float) (r1[2]*0.64);
       crd += dt;
       ind++;
       t+=dt;
   }
    curTime = tCur;
}
catch(Exception e){
    System.out.println("EXCEPTION! TRY TLE2Vec at FiL_U");
    e.printStackTrace();
}
}



}
