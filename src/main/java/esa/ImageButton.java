/*
 * Draws one of three images stretched over the panel's whole area and turns mouse clicks into
 * action events, as a push button or, with toggle set, as a check box. mouseDown flips state to
 * show the pressed image; on release a push button always returns to normal, while a toggle keeps
 * its new state only if released inside. A release inside rewrites the event as ACTION_EVENT and
 * passes it to action, which here returns false and is meant to be overridden. The component given
 * with each image is used as the observer for loading and drawing.
 */
package esa;

import java.awt.Component;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

/**
 * Description:  This component implements the behavior corresponding
 *               to image buttons and check boxes. It is passed three images:
 *               1st is shown by default,
 *               2nd is shown when button is pressed,
 *               3rd is shown when the button is disabled
 */

public class ImageButton  extends Panel {
    Image image = null;
    Image pressedImage = null;
    Image disabledImage = null;

    /**
     * True selects the pressed image; for a toggle it is also the on/off value.
     */
    boolean state = false;
    boolean toggle = false;
    Component ap;

    public Image getImage() {
        return image;
    }

    public void setImage(Image nimage, Component myap) {
        this.ap = myap;
        this.image = nimage;
        // Starts loading the image ahead of the first paint, with ap told of progress.
        prepareImage(image,ap);
    }

    public Image getDisabledImage() {
        return disabledImage;
    }
    public void setDisabledImage(Image disabledImage, Component myap) {
        this.ap = myap;
        this.disabledImage = disabledImage;
        prepareImage(disabledImage,ap);
    }

    public Image getPressedImage() {
        return pressedImage;
    }

    public void setPressedImage(Image pressedImage, Component myap) {
        this.ap = myap;
        this.pressedImage = pressedImage;
        prepareImage(pressedImage,ap);
    }


    public void paint(Graphics g) {
        super.paint(g);
        // Painting goes through update, which draws the image over the whole area without clearing
        // the background first.
        update (g);
    }

    public void update(Graphics g) {
        Image img = (state)? pressedImage : image;
        if  (! isEnabled()) {
           // A disabled button never shows the pressed image; it falls back to the normal image
           // when no disabled image is set.
           img =  (disabledImage == null)? image : disabledImage;
        }
        if (img == null) return;
        g.drawImage(img,0,0,getSize().width,getSize().height,ap);
    }

    public boolean mouseDown(Event evt, int x, int y) {
        if (contains(x, y)) {
            // Flipping rather than setting lets a toggle that is already on show its normal image
            // while held.
            state = ! state;
            repaint();
        }
        return true;
    }

    public boolean mouseUp(Event evt, int x, int y) {
        if (! toggle) {
            state = false;
            repaint();
        }
        // A toggle released outside flips back, cancelling the press: off, press gives on, release
        // outside gives off, and no action is fired.
        if (! contains(x, y)) {
            if (toggle) {
                state = ! state ;
                repaint();
            }
            return true;
        }
        // The same event object is reused as the action event, with the normal image as its
        // argument.
        evt.id = Event.ACTION_EVENT;
        evt.arg = getImage();
        return action(evt, evt.arg);
    }

    public boolean mouseExit(Event event, int x, int y) {
        // Leaving the panel releases a push button but leaves a toggle's state as it is.
        if (! toggle) {
            state = false;
            repaint();
        }
        return true;
    }

    public boolean action(Event event, Object arg) {
        return false;
    }

    public void setToggle(boolean newToggle) {
        toggle = newToggle;
    }

    public boolean isToggle() {
        return toggle;
    }

    /**
     * Changing state from code repaints but fires no action.
     */
    public void setState(boolean newState) {
        state = newState;
        repaint();
    }

    public boolean getState() {
        return state;
    }

}
