/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves. Only what
 * the game calls. MicroEmulator's mutable images have no alpha channel, so the colour given to
 * createImage fills the image where the phone would leave the background transparent.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

    /** A new mutable image of that size, filled with the colour's RGB part. */
    public static Image createImage(int width, int height, int argb) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(argb & 0xFFFFFF);
        g.fillRect(0, 0, width, height);
        return image;
    }
}
