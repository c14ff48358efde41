package com.github.barteksc.pdfviewer.listener;

/**
 * STAND-IN for the listener of com.github.barteksc:android-pdf-viewer 2.x (not served to this
 * build): called once the document is loaded and laid out.
 */
public interface OnRenderListener {

    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
