/*
 * A null-layout AWT panel that lets the user pick a satellite from a dropdown, see its info text
 * and links, and toggle how the 3D view treats it. addSats rebuilds the dropdown from the scene
 * objects typed "Satellites" and can preselect one from the config. A selection change runs
 * setSelectedInfo, which stores idSelected, rebuilds the link list, enables the controls and
 * recolors the orbits. action handles the checkboxes and the Go button by writing fields of pD3.d3
 * or of the selected SatActor and then requesting a redraw. getSelectedId maps the dropdown text
 * back to a scene index, so it relies on addSats having created cSats.
 */
package esa;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import nanoxml.XMLElement;

import netscape.javascript.JSObject;

public class SatsPanel extends Panel {

	String	type = "";
	/**
	 * Shown in taInfo at startup and whenever setSelectedInfo finds no selected satellite.
	 */
	String  defaultInfo = "Mouse control: \nMove on Object = Name\nClick on Object = Select\nDrag = Rotate Scene\nCtrl + Drag Up-Down = \nZoom In-Out";

    D3ViewPanel pD3;

    /**
     * Stays null until addSats creates it; each addSats call removes the old Choice and adds a new
     * one.
     */
    Choice      cSats = null;

    TextArea    taInfo = new TextArea();

    Checkbox    cbCenter    = new Checkbox();
    Checkbox    cbFocus     = new Checkbox();

    Button      bGo         = new Button();
    Choice      cLinks      = new Choice();

    Checkbox    cbTrace     = new Checkbox();
    Checkbox    cbRange     = new Checkbox();
    Checkbox    cbPreview   = new Checkbox();

    Label       lShow       = new Label();
    Label       lSelect     = new Label();

    /**
     * Starts at -1 so that the first selectById call, even with id 0, is not skipped as unchanged;
     * setSelectedInfo overwrites it with 0 or a scene index.
     */
    public int idSelected   = -1;

    /**
     * Parallel to the items of cLinks: the Go handler reads the entry at the Choice's selected
     * index.
     */
    Vector m_linksUrl = null;

    ControlPanel pUI;

    public SatsPanel(D3ViewPanel pD3, ControlPanel pUI) {
        try {
            this.pD3=pD3;
            this.pUI=pUI;
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void setLinks(SatActor sa) {
      setLinks(sa.linksNames, sa.linksUrls);
    }

    /**
     * Stores the URL vector first, then either just removes the link Choice (when either vector is
     * null) or replaces it with a new Choice filled with the names, so no items from an earlier
     * satellite remain.
     */
    public synchronized void setLinks(Vector in_linksNames, Vector in_linksUrls) {

        m_linksUrl = in_linksUrls;

        // setSelectedInfo calls this with nulls to clear the links before it sets a satellite's
        // own links, so a selection without links leaves no link dropdown on the panel.
        if (in_linksNames == null || in_linksUrls == null) {
          remove(cLinks);
          return;
        }

        if ( cLinks != null ) remove(cLinks);

        cLinks=new Choice();
        // The new Choice needs the same per-OS font and bounds that jbInit gives the first one,
        // because the layout is null.
        if(pD3.applet.osFlag==ESApplet.OS_MACOS) {
          Font  f = new Font("Dialog",Font.PLAIN,10);
          cLinks.setFont(f);
          cLinks.setBounds(new Rectangle(51, 92, 120, 28));
        }
        else if(pD3.applet.osFlag==ESApplet.OS_LINUX)
          cLinks.setBounds(new Rectangle(55, 92, 116, 20));
        else cLinks.setBounds(new Rectangle(51, 92, 120, 20));
        this.add(cLinks);

        // Item i pairs with URL i in m_linksUrl, which is what the Go handler depends on.
        for(int i=0;i<in_linksNames.size();i++) {
            if (in_linksNames != null && in_linksUrls != null)
                cLinks.addItem((String)in_linksNames.elementAt(i));
        }
    }

    //Component initialization
    void jbInit() throws Exception  {
        // With no layout manager, every component below is placed only by its setBounds call.
        this.setLayout(null);

        lSelect.setBounds(new Rectangle(7, 10, 38, 20));
        lShow.setBounds(new Rectangle(7, 38, 44, 20));

        cbPreview.setBounds(new Rectangle(51, 38, 65, 20));
        cbRange.setBounds(new Rectangle(116, 38, 59, 20));
        // Trace sits almost on top of Range. setSelectedInfo shows Trace only in the planet view
        // and Range only in the solar view, so at most one of them is visible.
        cbTrace.setBounds(new Rectangle(119, 38, 50, 20));

        cbCenter.setBounds(new Rectangle(7, 64, 80, 20));
        cbFocus.setBounds(new Rectangle(91, 64, 80, 20));

        taInfo.setBounds(new Rectangle(7, 120, 164, 100));

        if(pD3.applet.osFlag==ESApplet.OS_MACOS) {
          Font  f = new Font("Dialog",Font.PLAIN,10);
          cLinks.setFont(f);
          cLinks.setBounds(new Rectangle(51, 92, 120, 28));
        }
        else if(pD3.applet.osFlag==ESApplet.OS_LINUX)
          cLinks.setBounds(new Rectangle(55, 92, 116, 20));
        else cLinks.setBounds(new Rectangle(51, 92, 120, 20));

        if(pD3.applet.osFlag==ESApplet.OS_LINUX) bGo.setBounds(new Rectangle(7, 92, 44, 22));
        else bGo.setBounds(new Rectangle(7, 92, 40, 20));

        taInfo.setText(defaultInfo);

        cbCenter.setLabel("Center on");
        cbFocus.setLabel("Fit orbit");
        bGo.setLabel("Go to:");
        // The first Choice gets one blank item; the first setLinks call with non-null vectors
        // discards it by creating a new Choice.
        cLinks.addItem("            ");
        cbRange.setLabel("Range");
        cbRange.setState(true);
        cbTrace.setLabel("Trace");
        cbPreview.setLabel("Preview");
        cbPreview.setState(true);
        lShow.setText("Show:");
        lSelect.setText("Select :");

        this.add(cLinks);
        this.add(cbPreview);
        this.add(lShow);
        this.add(cbTrace);
        this.add(cbRange);
        this.add(lSelect);
        this.add(bGo);
        this.add(cbFocus);
        this.add(cbCenter);
        this.add(taInfo);

        // initiate the buttons
        cbCenter.setEnabled(false);
        // These stay disabled until setSelectedInfo enables them for an actual selection.
        cbFocus.setEnabled(false);
        bGo.setEnabled(false);
        bGo.setVisible(true);
        cLinks.setEnabled(false);
    }

    public void addSats()
    {
       // Delete old instance
       if(cSats!=null) remove(cSats);
       cSats=new Choice();

       Font  f = new Font("Dialog",Font.PLAIN,10);
       cSats.setFont(f);

       cSats.setBackground(pD3.applet.pUI.editBgColor);

       if(pD3.applet.osFlag==ESApplet.OS_MACOS) cSats.setBounds(new Rectangle(51, 10, 120, 28));
       else if(pD3.applet.osFlag==ESApplet.OS_LINUX) cSats.setBounds(new Rectangle(45, 10, 118, 20));
       else cSats.setBounds(new Rectangle(51, 10, 120, 20));

       // Item 0 is the prompt; selectById selects index 0 to clear the selection, and
       // getSelectedId then yields 0 unless a satellite carries exactly this name.
       cSats.addItem("Select a Satellite");

       if (pD3.d3 == null) System.out.println("\n\nSatsPanel.AddSats: pD3.d3 == null");
       if (pD3.d3.object == null) System.out.println("\n\nSatsPanel.AddSats: pD3.d3.object == null");

       // Copy names to dropdown list
       if(pD3.d3.object!=null)
       {
          // The copy holds the lock on the object array so it does not interleave with other code
          // that locks the same array.
          synchronized(pD3.d3.object)
          {
             // Indices run from 1 up to and including d3.objects, so slot 0 of the object array is
             // never listed.
             for(int i=1;i<=pD3.d3.objects;i++)
               if(pD3.d3.object[i].type.equals("Satellites"))
                 cSats.addItem(pD3.d3.object[i].name);
          }
       }

       this.add(cSats);

       // select a default satellite
       if(pD3.applet.config!=null) {
         // The config may name a default: the child of "satellites" whose selected attribute is
         // "true" supplies a data-id, which select(String) matches against the item labels.
         XMLElement xSats = Config.getUniqChild(pD3.applet.config, "satellites");
         if (xSats != null) {
           XMLElement xSelected = Config.getTwinByAttribute(xSats, "selected", "true");
           if (xSelected != null) {
             String str = (String) xSelected.getAttribute("data-id");
             if (str != null) {
               cSats.select(str);
               pUI.setActivePage("pSats");
             }
           }
         }
       }

       // focus on selected satellite
       if (getSelectedId() != 0) {
         setSelectedInfo();
         cbFocus.setState(true);
         Event evt = new Event(cbFocus,Event.ACTION_EVENT,null);
         action(evt,cbFocus);
         pD3.d3.focusOn();
       }
    }

    /**
     * Dispatches on evt.target and returns true when the event was handled; it returns false for
     * other targets and when the current selection has no SatActor.
     */
    public boolean action(Event evt,Object what) {

        // Changing satellite selection
        if (evt.target == cSats) {
            // Set satellite info and update selection
            setSelectedInfo();
            return true;
        }

        // Change center on mode
        if (evt.target == cbCenter) {
            // Center on checked?
            if (cbCenter.getState()) {

                // deactivate focus on
                cbFocus.setState(false);
                // Center on and Fit orbit exclude each other: turning one on clears the other's
                // checkbox and its d3 field.
                pD3.d3.idFocusOn=0;

                // activate center on
                pD3.d3.idCenterOn=getSelectedId();

                // redraw scene
                pD3.d3.renderScene();
                pD3.repaint();
            }
            else {
                // deactivate center on
                pD3.d3.idCenterOn=0;
            }

            return true;
        }

        // Change focus on mode
        if (evt.target == cbFocus) {
            // Focus on checked?
            if (cbFocus.getState()) {
                // deactivate center on
                cbCenter.setState(false);
				pD3.d3.idCenterOn=0;

                // activate focus on
                int idSat=getSelectedId();
                // Focus is set to the satellite's orbit object (sa.idOrbit), not to the satellite
                // itself.
                SatActor sa = pD3.d3.getSatActor(idSat);
                if(sa==null) {
                  pD3.d3.idFocusOn=0;
                  // With the prompt selected, getSelectedId gives 0, no actor exists, and focus is
                  // cleared.
                  return false;
                }
                pD3.d3.idFocusOn=sa.idOrbit;

                // redraw scene
                pD3.d3.renderScene();
                pD3.repaint();

            }
            else {
                // deactivate focus on
                pD3.d3.idFocusOn=0;
            }

            return true;
        }

        // Select preview mode
        if (evt.target == cbPreview) {
            SatActor sa = pD3.d3.getSatActor(getSelectedId());
            if(sa==null) return false;
            sa.showPreview = cbPreview.getState();
            pD3.d3.renderScene();
            pD3.repaint();
            return true;
        }

        // Select range mode
        if (evt.target == cbRange) {
            SatActor sa = pD3.d3.getSatActor(getSelectedId());
            if(sa==null) return false;
            sa.showRange = cbRange.getState();
            pD3.d3.renderScene();
            pD3.repaint();
            return true;
        }

        // Select trace mode
        if (evt.target == cbTrace) {
            int idSat = getSelectedId();
            SatActor sa = pD3.d3.getSatActor(idSat);
            if(sa==null) return false;
            // When the scene has no trace object (idTrace is 0), nothing changes and control falls
            // through to the later checks, ending in false.
            if (pD3.d3.idTrace != 0) {
                // A single trace object is shared by all satellites: it is renamed after the
                // current one, its draw flag and the actor's showTrace are set together, and
                // idTraceSat records which satellite it belongs to.
                pD3.d3.object[pD3.d3.idTrace].name = pD3.d3.object[idSat].name+" trace";
                pD3.d3.object[pD3.d3.idTrace].draw = sa.showTrace = cbTrace.getState();
                pD3.d3.idTraceSat = idSat;
                if (sa.showTrace) sa.updateTrace(sa.dataType);
                pD3.d3.renderScene();
                pD3.repaint();
                return true;
            }
        }

		// Satellite link
		if(evt.target == bGo) {
		  // Uses the id stored by the last setSelectedInfo call rather than reading the dropdown
		  // again.
		  SatActor sa = pD3.d3.getSatActor(idSelected);
		  if(sa!=null) {
			  try {
			    int selIdx = cLinks.getSelectedIndex();

			    String  targetFrame = "_self"; // default target for URLs launching
			    // An entry is either a plain URL or "frame,url"; for example "_blank,docs/a.html"
			    // gives targetFrame "_blank" and urlString "docs/a.html". Because the test is
			    // indexOf > 0, a leading comma is not treated as a separator.
			    String  linkString = m_linksUrl.elementAt(selIdx).toString();
			    String  urlString  = "";

			    if(linkString.indexOf(",") > 0) { // split strings
			      urlString = linkString.substring(linkString.indexOf(",") + 1);
			      targetFrame = linkString.substring(0, linkString.indexOf(","));
			    }
			    else {
			      urlString = linkString;
			    }

			    URL url;
			    // Only strings starting with "http:" are used as they are; anything else is
			    // resolved against the applet's code base.
			    if(urlString.startsWith("http:")) { // check absolute URL
			      url = new URL(urlString);
			    }
			    else {
			      url = new URL(pD3.applet.getCodeBase(), urlString);
			    }

			    // javascript support
			    if(linkString.startsWith("javascript:")) {
			      System.out.println(linkString + "\n\t is being launched in '_self'");
			      try{
			        JSObject.getWindow(pD3.applet).eval(linkString);
			      }
			      catch(Exception e) {
			        e.printStackTrace();
			        pD3.applet.showStatus("Exception occurred on launching JavaScript");
			      }
			    }
			    else {
			    	pD3.applet.getAppletContext().showDocument(url,targetFrame);
			    }
			  }
			  catch(MalformedURLException e) {
				// A bad URL disables Go until the next setSelectedInfo call enables it again.
				bGo.setEnabled(false);
			  }
		  }
	      return true;
		}

        return false;
    }

    /**
     * Moves the dropdown to the object with the given scene id. Names are compared
     * case-insensitively over the shorter length, so "XMM" matches the item "XMM-Newton", and the
     * first matching item wins.
     */
    public void selectById(int id)
    {
        // if object isn't changing, do nothing
        if (id == idSelected) return;

        String str = pD3.d3.getObjectName(id);
        if(str==null || str.length()==0)
        {
          // An id with no name resets the dropdown to the prompt and unchecks Preview.
          cSats.select(0);
          cbPreview.setState(false);
        }
        else
        {
          // select it in the list
          for(int i=0;i<cSats.getItemCount();i++) {
             int len = (str.length()<cSats.getItem(i).length()) ? str.length() : cSats.getItem(i).length();
             if(str.equalsIgnoreCase(cSats.getItem(i).substring(0,len))) {
               cSats.select(i);
               break;
             }
          }
        }

        // refresh links list
        setSelectedInfo();
    }

    /**
     * Returns the first satellite index whose name equals the dropdown text exactly, or 0 when
     * none does; with duplicate names the lowest index wins.
     */
    public int getSelectedId()
    {
       for(int i=1;i<=pD3.d3.objects;i++) {
			if(pD3.d3.object[i].type.equals("Satellites")) {
				if (cSats.getSelectedItem()!=null && cSats.getSelectedItem().equals(pD3.d3.object[i].name)) {
					return i;
    			}
			}
       }
       return 0;
    }

    public void setSelectedInfo()
    {
       int id = getSelectedId();
       idSelected = id;

       boolean selected = (id != 0);

       String info = "";

       // The generic object info is the default; for a satellite it is replaced below by the
       // actor's own info.
       if (selected) info = pD3.d3.getObjectInfo(id);
       else info = defaultInfo;

       setLinks(null, null);

       if (id != 0 && pD3.d3.object[id].type.equals("Satellites")) {
         info = pD3.d3.getSatActor(id).info;
         setLinks(pD3.d3.getSatActor(id));
       }

       taInfo.setText(info);
       taInfo.setBackground(pD3.applet.pUI.editBgColor);

       cbCenter.setEnabled(selected);
       cbFocus.setEnabled(selected);

       // Trace is offered only in the planet view of Earth and Range only in the solar view, which
       // is why the two checkboxes can share one position.
       if (pD3.d3.viewType == D3View.PLANET_VIEW &&	pD3.d3.viewPlanet == PlanetActor.EARTH) {
          cbTrace.setVisible(true);
       }
       else cbTrace.setVisible(false);

       if (pD3.d3.viewType != D3View.SOLAR_VIEW) cbRange.setVisible(false);
       else cbRange.setVisible(true);
       cbRange.setEnabled(selected);
       cbTrace.setEnabled(selected);
       cbPreview.setEnabled(selected);
       if (!selected) {
         bGo.setEnabled(false);
         cLinks.setEnabled(false);
       }

       // idClicked drives the orbit highlighting loop below.
       pD3.idClicked = id;
       SatActor sa = pD3.d3.getSatActor(id);
       // links, also for the default satellite that addSats selects before pD3 is initialized
       if (sa!=null && cLinks.getItemCount() > 0) {
           bGo.setEnabled(true);
           cLinks.setEnabled(true);
       }

       // Actor state is copied into the checkboxes only once the view is initialized; otherwise
       // Trace is unchecked and the shared trace object is hidden.
       if(pD3.initialized && sa!=null) {
         if (pD3.d3.idTrace != 0) {
           cbTrace.setEnabled(true);
           cbTrace.setState(sa.showTrace);
           pD3.d3.object[pD3.d3.idTrace].draw = sa.showTrace;
           if (sa.showTrace) sa.updateTrace(sa.dataType);
         }
         else cbTrace.setEnabled(false);

         cbPreview.setState(sa.showPreview);
         cbRange.setState(sa.showRange);

         // warning dialog
         if (!pD3.applet.dWarning.isShowing() && pD3.initialized) {
           pD3.applet.dWarning.cbDontShow.setState(false);
					 if (sa.isOutOfDate(pD3.d3.tj)) {
					   pD3.applet.dWarning.showInfoData(pD3.sDateTime,
					                                    sa.getTjStartMission(),
					                                    sa.getTjEndMission(),
					                                    sa.getTjDefaultMission(), sa);
					   pD3.applet.dWarning.setVisible(true);
					 }
         }
       }
       else {
         cbTrace.setState(false);
         if(pD3.d3.idTrace != 0) pD3.d3.object[pD3.d3.idTrace].draw = false;
       }

       // highlight the selected orbit, restore the others
       if (pD3.d3.sat != null) {
         // The orbit of the satellite matching idClicked gets the highlight color and every other
         // orbit gets back its own orbitColor; the inequality test only skips writes that would
         // change nothing.
         for(int i=0;i<pD3.d3.sat.length;i++) {
           if(pD3.d3.sat[i]==null)
             System.out.println("pD3.d3.sat[i] == null; pD3.d3.sat.length=" +	pD3.d3.sat.length + " i=" + i);
           if(pD3.d3.object[pD3.d3.sat[i].idOrbit]==null)
             System.out.println("pD3.d3.object[pD3.d3.sat[i].idOrbit] == null; pD3.d3.sat.length=" +	pD3.d3.sat.length + " i=" + i);
           // this satellite is selected
           if (pD3.idClicked == pD3.d3.sat[i].idSat) {
             pD3.d3.object[pD3.d3.sat[i].idOrbit].color = pD3.d3.orbitHilightColor;
           }
           else if (pD3.d3.object[pD3.d3.sat[i].idOrbit].color != pD3.d3.sat[i].orbitColor) {
             pD3.d3.object[pD3.d3.sat[i].idOrbit].color = pD3.d3.sat[i].orbitColor;
           }
         }
       }

       // Each selection change clears Center on and Fit orbit; addSats turns focus back on
       // afterwards when it preselects a satellite.
       cbCenter.setState(false);
       pD3.d3.idCenterOn=0;
       cbFocus.setState(false);
       pD3.d3.idFocusOn=0;

       // Setting renderScene makes the next repaint rebuild the scene with the new colors and
       // flags.
       pD3.renderScene=true;
       pD3.repaint();

       if( (pD3.applet.osFlag==ESApplet.OS_MACOS)  || (pD3.applet.osFlag==ESApplet.OS_LINUX) )
       {
          // force the control panel to redraw itself by resizing it
          int w = pD3.applet.pUI.getSize().width;
          int h = pD3.applet.pUI.getSize().height;
          pD3.applet.pUI.setSize(w,h-1);
          pD3.applet.pUI.setSize(w,h);
       }
    }

    public void paint(Graphics g)
    {
       // After the default painting, each child is painted again with its own Graphics.
       super.paint(g);

       Component[] components = getComponents();
       for (int i = 0; i < components.length; i++)
       {
          components[i].paint(components[i].getGraphics());
       }
    }

}
