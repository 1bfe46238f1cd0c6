// Stand-in for tess-two's TessBaseAPI (native OCR whose libraries load only on Android devices): the engine never initialises.
package com.googlecode.tesseract.android;

public class TessBaseAPI {

    private int pageSegMode;
    private boolean debug;

    public void setDebug(boolean enabled) {
        debug = enabled;
    }

    public void setPageSegMode(int mode) {
        pageSegMode = mode;
    }

    /**
     * The native engine is absent, so no language data can be loaded.
     */
    public boolean init(String datapath, String language) {
        return false;
    }

    public void end() {
        pageSegMode = 0;
    }
}
