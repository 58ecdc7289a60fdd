/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves. Only what
 * the game calls: a Canvas that covers the whole screen, through MIDP 2.0's full-screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        // Commands can still be added to this canvas, whereas Nokia's FullCanvas throws
        // IllegalStateException from addCommand.
        setFullScreenMode(true);
    }
}
