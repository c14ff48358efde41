package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * STAND-IN for the default scroll handle of com.github.barteksc:android-pdf-viewer 2.x (not served
 * to this build). It shows nothing.
 */
public class DefaultScrollHandle extends RelativeLayout implements ScrollHandle {

    /**
     * Ignores inverted and draws nothing, unlike the library's handle, which shows the current
     * page number.
     */
    public DefaultScrollHandle(Context context, boolean inverted) {
        super(context);
    }
}
