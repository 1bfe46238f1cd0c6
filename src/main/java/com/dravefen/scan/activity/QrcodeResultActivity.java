/*
 * Shows a scan result passed in the intent extras: an optional bitmap under key.result.photo and
 * text under key.result.text.
 */
package com.dravefen.scan.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravefen.scan.R;

public class QrcodeResultActivity extends FragmentActivity {

    private ImageView mResultPhoto;
    private TextView mResultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_result_main);
        mResultPhoto = (ImageView) findViewById(R.id.result_image);
        mResultText = (TextView) findViewById(R.id.result_text);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the photo key is absent, getParcelable returns null and setImageBitmap(null)
            // leaves the image empty.
            Bitmap bmp = (Bitmap) bundle.getParcelable("key.result.photo");
            mResultPhoto.setImageBitmap(bmp);
            String desc = bundle.getString("key.result.text");
            mResultText.setText(desc);
        }
        setTitle(R.string.scan_result);

    }
}
