/*
 * Exercises the profile editor and the photo picker it launches, with the gallery, camera and crop
 * apps answered by the test through ShadowActivity results. The album test chains UserEditActivity
 * to PhotoPickActivity with request code 100, answers the pick and crop intents, feeds the
 * picker's result back to the editor, edits nickname, sex and birthday, submits, then reads the
 * user back from the server and downloads headUrl to compare its bytes with the cropped file. Each
 * test starts from a freshly registered user set up by logIn, with external storage mounted.
 */
package com.norronor.freebuy.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.PhotoPickActivity;
import com.norronor.freebuy.activity.UserEditActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.norronor.freebuy.TestSupport.toast;
import static com.norronor.freebuy.TestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12-J13: editing the profile, with a photo picked from the album or the camera, cropped and uploaded to OSS. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Account created in logIn, compared with the id the editor shows and used to read the saved
     * profile back.
     */
    private String userId;

    @Before
    public void logIn() throws Exception {
        userId = TestSupport.store(TestSupport.register(TestSupport.freshPhone(), ""));
        // Mounted storage lets the picker pass its storage check;
        // pickerChecksStorageAndFailedResults overrides it with MEDIA_REMOVED.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric keeps the public Pictures folder outside its external storage root; a device has it inside
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
    }

    /** Answers the crop request as the gallery app would: writes a picture to the output it names. */
    private static void crop(PhotoPickActivity pick) throws Exception {
        ShadowActivity.IntentForResult crop = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop intent carries a file Uri in EXTRA_OUTPUT, and its path is where the picker
        // expects the cropped image.
        File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (OutputStream stream = new FileOutputStream(out)) {
            // A 20 by 20 bitmap compressed to JPEG at quality 90 gives a real image file whose
            // bytes are later compared with what the server stores.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        // Only the written file matters, so the result carries an empty intent.
        shadowOf(pick).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void profileIsSavedWithAnAlbumPhotoUploadedToOss() throws Exception {
        UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class).setup().get();
        TestSupport.settle();
        assertEquals(userId, ((TextView) edit.findViewById(R.id.user_id)).getText().toString());
        edit.findViewById(R.id.user_photo).performClick();
        ShadowActivity.IntentForResult photo = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(100, photo.requestCode);
        // The picker is built from the very intent the editor started, so it sees the same extras.
        PhotoPickActivity pick = Robolectric.buildActivity(PhotoPickActivity.class, photo.intent).setup().get();
        pick.findViewById(R.id.use_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // Answers the album request with a media content Uri, as the gallery would.
        shadowOf(pick).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        crop(pick);
        assertTrue(pick.isFinishing());
        // imageResult holds the cropped File; it is kept to check the uploaded name and bytes.
        File picture = (File) shadowOf(pick).getResultIntent().getSerializableExtra("imageResult");
        // Forwards the picker's own result code and intent, so the editor receives exactly what
        // the picker set.
        shadowOf(edit).receiveResult(photo.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        toast("头像获取成功");

        type(edit, R.id.nick_name, "新昵称");
        edit.findViewById(R.id.sex).performClick();
        AlertDialog sex = (AlertDialog) ShadowDialog.getLatestDialog();
        // List position 1 shows 女 on screen and is sent as sex 2, as the server check below
        // expects.
        sex.getListView().performItemClick(null, 1, 1);
        assertEquals("女", ((TextView) edit.findViewById(R.id.sex)).getText().toString());
        edit.findViewById(R.id.birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May and the field must read 1990-05-20.
        date.updateDate(1990, 4, 20);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any posted work before the field is read.
        ShadowLooper.idleMainLooper();
        assertEquals("1990-05-20", ((TextView) edit.findViewById(R.id.birthday)).getText().toString());
        edit.findViewById(R.id.action_submit).performClick();
        toast("修改用户资料成功");
        assertTrue(edit.isFinishing());

        // Reads the profile from the server by userId, apart from anything the app keeps locally.
        JSONObject user = new JSONObject(TestSupport.post("users.do", "userId", userId)).getJSONObject("userInfo");
        assertEquals("新昵称", user.getString("userName"));
        assertEquals(2, user.getInt("sex"));
        // birthday comes back as epoch milliseconds and is formatted in the default time zone for
        // the comparison.
        assertEquals("1990-05-20", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(user.getLong("birthday"))));
        // The uploaded object is named after the cropped file, under /image/freebuy/.
        assertTrue(user.getString("headUrl").endsWith("/image/freebuy/" + picture.getName()));
        // Downloads headUrl directly with OkHttp so the stored bytes, not only the URL, are
        // compared.
        byte[] stored = new OkHttpClient().newCall(new Request.Builder().url(user.getString("headUrl")).build()).execute().body().bytes();
        assertArrayEquals(java.nio.file.Files.readAllBytes(picture.toPath()), stored);
    }

    @Test
    public void cameraPhotoGoesThroughTheFileProviderToTheCrop() throws Exception {
        // The controller is kept so the first picker can be taken through its lifecycle to
        // destruction.
        ActivityController<PhotoPickActivity> first = Robolectric.buildActivity(PhotoPickActivity.class).setup();
        first.get().findViewById(R.id.use_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(first.get()).getNextStartedActivityForResult();
        // The system may kill the picker while the camera app is open and recreate it for the result.
        Bundle saved = new Bundle();
        // saveInstanceState fills saved and the new picker is built from it, so the camera's
        // output Uri must survive in that bundle.
        first.pause().stop().saveInstanceState(saved).destroy();
        PhotoPickActivity pick = Robolectric.buildActivity(PhotoPickActivity.class).setup(saved).get();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is handed a content Uri from the app's FileProvider authority rather than a
        // raw file path.
        assertEquals("com.norronor.freebuy.provider", shot.getAuthority());
        // The camera returns no data intent, so the picker can only know the shot from the Uri it
        // saved.
        shadowOf(pick).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // peek rather than get leaves the crop request queued for crop to consume.
        assertEquals(shot, shadowOf(pick).peekNextStartedActivityForResult().intent.getData());
        crop(pick);
        // Here success is the picker's result code; the file contents are checked in the album
        // test.
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
    }

    @Test
    public void pickerChecksStorageAndFailedResults() {
        // With storage removed the camera entry refuses with a toast, while the album entry still
        // starts its pick.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        PhotoPickActivity pick = Robolectric.buildActivity(PhotoPickActivity.class).setup().get();
        pick.findViewById(R.id.use_camera).performClick();
        toast("SD卡不可用");
        pick.findViewById(R.id.use_album).performClick();
        // 5 is not RESULT_OK, so the picker reports failure and finishes.
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent, 5, null);
        toast("获取图片失败");
        assertTrue(pick.isFinishing());
    }
}
