/*
 * Scans one-dimensional barcodes, QR codes and Data Matrix codes from camera preview frames, built
 * on the shared capture base activity. onCreate builds one MultiFormatReader with format and
 * result-point hints. decode then crops each frame to the framing rectangle, runs the reader and
 * reports the text or a failure through the listener. handleDecode opens the result screen unless
 * the launching intent asked for the result with the needResult extra, and getScanConfiguration
 * supplies the square framing geometry.
 */
package com.dravefen.scan.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.dravefen.scan.bean.PlanarYUVLuminanceSource;
import com.dravefen.scan.camera.CameraManager;
import com.dravefen.scan.decoding.DecodeHandler;
import com.dravefen.scan.framwork.BaseCaptureActivity;
import com.dravefen.scan.framwork.ScanConfiguration;
import com.dravefen.scan.qrcode.DecodeFormatManager;
import com.dravefen.scan.widget.ViewfinderResultPointCallback;
import com.googlecode.tesseract.android.TessBaseAPI;

import java.util.Hashtable;
import java.util.Vector;

public class QrcodeCaptureActivity extends BaseCaptureActivity {
    private boolean isNeedResult;
    private Hashtable<DecodeHintType, Object> hints;
    private MultiFormatReader multiFormatReader;
    private ScanConfiguration mScanConfiguration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hints are set on the reader once here and reused by decodeWithState for every frame;
        // the result-point callback passes candidate points to the viewfinder view while scanning.
        hints = new Hashtable<DecodeHintType, Object>(3);
        Vector<Object> allFormats = new Vector<Object>();
        allFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
        allFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
        allFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, allFormats);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(
                getViewfinderView()));
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
        Intent intent = getIntent();
        // A missing intent or a missing extra both leave needResult false, so by default the
        // result screen is opened.
        isNeedResult = intent != null ? intent.getBooleanExtra("needResult", false) : false;
    }

    @Override
    public void decode(byte[] data, int width, int height, TessBaseAPI baseAPI, DecodeHandler.DecodeListener listener) {
        final long start = System.currentTimeMillis();
        // Only the framing rectangle, mapped into preview coordinates, is handed to the reader, so
        // codes outside the on-screen frame are not seen.
        Rect rect = CameraManager.get().getFramingRectInPreview();
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width,
                height, rect);

        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result result = null;
        try {
            // A ReaderException means no code was found in this frame; it is ignored, so result
            // stays null and the fail path runs. The reset in finally clears reader state before
            // the next frame.
            result = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException e) {
        } finally {
            multiFormatReader.reset();
        }

        if (result != null) {
            long end = System.currentTimeMillis();

            Bundle bundle = new Bundle();
            // The result goes on only as text under key.result.text, the key QrcodeResultActivity
            // reads.
            bundle.putString("key.result.text", result.toString());

            if (listener != null) {
                listener.decodeSuccess(null, bundle);
            }
        } else {
            if (listener != null) {
                listener.decodeFail(null);
            }

        }
    }

    @Override
    public void handleDecode(Bundle bundle) {
        if (!isNeedResult) {
            Intent intent = new Intent(QrcodeCaptureActivity.this,
                    QrcodeResultActivity.class);
            intent.putExtras(bundle);

            startActivity(intent);
        }
        super.handleDecode(bundle);
    }

    @Override
    public String getCaptureLang() {
        return "eng";
    }

    @Override
    public boolean isNeedTessData() {
        return false;
    }

    @Override
    public ScanConfiguration getScanConfiguration() {
        // Created on the first request and then reused for the life of this activity.
        if (mScanConfiguration == null) {
            synchronized (this) {
                if (mScanConfiguration == null) {
                    mScanConfiguration = new QrcodeScanConfiguration();
                }
            }
        }

        return mScanConfiguration;

    }

    @Override
    public boolean isResultCorrect(String decodeText) {
        // Any non-empty decoded text is accepted.
        return !TextUtils.isEmpty(decodeText);
    }

}
