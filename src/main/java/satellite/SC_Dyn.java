/*
 * Keeps a table of element sets read from a text stream and returns interpolated elements for any
 * time inside their span. addElements appends records and also rewrites four entries of the gm
 * table shared with SC. GetCurElements finds the pair of records around a time and caches the
 * lower index in curRec, so nearby calls walk from there instead of scanning from the start. The
 * bracket search assumes the epochs ascend.
 */
package satellite;

import Astro.Utils;

import java.io.DataInputStream;
import java.util.StringTokenizer;

public class SC_Dyn extends SC{
	
   /**
    * Capacity of every parallel array; addElements stops reading once count reaches it.
    */
   int  ARRAY_LIMIT = 5000; // Maximum Number of memory allocation for elements
   private double[] tj0Dyn;
   private int[]  cbDyn;
   private double[] saDyn, eDyn, iDyn, wDyn, omDyn, MoDyn;
   public int count;    // number of points in def file
   /**
    * Index of the record that starts the last bracket found, or -1 to force a full scan on the
    * next call.
    */
   private int curRec=-1;


   public SC_Dyn(){
        tj0Dyn =  new double[ARRAY_LIMIT];
        cbDyn  =  new int[ARRAY_LIMIT];
        saDyn  =  new double[ARRAY_LIMIT];
        eDyn   =  new double[ARRAY_LIMIT];
        iDyn   =  new double[ARRAY_LIMIT];
        wDyn   =  new double[ARRAY_LIMIT];
        omDyn  =  new double[ARRAY_LIMIT];
        MoDyn  =  new double[ARRAY_LIMIT];
        count  =  0;
   }

   /**
    * Each non-blank line that does not start with # holds eight tokens: centre index, epoch,
    * semi-major axis in km, e, i, Node, w, M. Records are appended after any already loaded. A
    * malformed line throws from the parse and the exception propagates.
    */
   public int addElements(String sc_name, DataInputStream input) throws Exception{
        name = sc_name;
        // These writes change the static table seen by every SC object; an object's copied gmCB
        // changes only when SetKep runs again.
        gm[2] = 7.244562250826742e-10;
        gm[3] = 8.887692594152439e-10;
        gm[4] = 9.549531932559413e-11;
        gm[10] = 1.0931892549300154e-11;
        String str;
        StringTokenizer token = null;
        final String DELIMITERS = " \t\n\r\f";
        while((str = input.readLine ()) != null){
             if (str.length() == 0 || str.startsWith("#"))
                continue;
             token = new StringTokenizer(str, DELIMITERS);
             cbDyn[count]   = (Integer.valueOf(token.nextToken().trim())).intValue();
             tj0Dyn[count]  = (Double. valueOf(token.nextToken().trim())).doubleValue();
             // Stored in AU.
             saDyn[count]   = (Double. valueOf(token.nextToken().trim())).doubleValue()/kAU;
             eDyn[count]    = (Double. valueOf(token.nextToken().trim())).doubleValue();
             iDyn[count]    = (Double. valueOf(token.nextToken().trim())).doubleValue();
             omDyn[count]   = (Double. valueOf(token.nextToken().trim())).doubleValue();
             wDyn[count]    = (Double. valueOf(token.nextToken().trim())).doubleValue();
             MoDyn[count]   = (Double. valueOf(token.nextToken().trim())).doubleValue();
             // Node is stored a quarter turn (pi/2) lower than read.
             omDyn[count]  -= (kTwoPi/4.0);
             count++;
             // Stops after ARRAY_LIMIT records.
             if (count > ARRAY_LIMIT-1){
                 System.out.println("SC_Dyn::addElements - not enough allocated memory for elements");
                 input.close();
                 return count;
             }
        }
       input.close();
       return count;
    }


   public double getTjStart(){
       return tj0Dyn[0];
    }

   /**
    * Requires count >= 1; with no records the index is -1.
    */
   public double getTjEnd(){
       return tj0Dyn[count-1];
    }

   public int GetCurElements(double tj0,double []arr){
     return GetCurElements(tj0,arr,false);
    }



    /**
     * Fills arr[0..6] with a, e, i, w - Node, Node, M - w reduced by Utils.FMod, and tj0, then
     * returns the centre index of the bracket's first record. Returns -1 and leaves arr untouched
     * when tj0 lies outside the loaded epochs.
     */
    public int GetCurElements(double tj0,double []arr,boolean edgesKepData){
        int i;
        double M0,M1,Ma,Mdis1,Mq1,Mdis,Mq;
        double x;
        if ( (tj0Dyn[0]>tj0) || (tj0 > tj0Dyn[count-1]) ){
           curRec = -1;
           return curRec;
        }
        // Full scan for i with tj0Dyn[i] <= tj0 <= tj0Dyn[i+1]; when tj0 equals the last epoch
        // exactly, the pair count-2 and count-1 matches.
        if ( curRec == -1 ) {
           for( i = 0; i < count; i++ )
               if (!((tj0Dyn[i]>tj0) || (tj0 > tj0Dyn[i+1]))){
                   curRec = i;
                   break;
                }
           if (curRec==-1) return curRec;
        }
        else if (!((tj0Dyn[curRec]<=tj0) && (tj0 <= tj0Dyn[curRec+1])))
        if (tj0Dyn[curRec]>tj0) {
            do {
                     if (tj0Dyn[curRec]>tj0) curRec--;
                     else
                         break;
                } while (curRec>=0);
            // no suitable record below the current one
            if (curRec<0) {
                curRec = -1;
                return curRec;
            }
        }
            else {
                do {
                     if (tj0Dyn[curRec+1]<tj0) curRec++;
                     else
                         break;
                    } while (curRec <= count);
                // no suitable record above the current one
                if (curRec>count) {
                    curRec = -1;
                    return curRec;
                }
            }
                    // x is the fraction of the bracket that has elapsed. Example: epochs 100 and
                    // 110 with tj0 = 103 give x = 0.3, so e going from 0.1 to 0.2 becomes 0.13.
                    x = (tj0-tj0Dyn[curRec])/(tj0Dyn[curRec+1]-tj0Dyn[curRec]);
                    arr[1] =  eDyn[curRec] + x*(eDyn[curRec+1]-eDyn[curRec]);
                    arr[2] =  iDyn[curRec] + x*(iDyn[curRec+1]-iDyn[curRec]);
                    arr[3] =  wDyn[curRec] + x*(wDyn[curRec+1]-wDyn[curRec]);
                    arr[4] =  omDyn[curRec]+ x*(omDyn[curRec+1]-omDyn[curRec]);
                    // When requested and both records are elliptic, a and M come from a mean
                    // motion that varies linearly between the records rather than from straight
                    // interpolation.
                    if (edgesKepData && eDyn[curRec]<=0.99999 && eDyn[curRec+1]<=0.99999){
                       final double edges_T=tj0-tj0Dyn[curRec],Tf;
                       double n0,n1,nDot;
                       final double mu=gm[cbDyn[curRec]];
                       final double a0,a1;
                       Tf =tj0Dyn[curRec+1]-tj0Dyn[curRec];
                       a0 = saDyn[curRec];
                       a1 = saDyn[curRec+1];
                       n0 = Math.sqrt(mu/(a0*a0*a0));
                       n1 = Math.sqrt(mu/(a1*a1*a1));
                       nDot = (n1-n0)/Tf;
                       M0=MoDyn[curRec]-wDyn[curRec];
                       M1=MoDyn[curRec+1]-wDyn[curRec+1];
                       // Mq1 is where quadratic propagation from the first record lands at the
                       // second epoch. Its gap Mdis1 to the second record's M - w is spread
                       // linearly, so Ma is M0 at edges_T = 0 and M1 at edges_T = Tf; halfway
                       // through, Mdis is half of Mdis1.
                       Mq1 = M0+n0*Tf+nDot*Tf*Tf/2.;
                       Mdis1 = M1-Mq1;
                       Mdis = Mdis1/Tf*edges_T;
                       Mq = M0+n0*edges_T+nDot*edges_T*edges_T/2.;
                       Ma = Mq+Mdis;
                       double n=n0+nDot*edges_T;
                       // Kepler's third law turns the interpolated mean motion back into a
                       // semi-major axis.
                       double ap=Math.pow(mu/(n*n),1./3.);
                       arr[0]=ap;
                       arr[5]=Ma;
                    }
                    else{
                        arr[0] =  saDyn[curRec]+ x*(saDyn[curRec+1]-saDyn[curRec]);
                        arr[5] =  MoDyn[curRec]+ x*(MoDyn[curRec+1]-MoDyn[curRec]);
                        // Stores mean anomaly minus w, matching the M0 - w form used by the other
                        // branch.
                        arr[5] -= arr[3];
                    }
                    // This runs after arr[5] -= arr[3] above, so arr[5] has the unreduced w
                    // subtracted and arr[3] ends as w minus Node.
                    arr[3] -= arr[4];
                    arr[5] =  Utils.FMod(arr[5],kTwoPi);
                    // Records the time the interpolated elements belong to.
                    arr[6] = tj0;
                 return cbDyn[curRec];
    }
}  // end class SC_Dyn
