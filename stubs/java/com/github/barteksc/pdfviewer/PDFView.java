package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for PDFView of com.github.barteksc:android-pdf-viewer 2.x, a PDF renderer that is not
 * served to this build. It renders nothing: load() records the file, counts its pages by a plain
 * scan for "/Type /Page" objects, reads the first page's /MediaBox and then calls the render
 * listener, as the library does once the document is shown.
 */
public class PDFView extends RelativeLayout {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[0-9.]+)\\s+(-?[0-9.]+)\\s+(-?[0-9.]+)\\s+(-?[0-9.]+)\\s*\\]");

    private File file;
    private int pageCount;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The library zooms the page to the view's width here; the stand-in shows no page. */
    public void fitToWidth() {
    }

    /** The file given to the last load(), null before. */
    public File getFile() {
        return file;
    }

    public int getPageCount() {
        return pageCount;
    }

    public class Configurator {

        private final File source;
        private OnRenderListener onRenderListener;

        private Configurator(File source) {
            this.source = source;
        }

        /**
         * This stub ignores these options, whereas the library applies them to how pages are
         * shown.
         */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            return this;
        }

        public Configurator onRender(OnRenderListener onRenderListener) {
            this.onRenderListener = onRenderListener;
            return this;
        }

        /** An unreadable file leaves the view empty and the listener uncalled, as a load error does. */
        public void load() {
            file = source;
            pageCount = 0;
            String text;
            try {
                text = new String(Files.readAllBytes(source.toPath()), StandardCharsets.ISO_8859_1);
            } catch (IOException e) {
                return;
            }
            int count = 0;
            // Counting by text finds no pages kept in compressed object streams, unlike the
            // library, which parses the document.
            Matcher page = PAGE.matcher(text);
            while (page.find()) {
                count++;
            }
            pageCount = count;
            float width = 0;
            float height = 0;
            Matcher box = MEDIA_BOX.matcher(text);
            if (box.find()) {
                width = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
                height = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
            }
            final int nbPages = count;
            final float pageWidth = width;
            final float pageHeight = height;
            final OnRenderListener listener = onRenderListener;
            if (listener != null) {
                post(() -> listener.onInitiallyRendered(nbPages, pageWidth, pageHeight));
            }
        }
    }
}
