package esa;

import java.io.DataInputStream;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Thread that loads a time-indexed table from a URL into dots; each entry is {time, value1 ..
 * valueN}.
 */
public class Track extends Thread{

  public static final String FIXED_SUBSTRINGS = "fixed-substrings";
  public static final String TOKENS = "tokens";

  public static final int JD = 0; // Date is a single numeric day value
  public static final String DEFAULT_DELIM = " \t\n\r\f";
  public static final int UTC = 1; // Date is two tokens (date and time) in UT
  
  String delimiterType = TOKENS; // "fixed-substrings" or "tokens"
  int    dateType = JD;
  int[]  substrings;        // used only for delimiterType == "fixed-substrings"
  URL    url;
  String delimiter = DEFAULT_DELIM;     // used only for delimiterType == "tokens"
  int    dimension; // Number of "calculation" (not date) points to read from track.
  Vector dots = new Vector();
  boolean delivered = false;
  
  D3ObjectLoader d3ol;

  public Track(D3ObjectLoader d3ol, URL url, String delimiter, int dateType, int dimension) {
    this.url = url;
    this.delimiterType = TOKENS;
    this.delimiter = delimiter;
    this.dateType  = dateType;
    this.dimension = dimension;
    this.d3ol = d3ol;
  }
  public Track(D3ObjectLoader d3ol, URL url, int dateType, int dimension) {
    this (d3ol, url, DEFAULT_DELIM, dateType, dimension);
  }
  public Track(D3ObjectLoader d3ol, URL url, String delimiter, int dimension) {
    this (d3ol, url, delimiter, JD, dimension);
  }
  public Track(D3ObjectLoader d3ol, URL url, int[] substrings, int dimension) {
    this.url = url;
    this.delimiterType = FIXED_SUBSTRINGS;
    this.substrings = substrings;
    this.dimension = dimension;
    this.d3ol = d3ol;
  }
  public void readSelf() {
    if (delimiterType == TOKENS) read(url, delimiter, dimension);
    else if (delimiterType == FIXED_SUBSTRINGS) read(url, substrings, dimension);
    // Set even when reading failed, so it means finished, not successful.
    delivered = true;
  }

  public void run() {
    setName(url.toString());
    readSelf();
    System.out.println("\t - "+getName()+" - \t reading finished");
  }

  public void read(URL url, String delimiter, int dimension) {
    this.url = url;
    this.delimiter = delimiter;
    this.dimension = dimension;
    Hashtable ht = new Hashtable();     
    DataInputStream br = null;
    try {
      br = d3ol.getUnpackedDataInputStream(url.toExternalForm());
      String line = null; StringTokenizer tokenizer = null;
      dots = new Vector();
      while ((line = br.readLine()) != null) {
        if (line.length() == 0 || line.startsWith("#")) continue; // empty line or comment line
        tokenizer = new StringTokenizer(line, delimiter);
        // Slot 0 holds the time (a day value or a parsed date), and slots 1..dimension hold the
        // values. A line with too few tokens throws, which ends the whole read but keeps the
        // points already read.
        double dot[] = new double[1+dimension];
        if (dateType == JD) 
          dot[0] = Double.valueOf(tokenizer.nextToken().trim()).doubleValue();
        else // UTC
          dot[0] = D3View.MS2TJ(Date.parse(tokenizer.nextToken()+" "+tokenizer.nextToken()+" UT"));
        for (int i = 1; i <= dimension ; i++) {
          dot[i] = Double.valueOf(tokenizer.nextToken().trim()).doubleValue();
        }
        // A repeated time replaces the earlier point in place, so each time appears once and the
        // last line wins.
        if (!ht.containsKey(new Double(dot[0]))) {
           dots.addElement(dot);
           ht.put(new Double(dot[0]), dot);
        }
        else {
           dots.setElementAt(dot, dots.indexOf(ht.get(new Double(dot[0]))));
           ht.put(new Double(dot[0]), dot);
           System.out.println(line+"\t- duplicate line # " + (dots.indexOf(ht.get(new Double(dot[0])))+1) +  " overridden in: \t" + url.toString());
        }
      }
    }
    catch(Exception ex) {
      System.out.println("Exception in Track.read()"+ ex);
      ex.printStackTrace(); 
    }
    finally{
      try {
        if (br!=null) br.close();
      }
      catch(Exception ex) {
        System.out.println("Exception in Track.read()"+ ex);
        ex.printStackTrace(); 
      } 
    }
     // Times are sorted on their own and the points fetched back from ht, leaving dots in
     // ascending time order for calcDotIndex.
     Double tatmp[] = new Double[dots.size()];
     for(int i = 0; i < dots.size(); i++) tatmp[i] = new Double(((double[])dots.elementAt(i))[0]);
     
    try {
     QuickSort(tatmp, 0, tatmp.length-1); 
   
     int tmp = dots.size();
     dots.removeAllElements();
     
     for(int i = 0; i < tmp; i++) {
       if (ht.containsKey(tatmp[i])) {
           dots.addElement(ht.get(tatmp[i]));
       }
     }
    }
    catch (Exception ex) {
       ex.printStackTrace();
     }
    }    

  /**
   * Sorts a[lo0..hi0] ascending in place, partitioning around the middle element.
   */
  private void QuickSort(Double a[], int lo0, int hi0) throws Exception
  {
    int lo = lo0;
    int hi = hi0;
    
    if (hi0 > lo0)
      {
      
    
        Double mid = a[ (lo0 + hi0) / 2 ];
    
    while (lo <= hi) {
    /*
    * find the first element that is greater than or equal to
    * the partition element starting from the left Index.
    */
    while ((lo < hi0) && (a[lo].doubleValue() < mid.doubleValue())) ++lo;


    /*
    * find an element that is smaller than or equal to
    * the partition element starting from the right Index.
    */
    while ((hi > lo0) && (a[hi].doubleValue() > mid.doubleValue())) --hi;

    // if the indexes have not crossed, swap
    if (lo <= hi) {
        swap(a, lo, hi);
        ++lo;
        --hi;
        }
    }

    // If the right index has not reached the left side of array
    // must now sort the left partition.
    if (lo0 < hi) QuickSort(a, lo0, hi);

    // If the left index has not reached the right side of array
    // must now sort the right partition.
    if (lo < hi0) QuickSort(a, lo, hi0);
    }
  }
  private void swap(Double a[], int i, int j)
  {
    Double T = a[i];
    a[i] = a[j]; a[j] = T;
    }

  public void read(URL url, int[] substrings, int dimension) {
    this.url = url;
    this.substrings = substrings;
    this.dimension = dimension;
    DataInputStream br = null;
    try {
      br = d3ol.getUnpackedDataInputStream(url.toExternalForm());
      String line = null;
      dots = new Vector();
      while ((line = br.readLine()) != null) {
        if (line.length() == 0 || line.startsWith("#")) continue; // empty line or comment line
        // Field 0 lies before substrings[0], field i between substrings[i-1] and substrings[i],
        // and the last runs to the end of the line. Unlike the token reader, duplicates are kept
        // and the file's order is not sorted.
        double dot[] = new double[1+dimension];
        for (int i = 0; i <= dimension ; i++) {
          String sub;
          if (i == 0) sub = line.substring(0, substrings[0]);
          else if (i == dimension) sub = line.substring(substrings[i-1]);
          else sub = line.substring(substrings[i-1], substrings[i]);
          dot[i] = Double.valueOf(sub.trim()).doubleValue();
        }
        dots.addElement(dot);
      }
    }
    catch(Exception ex) {
      // The first unreadable line ends the read and keeps the earlier points.
      System.out.println("Exception in Track.read()"+ ex);
    }
    finally{
      try {
        if (br!=null) br.close();
      }
      catch(Exception ex) { 
        ex.printStackTrace();
      }
    }
  }
  
  //Track.calc returns
  // 0 if successful calculation
  // 1 if t is out of track limits
  public int calc(double[] dot) {

    if (dots==null || dots.isEmpty()) return 1;
      
    // dot[0] is the requested time, and dot[1..dimension] are overwritten with the result.
    double di = calcDotIndex(dot[0]);
    System.out.println("DotIndex = " + di + " from " + dots.size());
    int i = (int)di; 
    int i0 = 0;
    int i1 = dots.size() - 1;
    int retval = 0;
    // A fractional index such as 2.25 means a quarter of the way from point 2 to point 3. Past
    // either end the index is clamped to the nearest point and 1 is returned.
    if (!(di >= i0 && di <= i1)) retval = 1;
    if (i < i0) i = i0;
    if (i > i1) i = i1;
    
    for (int j = 1; j <= dimension ; j++) {
         dot[j] = ((double[])dots.elementAt(i))[j];
    }
    // interpolate towards the next point, if there is one
    if (i < i1 && retval == 0) {
    di -= i;
  	for (int j = 1; j <= dimension ; j++) {
  	     dot[j] += di * (((double[])dots.elementAt(i+1))[j] - ((double[])dots.elementAt(i))[j]);
  	}
    }
    return retval;
    
  }
 
  /**
   * Interpolation search for the fractional index of t; it needs times in ascending order. It
   * narrows [a,b] until the guess leaves the interval or the span is under two points. E.g. times
   * 0, 10, 20 and t = 5 give x = 0 + 5*2/20 = 0.5.
   */
  private double calcDotIndex(double t) {
      
      int a = 0;
      int b = dots.size() - 1;
      double tx;
      for (;;) {
        double ta = ((double[])dots.elementAt(a))[0];
        double tb = ((double[])dots.elementAt(b))[0];
        double x = a + (t-ta)*(b-a)/(tb-ta);
        int ix = (int)x;
        if (ix <= a || ix >= b || b-a < 2) return x;
        else {
          tx = ((double[])dots.elementAt(ix))[0];
          if (tx <= t) a = ix;
          else b = ix;
        }
      }
  }
}
