/*
 * Builds the time-control panel for a 3D view and keeps its fields in step with the time state
 * stored on the D3ViewPanel. That state is the current time tj in days, the step tjStep, and the
 * realTime, runTime, stepSign and followEarth flags. Key presses only mark which field was edited,
 * and the next action event parses that field into pD3 before it handles the button, choice or
 * checkbox that fired. setRealTime and checkRunTime then read those flags to decide which fields
 * are enabled and which toggle buttons look pressed. Times are converted to and from text with
 * java.util.Date, in local or universal time as chosen by the zone list.
 */
package esa;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Date;

import nanoxml.XMLElement;

public class TimePanel extends Panel {
  
  D3ViewPanel pD3;
  
  /**
   * keyDown sets this flag and action clears it after parsing the edited text, so a pending edit
   * is applied on Enter or on the next action event, whichever comes first.
   */
  boolean updateStep     = false;
  boolean updatePTime    = false;
  
  /**
   * Seconds per unit, in the same order as the sec, min, hour and day items added to cStep;
   * step2tj and tj2Step pair it with 86400, so tj and tjStep count days.
   */
  final static int uStep[] = {1, 60, 3600, 86400};

      Label    lDate = new Label();
      Choice   cZone = new Choice();
      Checkbox cbRealTime = new Checkbox();
      Label    lTime = new Label();
      Label    lZone = new Label();
      TextField tfDate = new TextField("Date");
      TextField tfTime = new TextField("Time");
      Label    lStep = new Label();
      TextField tfStep = new TextField("real");
      Choice   cStep = new Choice();
      ImageButton bStop = new ImageButton();
      ImageButton bStepBack = new ImageButton();
      ImageButton bGoBack = new ImageButton();
      ImageButton bStepOn = new ImageButton();
      ImageButton bGoOn = new ImageButton();
      Checkbox cbFollowEarth = new Checkbox();
  
  ControlPanel pUI;
  
  /**
   * Any exception from jbInit is printed and swallowed, so the panel is still constructed,
   * possibly with only some components set up.
   */
  public  TimePanel(D3ViewPanel pD3,ControlPanel pUI) {
    try
    {
      this.pD3=pD3;
      this.pUI=pUI;
      jbInit();
    } 
    catch (Exception e) 
    { 
        e.printStackTrace();
    }
  }

    void jbInit() throws Exception {
        // With no layout manager, every component needs the explicit bounds set below.
        setLayout(null);

        lDate.setText("Date:");
        cZone.addItem("Local Time");
        cZone.addItem("Universal Time");
        cZone.select(1);
        lStep.setText("Step:");
        cStep.addItem("sec");
        cStep.addItem("min");
        cStep.addItem("hour");
        cStep.addItem("day");
        cStep.select(0);
        cbRealTime.setLabel("Follow computer time");
        cbRealTime.setState(pD3.realTime);
        // setRealTime needs cStep filled and selected first: when real time is off it calls
        // tj2Step, which indexes uStep with getSelectedIndex, and that is -1 on an empty Choice.
        setRealTime(pD3.realTime);
        lTime.setText("Time:");
        lZone.setText("Zone:");
        bStop.setFont(new Font("SansSerif", Font.BOLD, 14));
        bStepBack.setFont(new Font("SansSerif", Font.BOLD, 14));
        bGoBack.setFont(new Font("SansSerif", Font.BOLD, 14));
        bGoBack.setToggle(true);
        bStepOn.setFont(new Font("SansSerif", Font.BOLD, 14));
        bGoOn.setToggle(true);
        bGoOn.setFont(new Font("SansSerif", Font.BOLD, 14));

        //Componets Position
        lZone.setBounds    (7, 10, 45, 20);
        cZone.setBounds    (51, 10, 120, 20);
        cbRealTime.setBounds(7, 40, 170, 20);
        lDate.setBounds    (7, 70, 45, 20);
        lTime.setBounds    (7,100, 45, 20);
        lStep.setBounds    (7,130, 36, 20);
        cStep.setBounds   (111,130, 60, 20);
        bGoBack.setBounds  (7,160, 32, 20);
        bStepBack.setBounds(40,160, 32, 20);
        bStop.setBounds    (73,160, 32, 20);
        bStepOn.setBounds (106,160, 32, 20);
        bGoOn.setBounds   (139,160, 32, 20);
        cbFollowEarth.setBounds(7,200,137,20);
        
        // Outside Windows the text fields use a smaller font and are 28 pixels tall instead of 20,
        // starting a few pixels higher so they stay level with their label rows.
        String osName = System.getProperty("os.name");
        osName = osName.toLowerCase();
        if (osName.indexOf("win") == -1) {
          Font f = new Font("Dialog", Font.PLAIN, 10);
          cStep.setFont(f);
          cZone.setFont(f);
          tfDate.setFont(f);
          tfStep.setFont(f);
          tfTime.setFont(f);
          tfDate.setBounds(51, 64, 120, 28);
          tfTime.setBounds(51,96, 120, 28);
          tfStep.setBounds(51,128, 52, 28);
        } else {
          tfDate.setBounds (51,70,120, 20);
          tfTime.setBounds (51,100,120, 20);
          tfStep.setBounds(51,130, 52, 20);
        }
        //By default
  	cbFollowEarth.setState(false);
  	cbFollowEarth.setLabel("Follow globe rotation");
        
        add(cZone);
        add(cbFollowEarth);
        add(tfDate);
        add(tfTime);
        add(tfStep);
        add(cStep);
        add(bStop);
        add(bStepOn);
        add(bGoOn);
        add(bGoBack);
        add(bStepBack);
        add(lStep);
        add(cbRealTime);
        add(lZone);
        add(lDate);
        add(lTime);
        
        // Button images come only from the config tree: each name under user-interface/buttons is
        // resolved against the applet code base plus the resource-root attribute and a slash, and
        // a button whose image or pressed-image attribute is missing keeps its default look.
        if (pD3.applet.config!=null) {
          String[] uniqPath = {"user-interface","buttons"};
          XMLElement buttons = Config.getUniqPathChild(pD3.applet.config, uniqPath);

          String bGoOnImageName   = Config.getUniqChildAttribute(buttons,"time-go-on","image");
          String bStopImageName   = Config.getUniqChildAttribute(buttons,"time-stop","image");
          String bGoBackImageName = Config.getUniqChildAttribute(buttons,"time-go-back","image");
          String bStepBackImageName= Config.getUniqChildAttribute(buttons,"time-step-back","image");
          String bStepOnImageName = Config.getUniqChildAttribute(buttons,"time-step-on","image");

          String ROOT = buttons.getAttribute("resource-root") + "/";
          if (bGoOnImageName!=null) 
            bGoOn.setImage(pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bGoOnImageName), pD3.applet);
          if (bStopImageName!=null)
            bStop.setImage(pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bStopImageName), pD3.applet);
          if (bGoBackImageName!=null)
            bGoBack.setImage(pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bGoBackImageName), pD3.applet);
          if (bStepBackImageName!=null)
            bStepBack.setImage(pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bStepBackImageName), pD3.applet);
          if (bStepOnImageName!=null)
            bStepOn.setImage(pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bStepOnImageName), pD3.applet);
          //------------------------------------------------------------------------------------
          String bGoOnPressedImageName   = Config.getUniqChildAttribute(buttons,"time-go-on","pressed-image");
          String bStopPressedImageName   = Config.getUniqChildAttribute(buttons,"time-stop","pressed-image");
          String bGoBackPressedImageName = Config.getUniqChildAttribute(buttons,"time-go-back","pressed-image");
          String bStepBackPressedImageName= Config.getUniqChildAttribute(buttons,"time-step-back","pressed-image");
          String bStepOnPressedImageName = Config.getUniqChildAttribute(buttons,"time-step-on","pressed-image");

          if (bGoOnPressedImageName!=null) 
            bGoOn.setPressedImage(pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bGoOnPressedImageName), pD3.applet);
          if (bStopPressedImageName!=null)
            bStop.setPressedImage(pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bStopPressedImageName), pD3.applet);
          if (bGoBackPressedImageName!=null)
            bGoBack.setPressedImage(pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bGoBackPressedImageName), pD3.applet);
          if (bStepBackPressedImageName!=null)
            bStepBack.setPressedImage(pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bStepBackPressedImageName), pD3.applet);
          if (bStepOnPressedImageName!=null)
            bStepOn.setPressedImage(pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bStepOnPressedImageName), pD3.applet);
          repaint();
        }
    }

  // Remember which field was edited so that action() applies it
  public boolean keyDown (Event evt, int key) {

        // Only the step field and the two date/time fields are tracked; keys typed in other
        // components change no flag.
        if (evt.target == tfStep) {
          updateStep = true;
        }
        else if (evt.target == tfTime || evt.target == tfDate) {
          updatePTime = true;
        }
        // Returning false lets the key event continue to the text field, so the typed character is
        // still inserted.
        return false;
    }

//Process the Action on time
  public boolean action(Event evt,Object obj) {

        // Typing the word about into the date, time or step field and pressing Enter shows a fixed
        // credit line in the view's date/time text and forces a redraw. The field is then restored
        // from the current value instead of being applied.
        if (evt.target == tfDate && tfDate.getText().equals("about")) 
          {
            pD3.sDateTime="©2001 Rendering by Alex Sample render@studio.example"; pD3.d3.sceneRerendered=true;
                
            pD3.offscreenUpdate();
            pD3.onscreenUpdate(pD3.getGraphics());
            tj2PTime(pD3.tj);
            return true;
        } else if (evt.target == tfTime && tfTime.getText().equals("about")) {
            pD3.sDateTime="©2001 Calculus by Ben Sample calc@studio.example"; pD3.d3.sceneRerendered=true;
                
            pD3.offscreenUpdate();
            pD3.onscreenUpdate(pD3.getGraphics());
            tj2PTime(pD3.tj);
            return true;
        } else if (evt.target == tfStep && tfStep.getText().equals("about")) {
            pD3.sDateTime="©2001 Managed by Chris Sample manage@studio.example"; pD3.d3.sceneRerendered=true;

            pD3.offscreenUpdate();
            pD3.onscreenUpdate(pD3.getGraphics());
            tfStep.setText(tj2Step(pD3.tjStep));
            if (pD3.applet.pUI.editBgColor!=null) tfStep.setBackground(pD3.applet.pUI.editBgColor);
            return true;
        }
    
        // Pending edits are applied before the event target is examined, so clicking a button
        // right after typing uses the new step or time. A step that fails to parse has its text
        // rewritten from the unchanged tjStep.
        if (updateStep) {
            try {
                // step2tj trims the text, so the appended space is harmless; with 5 and min
                // selected, tjStep becomes 5*60/86400, about 0.00347 days.
                pD3.tjStep = step2tj(tfStep.getText() + " ");
            }
            catch (Exception ex) {
              tfStep.setText(tj2Step(pD3.tjStep));
              ex.printStackTrace();
            }
            updateStep = false;
        }
        // Only an IllegalArgumentException from Date.parse is caught here; on failure both fields
        // are rewritten from the unchanged tj.
        if (updatePTime) {
            try {
                pD3.tj = pTime2tj();
                pD3.repaint();
            }
            catch (IllegalArgumentException ex) {
              tj2PTime(pD3.tj);
              ex.printStackTrace();
            }
            updatePTime = false;
        }
        pD3.repaint();
        
        // Stop and the two single-step buttons turn both real time and continuous running off; a
        // step shifts tj once by tjStep, backwards for bStepBack.
        if (evt.target == bStop) {
            setRealTime(false);
            pD3.runTime=false;
            checkRunTime();
            pD3.repaint();
            return true;
        } else if (evt.target == bStepOn) {
            pD3.tj = pD3.tj+pD3.tjStep;
            setRealTime(false);
            pD3.runTime=false;
            checkRunTime();
            pD3.repaint();
            return true;
        } else if (evt.target == bStepBack) {
            pD3.tj = pD3.tj-pD3.tjStep;
            setRealTime(false);
            pD3.runTime=false;
            checkRunTime();
            pD3.repaint();
            return true;
        } else if (evt.target == bGoOn) {
            pD3.realTime=false;
            tfStep.setText(tj2Step(pD3.tjStep));
            tfStep.setEnabled(true);
            cStep.setEnabled(true);
            pD3.runTime = bGoOn.getState();
            pD3.stepSign = 1;
            checkRunTime();
            pD3.repaint();
            return true;
        } 
        else if (evt.target == bGoBack)  {
            pD3.realTime = false;
            tfStep.setText(tj2Step(pD3.tjStep));
            tfStep.setEnabled(true);
            cStep.setEnabled(true);
            pD3.runTime = bGoBack.getState();
            pD3.stepSign = -1;
            checkRunTime();
            pD3.repaint();
            return true;
        } else if (evt.target == cZone) {
            // Index 0 is Local Time, matching the first item added in jbInit; the date string and
            // both fields are reformatted in the new zone for the same tj.
            pD3.d3.localZone = cZone.getSelectedIndex()==0;
            pD3.sDateTime = pD3.d3.getDateTime(pD3.tj);
            pD3.d3.sceneRerendered = true;
            tj2PTime(pD3.tj);
            return true;
        } else if (evt.target == cbRealTime ) {
            pD3.realTime=cbRealTime.getState();
            setRealTime(pD3.realTime);
            return true;
        } else if (evt.target == cbFollowEarth ) {
            pD3.followEarth = cbFollowEarth.getState();
            return true;
        } else if (evt.target == cStep) {
            try {
                pD3.tjStep = step2tj(tfStep.getText() + " ");
            }
            catch (Exception ex) {
              ex.printStackTrace();
            }
            return true;
        }
        return false;

  }
 
  /**
   * checkRunTime runs last so its rule overrides the enabling done here: date and time stay
   * editable only when neither real time nor a run is active.
   */
  public void setRealTime(boolean b) {
    pD3.realTime = b;
    if (b) tfStep.setText("real");
    else   tfStep.setText(tj2Step(pD3.tjStep));
    pD3.tjOldOrbit = 0;
    tfDate.setEnabled(!b);
    tfTime.setEnabled(!b);
    tfStep.setEnabled(!b);
    cStep.setEnabled(!b);
    checkRunTime();
  }
  
  /**
   * Inverse of step2tj in the current unit, with a trailing space: 0.25 days with hour selected
   * gives 0.25*86400/3600, printed as 6.0 followed by a space.
   */
  public String tj2Step(double tjStep) {
    return (tjStep*86400./uStep[cStep.getSelectedIndex()])+" ";
      
  }

  /**
   * Math.abs drops the sign, since direction comes from stepSign or from which step button is
   * pressed; a non-numeric string makes Double.valueOf throw NumberFormatException.
   */
  public double step2tj(String step) throws Exception {
  
     double dStep = Math.abs(Double.valueOf(step.trim()).doubleValue());
     
     return dStep*uStep[cStep.getSelectedIndex()]/86400.;
      
  }

  /**
   * Date.parse reads the joined date and time text. A time ending in UT, as tj2PTime writes in
   * universal mode, is read as universal time, otherwise as local time. Unparsable text throws
   * IllegalArgumentException.
   */
  public double pTime2tj() throws IllegalArgumentException {
    return D3View.MS2TJ(Date.parse(tfDate.getText()+" "+tfTime.getText()+" "));
  }
  
  public void tj2PTime(double tj) {
    Date date = new Date(D3View.TJ2MS(tj));
    // In universal mode the GMT string is split just after the year. For 5 Mar 2001 14:03:07 GMT
    // the year starts at index 6, so iy is 11. The date field gets 5 Mar 2001 with a trailing
    // space, and the time field gets 14:03:07 UT.
    if (!pD3.d3.localZone) {
      String sDateTime = date.toGMTString();
      String sYear = ""+(date.getYear()+1900);
      if (sYear.length()==3) sYear = "0"+sYear;
      int iy = 5 + sDateTime.indexOf(sYear);
      tfDate.setText(sDateTime.substring(0, iy));
      int iGMT = sDateTime.indexOf("GMT");
      tfTime.setText(sDateTime.substring(iy, iGMT)+"UT ");
    } else {
      // Local mode builds the same day, month, year layout by hand and pads each time part to two
      // digits, so 9 h 5 min 30 s becomes 09:05:30 with a trailing space.
      String[]mon = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
      tfDate.setText(""+date.getDate()+' '+mon[date.getMonth()]+' '+(1900+date.getYear()) + ' ');
      int h = date.getHours();
      int m = date.getMinutes();
      int s = date.getSeconds();
      String timeText = "";
      if (h < 10) timeText += '0';
      timeText += h + ":";
      if (m < 10) timeText += '0';
      timeText += m + ":";
      if (s < 10) timeText += '0';
      timeText += s + " ";
      
      tfTime.setText(timeText);
    }
    
    if (pD3.applet.pUI.editBgColor!=null) tfDate.setBackground(pD3.applet.pUI.editBgColor);
    if (pD3.applet.pUI.editBgColor!=null) tfTime.setBackground(pD3.applet.pUI.editBgColor);
  }
  

  /**
   * bGoOn also shows pressed in real-time mode, while bGoBack shows pressed only while running
   * backwards outside real time.
   */
  public void checkRunTime() {
       boolean goBack = !pD3.realTime && pD3.runTime && pD3.stepSign < 0;
       boolean notGo  = !pD3.runTime && !pD3.realTime;
       cbRealTime.   setState(pD3.realTime);
       tfDate.       setEnabled(notGo);
       tfTime.       setEnabled(notGo);
  	   bGoOn.setState( (pD3.runTime && pD3.stepSign > 0)||pD3.realTime);
  	   bGoBack.setState(goBack);

  }

  /**
   * After the panel paints itself, each child component is painted again directly with its own
   * Graphics.
   */
  public void paint(Graphics g){
    super.paint(g);
    Component[] cspool = getComponents();
    for (int i=0; i<cspool.length; i++) cspool[i].paint(cspool[i].getGraphics());
  }
}
