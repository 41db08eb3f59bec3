/*
 * Stand-in for Nokia's UI API FullCanvas, which no registry serves: a plain MIDP Canvas
 * switched to full-screen mode, all that MainCanvas needs of it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
