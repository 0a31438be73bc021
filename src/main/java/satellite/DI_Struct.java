/*
 * Groups fourteen public double fields into one mutable record with no methods; callers fill and
 * read the fields directly.
 */
package satellite;

class DI_Struct {
  public double tj0;
  public double EQSQ;
  public double SINIQ;
  public double COSIQ;
  public double RTEQSQ;
  public double AO;
  public double COSQ2;
  public double SINOMO;
  public double COSOMO;
  public double BSQ;
  public double XLLDOT;
  public double OMGDT;
  public double XNODOT;
  public double XNODP;
}
