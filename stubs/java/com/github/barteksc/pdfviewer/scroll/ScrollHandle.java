package com.github.barteksc.pdfviewer.scroll;

/**
 * STAND-IN for the scroll handle type of com.github.barteksc:android-pdf-viewer 2.x (not served to
 * this build). Only the type is needed here.
 */
public interface ScrollHandle {
}
