/*
 * A panel of fixed-position zoom and rotate buttons plus a north-up checkbox that steers the 3D
 * view held by pD3. jbInit creates and places the controls. When a config tree is present, it also
 * loads a normal and a pressed image for each button from the user-interface/buttons node. action
 * applies each click as a rotation, scaling or reset on pD3.d3 and requests a re-render. Every
 * event first switches off the satellite panel's center and focus options. With north up, the up
 * and down rotations are clamped so the view does not tilt past the pole.
 */
package esa;

import d3.D3Vector;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;

import nanoxml.XMLElement;

public class ViewPanel extends Panel
{
  D3ViewPanel pD3;
  Label lRotate;
  ImageButton bRotUp;
  ImageButton bRotReset;
  ImageButton bRotDown;
  ImageButton bRotLeft;
  ImageButton bRotRight;
  Label lZoom;
  ImageButton bZoomIn;
  ImageButton bZoomOut;
  ImageButton bZoomReset;
  Checkbox cbNorthUp;
  ControlPanel pUI;

  public ViewPanel(D3ViewPanel pD3, ControlPanel pUI)
  {
    // Any exception from jbInit is printed and swallowed, so the panel can end up with only part
    // of its controls.
    try {
      this.pD3 = pD3;
      this.pUI = pUI;
      jbInit();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception
  {
    // With no layout manager, the setBounds calls below give absolute pixel positions. Zoom out,
    // reset and in sit left to right at y=8. The rotate buttons form a cross centred on x=91, with
    // up at y=36, left/reset/right at y=56 and down at y=76.
    setLayout(null);
    lRotate = new Label();
    lRotate.setText("Rotate:");
    bRotUp = new ImageButton();
    bRotReset = new ImageButton();
    bRotDown = new ImageButton();
    bRotLeft = new ImageButton();
    bRotRight = new ImageButton();
    lZoom = new Label();
    lZoom.setText("Zoom:");
    bZoomIn = new ImageButton();
    bZoomOut = new ImageButton();
    bZoomReset = new ImageButton();
    cbNorthUp = new Checkbox();
    cbNorthUp.setLabel("North up");
    lZoom.setBounds(7,8,44,20);
    bZoomIn.setBounds(131,8,40,20);
    bZoomReset.setBounds(91,8,40,20);
    bZoomOut.setBounds(51,8,40,20);
    lRotate.setBounds(7,56,44,20);
    bRotUp.setBounds(91,36,40,20);
    bRotLeft.setBounds(51,56,40,20);
    bRotReset.setBounds(91,56,40,20);
    bRotRight.setBounds(131,56,40,20);
    bRotDown.setBounds(91,76,40,20);
    cbNorthUp.setBounds(7,84,80,20);
    add(bRotDown);
    add(bRotLeft);
    add(cbNorthUp);
    add(bRotRight);
    add(lRotate);
    add(bRotReset);
    add(bRotUp);
    add(bZoomIn);
    add(lZoom);
    add(bZoomOut);
    add(bZoomReset);

    // Without a config, the buttons are added but receive no images.
    if(pD3.applet.config!=null) {
      String []uniqPath={"user-interface","buttons"};
      XMLElement buttons = Config.getUniqPathChild(pD3.applet.config, uniqPath);

      String bRotUpImageName       = Config.getUniqChildAttribute(buttons, "rot-up",    "image");
      String bRotResetImageName    = Config.getUniqChildAttribute(buttons, "rot-reset", "image");
      String bRotDownImageName     = Config.getUniqChildAttribute(buttons, "rot-down",  "image");
      String bRotLeftImageName     = Config.getUniqChildAttribute(buttons, "rot-left",  "image");
      String bRotRightImageName    = Config.getUniqChildAttribute(buttons, "rot-right", "image");
      String bZoomInImageName      = Config.getUniqChildAttribute(buttons, "zoom-in",   "image");
      String bZoomOutImageName     = Config.getUniqChildAttribute(buttons, "zoom-out",  "image");
      String bZoomResetImageName     = Config.getUniqChildAttribute(buttons, "zoom-reset",  "image");
      // The root is prefixed to each configured name and resolved against the applet code base, so
      // a root "img" and an image "up.gif" load "img/up.gif".
      String ROOT = buttons.getAttribute("resource-root")+"/";

      // A button is given an image only if its config entry names one; the others keep whatever
      // ImageButton shows by default.
      if(bRotUpImageName       != null)
        bRotUp.setImage(        pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bRotUpImageName), pD3.applet);

      if(bRotResetImageName       != null)
        bRotReset.setImage(        pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bRotResetImageName), pD3.applet);

      if(bRotDownImageName     != null)
        bRotDown.setImage(      pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bRotDownImageName),   pD3.applet);

      if(bRotLeftImageName     != null)
        bRotLeft.setImage(      pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bRotLeftImageName),   pD3.applet);

      if(bRotRightImageName    != null)
        bRotRight.setImage(     pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bRotRightImageName),  pD3.applet);

      if(bZoomInImageName      != null)
        bZoomIn.setImage(       pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bZoomInImageName),    pD3.applet);

      if(bZoomOutImageName     != null)
        bZoomOut.setImage(     pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bZoomOutImageName),    pD3.applet);

      if(bZoomResetImageName     != null)
        bZoomReset.setImage(     pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bZoomResetImageName),    pD3.applet);

      // Pressed images follow the same rule: a missing attribute leaves that button without a
      // pressed image.
      String bRotUpPressedImageName       = Config.getUniqChildAttribute(buttons, "rot-up",    "pressed-image");
      String bRotResetPressedImageName    = Config.getUniqChildAttribute(buttons, "rot-reset", "pressed-image");
      String bRotDownPressedImageName     = Config.getUniqChildAttribute(buttons, "rot-down",  "pressed-image");
      String bRotLeftPressedImageName     = Config.getUniqChildAttribute(buttons, "rot-left",  "pressed-image");
      String bRotRightPressedImageName    = Config.getUniqChildAttribute(buttons, "rot-right", "pressed-image");
      String bZoomInPressedImageName      = Config.getUniqChildAttribute(buttons, "zoom-in",   "pressed-image");
      String bZoomOutPressedImageName     = Config.getUniqChildAttribute(buttons, "zoom-out",  "pressed-image");
      String bZoomResetPressedImageName   = Config.getUniqChildAttribute(buttons, "zoom-reset","pressed-image");


      if(bRotUpPressedImageName       != null)
        bRotUp.setPressedImage(        pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bRotUpPressedImageName), pD3.applet);

      if(bRotResetPressedImageName       != null)
        bRotReset.setPressedImage(        pD3.applet.getImage(pD3.applet.getCodeBase(),
                ROOT+bRotResetPressedImageName), pD3.applet);

      if(bRotDownPressedImageName     != null)
        bRotDown.setPressedImage(      pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bRotDownPressedImageName),   pD3.applet);

      if(bRotLeftPressedImageName     != null)
        bRotLeft.setPressedImage(      pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bRotLeftPressedImageName),   pD3.applet);

      if(bRotRightPressedImageName    != null)
        bRotRight.setPressedImage(     pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bRotRightPressedImageName),  pD3.applet);

      if(bZoomInPressedImageName      != null)
        bZoomIn.setPressedImage(       pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bZoomInPressedImageName),    pD3.applet);

      if(bZoomOutPressedImageName     != null)
        bZoomOut.setPressedImage(     pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bZoomOutPressedImageName),    pD3.applet);

      if(bZoomResetPressedImageName     != null)
        bZoomReset.setPressedImage(     pD3.applet.getImage(pD3.applet.getCodeBase(), ROOT+bZoomResetPressedImageName),    pD3.applet);

      repaint();
    }
  }

  public boolean action(Event evt, Object obj)
  {
     // rotStep is compared below with an angle converted to degrees, so each click turns the view
     // by 5 degrees. Zoom clicks pass a factor of 0.9 (out) or 1.1 (in) to scaleWorld.
     float rotStep = 5f;
     float zoomStep = 0.1f;

     // Set before the target is checked, so even events this panel does not handle mark the scene
     // for rendering.
     pD3.renderScene = true;

     // reset any Center On or Focus On button that might be on
     pD3.applet.pUI.pSats.cbCenter.setState(false);
     // This reset runs for every event that reaches this method, including ones it then returns
     // false for.
     pD3.d3.idCenterOn = 0;
     pD3.applet.pUI.pSats.cbFocus.setState(false);
     pD3.d3.idFocusOn = 0;


     if(evt.target == bRotLeft) {
       // Left and right turn about the second axis of rotateWorld, by +5 and -5 respectively.
       pD3.d3.rotateWorld(0,rotStep,0);
       pD3.renderScene = true;
       pD3.repaint();
       return true;
     } else if(evt.target == bRotUp || evt.target == bRotDown) {


       // Up gives +5 and down gives -5; both go to the first axis of rotateWorld.
       double dx = 0., dy = (evt.target==bRotUp)? rotStep: -rotStep;

       if(pD3.d3.northUp) {
         // with north kept up, do not tilt past the pole
         D3Vector vz = D3View.normalize(D3View.matrixvectorproduct(pD3.d3.worldmatrix,new D3Vector(0,0,1)));
         // vz is the world z axis transformed by the current matrix and normalised. Its elevation
         // in degrees is angle = asin(vz.y).
         double angle = Math.asin(vz.y)*180/Math.PI;
         if((dy<0)&&(vz.z<0)) {
           // Going down with vz.z<0, a step that would pass angle is cut to it: with angle -3 and
           // dy -5, dy becomes -3.
           if(dy<angle) {
             dx = 0;
             dy = angle;
           }
         } else if((dy>0)&&(vz.z>0)&&(dy>-angle)) {
           dx = 0;
           dy = -angle;
         }
       }
       pD3.d3.rotateWorld((float)dy,(float)dx,0);

       pD3.renderScene = true;
       pD3.repaint();
       return true;
     } else if(evt.target == bRotRight) {
       pD3.d3.rotateWorld(0,-rotStep,0);
       pD3.renderScene = true;
       pD3.repaint();
       return true;
     } else if(evt.target == bRotReset) {
       // Restores only the rotation matrix; the zoom is reset separately by the zoom-reset button.
       pD3.d3.setWorldMatrix(pD3.d3.matrixDefault);
       pD3.renderScene = true;
       pD3.repaint();
       return true;
     } else if(evt.target == bZoomOut) {
       pD3.d3.scaleWorld(1-zoomStep);
       pD3.renderScene = true;
       pD3.repaint();
       return true;
     } else if(evt.target == bZoomIn) {
       pD3.d3.scaleWorld(1+zoomStep);
       pD3.renderScene = true;
       pD3.repaint();
       return true;
     } else if(evt.target == bZoomReset) {
       pD3.d3.resetScaleWorld(pD3.d3.zoomDefault);
       // Clears the state of the zoom-in button after the scale is reset.
       bZoomIn.setState(false);
       pD3.renderScene = true;
       pD3.repaint();
       return true;
     } else if(evt.target == cbNorthUp) {
       // Only stores the flag; it affects the next up/down clicks through the clamp above.
       pD3.d3.northUp = cbNorthUp.getState();
       pD3.renderScene = true;
       pD3.repaint();
       return true;
     }

     // Returning false under the AWT 1.0 event model lets unhandled events continue to the
     // container.
     return false;
  }

  public void paint(Graphics g)
  {
     // After the default paint, each child is painted again with its own Graphics.
     super.paint(g);

     Component[] comps = this.getComponents();
     for (int i=0;i<comps.length;i++){comps[i].paint(comps[i].getGraphics());

     }
  }
}
