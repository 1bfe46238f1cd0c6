/*
 * Runs on the decode thread's looper and turns camera frames into recognition results for the
 * capture activity. Construction prepares the language's traineddata file under the app's files
 * directory, copying it from assets or else from the library path. If that fails while tesseract
 * data is needed, it schedules the activity to finish after two seconds. Each decode message may
 * rebuild the OCR engine, then rotates the frame and passes it to the activity's decode method
 * with a listener that posts decode_succeeded or decode_failed back to the activity's handler. A
 * quit message ends the engine and the loop.
 */
package com.dravefen.scan.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dravefen.scan.R;
import com.dravefen.scan.framwork.BaseCaptureActivity;
import com.dravefen.scan.utils.Utils;
import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 解码handler
 */
public final class DecodeHandler extends Handler {

    private static final String TAG = DecodeHandler.class.getSimpleName();

    /**
     * Null until initTess runs; when tesseract data is needed it is rebuilt before every decode
     * and ended on quit.
     */
    private TessBaseAPI mBaseApi;   // tesseract OCR识别器
    private final BaseCaptureActivity mCaptureActivity;     // 对应Activity
    private String mTrainedDataPath; // trainData数据路径
    private String mDataDir;       // 数据根路径
    private String mLang;          // 语言

    private DecodeListener mDecodeListener = new DecodeListener() {
        @Override
        public void decodeSuccess(Bitmap bitmap, Bundle bundle) {
            // Message.obtain stores the bundle as obj, and a copy of its entries also goes into
            // the message data; a null bundle gives an empty data Bundle. The bitmap is not sent.
            Message message = Message.obtain(mCaptureActivity.getHandler(), R.id.decode_succeeded, bundle);
            Bundle data = new Bundle();
            if (bundle != null) {
                data.putAll(bundle);
            }
            message.setData(data);
            message.sendToTarget();
        }

        @Override
        public void decodeFail(Bitmap bitmap) {
            // The failed frame's bitmap travels as obj.
            Message message = Message.obtain(mCaptureActivity.getHandler(), R.id.decode_failed);
            message.obj = bitmap;
            message.sendToTarget();
        }
    };

    DecodeHandler(BaseCaptureActivity baseCaptureActivity) {
        mCaptureActivity = baseCaptureActivity;
        mLang = baseCaptureActivity.getCaptureLang();
        mDataDir = baseCaptureActivity.getFilesDir().getPath();
        // Tesseract looks for language files in a tessdata folder under the path given to init,
        // which is why initTess passes mDataDir rather than this path.
        mTrainedDataPath = mDataDir + File.separator + "tessdata";

        if (baseCaptureActivity.isNeedTessData()) {  // 判断是否需要使用到tesseract Ocr
            // On failure the activity is finished after 2000 ms; the runnable is queued on this
            // handler's looper, so it runs only once DecodeThread enters Looper.loop.
            if (!setTessData()) {   // 设置trained data数据
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCaptureActivity.finish();
                    }
                }, 2000);
            }
        }
    }

    /**
     * 解码, 先将图像数据顺时针旋转90度
     * @param yuvData
     * @param width
     * @param height
     */
    private void decode(byte[] yuvData, int width, int height) {
        // Only the first width*height bytes (the Y plane) are rotated; the rest of rotatedData
        // stays zero. Pixel (x, y) moves to row x, column height-1-y of a height-wide image, e.g.
        // with width 4 and height 3, index 0 (x=0, y=0) lands at 0*3+3-0-1 = 2.
        byte[] rotatedData = new byte[yuvData.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotatedData[x * height + height - y - 1] = yuvData[y * width + x];
            }
        }
        // Width and height are swapped because the rotated image is height pixels wide and width
        // pixels tall.
        mCaptureActivity.decode(rotatedData, height, width, mBaseApi, mDecodeListener);
    }

    /**
     * 设置trained data数据
     */
    private boolean setTessData() {
        boolean result = false;
        File file = new File(mTrainedDataPath);
        // If the tessdata directory neither exists nor can be created, result stays false.
        if (file.exists() || file.mkdirs()) {
            File trainedDataFile = new File(mTrainedDataPath + File.separator + mLang + ".traineddata");
            if (!trainedDataFile.exists()) {  // 先尝试从assets目录下拷贝trained data数据
                try {
                    Utils.copyFile(mCaptureActivity.getAssets().open(mLang + ".traineddata"), new FileOutputStream(trainedDataFile));
                    Log.v(TAG, "AssetManager Copied " + mLang + ".traineddata");
                } catch (IOException e) {
                    // Removes any partly written copy so the existence check below does not accept
                    // it.
                    trainedDataFile.delete();
                }
            }

            if (trainedDataFile.exists()) {   // 如果文件存在 则直接返回true
                return true;
            }
            // Fallback source: the library path is joined to the file name with no separator
            // added.
            File libraryFile = new File(Utils.getLibraryPath() + mLang + ".traineddata");
            if (!libraryFile.exists()) {
                // Returns false after telling the user where to place the file, which makes the
                // constructor finish the activity.
                Toast.makeText(mCaptureActivity, "配置文件不存在, 请下载配置文件" + mLang
                        + ".traineddata并放到存储卡目录" + Utils.getLibraryPath(), Toast.LENGTH_SHORT).show();
                return false;
            }
            try {
                Utils.copyFile(libraryFile, trainedDataFile);
                Log.v(mLang, "LibraryPath Copied " + mLang + ".traineddata");
                result = true;
            } catch (IOException e) {
                // result stays false, so the constructor finishes the activity.
                trainedDataFile.delete();
            }
        }
        return result;
    }

    /**
     * 处理handler的消息
     *
     * @param message
     */
    @Override
    public void handleMessage(Message message) {
        int what = message.what;
        // arg1 and arg2 carry the frame's width and height, obj its bytes.
        if (what == R.id.decode) {
            if (mCaptureActivity.isNeedTessData()) { // 判断是否需要使用到tesseract Ocr
                // The engine is ended and recreated for every frame when tesseract is in use.
                initTess();
            }
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (what == R.id.quit) {
            // Releases the OCR engine and stops this thread's message loop, which ends
            // DecodeThread.run.
            if (mBaseApi != null) {
                mBaseApi.end();
            }
            Looper.myLooper().quit();
        }
    }

    /**
     * 初始化该handler的ocr
     */
    public void initTess() {
        // Ends the previous engine before replacing it so its native resources are released.
        if (mBaseApi != null) {
            mBaseApi.end();
        }
        mBaseApi = new TessBaseAPI();
        mBaseApi.setDebug(false);
        mBaseApi.setPageSegMode(3);
        mBaseApi.init(mDataDir + File.separator, mLang);
    }

    /**
     * Callbacks the activity's decode method uses to report a frame's outcome; this handler's
     * implementation forwards both to the activity's handler.
     */
    public interface DecodeListener {
        void decodeFail(Bitmap bitmap);

        void decodeSuccess(Bitmap bitmap, Bundle bundle);
    }

}
