/*
 * Shows a QR code built from the launching intent and lets the user save it as a JPEG. onResume
 * encodes the bitmap, sized to seven eighths of the shorter screen side, stores it in mBitmap and
 * shows it in the qrcode_view image. onPause clears and recycles it, so the menu's save action can
 * only use the bitmap of the current visible session.
 */
package com.dravefen.scan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.dravefen.scan.R;
import com.dravefen.scan.qrcode.QRCodeEncoder;
import com.dravefen.scan.utils.ImageUtils;
import com.dravefen.scan.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class QrcodeProfileActivity extends FragmentActivity {

	private static final String TAG = QrcodeProfileActivity.class
			.getSimpleName();

	private static final String USE_VCARD_KEY = "USE_VCARD";

	private QRCodeEncoder qrCodeEncoder;

	private Bitmap mBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Without an intent the activity finishes and no layout is set, but the title below is
		// still set.
		if (intent == null) {
			finish();
		} else {
			setContentView(R.layout.activity_qrcode_layout);
		}
		setTitle(R.string.qrcode_me);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_qrcode_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			this.finish();
		} else if (id == R.id.qrcode_save) {
			// Nothing happens if encoding failed and no bitmap exists.
			if (mBitmap != null) {
				String saveImagePath = Utils.getImagePath() + "qrcode_me.jpg";
				FileOutputStream out = null;
				boolean isSuccess = false;
				try {
					File file = ImageUtils.creatNewFileInSdcard(saveImagePath);
					out = new FileOutputStream(file);
					// 把数据写入文件
					isSuccess = mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} catch (IOException e) {
					// Only an IOException from creating or opening the file shows this failure
					// toast; if compress returns false, no toast is shown at all.
					Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						Log.e(TAG, e + "");
					}
				}
				// The success toast only appears if compress wrote the image; close failures are
				// logged and ignored.
				if (isSuccess) {
					Toast.makeText(this,
							"图片已保存至" + saveImagePath,
							Toast.LENGTH_SHORT).show();
				}
			}

		}
		// Every item is reported as handled, including ids not matched above.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The bitmap is taken off the view and freed on pause, and rebuilt in onResume, so a save
		// is possible only while the activity is visible.
		if (mBitmap != null) {
			((ImageView) findViewById(R.id.qrcode_view)).setImageDrawable(null);
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This assumes the view is full screen, which is a good assumption
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		Point screenSize = new Point();
		display.getSize(screenSize);
		int width = screenSize.x;
		int height = screenSize.y;
		// Worked example: a 1080 by 1920 screen gives 1080, then 1080 * 7 / 8 = 945 pixels for the
		// code's side.
		int smallerDimension = width < height ? width : height;
		smallerDimension = smallerDimension * 7 / 8;

		Intent intent = getIntent();
		if (intent != null) {
			try {
				// The USE_VCARD flag is passed to the encoder together with the intent and the
				// computed size.
				boolean useVCard = intent.getBooleanExtra(USE_VCARD_KEY, false);
				qrCodeEncoder = new QRCodeEncoder(this, intent,
						smallerDimension, useVCard);
				Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
				// A null bitmap and a WriterException both leave mBitmap null, so saving does
				// nothing, and qrCodeEncoder is dropped.
				if (bitmap == null) {
					Log.w(TAG, "Could not encode barcode");
					qrCodeEncoder = null;
				} else {
					ImageView view = (ImageView) findViewById(R.id.qrcode_view);
					view.setImageBitmap(bitmap);
					mBitmap = bitmap;
				}
			} catch (WriterException e) {
				Log.w(TAG, "Could not encode barcode", e);
				qrCodeEncoder = null;
			}
		}

	}

}
