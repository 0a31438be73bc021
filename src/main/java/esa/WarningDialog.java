/*
 * A modal dialog asks whether to jump to a valid default time when orbit data do not cover the
 * time shown, for one satellite or, when sa is null, for all of them. showInfoData must run before
 * the dialog is shown. It saves and then stops the runTime and realTime flags, and stores the time
 * range and satellite that action later uses. Yes moves the time to the default, makes the
 * satellite and its orbit drawable, and leaves time stopped. No clears the selection and restores
 * the saved flags. returned records which button closed it.
 */
package esa;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;

public class WarningDialog extends Dialog
{
  ESApplet applet = null;
  Frame parent = null;
  String sDateTime;
  double tjValidStart;
  double tjValidEnd;
  double tjValidDefault;

  public final static int WIDTH=480;
  public final static int HEIGHT=240;
  public final static int LEFT=100;
  public final static int TOP=100;
  public final static int RETURNED_NULL=-1;
  public final static int RETURNED_OK=0;
  public final static int RETURNED_CANCEL=1;
  /**
   * Reset to RETURNED_NULL by showInfoData and set to OK or CANCEL by the buttons, so a caller can
   * tell a button close from any other close.
   */
  public int returned=RETURNED_NULL;

  public boolean runTimeStored;
  public boolean realTimeStored;

  /**
   * Built while sDateTime is still null; showInfoData sets its text.
   */
  Label lWarning = new Label(sDateTime, Label.CENTER);
  Button bOK = new Button("Yes");
  Button bCancel = new Button("No");
  Checkbox cbDontShow = new Checkbox("Don't show this warning again", null, false);
  SatActor sa = null;

  Panel pBorder = new Panel(new BorderLayout());
  Panel pCenter = new Panel(new BorderLayout());
  Panel pButtons = new Panel();
  Panel pBottom = new Panel();
  /**
   * The default text is replaced whenever showInfoData runs.
   */
  TextArea tAr = new TextArea("Unfortunately, orbit data are not available beyond the time and date shown. Please, try setting some other time.",5,100,TextArea.SCROLLBARS_NONE);



  public WarningDialog(Frame parent, ESApplet applet)
  {
    super(parent, "Warning", true);

    this.applet = applet;
    this.parent = parent;

    setLayout(null);

    tAr.setEditable(false);

    pButtons.add(bOK);
    pButtons.add(bCancel);

    pBottom.add(cbDontShow);

    pCenter.add(tAr);
    pCenter.add("South", pBottom);

    pBorder.add("North",lWarning);
    pBorder.add(pCenter);
    pBorder.add("South", pButtons);


    add(pBorder);

    // The dialog is 504x312 at (100,100), and pBorder sits inside it at (12,36) with size 480x240.
    setBounds(LEFT, TOP, WIDTH+24, HEIGHT+72);
    pBorder.setBounds(12,36,WIDTH,HEIGHT);

  } // constructor WarningDialog()

  public void showInfoData(String sDateTime, double tjValidStart, double tjValidEnd, double tjValidDefault, SatActor sa)
  {
    // Makes the owner frame visible; the dialog itself is not shown here.
    parent.setVisible(true);

    returned = RETURNED_NULL;

    // store runtime and realtime flags and stop runTime and realTime temporarily
    runTimeStored = applet.pD3.runTime;
    realTimeStored = applet.pD3.realTime;
    applet.pD3.runTime = false;
    applet.pD3.realTime = false;

    this.sDateTime = sDateTime;
    this.tjValidStart = tjValidStart;
    this.tjValidEnd = tjValidEnd;
    this.tjValidDefault = tjValidDefault;
    this.sa = sa;

    // The trailing space lets name sit inside sentences. For all satellites, the text starts
    // directly with "Valid period for all satellites is from ...".
    String name = (sa==null) ?"all satellites " :sa.sc.name+" ";
    String text = "";

    if (sa!=null)
      text +=name+"orbit data are not available beyond the time and date shown.\n\n";

    text +="Valid period for "+name+"is from \n" + applet.pD3.d3.getDateTime(tjValidStart) + " to " +
                                   applet.pD3.d3.getDateTime(tjValidEnd) + ". \n\nDo you want to set the proper date  - \n"
                                   +applet.pD3.d3.getDateTime(tjValidDefault)+"\nfor viewing "+name+"?";

    this.tAr.setText(text);

    this.lWarning.setText(this.sDateTime);

  } // void showInfoData()

  public boolean action(Event evt, Object obj)
  {
    if (evt.target == bOK) {

      returned = RETURNED_OK;
      // The time moves to the default, and runTime and realTime stay off rather than being
      // restored from the stored flags.
      applet.pD3.tj = this.tjValidDefault;    // set time to the valid default

      if (sa!=null) {
        // Both the satellite object and its orbit are indexed by id in the 3D object array and
        // made drawable.
        applet.pD3.d3.object[sa.idSat].draw = true;
        applet.pD3.d3.object[sa.idOrbit].draw = true;
      }

      // stop runtime and real time, then let the time panel update its checkbox
      applet.pD3.runTime = false;
      applet.pD3.realTime = false;
      applet.pUI.pTime.checkRunTime();

      returned = RETURNED_OK;

      setVisible(false);
      applet.pD3.renderScene = true;
      applet.pD3.repaint();
      if (sa!=null)
        applet.pUI.pSats.selectById(sa.idSat);

      return true;

    } else if (evt.target == bCancel) {

      returned = RETURNED_CANCEL;

      // The satellite and its orbit are hidden only when the declined satellite is the one
      // currently clicked.
      if ((sa!=null)&&(sa.idSat == applet.pD3.idClicked)) {
        applet.pUI.pSats.idSelected = 0;
        applet.pUI.pSats.cSats.select(0);
        applet.pD3.idClicked = 0;
        applet.pD3.d3.object[sa.idSat].draw = false;
        applet.pD3.d3.object[sa.idOrbit].draw = false;
      }

      // The selection and the clicked id are cleared whether or not a satellite was given.
      applet.pUI.pSats.idSelected = 0;
      applet.pUI.pSats.cSats.select(0);
      applet.pD3.idClicked = 0;

      if (sa!=null)
        applet.pD3.d3.object[sa.idOrbit].color = sa.orbitColor;

      // restore runtime and realtime flags
      applet.pD3.runTime = this.runTimeStored;
      applet.pD3.realTime = this.realTimeStored;

      returned = RETURNED_CANCEL;

      setVisible(false);
      applet.pD3.renderScene = true;
      applet.pD3.repaint();

      return true;

    } else if (evt.target == cbDontShow) {
      // Toggling the checkbox is passed on unhandled; its state is not read in this class.
      return false;
    }
    System.out.println("Warning Dialog event: "+evt.toString());
    return false;
  } //action(Event evt, Object obj)



} //class
