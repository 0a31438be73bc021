/*
 * Propagates an Earth satellite from a two-line element set with an SGP4-style model. It checks
 * and parses the two text lines into mean elements, then TLE2Vec runs the near-Earth model, or for
 * periods above 225 minutes a deep-space model whose lunar and solar terms come from DeepInit,
 * DeepSecular and DeepPerturbation. Those three share many instance fields: DeepInit must run
 * first, and DeepSecular stores the time that DeepPerturbation reads. TLE2Vec returns position and
 * velocity rotated by a precession matrix built when the elements are set, and keeps osculating
 * elements that position_U and FiLam_U read afterwards.
 */
package satellite;

import Astro.Utils;

public class SC_TLE extends SC_Dyn {

	/**
	 * Largest |dt| in days from the epoch that TLE2Vec accepts.
	 */
	public static final int DAY_LIMITS = 50;

	/**
	 * Model codes chosen inside TLE2Vec; they matter only through equality tests against the local
	 * model variable.
	 */
	private static short kSGP4 = 1;
	private static short kSDP4 = 3;

	/**
	 * Geopotential and drag constants of the SGP4 theory, in Earth radii and minutes; xkmper turns
	 * Earth radii into kilometres for the perigee test, and gm equals ke squared, the gravity
	 * parameter in those units, used to fit the osculating elements.
	 */
	private static final double k2     = 0.000541308;
	private static final double k4     = 6.2098875e-07;
	private static final double q0ms2t = 1.88027916e-09;
	private static final double s      = 1.01222928;
	private static final double A3_0   = 2.53881e-06;
	private static final double ke     = 0.0743669161;
	private static final double xkmper = 6378.135;
	private static final double aE     = 1.0;
	private static final double gm     = 0.005530438210224439;

	/**
	 * Lunar and solar series constants: the ..S and ..L pairs feed the solar and lunar passes of
	 * DeepInit, the Q, G and ROOT values weight the resonance terms, and THDT advances the
	 * sidereal angle THGR per minute.
	 */
	private static final double ZNS    = 1.19459e-05;
	private static final double C1SS   = 2.9864797e-06;
	private static final double ZES    = 0.01675;
	private static final double ZNL    = 0.00015835218;
	private static final double C1L    = 4.7968065e-07;
	private static final double ZEL    = 0.0549;
	private static final double ZCOSIS = 0.91744867;
	private static final double ZSINIS = 0.39785416;
	private static final double ZSINGS = -0.98088458;
	private static final double ZCOSGS = 0.1945905;
	private static final double Q22    = 1.7891679e-06;
	private static final double Q31    = 2.1460748e-06;
	private static final double Q33    = 2.2123015e-07;
	private static final double G22    = 5.7686396;
	private static final double G32    = 0.95240898;
	private static final double G44    = 1.8014998;
	private static final double G52    = 1.050833;
	private static final double G54    = 4.4108898;
	private static final double ROOT22 = 1.7891679e-06;
	private static final double ROOT32 = 3.7393792e-07;
	private static final double ROOT44 = 7.3636953e-09;
	private static final double ROOT52 = 1.1428639e-07;
	private static final double ROOT54 = 2.1765803e-09;
	private static final double THDT   = 0.0043752691;

/**
 * Deep-space state written by DeepInit and read by DeepSecular and DeepPerturbation; SC_TLE_Init
 * sets each of these to zero.
 */
private double THGR, XNQ, XQNCL, OMEGAQ, ZMOL, ZMOS,
           SAVTSN, EE2, E3, XI2, XI3, XL2, XL3, XL4,
           XGH2, XGH3, XGH4, XH2, XH3, SSE, SSI, SSL,
           SSH, SSG, SE2, SI2, SL2, SGH2, SH2, SE3, SI3,
           SL3, SGH3, SH3, SL4, SGH4;

/**
 * IRESFL is nonzero when DeepSecular must integrate a resonance; ISYNFL then picks the synchronous
 * terms over the half-day terms.
 */
private short IRESFL, ISYNFL;

/**
 * Resonance coefficients and integrator state: XLI and XNI are the integrated longitude and mean
 * motion at ATIME minutes, advanced in steps of STEPP or STEPN, and STEP2 is half a step squared
 * (720*720/2 = 259200).
 */
private double D2201, D2211, D3210, D3222, D4410, D4422,
           D5220, D5232, D5421, D5433, XLAMO, DEL1,
           DEL2, DEL3, FASX2, FASX4, FASX6, XFACT, 
		   XLI, XNI, ATIME, STEPP, STEPN, STEP2,omgdt;

/**
 * t is the last time handed to DeepSecular, read back by DeepPerturbation; siniq and cosiq are the
 * epoch inclination sine and cosine copied in DeepInit.
 */
private double t, siniq, cosiq;

/**
 * Set by THETAG as days from its reference date; DeepInit reads it right after calling THETAG to
 * place the lunar and solar arguments.
 */
private double 	    DS50;

      /**
       * 3x3 precession matrix from the epoch tj0 to Julian date 2451545.0, filled once per element
       * set and applied to every output vector.
       */
      private double[] 	    mtrP = new double[9];

	/**
	 * Used as the Earth's rotation angle per day: THETAG multiplies it by days since its reference
	 * date and FiLam_U by a day difference.
	 */
	public static final double wE = 6.30038736;

	public double n0;    /// rad/min

	public double  ns_2;  // /2
	public double  nss_6; // /6
	public double  BSTAR; 
	/**
	 * Catalogue number and revolution number read from the two lines.
	 */
	long numSat=0;
	long vitok=0;
	
	/**
	 * Osculating elements left by the last TLE2Vec call: radius, argument of latitude,
	 * inclination, node, semi-major axis, semi-latus rectum, argument of perigee and eccentricity;
	 * rk, ak and pk end in units of 10000 km.
	 */
	public double rk,uk,ik,omk,ak,pk,wk,ek;

	 /**
	  * Builds a satellite from already-converted elements; units are as Set_TLE_Parameters
	  * expects.
	  */
	 public SC_TLE(String theName, double tjInit, double ec,double inc,
                    double argPi,double AccNode,double meanAnom,
                    double no,double ns,double nss, double bSt)
     {super();

	   Set_TLE_Parameters(theName, tjInit,  ec, inc,
		                    argPi, AccNode, meanAnom,
		                    no, ns, nss, bSt); 

     }

	 /**
	  * Stores the elements with angles in radians and no in revolutions per day, clears the
	  * deep-space state and sets the current time to the epoch. Example: no = 15 gives n0 =
	  * 15/1440*2*PI, about 0.06545 rad/min.
	  */
	 public void Set_TLE_Parameters(String theName, double tjInit, double ec,double inc,
                    double argPi,double AccNode,double meanAnom,
                    double no,double ns,double nss, double bSt)
{     
	 name = theName; tj0 = tjInit; 
	                    e = ec; i=inc;
	                    w=argPi; Node=AccNode;  M0 = meanAnom;  
						n0 = no/1440.* 2.*Math.PI;  /// rad/min
	                    ns_2  = ns;
						nss_6 = nss;
						BSTAR = bSt;  
				
	// Zeroes the deep-space fields before the new elements are used.
	SC_TLE_Init();

	  curTime = tj0;
    // The precession matrix depends only on the epoch, so it is built here once and reused by
    // TLE2Vec and position_U.
    Utils.Precession( tj0, 2451545., mtrP);
}
 ////////////////////////////////////////////////////   
	 
	 boolean Set_TLE_Parameters(String Name, String line1,String line2)
	 {
		 // Both lines must pass their checksum; otherwise false is returned and no element
		 // changes.
		 if( CheckSum(line1) && CheckSum(line2))
		 {
			 ConvertStrings2TLE(Name, line1,line2);
			 return true;
		 }
		 return false;
		 
}
 //////////////////////////////////////////////////
	 
	 boolean CheckSum(String line)
	 { 
		 int sum,i,s;
		    sum=0;
			// Every character except the last is summed. Digits count their value, '-' counts 1,
			// and everything else counts 0. The digit compared is at index 68, the last of a
			// standard 69-character line.
			for (i = 0; i < line.length() - 1; i++)
				if ('0' <= (s = line.charAt(i)) && s <= '9')
						sum += s - '0';
				else if (s == '-')
						sum++;
		    // Keeps only the last decimal digit: a sum of 137 becomes 137 - 130 = 7. A line
		    // shorter than 69 characters makes charAt(68) throw StringIndexOutOfBoundsException.
		    sum -= sum/10*10;
			if ( sum == line.charAt(68)-'0') return true;
		 return false;
	 }
 ///////////////////////////////////////////////////
	 public void ConvertStrings2TLE(String theName, String line1,String line2)
	 {
		 int year;
		 String strNss, strBst ;
		 double tjInit,day,ns, nss, bSt,inc, AccNode, ec, argPi, meanAnom, no;
		 
	 // Columns 3 to 7 carry the catalogue number; numbers that do not parse throw
	 // NumberFormatException, which this method does not catch.
	 numSat = Long.parseLong(line1.substring(2, 7)); 
     year =  Integer.parseInt(line1.substring(18, 20));
     // Two-digit years below 50 are placed in 2000 and later: "57" stays 57 (1957) and "07"
     // becomes 107 (2007).
     if (year < 50) year=year+100;   
     day = Double.valueOf(line1.substring(20, 32)).doubleValue();
     // Years count from 1900 after the two-digit mapping. Example: year field "00" gives 100,
     // ceil(36525) = 36525, plus 2415018.5 is 2451543.5 (Jan 0.0), and day 1.5 makes tjInit
     // 2451545.0.
     tjInit = Math.ceil(year*365.25)+2415018.5+day;
     // First derivative of mean motion, kept as written and stored in ns_2.
     ns = Double.valueOf(line1.substring(33, 43)).doubleValue();
     
     // The field has a sign column, an implied leading decimal point and a signed exponent. For
     // example, "-34123-4" becomes "-.34123e-4", which is -3.4123e-5.
     strNss = new StringBuffer(line1.substring(44, 45)).append(".").append(line1.substring(45, 50)).
     						append("e").append(line1.substring(50, 52)).toString();
     nss = Double.valueOf(strNss).doubleValue();
    
    // BSTAR uses the same sign, implied decimal point and exponent layout as the second derivative
    // above.
    strBst = new StringBuffer(line1.substring(53, 54)).append(".").append(line1.substring(54, 59)).
     						append("e").append(line1.substring(59, 61)).toString();
     
     bSt = Double.valueOf(strBst).doubleValue();

     
	 // Degrees become radians; eccentricity has an implied leading decimal point, so "0001234"
	 // gives 1234*1e-7 = 0.0001234.
	 inc = Double.valueOf(line2.substring(8, 16)).doubleValue()/180.*Math.PI;
     AccNode = Double.valueOf(line2.substring(17, 25)).doubleValue()/180.*Math.PI;
     ec = Double.valueOf(line2.substring(26, 33)).doubleValue()*1.e-7;
     argPi = Double.valueOf(line2.substring(34, 42)).doubleValue()/180.*Math.PI;
     meanAnom = Double.valueOf(line2.substring(43, 51)).doubleValue()/180.*Math.PI;
     // Mean motion stays in revolutions per day here; Set_TLE_Parameters converts it to radians
     // per minute.
     no = Double.valueOf(line2.substring(52, 63)).doubleValue();
     
     short in;
    
     // Skips blanks in front of the revolution number, which runs up to the checksum at index 68.
     for(in = 63 ; line2.charAt(in) == ' ' ; in++)
         ;
     vitok = Long.parseLong(line2.substring(in, 68)); 
     
    
                                       
      Set_TLE_Parameters(theName,tjInit, ec, inc,
            argPi,AccNode,  meanAnom,
              no, ns, nss, bSt);	 
 }

	 ////////////////////////////////////////////////////////
	void DeepSecular(double[] dXLL, double[] dOMGASM, double[] dXNODES, 
 	    		 		  double[] dEM, double[] dXINC, double[] dXN, double T)
	{   double XLL = dXLL[0];	
		double OMGASM = dOMGASM[0];	  				 		  
		double XNODES = dXNODES[0];	
		double EM = dEM[0];			  
		double XINC = dXINC[0];			  
		double XN = dXN[0]; 				 		  

	   double DELT,FT,
	          XNDOT, XNDDT, XLDOT, TEMP, XL, X2LI, X2OMI,XOMI;
	   DELT=FT =0.;
	   XNDOT=XNDDT= XLDOT= TEMP= XL=0.;
	   X2LI=  X2OMI=XOMI  = 0.0;
	   short IRETN,IRET;
	   IRETN=IRET=0;
	   
	   // Saved so that DeepPerturbation evaluates its periodic terms at this same time.
	   t = T;
	   
	   XLL   = XLL   + SSL*T;
	   OMGASM= OMGASM+ SSG*T;
	   XNODES= XNODES+ SSH*T;
	   EM    = e + SSE*T;
	   XINC  = i + SSI*T;
	   
	   // A negative inclination is flipped, with node and perigee each shifted by PI, so the orbit
	   // stays the same.
	   if(XINC<0)
		{
		XINC  = -XINC;
		XNODES= XNODES+ Math.PI ;
		OMGASM= OMGASM-Math.PI ;
		}
	   
	   // Without resonance the secular update is the whole result and XN goes back unchanged.
	   if( IRESFL ==0)
		{
			dXLL[0] = XLL;	
			dOMGASM[0] = OMGASM;	  				 		  
			dXNODES[0] = XNODES;	
			dEM[0] = EM;			  
			dXINC[0] = XINC;			  
			dXN[0] = XN; 				 		  
			return ;
		}

		// Called from TLE2Vec, ATIME is 0 here because DeepInit has just reset it, so the first
		// branch restarts from epoch; the loops then end through the return in the final-step
		// branch.
		do {
			// restart the integration from epoch
			if( ATIME==0  ||  T>=0&& ATIME>0 || T<0&& ATIME>=0)
		  {
	 		// Step sign follows T: +720 minutes forward, -720 minutes backward.
	 		if(  T>=0)
			   DELT=STEPP;
		 	else 
			   DELT=STEPN;
	 		ATIME=0;
	 		XNI=XNQ; 
	 		XLI=XLAMO;
	 		}
	 	else 
	 	  { 
	 		if(  Math.abs(T) < Math.abs(ATIME) ) 
			  {DELT=STEPP;
	   		 if(T>=0)
				{
			    DELT=STEPN;
				}
		      IRET=100;
	
			  } 
	 		else
	   		  {DELT=STEPN;
			  if( T>0 )
			       DELT=STEPP;
	   		  }
	 	  }
	  do {
	 		// Steps of DELT go on until T is less than one step away; the rest is the final FT.
			  if (Math.abs(T-ATIME) < STEPP)
			  { FT=T-ATIME;
	   			IRETN=140;
		   		}
	 		else 
			  {IRET=125;
	   		 IRETN=165;
		  }

	 // Half-day resonance: ten terms in perigee XOMI and longitude XLI give the mean-motion rate
	 // XNDOT and its derivative in XLI, XNDDT, which is later scaled to time.
	 if(ISYNFL==0)
	 {
 	 // Perigee is advanced linearly with omgdt to the current integration time, not to T.
 	 XOMI=OMEGAQ+omgdt*ATIME;
	 X2OMI=XOMI+XOMI;
	 X2LI=XLI+XLI;
	 XNDOT=D2201*Math.sin(X2OMI+XLI-G22)   +D2211*Math.sin(XLI-G22)
	     +D3210*Math.sin(XOMI+XLI-G32)    +D3222*Math.sin(-XOMI+XLI-G32)
	     +D4410*Math.sin(X2OMI+X2LI-G44)  +D4422*Math.sin(X2LI-G44)
	     +D5220*Math.sin(XOMI+XLI-G52)    +D5232*Math.sin(-XOMI+XLI-G52)
	     +D5421*Math.sin(XOMI+X2LI-G54)   +D5433*Math.sin(-XOMI+X2LI-G54);
	 XNDDT=D2201*Math.cos(X2OMI+XLI-G22)   +D2211*Math.cos(XLI-G22)
	      +D3210*Math.cos(XOMI+XLI-G32)    +D3222*Math.cos(-XOMI+XLI-G32)
	      +D5220*Math.cos(XOMI+XLI-G52)    +D5232*Math.cos(-XOMI+XLI-G52)
              +2*(D4410*Math.cos(X2OMI+X2LI-G44) +D4422*Math.cos(X2LI-G44)
	      +D5421*Math.cos(XOMI+X2LI-G54) +D5433*Math.cos(-XOMI+X2LI-G54));
	 }
	 
	  else
	    { XNDOT= DEL1*Math.sin(XLI-FASX2)
	            +DEL2*Math.sin(2*(XLI-FASX4))
	            +DEL3*Math.sin(3*(XLI-FASX6));
 	  // Synchronous case: three DEL terms in XLI alone; this line is their derivative with respect
 	  // to XLI.
 	  XNDDT= DEL1*Math.cos(XLI-FASX2)
	        +2*DEL2*Math.cos(2*(XLI-FASX4))
              +3*DEL3*Math.cos(3*(XLI-FASX6));
	    }

	  // Rate of the resonant longitude; multiplying XNDDT by it changes a derivative in XLI into
	  // one in time.
	  XLDOT = XNI + XFACT;
 	  XNDDT = XNDDT*XLDOT;


	  // Last partial step: a second-order Taylor step over FT from the last integration point
	  // gives XN and XL at T.
	  if( IRETN==140)
	    {
	XN= XNI+ XNDOT*FT+XNDDT*FT*FT*0.5;
	XL= XLI+ XLDOT*FT+XNDOT*FT*FT*0.5;
	// TEMP brings the resonant longitude back to mean anomaly through the node and the sidereal
	// angle at T.
	TEMP=-XNODES+THGR+T*THDT;
	XLL= XL-OMGASM+TEMP;

	// The half-day longitude was built with two nodes and two sidereal angles in DeepInit, so it
	// needs TEMP twice and no perigee term.
	if(ISYNFL==0) 
	        XLL= XL+TEMP+TEMP;

			dXLL[0] = XLL;	
			dOMGASM[0] = OMGASM;	  				 		  
			dXNODES[0] = XNODES;	
			dEM[0] = EM;			  
			dXINC[0] = XINC;			  
			dXN[0] = XN; 				 		  		
		return ;
	    }
	    else
	    {  XLI= XLI+ XLDOT*DELT + XNDOT*STEP2;
	       XNI= XNI+ XNDOT*DELT + XNDDT*STEP2;
	   ATIME=ATIME + DELT;
	   }
	  }   while (IRET ==125);
	}  while( IRET ==100);
	}
	 
	//////////////////////////////////////////////////	
	 void DeepPerturbation(double[] dEM, double[] dXINC, double[] dOMGASM, 
	 				 		double[] dXNODES, double[] dXLL)
	 {
	  // Adds the lunar and solar periodic terms to eccentricity, inclination, perigee, node and
	  // mean longitude at the time t left by DeepSecular; values go in and out through one-element
	  // arrays.
	  double  EM = dEM[0];
	  double  XINC = dXINC[0];
	 double  OMGASM = dOMGASM[0];
	double XNODES = dXNODES[0];
	double XLL=dXLL[0];
	 
	double PL,PINC,PE,SHL,SGHL,SLL,SIL,SEL,SHS,SGHS,SLS,SIS,
		 	SES,F3,F2,SINZF,ZF,ZM, DLS,XLS,DBET,DALF,
		   BETDP,ALFDP,COSOK,SINOK, PGH,PH;
	
	
	
	PL=PINC=PE=SHL=SGHL=SLL=SIL=SEL=SHS=SGHS=SLS=
		SIS= SES=F3=F2=SINZF=0;
	ZF=ZM=0;DLS=XLS=0;DBET=DALF=BETDP=ALFDP=0;
	COSOK=SINOK=0;


	double SINIS,COSIS, T,SINIQ,COSIQ,SINOK1,COSOK1;
	SINIS=Math.sin(XINC);
	COSIS=Math.cos(XINC);
	T=t;
	SINIQ=siniq;
	COSIQ=cosiq;
	
	// Because TLE2Vec calls DeepInit, which sets SAVTSN to 1e20, before each call, this block is
	// always entered there.
	if(Math.abs(SAVTSN-T) >= 30)
	{
	SAVTSN=T;
	// Solar mean anomaly at T plus the 2e*sin(M) centre term; F2 and F3 are the second-order
	// factors in sin(ZF) that weight each coefficient.
	ZM = ZMOS+ZNS*T;
	ZF = ZM+2*ZES*Math.sin(ZM);
	SINZF = Math.sin(ZF);
	F2=0.5*SINZF*SINZF-0.25;
	F3=-0.5*SINZF*Math.cos(ZF);
	SES=SE2*F2+SE3*F3;
	SIS=SI2*F2+SI3*F3;
	SLS=SL2*F2+SL3*F3+SL4*SINZF;
	SGHS=SGH2*F2+SGH3*F3+SGH4*SINZF;
    SHS=SH2*F2+SH3*F3;
	// Same terms for the Moon, with its own rate ZNL and eccentricity ZEL.
	ZM=ZMOL+ZNL*T;
	ZF=ZM+2*ZEL*Math.sin(ZM);
    SINZF=Math.sin(ZF);
	F2=0.5*SINZF*SINZF-0.25;
	F3=-0.5*SINZF*Math.cos(ZF);
	SEL=EE2*F2+E3*F3;
	SIL=XI2*F2+XI3*F3;
	SLL=XL2*F2+XL3*F3+XL4*SINZF;
	SGHL=XGH2*F2+XGH3*F3+XGH4*SINZF;
	SHL=XH2*F2+XH3*F3;
	PE=SES+SEL;
	PINC=SIS+SIL;
    PL=SLS+SLL;
	}

	
	PGH=SGHS+SGHL;
	PH=SHS+SHL;

	XINC = XINC + PINC;
	EM=EM+PE;

	// Below 0.2 rad of epoch inclination (about 11.5 degrees) the node is updated through its
	// direction components, avoiding the division by a small sine that the other branch performs.
	if(XQNCL<0.2)
		{
 	   SINOK1=SINOK=Math.sin(XNODES);
 	   COSOK1=COSOK=Math.cos(XNODES);
 	   ALFDP=SINIS*SINOK;
  	   BETDP=SINIS*COSOK;
 	   DALF=PH*COSOK1+PINC*COSIS*SINOK;
 	   DBET=-PH*SINOK1+PINC*COSIS*COSOK;
 	   ALFDP=ALFDP+DALF;
 	   BETDP=BETDP+DBET;
 	   // XLS keeps the total longitude so perigee can be recovered once the node has changed.
 	   XLS=XLL+OMGASM+COSIS*XNODES;
	   DLS=PL+PGH-PINC*XNODES*SINIS;
	   XLS=XLS+DLS;
        // atan2 gives the new node in (-PI, PI] from the perturbed components.
        XNODES=Math.atan2(ALFDP,BETDP);
       XLL=XLL+PL;
       OMGASM=XLS-XLL-Math.cos(XINC)*XNODES;

	}
	else
	{
	// Otherwise the node term is divided by the epoch sine of inclination and its share is taken
	// out of the perigee term.
	PH=PH/SINIQ;
	PGH=PGH-COSIQ*PH;
	OMGASM=OMGASM+PGH;
	XNODES=XNODES+PH;
	XLL=XLL+PL;
	}
			dEM[0] = EM;
			dXINC[0] = XINC;	
			dOMGASM[0] = OMGASM;	  				 		  
			dXNODES[0] = XNODES;	
			dXLL[0] = XLL;
						
	}
	//////////////////////////////////////////////////
	
	      private double THETAG(double EP) throws Exception
      {  
		  
		  // Sidereal angle in radians at Julian date EP, linear in days since the reference date;
		  // DS50 is left for DeepInit.
		  DS50= EP-2433281.5;
          double ss = 1.72944494+wE*DS50;
          ss = ss - (long)(ss/(2*Math.PI))*2*Math.PI; // normalize to [0, 2*PI)
          // The long cast truncates toward zero, so a negative ss is still negative after the
          // reduction and needs one 2*PI added.
          if(  ss<0.)ss+= 2*Math.PI;
          return  ss;
     }


////////////////////////////////////////////////////////////
public short TLE2Vec(float[] outRV, double dt) throws Exception
{    short ret=0;

 // Only dt from -50 to 50 days passes. A rejected call returns 1 and leaves outRV untouched.
 if( Math.abs(dt)>DAY_LIMITS) return 1;

 // Propagates to dt days after epoch and writes position in 10000 km and velocity, both rotated by
 // mtrP, into the first six entries of outRV; returns 0 on success and 1 when dt is out of range
 // or perigee is under 150 km. It also sets the osculating fields. Time is in minutes from here
 // on: dt = 1.5 days becomes 2160.
 dt=dt*1440.;
 short model = kSGP4;
 // Periods above 225 minutes take the deep-space path; n0 = 0.06545 rad/min gives 2*PI/n0 = 96
 // minutes and stays near-Earth.
 if(2.*Math.PI/ n0 >225.) model = kSDP4;
 double  W     = w;
 double  Om    = Node;
 double  E     = e;
  
 double D2,D3,D4,dt2,dt3,dt4,dt5;
 D2=D3=D4=0.;
 
 dt2 = dt*dt;
 dt3 = dt2*dt;
 dt4 = dt2*dt2;
 dt5 = dt3*dt2;
 
 
 double inTle_no = n0;
 double e02 = E*E;
 double toThrd = 2./3.;
 double bet2 =  1.- e02;
 double bet  = Math.sqrt( bet2 );
 

//! Initial preparation stuff.
double a1 = Math.pow(ke / inTle_no, toThrd);
double tet = Math.cos(i);
double tet2 = tet * tet;
double tet3 = tet2 * tet;
double tet4 = tet2 * tet2;

// d1 and d0 are J2 corrections used to recover the original mean motion n20 and semi-major axis
// a20 from the given mean motion.
double d1 = 3./2. *k2/(a1*a1)*(3.*tet2- 1.)/Math.pow(bet2, 1.5);
double a0 = a1 * (1. - d1/3. - d1*d1- 134./81. *d1*d1*d1);
double d0 = 3./2. *k2/(a0*a0)*(3.*tet2- 1.)/Math.pow(bet2, 1.5);

//! Recovered mean motion
double n20 = inTle_no/(1 + d0);
double a20 = a0 / (1. - d0);

//! Calculation of original parameters of orbit (s*, a0*, q0*-s*)^4.
// Calculate s* and (q0*-s*)^4
// q0ms24 is used to calculate s*. 
// s* is then used to calculate c1, c3 and c5.
    double s4 = s;
    double q0ms24 = q0ms2t;
	// Perigee height in km above the equatorial radius. Example: a20 = 1.05 and E = 0.001 give
	// (1.04895 - 1)*6378.135, about 312 km.
	double perig = (a20 * (1. - E) - aE) * xkmper;

     // Perigee below 150 km is rejected with 1, and outRV is left untouched.
     if( perig < 150 ) return 1;
    // Perigee less than 220 kilometers?
    boolean flag = true;
    // Below 220 km flag is false, which drops C5, D2 to D4 and the higher drag terms below.
    if(perig < 220.) flag = false;

    // Reached only between 150 and 156 km, so s4 = perigee - 78 lies from 72 to 78 km; for 152 km,
    // s4 = 74 and q0ms24 = ((120 - 74)/6378.135)^4, and s4 then becomes a radius in Earth radii.
    if( perig < 156. )
    { s4 = perig - 78.;
      if( perig < 98.) s4 = 20.;
      q0ms24 = (120. - s4)*aE/xkmper;
      q0ms24 = q0ms24*q0ms24*q0ms24*q0ms24;
      s4 = s4/xkmper+aE;
    }
    // ksi = 1/(a - s) and eta = a*e*ksi are the drag series variables; v7_2 = (1 - eta^2)^-3.5
    // grows fast as eta nears 1.
    double ksi = 1. / (a20 - s4);
	 double ksi2 = ksi*ksi;
	 double ksi3 = ksi2*ksi;
	 double ksi4 = ksi2*ksi2;
	 double ksi5 = ksi2*ksi3;

    double eta = a20 * E * ksi;
	 double eta2 = eta*eta;
	 double eta3 = eta*eta2;
	 double eta4 = eta2*eta2;
    double eeta = E * eta;
    double v1meta2= 1. - eta2;
    double v7_2 = Math.pow(v1meta2, -3.5);
    double a20bet2 = a20*bet2;
     double C2 = q0ms24 * ksi4*n20 * v7_2;
    C2 *= a20 * (1. + 3./2. *eta2+ 4.*eeta+ eeta*eta2)
              + 3./2. *k2*ksi/v1meta2 * (-.5 + 3./2. *tet2) * (8. + 24. *eta2
                                                              + 3.*eta4);
    // Every secular drag term is scaled by BSTAR, so BSTAR = 0 leaves only the gravity terms.
    double C1 = BSTAR * C2;

   // C3 and dM below divide by the eccentricity; at or below 1e-4 both are left out.
   double C3 = 0.;
   if(model == kSGP4 && E > 1.e-4)
      C3 = q0ms24 * ksi5 * A3_0*n20*aE*Math.sin(i)/(k2*E);

   // C4 gives the secular eccentricity decay applied later as E - BSTAR*C4*dt.
   double C4 = 2. * n20*q0ms24 * ksi4*a20bet2 * v7_2;
    C4 *= 2. * eta * (1. + eeta)+ 1./2. *E+ 1./2. *eta3
      - 2. *k2*ksi/(a20*v1meta2) * (3. * (1. - 3.*tet2) * (1. + 3./2. *eta2
      - 2.*eeta
      - 1./2. *eeta*eta2)+ 3./4. * (1. - tet2) * (2.*eta2 - eeta*(1 + eta2))
     * Math.cos(2.*W));
    double C5 = 0.;
  // Only near-Earth orbits with perigee at or above 220 km get the C5 periodic eccentricity term.
  if ((model == kSGP4 && flag))
      C5 = 2. * q0ms24 * ksi4 * a20bet2 * v7_2 * (1. + 11./4. *(eta2
                                                               + eeta) + E*eta3);

  double C12 = C1*C1;
  double C13 = C1*C12;

  // D2, D3 and D4 extend the semi-major-axis decay to higher powers of time; they stay 0 for
  // deep-space orbits.
  if (model == kSGP4)
    { D2 = 4.*a20*ksi*C12;
      D3 = 2. * toThrd * a20*ksi2 * (17.*a20 + s4)*C13;
      D4 = 2./3. * a20*ksi3 * (221.*a20 + 31.*s4)*C12*C12;
	} 
  
  
//! Derivatives of mean motion, argument of perigee & right ascension
//! of the ascending node:
   double a202bet3 = a20*a20bet2*bet;
   double a202bet4 = a20bet2*a20bet2;
   double a204bet8 = a202bet4*a202bet4;
   double a204bet7 = a202bet4*a202bet3;

   double k22 = k2*k2;

   // Secular rates of mean anomaly, perigee and node in radians per minute, with J2 to second
   // order and J4, each proportional to n20.
   double MDot = (1. + 3. *k2*(-1. + 3.*tet2)/ (2.*a202bet3)
		         +3. *k22* (13. - 78.*tet2 + 137.*tet4)/(16.*a204bet7) )*n20;
    double wDot = (-3. *k2*(1. - 5.*tet2)/ (2.*a202bet4)
		          +3. *k22*(7. - 114.*tet2 + 395.*tet4)/ (16.*a204bet8)
		          + 5. *k4 * (3. - 36.*tet2+ 49.*tet4)/ (4.*a204bet8) ) * n20;
	
	double omDot1 = -3. *k2*tet/ a202bet4*n20;
   double omDot = omDot1 +(3. *k22*(4.*tet - 19.*tet3)/ (2.*a204bet8)
		                  + 5. *k4* tet*(3. - 7.*tet2)/ (2.*a204bet8)) * n20;

	  

//! Deep space model:
	if( model == kSDP4)
	  {
    double sInc0 = Math.sin(i);
	double cInc0 = tet;
	double som0  = Math.sin(W);
	double com0  = Math.cos(W);
		     
	  try{
			   DI_Struct di = new DI_Struct();
                    di.tj0  = tj0;
                    di.EQSQ = e02;
                    di.SINIQ= sInc0;
					di.COSIQ= cInc0;
                    di.RTEQSQ= bet;
					di.AO   = a20;
				    di.COSQ2=tet2;
				    di.SINOMO=som0;
				    di.COSOMO=com0;
				    di.BSQ   =bet2;
					di.XLLDOT=MDot;
					di.OMGDT =wDot;
					di.XNODOT=omDot;
				   	di.XNODP =n20;
  
		    DeepInit(di);
		}  catch (Exception e){
                     System.out.println("Exception try DeepINIT");
		             e.printStackTrace();}
	} 
//! Mean motion, mean anomaly, argument of perigee & right ascension
//! of the ascending node:
    double MDF = M0 + MDot*dt;
    double wDF = W + wDot*dt;
    double omDF = Om+ omDot*dt;

//! Set initial position:
     double Mp = MDF;
     W = wDF;
     // The node also gets a drag term quadratic in time.
     Om = omDF - 10.5 * n20 * k2 * tet / (a20*a20bet2) * C1 * dt2;

      // For near-Earth orbits at or above 220 km, mean anomaly and perigee get equal and opposite
      // drag shifts, so their sum is unchanged.
      if( model == kSGP4 && flag )
	  { double dw = BSTAR * C3*Math.cos(W)*dt;
         double dM = (E <= 1.e-4) ? 0. : -toThrd * q0ms24*BSTAR * ksi4 * aE/eeta
              *(Math.pow((1. + eta*Math.cos(MDF)), 3.)
                - Math.pow((1. + eta*Math.cos(M0)), 3.));

         Mp = Mp + (dw + dM);
	     W = W + (-dw - dM);

	  }
 double  I = i;
 double n = n20;
   // DeepSecular works on one-element array copies and may change mean motion; a20 is then
   // recomputed from the new n by Kepler's third law.
   if (model == kSDP4)
   {
     double[] d_Mp = new double[1]; d_Mp[0] = Mp;
     double [] d_w = new double[1]; d_w[0]  =  W;
     double [] d_om= new double[1]; d_om[0] = Om;
     double [] d_e = new double[1]; d_e[0]  =  E;
     double [] d_I = new double[1]; d_I[0]  =  I;    
     double [] d_n = new double[1]; d_n[0]  =  n;	
      
	 DeepSecular(d_Mp, d_w, d_om, d_e, d_I, d_n, dt);
            Mp = d_Mp[0]; W = d_w[0]; Om = d_om[0]; E = d_e[0];
             I = d_I[0]; n = d_n[0];
   a20 = Math.pow(( ke/n), toThrd);
	 } 
	
    E =E - BSTAR * C4 *dt;
  if ((model == kSGP4 && flag))
      E = E - BSTAR *C5* (Math.sin(Mp)-Math.sin(M0))
     ;

  // Drag factor on the semi-major axis, squared below. Example: C1 = 1e-6 per minute and dt = 1000
  // give da = 0.999 and a = 0.998001*a20.
  double da = 1. - C1*dt;
  if ((model == kSGP4 && flag))
      da=da- D2*dt2- D3*dt3- D4*dt4;
    double a = a20*da *da;
   // Matching drag correction to mean longitude, added below as n20*dIL.
   double dIL = (3./2. * C1 * dt2);

   if ((model == kSGP4 && flag))
      dIL += (D2 + 2.*C12)*dt3
                 + 1./4. * (3.*D3+ 12.*C1*D2 + 10.*C13)*dt4
                 + 1./5. * (3.*D4+ 12.*C1*D3 + 6.*D2*D2+ 30.*C12*D2 + 15.*C12*C12)*dt5;

      double IL = Mp + n20* dIL;
   
	  // Deep-space periodic terms are taken at the time DeepSecular stored in t.
	  if( model == kSDP4)
     { 
	  double [] d_w1 = new double[1]; d_w1[0]  =  W;
      double [] d_om1= new double[1]; d_om1[0] = Om;
      double [] d_e1 = new double[1]; d_e1[0]  =  E;
      double [] d_I1 = new double[1]; d_I1[0]  =  I;    
      double [] d_IL = new double[1]; d_IL[0]  =  IL;	
      
	  DeepPerturbation(d_e1,d_I1,d_w1, d_om1, d_IL);
     W = d_w1[0];  Om = d_om1[0]; E = d_e1[0];
     I = d_I1[0];  IL = d_IL[0];
	            
	 }
	

  // Mean anomaly plus perigee plus node gives the mean longitude.
  IL = IL + (W + Om);
  bet2 = 1. - E *E;
  bet = Math.sqrt( bet2 );
  n = ke / Math.sqrt( a*a*a ) ;

  // Kepler's equation is solved with the eccentricity-vector components axN and ayN; ayNL and ILL
  // add long-period J3 terms, which use the epoch inclination.
  double axN = E*Math.cos(W);
  double ayNL = A3_0*Math.sin(i)/(4*k2*a*bet2);
  double ILL= ayNL/2*axN * (3. + 5.*tet)/(1.+ tet);
  double ILT=IL+ILL;
  double ayN = E * Math.sin(W)+ayNL;




//! Using Kepler's equation to calculate position and velocity.
  double U = ILT - Om;
  // U is reduced to one revolution so the starting guess Epw = U is close to the root.
  U= Utils.FMod(U,2*Math.PI);
  double Epw = U;
        //! Start Newton-Raphson method for solving Kepler's equation
  double sEpw,cEpw,dEpw;
  // Newton iteration on U = Epw + ayN*cos(Epw) - axN*sin(Epw); it repeats until the step is at
  // most 1e-6 radians.
  do{
        sEpw = Math.sin(Epw);
        cEpw = Math.cos(Epw);
        dEpw = (U - ayN * cEpw + axN * sEpw - Epw)/(-ayN * sEpw - axN *cEpw + 1.);
         
        Epw= Epw + dEpw;
  } while (Math.abs(dEpw) > 1.e-6);

  // ecosE, esinE and eL2, the squared eccentricity, give radius r, radial rate rt and transverse
  // rate rft in Earth radii and minutes.
  double ecosE = axN * cEpw + ayN * sEpw;
  double esinE = axN * sEpw - ayN * cEpw;
  double eL2 = axN * axN + ayN * ayN;
  double  pL = a * (1. - eL2);
  double  pL2 = pL * pL;
  double   r = a * (1. - ecosE);
  double  rt = ke * Math.sqrt(a)/ r* esinE;
  double rft = ke * Math.sqrt(pL)/ r;
  double a_r = a / r;        
  double cosu, sinu;
  // tmp = 1/(1 + sqrt(1 - e^2)) yields the argument of latitude without dividing by e, so circular
  // orbits need no special case.
  double tmp = 1./(1. + Math.sqrt(1. - eL2));
  cosu = a_r * (cEpw - axN + ayN * esinE * tmp);
  sinu = a_r * (sEpw - ayN - axN * esinE * tmp);
  double u = Math.atan2(sinu,cosu);
  double cos2u = Math.cos(2*u);
  double sin2u = Math.sin(2*u);
     sin2u = 2.*sinu*cosu;
     cos2u = 2.*cosu*cosu -1.;
tmp = 0.5/pL2;
  // Short-period J2 corrections to radius, argument of latitude, node, inclination and both rates,
  // all over the semi-latus rectum pL.
  double dr=  k2/2./pL * (1. - tet2) * cos2u;
         double du =-k2/2.* tmp * (7.*tet2-1.) * sin2u;
         double dom= 3.*k2*  tet * tmp * sin2u;
         double di =  3.*k2 * tet * tmp * Math.sin(i) * cos2u;
         double drt = -k2* n /pL *(1.-tet2) * sin2u;
         double drft = k2* n/pL*((1. - tet2)*cos2u
                    -1.5*(1. - 3*tet2));   


          rk = r * (1. - 3. *k2*Math.sqrt( 1. - eL2 )/(2.* pL2)
              * (3.*tet2 - 1.)) + dr;

          uk = u + du;

        omk = Om + dom;
         ik = I+di;
 	  double rtk = rt + drt;
        double rftk = rft + drft;

 double[] Uv=new double[3];
 double[] Vv=new double[3];
	  
		
	  
      double somk=Math.sin(omk);
	  double sik=Math.sin(ik);
	  double suk=Math.sin(uk);
	  double comk=Math.cos(omk);
	  double cik=Math.cos(ik);
	  double cuk=Math.cos(uk);	    


         // Uv points to the satellite and Vv is the in-plane direction at right angles to it, both
         // from node omk, inclination ik and argument uk; position is rk*Uv and velocity rtk*Uv +
         // rftk*Vv.
         Uv[0]=-somk*cik*suk+comk*cuk;
         Uv[1]=comk*cik*suk+somk*cuk;
         Uv[2]=sik*suk;

         Vv[0]=-somk*cik*cuk-comk*suk;
         Vv[1]=comk*cik*cuk-somk*suk;
         Vv[2]=sik*cuk;


  double[]RV = new double[6]; 

	 RV[0]=(float)(rk*Uv[0]);
     RV[1]=(float)(rk*Uv[1]);
     RV[2]=(float)(rk*Uv[2]);
		
	 RV[3]=(float)(rtk*Uv[0]+rftk*Vv[0]);
     RV[4]=(float)(rtk*Uv[1]+rftk*Vv[1]);
     RV[5]=(float)(rtk*Uv[2]+rftk*Vv[2]);
  
   // Osculating elements from the state vector: vis-viva gives ak = gm*r/(2*gm - r*v^2), and pk is
   // the squared length of r x v over gm.
   double	Vk2=RV[3]*RV[3]+RV[4]*RV[4]+ RV[5]*RV[5];
   ak=gm*rk/(2*gm-rk*Vk2);
   pk=(  (RV[0]*RV[4] - RV[1]*RV[3]) * (RV[0]*RV[4] - RV[1]*RV[3])
   		+ (RV[1]*RV[5] - RV[2]*RV[4]) * (RV[1]*RV[5] - RV[2]*RV[4])
   		+ (RV[0]*RV[5] - RV[2]*RV[3]) * (RV[0]*RV[5] - RV[2]*RV[3]))/gm;
   
   // Inclination from the z component of angular momentum divided by its length sqrt(gm*pk).
   ik=Math.acos((RV[0]*RV[4]-RV[1]*RV[3])/Math.sqrt(gm*pk));
  	
   // Eccentricity from p = a(1 - e^2); when pk is not below ak, ek stays 0.
   ek=0.;
   if(pk<ak) ek=Math.sqrt(1-pk/ak);
	
   // wk takes the perturbed argument of perigee rather than one fitted from the state vector.
   wk=W;	
   // scale from Earth radii to units of 10000 km
   rk=rk*0.6378135;
   pk=pk*0.6378135;
   ak=ak*0.6378135;
	    		 // 0.6378135 is 6378.135/10000 and 0.010630225 is 6378.135/60/10000, so position
	    		 // goes to 10000 km and velocity from Earth radii per minute to 10000 km per
	    		 // second.
	    		 for (int i=0; i< 3;i++)  {RV[i]*=0.6378135;
			   							  RV[i+3]*=0.010630225;}
	    		 double[] rr = new double[6]; 
	    		 // Rows of RV are position and velocity: rr = RV * transpose(mtrP) turns both.
	    		 double[] mtrPt = new double[9];
	    		 Utils.Mtrans(mtrP, mtrPt, (short)3,(short)3);
	    		 Utils.Mprod(RV, mtrPt, rr, (short)2,(short)3,(short)3);
	   
	    // Only the first six entries of outRV are written.
	    for (int i=0; i< 6;i++) 
	    	outRV[i]=(float)rr[i];
return ret;
 }

///////////////////////////////////////////////////////
private void DeepInit(DI_Struct di)throws Exception
{ 
	  // Builds the deep-space state from epoch quantities handed over in di: the sidereal angle,
	  // the lunar and solar secular rates and periodic coefficients, and for resonant mean motions
	  // the integrator coefficients and starting point. The mean elements e, i, w, Node and M0
	  // come straight from the fields.
	  double temp_tj0 = di.tj0; 
double EQSQ = di.EQSQ;
double SINIQ= di.SINIQ;
double COSIQ= di.COSIQ;
double RTEQSQ= di.RTEQSQ;
double AO = di.AO;
double COSQ2=di.COSQ2;
double SINOMO=di.SINOMO;
double COSOMO=di.COSOMO;
double BSQ = di.BSQ;
double XLLDOT=di.XLLDOT;
double OMGDT = di.OMGDT;
double XNODOT=di.XNODOT;
double XNODP = di.XNODP;

 double bfact=0, temp=0, temp1=0, ainv2=0, xno2=0, sini2=0, eoc=0;
 double g200 = 0,g201 = 0,g211 = 0, g300 = 0, g310 = 0, g322 = 0, g410 = 0, g422 = 0, g520 = 0, g521 = 0, g532 = 0, g533 = 0;
 double f220 = 0,f221 = 0,f311 = 0,f321=0,f322=0,f330=0,f441=0,f442=0,f522=0,f523 = 0,f542 = 0, f543 = 0;

 siniq=SINIQ;cosiq=COSIQ;
  
   try{
      // An exception here is printed and THGR keeps its earlier value.
      THGR=THETAG(temp_tj0);
     }  catch (Exception e){
                     System.out.println("Exception try THETAG");
		             e.printStackTrace();}

 double EQ= e;
 XNQ=XNODP;
 double AQNV=1./AO;
 XQNCL=i;
 double XMAO= M0;
 omgdt=OMGDT;
 double XPIDOT=OMGDT+XNODOT;
 double SINQ=Math.sin(Node);
 double COSQ=Math.cos(Node);
 OMEGAQ=w;
 /*---------------  INITIALIZE LUNAR SOLAR TERMS------------------- */

   
	double preep=0;
  double   xnodce=0;
  double  zcosil=0,    zsinil=0,    zsinhl=0,    zcoshl=0,   zcosgl=0,   zsingl=0;
  
	// Day count for the lunar and solar terms, offset from the DS50 that THETAG has just set.
	double day=DS50+18261.5;
           
         
        // preep is a fresh local set to 0, so this block runs unless day is exactly 0.
        if (day != preep)
        { 
		   preep=day;
           // Lunar node xnodce and the Moon's orbit against the equator: zcosil and zsinil for
           // inclination, zcoshl and zsinhl for node, zcosgl and zsingl for perigee, and ZMOL for
           // mean anomaly.
           xnodce=4.5236020-9.2422029e-4*day;
          
		   double stem=Math.sin(xnodce);
           double ctem=Math.cos(xnodce);  
           zcosil=0.91375164-0.03568096*ctem;
		   zsinil=Math.sqrt(1.0-zcosil*zcosil);
           zsinhl=.089683511*stem/zsinil;
           zcoshl=Math.sqrt(1.0-zsinhl*zsinhl);
           double c=4.7199672+0.22997150*day;   
           double gam=5.8351514+0.0019443680*day;
           ZMOL=Utils.FMod(c-gam,2.0*Math.PI);
           double zx=ZSINIS*stem/zsinil;
           double zy=zcoshl*ctem+ZCOSIS*zsinhl*stem;
           zx=Math.atan2(zx,zy);
           zx=gam+zx-xnodce;
           zcosgl=Math.cos(zx);
           zsingl=Math.sin(zx);
//------------------------------------------- DO SOLAR TERMS   
          	ZMOS=6.2565837+.017201977*day;
            ZMOS = Utils.FMod(ZMOS,2.0*Math.PI);
        } 
//---------------------------------------------------------

SAVTSN=1.0E20;
      // The first pass starts from the Sun's fixed orientation and the satellite's node; at the
      // end of that pass the loop swaps in the Moon's values.
      double ZCOSG=ZCOSGS, ZSING=ZSINGS, ZCOSI=ZCOSIS, ZSINI=ZSINIS,
             ZCOSH=COSQ,   ZSINH=SINQ;
      double CC=C1SS, ZN=ZNS, ZE=ZES;

	  double XNOI=1./XNQ;
      double SE, SI, SL, SGH, SH;

      short LSS=0;

      // first pass: solar terms, second pass: lunar terms
	do {
        // A and X terms project the perturbing body's direction onto the satellite's orbit frame
        // from epoch node, inclination and perigee; the Z terms are the averaged coefficients
        // built from them.
        double A1 = ZCOSG*ZCOSH + ZSING*ZCOSI*ZSINH;
        double A3 = -ZSING*ZCOSH + ZCOSG*ZCOSI*ZSINH;
        double A7 = -ZCOSG*ZSINH + ZSING*ZCOSI*ZCOSH;
        double A8 =  ZSING*ZSINI;
        double A9 =  ZSING*ZSINH + ZCOSG*ZCOSI*ZCOSH;
        double A10 = ZCOSG*ZSINI;
        double A2 =  COSIQ*A7+SINIQ*A8;
        double A4 =  COSIQ*A9+SINIQ*A10;
        double A5 = -SINIQ*A7+COSIQ*A8;
        double A6 = -SINIQ*A9+COSIQ*A10;

        double X1 =  A1*COSOMO+A2*SINOMO;
        double X2 =  A3*COSOMO+A4*SINOMO;
        double X3 = -A1*SINOMO+A2*COSOMO;
        double X4 = -A3*SINOMO+A4*COSOMO;
        double X5 =  A5*SINOMO;
        double X6 =  A6*SINOMO;
        double X7 =  A5*COSOMO;
        double X8 =  A6*COSOMO;

        double Z31 = 12.0*X1*X1-3.0*X3*X3;
        double Z32 = 24.0*X1*X2-6.0*X3*X4;
        double Z33 = 12.0*X2*X2-3.0*X4*X4;
        double Z1 = 3.0*(A1*A1+A2*A2) + Z31*EQSQ;
        double Z2 = 6.0*(A1*A3+A2*A4) + Z32*EQSQ;
        double Z3 = 3.0*(A3*A3+A4*A4) + Z33*EQSQ;
        double Z11 = -6.0*A1*A5 + EQSQ*(-24.0*X1*X7-6.0*X3*X5);
        double Z12 = -6.0*(A1*A6+A3*A5) + EQSQ*( -24.0*(X2*X7+X1*X8) - 6.0*(X3*X6+X4*X5) );
        double Z13 = -6.0*A3*A6 + EQSQ*(-24.0*X2*X8-6.0*X4*X6);
        double Z21  = 6.0*A2*A5 + EQSQ*(24.0*X1*X5-6.0*X3*X7);
        double Z22  = 6.0*(A4*A5+A2*A6) + EQSQ*( 24.0*(X2*X5+X1*X6) -6.0*(X4*X7+X3*X8) );
        double Z23  = 6.0*A4*A6 + EQSQ*(24.0*X2*X6-6.0*X4*X8);
        Z1=Z1+Z1+BSQ*Z31;
        Z2=Z2+Z2+BSQ*Z32;
        Z3=Z3+Z3+BSQ*Z33;

        double S3 = CC*XNOI;
        double S2 = -0.5*S3/RTEQSQ;
        double S4 = S3*RTEQSQ;
        double S1 = -15.0*EQ*S4;

        double S5 = X1*X3+X2*X4;
        double S6 = X2*X3+X1*X4;
        double S7 = X2*X4-X1*X3;
        // Secular rates from this body for eccentricity, inclination, mean anomaly, perigee plus
        // node, and node.
        SE = S1*ZN*S5;
        SI = S2*ZN*(Z11+Z13);
        SL = -ZN*S3*(Z1+Z3-14.0-6.0*EQSQ);
        SGH= S4*ZN*(Z31+Z33-6.0);
        SH = -ZN*S2*(Z21+Z23);
        // Below 0.052359877 rad (3 degrees) this body's node rate is dropped.
        if(XQNCL < 0.052359877) SH= 0.0;

        EE2=  2.0*S1*S6;
        E3 =  2.0*S1*S7;
        XI2=  2.0*S2*Z12;
        XI3=  2.0*S2*(Z13-Z11);
        XL2= -2.0*S3*Z2;
        XL3= -2.0*S3*(Z3-Z1);
        XL4= -2.0*S3*(-21.0-9.0*EQSQ)*ZE;
        XGH2= 2.0*S4*Z32;
        XGH3= 2.0*S4*(Z33-Z31);
        XGH4=-18.0*S4*ZE;
        XH2 = -2.0*S2*Z22;
        XH3 = -2.0*S2*(Z23-Z21);
        // After the solar pass its results move into the SS and S..2 to S..4 fields; the lunar
        // pass then overwrites the X.. fields, which DeepPerturbation reads as the lunar set.
        if( LSS==0)
        {
              SSE  = SE;
              SSI  = SI;
              SSL  = SL;
              // The node rate is divided by sin i, and cos i times it is taken out of the perigee
              // rate.
              SSH  = SH/SINIQ;
              SSG  = SGH-COSIQ*SSH;
             SE2  = EE2;
             SI2  = XI2;
             SL2  = XL2;
             SGH2 = XGH2;
             SH2  = XH2;
             SE3  = E3;
             SI3  = XI3;
             SL3  = XL3;
             SGH3 = XGH3;
             SH3  = XH3;
             SL4  = XL4;
             SGH4 = XGH4;
//' ~~~~~~~~~~ BEGIN FOR LUNAR TERMS 
             ZCOSG= zcosgl;
             ZSING= zsingl;
             ZCOSI= zcosil;
             ZSINI= zsinil; 
             ZCOSH= zcoshl*COSQ+zsinhl*SINQ;
             ZSINH= SINQ*zcoshl-COSQ*zsinhl;
             ZN= ZNL;
             CC= C1L;
	           ZE= ZEL;
        }
        LSS++;
  } while (LSS<2);

      // Lunar rates are added to the solar ones to form the totals used by DeepSecular.
      SSE  =  SSE + SE;
      SSI  =  SSI + SI;
      SSL  = SSL + SL;
      SSG  = SSG  + SGH - COSIQ / SINIQ * SH;
      SSH  = SSH + SH / SINIQ;

 //!  INITIALIZE INTEGRATOR
  IRESFL=0;
  ISYNFL=0;
  // Mean motion between 0.0034906585 and 0.0052359877 rad/min, periods of 1800 down to 1200
  // minutes, marks a synchronous orbit.
  if( XNQ < 0.0052359877 && XNQ > 0.0034906585)
  { 
  // synchronous resonance
  IRESFL=1;
        ISYNFL=1;
       g200=1.+EQSQ*(-2.5+.8125*EQSQ);
       g310=1.+2.*EQSQ;
	   g300=1.+EQSQ*(-6+6.60937*EQSQ);
	   f220=.75*(1.+COSIQ)*(1.+COSIQ);
	   f311=.9375*SINIQ*SINIQ*(1.+3.*COSIQ)-.75*(1.+COSIQ);
	   f330=1.+COSIQ;
	   f330=1.875*f330*f330*f330;
	   // The shared factor 3*n^2/a^2 is formed first; DEL2 and DEL3 use it before DEL1 itself is
	   // scaled, so this order matters.
	   DEL1=3.*XNQ*XNQ*AQNV*AQNV;
	   DEL2=2.*DEL1*f220*g200*Q22;
	   DEL3=3.*DEL1*f330*g300*Q33*AQNV;
	   DEL1=DEL1*f311*g310*Q31*AQNV;
	   FASX2=0.13130908;
	   FASX4=2.8843198;
	   FASX6=0.37448087;
	   // Starting resonant longitude is mean anomaly plus node plus perigee minus sidereal angle;
	   // bfact is its rate.
	   XLAMO=XMAO+Node+w-THGR;
	   bfact=XLLDOT+XPIDOT-THDT;
	   bfact=bfact+SSL+SSG+SSH;
  }
  else
   {
	   // half-day resonance
	 if(XNQ< 0.00826 || XNQ>0.00924) return ;
	 
        if(EQ < 0.5) return ;  

	 IRESFL=1;
	 eoc=EQ*EQSQ;
	 g201=-0.306-(EQ-0.64)*.440;

	  // The eccentricity functions use different polynomial fits on each side of e = 0.65, 0.715
	  // and 0.7.
	  if(EQ<=0.65)
	   {g211=3.616-13.247*EQ+16.290*EQSQ;
	    g310=-19.302+117.390*EQ-228.419*EQSQ+156.591*eoc;
	    g322=-18.9068+109.7927*EQ-214.6334*EQSQ+146.5816*eoc;
	    g410=-41.122+242.694*EQ-471.094*EQSQ+313.953*eoc;
	    g422=-146.407+841.880*EQ-1629.014*EQSQ+1083.435*eoc;
	    g520=-532.114+3017.977*EQ-5740*EQSQ+3708.276*eoc;
	   } else
	   {
	    g211=-72.099+331.819*EQ-508.738*EQSQ+266.724*eoc;
	    g310=-346.844+1582.851*EQ-2415.925*EQSQ+1246.113*eoc;
	    g322=-342.585+1554.908*EQ-2366.899*EQSQ+1215.972*eoc;
	    g410=-1052.797+4758.686*EQ-7193.992*EQSQ+3651.957*eoc;
	    g422=-3581.690+16178.110*EQ-24462.770*EQSQ+12422.520*eoc;
		   if(EQ>0.715)
				{g520=-5149.66+29936.92*EQ-54087.36*EQSQ+31324.56*eoc;
				} else
				{g520= 1464.74-4664.75*EQ+3763.64*EQSQ;
				}
	   }

	   if(EQ<0.7)
	   {g533=-919.2277+4988.6100*EQ-9064.7700*EQSQ+5542.21*eoc;
	    g521=-822.71072+4568.6173*EQ-8491.4146*EQSQ+5337.524*eoc;
	    g532=-853.666+4690.25*EQ-8624.77*EQSQ+5341.4*eoc;
	   } else
	   {g533=-37995.780+161616.52*EQ-229838.20*EQSQ+109377.94*eoc;
	    g521=-51752.104+218913.95*EQ-309468.16*EQSQ+146349.42*eoc;
	    g532=-40023.880+170470.89*EQ-242699.48*EQSQ+115605.82*eoc;
 	   }

	   // Inclination functions for each resonance term.
	   sini2=SINIQ*SINIQ;
	   f220=0.75*(1.+2.*COSIQ+COSQ2);
       f221=1.5*sini2;
	   f321=1.875*SINIQ*(1.-2.*COSIQ-3.*COSQ2);
	   f322=-1.875*SINIQ*(1.+2.*COSIQ-3.*COSQ2);
	   f441=35.*sini2*f220;
	   f442=39.3750*sini2*sini2;
	   f522=9.84375*SINIQ*(sini2*(1.-2.*COSIQ-5.*COSQ2)
	     +0.33333333*(-2.+4.*COSIQ+6.*COSQ2));
	   f523=SINIQ*(4.92187512*sini2*(-2.-4.*COSIQ+10.*COSQ2)
	     +6.56250012*(1.+2.*COSIQ-3*COSQ2));
	   f542=29.53125*SINIQ*(2.-8.*COSIQ+COSQ2*(-12.+8.*COSIQ+10.*COSQ2));
	   f543=29.53125*SINIQ*(-2.-8.*COSIQ+COSQ2*(12.+8.*COSIQ-10.*COSQ2));
   
	   // Each group multiplies temp1 by one more 1/a, so the D22 terms scale as n^2/a^2, D32 as
	   // n^2/a^3, D44 as n^2/a^4, and D52 and D54 as n^2/a^5.
	   xno2=XNQ*XNQ;
       ainv2=AQNV*AQNV;
       temp1=3*xno2*ainv2;
       temp=temp1*ROOT22;
	   D2201=temp*f220*g201;
	   D2211=temp*f221*g211;
   	   temp1=temp1*AQNV;
	   temp=temp1*ROOT32;
	   D3210=temp*f321*g310;
	   D3222=temp*f322*g322;
	   temp1=temp1*AQNV;
	   temp=2.*temp1*ROOT44;
           D4410=temp*f441*g410;
       D4422=temp*f442*g422;
	   temp1=temp1*AQNV;
	   temp=temp1*ROOT52;
       D5220=temp*f522*g520;
	   D5232=temp*f523*g532;
	   temp=2.*temp1*ROOT54;
	   D5421=temp*f542*g521;
	   D5433=temp*f543*g533;
	   // The half-day longitude uses two nodes and two sidereal angles, matching the doubled TEMP
	   // in DeepSecular.
	   XLAMO=XMAO+Node+Node-THGR-THGR;
	   bfact=XLLDOT+XNODOT+XNODOT-THDT-THDT;
	   bfact=bfact+SSL+SSH+SSH;
     }
  // XFACT is the longitude rate minus mean motion, so DeepSecular forms XLDOT = XNI + XFACT; the
  // integrator starts at epoch with 720-minute steps.
  XFACT=bfact-XNQ;
  XLI=XLAMO;
  XNI=XNQ;
  ATIME=0;
  STEPP=720;
  STEPN=-720;
  STEP2=259200;


}
	 
	/**
	 * Creates an empty satellite with zeroed deep-space state; TLE2Vec reads the elements, so they
	 * need setting first.
	 */
	public SC_TLE()
	{
		 SC_TLE_Init();
	}

/**
 * Zeroes each deep-space field; run on construction and each time new elements are set.
 */
private void SC_TLE_Init()
	{THGR= 0.0; XNQ=  0.0; XQNCL= 0.0; OMEGAQ= 0.0; ZMOL= 0.0; ZMOS=  0.0;
     SAVTSN= 0.0;EE2=   0.0; E3=    0.0; XI2=   0.0; XI3=   0.0; XL2=   0.0; XL3=   0.0; XL4=   0.0;
     XGH2= 0.0; XGH3= 0.0;XGH4= 0.0; XH2=   0.0; XH3=   0.0; SSE=   0.0;  
	 SSI=  0.0;SSL=  0.0;  SSH=  0.0;  SSG=  0.0; SE2=  0.0; SI2=  0.0; SL2=  0.0;
    SGH2= 0.0;SH2=  0.0;SE3=   0.0; SI3=   0.0; SL3=   0.0;  
	SGH3= 0.0;SH3=  0.0;  SL4=  0.0;SGH4=0.0;
    IRESFL=0;ISYNFL=0;
	D2201=0.0;
    D2211=0.0;D3210=0.0;
    D3222=0.0;
    D4410=0.0;D4422=0.0;D5220=0.0; D5232=0.0;
    D5421=0.0;D5433=0.0;XLAMO=0.0;DEL1=0.0;
    DEL2=0.0;DEL3=0.0;FASX2=0.0;FASX4=0.0;FASX6=0.0;XFACT=0.0;
    XLI=0.0;XNI=0.0;ATIME= 0.0;STEPP= 0.0;STEPN= 0.0;STEP2= 0.0;omgdt=0.0;
    t=0.0;siniq=0.0;
	cosiq=0.;
	}

            /**
              * Computes the position on the osculating orbit
              * for the argument of latitude u (radians).
              */
	public void position_U(float[] outRV, double u )	{
		
		// Uses the osculating ellipse from the last TLE2Vec call: r = pk/(1 + ek*cos(u - wk)) with
		// u measured from the node omk; the result is in 10000 km and multiplied by mtrP as a
		// column vector.
		double theta = u-wk;
		double r = pk / (1. + ek * Math.cos(theta));

		double[] RV = new double[3];
		double[] rr = new double[3];

		RV[0]=r*(Math.cos(u)*Math.cos(omk)-Math.sin(u)*Math.sin(omk)*Math.cos(ik)); 
        RV[1]=r*(Math.cos(u)*Math.sin(omk)+Math.sin(u)*Math.cos(omk)*Math.cos(ik));  
        RV[2]=r*(Math.sin(u)*Math.sin(ik));
                                                 
		Utils.Mprod( mtrP , RV, rr, (short)3,(short)3,(short)1);
		
		for (int i = 0; i < 3; i++)
			outRV[i] = (float) rr[i];  // convert REAL*8 to REAL*4
	}

    	public void SetCurTime(double tj)
	{
	   // Julian date used by FiLam_U as the centre of its span.
	   curTime = tj;
	}
/**
      *  Fills the fiLam array with ground track points
      *  spanning two orbital periods around the current time.
      */
public void FiLam_U(float[][] fiLam, long nPoint) {
		
		// Needs a prior TLE2Vec call because it reads ek, uk, wk and ak; each call here overwrites
		// them, but only after they are read. Points cover two periods around curTime, each a unit
		// vector scaled by 0.64 and turned about z by the Earth rotation since curTime. An
		// exception is printed and leaves later rows unset.
		try{	
		double per = 2.*Math.PI/n0 /1440.;
        double dt=per*2./nPoint;
		double t = curTime - per;
		// Starts half the span, nPoint/2 steps or one period, before curTime.
		t = curTime-dt/2.*nPoint;
        
	float[] outRV = new float[6];	
	
	
	double Ek = 2.*Math.atan( Math.sqrt( (1.-ek)/(1.+ek) )*Math.tan((uk-wk)/2.));
	double Mk = Ek - ek * Math.sin( Ek );
    double sMk = Math.sin(Mk);
    double cMk = Math.cos(Mk);
	
	// ak goes back to Earth radii so sqrt(a^3/gm) is minutes per radian; dividing by 1440 below
	// gives days.
	double  aa=ak/0.6378135;
	
	double E = 2.*Math.atan( Math.sqrt( (1.-ek)/(1.+ek) )*Math.tan(-wk/2.));
	double M = E - ek * Math.sin( E );
    double sM = Math.sin(M);
	double cM = Math.cos(M);
	
	// Mean anomaly at the node minus the current one, wrapped to (-PI, PI], so the start moves to
	// the node crossing.
	double M_Mk = Math.atan2(sM*cMk-cM*sMk,
	                                cM*cMk+sM*sMk);
	double ddt = Math.sqrt( aa*aa*aa/gm)*M_Mk/ 1440.;
	t+=ddt;
	
	double  inter = 0;
	for (int ind = 0; ind < nPoint; ind++) 
{
      // Stops once more than two periods have been stepped through.
      if (inter > 2 * per)
        break;

      TLE2Vec(outRV,(t-tj0));
      // Earth rotation between this point's time and curTime, so every point lands in the frame
      // fixed at curTime.
      double sid = (curTime - t) * (wE);
		double sSid = Math.sin(sid);
		double cSid = Math.cos(sid);
		
    double[]r = new double[3];
    double[]r1= new double[3];
    
     r[0]=outRV[0];
	 r[1]=outRV[1]; 
	 r[2]=outRV[2];
   
	// Only the direction is kept; the radius is dropped before scaling by 0.64.
	Utils.Vnorm(r,r1,(short)3);
	
   fiLam[ind][0]= (float)((r1[0]*cSid - r1[1]*sSid)*0.64);
   fiLam[ind][1]= (float)((r1[0]*sSid + r1[1]*cSid)*0.64);
   fiLam[ind][2]= (float)(r1[2]*0.64);
		inter = inter + dt;
		t=t + dt;
    }
    		}catch (Exception e) {
       System.out.println("EXCEPTION! TRY TLE2Vec at FiLam_U");
       e.printStackTrace();
    }
	}

}
