/*
 * Lets the user get an image from the camera or the album, optionally crop it, and return the
 * resulting File to the caller as the "imageResult" extra. onClick starts either the camera
 * (request 410) or the album picker (411). onActivityResult then either passes the image to the
 * system crop action (412) or returns it directly, depending on the "isCropImage" extra, which
 * defaults to true. cameraFile and cropOutputFile name the files the camera and crop apps write
 * to; they are saved in onSaveInstanceState so they survive recreation while those apps are in
 * front. A cancelled camera, album or crop step also cancels this screen.
 */
package com.norronor.freebuy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.norronor.freebuy.R;
import com.norronor.freebuy.utils.FileUtils;
import com.norronor.freebuy.utils.ImagePickerProvider;
import com.norronor.freebuy.utils.ImageSaver;
import com.norronor.freebuy.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 功能：获取图片界面
 */
public class PhotoPickActivity extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * Target file for the camera's output; set before the capture intent is sent and read back
	 * when request 410 returns.
	 */
	private File cameraFile;
	private boolean cropEnabled;
	private File cropOutputFile;
	/**
	 * Crop aspect ratio taken from the intent extras; both default to 1, giving a square crop.
	 */
	private int aspectX;
	private int aspectY;

	/**
	 * Creates a fresh file in the picture directory and asks the crop action to write a scaled
	 * JPEG there at aspectX:aspectY; the result returns as request 412.
	 */
	private void cropImage(Uri uri)
	{
		File photoDir = FileUtils.getPictureDir(this);
		File photoFile = new File(photoDir, ImageSaver.generatePhotoPath());
		if (!photoFile.getParentFile().exists())
			photoFile.mkdirs();
		if (photoFile.exists())
			photoFile.delete();
		// Kept so that request 412 can find the output after the crop app returns.
		cropOutputFile = photoFile;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("scale", true);
		// The crop app writes straight into photoFile; the data of the returned Intent is not
		// used.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		// Lets the crop app read the source URI, which matters when that URI is a content URI from
		// toContentUri.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(intent, 412);
	}

	private void returnResult(File imageFile)
	{
		Intent data = new Intent();
		// File is Serializable, so it can travel as an extra; the caller reads it under
		// "imageResult".
		data.putExtra("imageResult", imageFile);
		setResult(RESULT_OK, data);
		finish();
	}

	private void pickFromAlbum()
	{
		Intent albumIntent = new Intent("android.intent.action.PICK", null);
		albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(albumIntent, 411);
	}

	private void takePhoto()
	{
		// The photo file lives on external storage, so capture is abandoned with a toast when that
		// storage is not mounted.
		if (!FileUtils.isSdcardMounted()) {
			ToastUtils.showToast(R.string.no_storage);
			return;
		}
		File storageDir = FileUtils.getPictureDir(this);
		File photoFile = new File(storageDir, ImageSaver.generatePhotoPath());
		if (!photoFile.getParentFile().exists())
			photoFile.mkdirs();
		if (photoFile.exists())
			photoFile.delete();
		cameraFile = photoFile;
		try {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The camera writes to this URI; the Intent returned with request 410 is not read.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, toContentUri(photoFile));
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, 410);
		}
		catch (Exception e) {
			// Starting the intent throws when no app can handle image capture; that case becomes a
			// no-camera toast.
			ToastUtils.showToast(R.string.no_camera);
		}
	}

	public Uri toContentUri(File file)
	{
		// Up to API 23 a plain file URI is used; above that, a FileProvider content URI under
		// ImagePickerProvider's authority is used instead.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
			return Uri.fromFile(file);
		else
			return FileProvider.getUriForFile(this, ImagePickerProvider.getAuthority(this), file);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling any of the three steps cancels the whole pick.
		if (resultCode == RESULT_CANCELED) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		if (resultCode != RESULT_OK) {
			ToastUtils.showToast(R.string.get_photo_failed);
			finish();
			return;
		}
		if (requestCode == 411) {
			// If the album returns no data or no URI, nothing happens and this screen stays open.
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					if (cropEnabled) {
						cropImage(uri);
					}
					else {
						try {
							// Without cropping, the picked image is decoded and saved again as a
							// JPEG copy in the picture directory, so the caller receives a local
							// File rather than a content URI.
							Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
							File photoDir = FileUtils.getPictureDir(this);
							File photoFile = new File(photoDir, ImageSaver.generatePhotoPath());
							if (!photoFile.getParentFile().exists())
								photoFile.getParentFile().mkdirs();
							if (ImageSaver.saveBitmapJpeg(bitmap, photoFile)) {
								returnResult(photoFile);
								return;
							}
						}
						catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						catch (IOException e) {
							e.printStackTrace();
						}
						// The album image could not be read or saved.
						ToastUtils.showToast(R.string.get_photo_failed);
						// Reached after either exception or when saveBitmapJpeg returns false.
						finish();
					}
				}
			}
		}
		else if (requestCode == 410) {
			if (!FileUtils.isSdcardMounted()) {
				ToastUtils.showToast(R.string.no_storage);
				return;
			}
			if (cropEnabled) {
				// The camera's own file is cropped through its shareable URI, and the crop writes
				// to a separate new file.
				cropImage(toContentUri(cameraFile));
			}
			else {
				returnResult(cameraFile);
			}
		}
		else if (requestCode == 412) {
			// The crop result counts only if its output file was actually written.
			if (!FileUtils.isSdcardMounted() || !cropOutputFile.exists()) {
				ToastUtils.showToast(R.string.no_storage);
				return;
			}
			returnResult(cropOutputFile);
		}
	}

	@Override public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.use_camera:
				takePhoto();
				break;
			case R.id.use_album:
				pickFromAlbum();
				break;
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_pick);
		findViewById(R.id.use_camera).setOnClickListener(this);
		findViewById(R.id.use_album).setOnClickListener(this);
		if (savedInstanceState != null) {
			cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
			cropOutputFile = (File) savedInstanceState.getSerializable("cropOutputFile");
		}
		cropEnabled = getIntent().getBooleanExtra("isCropImage", true);
		aspectX = getIntent().getIntExtra("aspectX", 1);
		aspectY = getIntent().getIntExtra("aspectY", 1);
	}

	@Override protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The camera and crop apps may outlive this activity; their output files are kept for the result.
		outState.putSerializable("cameraFile", cameraFile);
		outState.putSerializable("cropOutputFile", cropOutputFile);
	}

	@Override public boolean onTouchEvent(MotionEvent event)
	{
		finish();
		return true;
	}
}
