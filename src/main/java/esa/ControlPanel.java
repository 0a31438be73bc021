/*
 * An AWT panel with two tabs, Time and Satellites, that switches between their pages in a
 * CardLayout, with a view panel fixed below them. Every child is placed by absolute bounds, and
 * paint draws the tab borders from those same coordinates, so the two must change together.
 * Clicking a tab checkbox calls setActivePage through action; that method restyles the tab fonts,
 * shows the chosen card, records activePage and repaints. setConfigColors applies colors from the
 * user-interface/colors config element to the existing children.
 */
package esa;

import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextField;

import nanoxml.XMLElement;

public class ControlPanel extends Panel {

	private static final long serialVersionUID = -6838948177067531450L;

	D3ViewPanel pD3;

	Panel pPages = new Panel();
	CardLayout cardLayoutPages = new CardLayout();

	Checkbox cbSats = new Checkbox();
	Checkbox cbTime = new Checkbox();
	CheckboxGroup cbgTabs = new CheckboxGroup();
	SatsPanel pSats;
	TimePanel pTime;
	ViewPanel pView;

	/**
	 * Card name of the visible page. It must match the names given to pPages.add and the strings
	 * compared in paint and setActivePage. It starts as "pTime", matching cbTime.setState(true) in
	 * jbInit.
	 */
	String activePage = "pTime";


	Color bgColor = Color.lightGray;
	Color ltBorderColor = Color.white;
	Color dkBorderColor = Color.black;
	Color buttonBgColor = Color.gray;
	Color editBgColor = Color.white;
	Color selEditBgColor = Color.blue;
	Color notSelTabBgColor = Color.gray;


	public
	    ControlPanel (D3ViewPanel pD3)
	{
		// Any exception from jbInit is only printed, so construction still returns but the panel
		// may be partly built.
		try {
			this.pD3 = pD3;
			jbInit();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

	}

	/** Recursively updates the background color for all children of filter type  */
	public void updateChildBackground (Container dad, Color color,
	    Component filter, boolean recursive)
	{
		Component[] child = dad.getComponents();

		for (int i = 0; i < child.length; i++) {
			boolean update = true;
			if (filter != null) {
				// The filter is used only as a class sample: a child is recolored when it is an
				// instance of the filter's runtime class, so new Button() selects Buttons and
				// their subclasses. A null filter recolors every child.
				Class filterClass = filter.getClass();
				if (!filterClass.isInstance(child[i]))
					update = false;
			}
			if (update)
				child[i].setBackground(color);
			// Recursion happens whether or not the child matched, so controls nested inside
			// unmatched containers are still reached.
			if (recursive && child[i] instanceof Container) {
				Container subdad = (Container) child[i];
				updateChildBackground (subdad, color, filter, recursive);
			}
		}
		dad.update(dad.getGraphics());
	}

	public void
	    setConfigColors (Config config)
	{
		if (config == null)
			return;

		Color bg;
		Color c;

		XMLElement ce = Config.getUniqChild(
		          Config.getUniqChild(config, "user-interface"), "colors");
		if (ce == null)
			return;

		bg = Config.getUiColor(ce, "bg-color");
		if (bg != null) {
			bgColor = bg;
			this.setBackground(bgColor);
			// The general background is applied to all children first; the button and edit colors
			// below then overwrite it on matching controls, so this order matters.
			updateChildBackground(this, bgColor, null, true);
		}

		Color bt = Config.getUiColor(ce, "button-bg-color");
		if (bt != null) {
			buttonBgColor = bt;
			updateChildBackground (this, buttonBgColor, new Button(), true);
		}

		Color ed = Config.getUiColor(ce, "edit-bg-color");
		if (ed != null) {
			editBgColor = ed;
			updateChildBackground (this, editBgColor, new TextField(), true);
			updateChildBackground (this, editBgColor, new TextArea(), true);
			updateChildBackground (this, editBgColor, new Choice(), true);
		}

		// Border and tab colors are only stored here and take effect at the next paint.
		c = Config.getUiColor(ce, "light-border-color");
		if (c != null)
			ltBorderColor = c;

		c = Config.getUiColor(ce, "dark-border-color");
		if (c != null)
			dkBorderColor = c;

		c = Config.getUiColor(ce, "not-sel-tab-bg-color");
		if (c != null)
			notSelTabBgColor = c;
	}

	void jbInit() throws Exception
	{
		pSats = new SatsPanel(pD3, this);
		pTime = new TimePanel(pD3, this);
		pView = new ViewPanel(pD3, this);

		// With a null layout, the tab row at y 4 to 24, pages from y 27 and the view panel from y
		// 257 line up with the fixed lines drawn in paint at y 26, 255 and 256.
		this.setLayout (null);
		pPages.setLayout (cardLayoutPages);

		cbTime.setBounds (10, 4, 76, 20);
		cbSats.setBounds (100, 4, 76, 20);
		pPages.setBounds (2, 27, 177, 228);
		pView.setBounds (2, 257, 177, 112);

		cbSats.setLabel ("Satellites");
		cbSats.setCheckboxGroup(cbgTabs);
		cbTime.setCheckboxGroup(cbgTabs);
		cbTime.setFont (new Font("Dialog", Font.BOLD, 12));
		cbTime.setLabel ("Time");
		cbTime.setState(true);

		this.add (pPages);
		pPages.add ("pTime" , pTime);
		pPages.add ("pSats" , pSats);

		this.add(cbTime);
		this.add(cbSats);
		this.add(pView);
	}

	/**
	 * Draws the tab outline: ltBorderColor on the top and left edges, dkBorderColor on the right and
	 * bottom, with x=90 dividing the two tabs. The bgColor line under the active tab erases its
	 * border so the tab joins the page below.
	 */
	public void paint (Graphics g)
	{
		super.paint(g);
		Rectangle rc = this.getBounds();

		g.setColor (ltBorderColor);
		g.drawLine (1, 1, 1, rc.height-1);
		g.drawLine (1, 1, rc.width-1, 1);
		// Together with the dark line at y 255, this forms the separator between the pages and the
		// view panel.
		g.drawLine (1, 256, rc.width-1, 256);

		if (activePage.equals("pSats")) {
			g.drawLine (2, 26, 90, 26);
			g.drawLine (90, 2, 90, 26);
		}
		else if (activePage.equals("pTime")) {
			g.drawLine (90, 26, rc.width-2, 26);
		}

		g.setColor (dkBorderColor);
		g.drawLine (rc.width-1, 1, rc.width-1, rc.height-1);
		g.drawLine (1, rc.height-1, rc.width-1, rc.height-1);
		g.drawLine (1, 255, rc.width-1, 255);

		if (activePage.equals("pTime")) {
			g.drawLine (90, 2, 90, 26);
		}

		g.setColor (bgColor);

		if (activePage.equals("pSats")) {
			g.drawLine (90, 26, rc.width-2, 26);
			// The active page is repainted after the outline is drawn.
			pSats.paintAll(g);
		}
		else if (activePage.equals("pTime")) {
			g.drawLine (2, 26, 90, 26);
			pTime.paintAll(g);
		}

 	}

  public void setActivePage (String name)
	{
		// Any other name changes no fonts or card, but it is still stored in activePage, and paint
		// then draws no tab-specific lines.
		if (name.equals("pTime")) {
			// Only the style changes; the checkbox's current font name and size are kept.
			Font fplain = new Font (cbSats.getFont().getName(),
					Font.PLAIN, cbSats.getFont().getSize());
			cbSats.setFont (fplain);

			Font fbold = new Font (cbTime.getFont().getName(),
					Font.BOLD, cbTime.getFont().getSize());
			cbTime.setFont (fbold);
			cbTime.setState(true);
			cardLayoutPages.show (pPages, "pTime");
			pTime.tfDate.setEnabled(true);
			pTime.tfTime.setEnabled(true);
			pTime.update (pTime.getGraphics());
			pTime.checkRunTime();
		}
		else if (name.equals("pSats")) {
			Font fbold = new Font (cbSats.getFont().getName(),
					Font.BOLD, cbSats.getFont().getSize());
			cbSats.setFont (fbold);
			cbSats.setState(true);
			Font fplain = new Font (cbTime.getFont().getName(),
					Font.PLAIN, cbTime.getFont().getSize());
			cbTime.setFont (fplain);
			cardLayoutPages.show (pPages, "pSats");
			pSats.update (pSats.getGraphics());
		}
		activePage = name;
		// Repaints at once so the tab outline follows the new activePage.
		paint (getGraphics());
	}

  /**
   * Uses the AWT 1.0 event model: returning true marks a tab click as handled, and false lets
   * other events go to the parent.
   */
  public boolean action (Event evt, Object obj)
	{
		if (evt.target == cbTime) {
			setActivePage ("pTime");
			return true;
		}
		else if (evt.target == cbSats) {
			setActivePage ("pSats");
			return true;
		}
		return false;
	}


}
