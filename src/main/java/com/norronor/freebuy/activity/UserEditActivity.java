/*
 * Lets the signed-in user edit nickname, sex, birthday and avatar. On creation it fills the form
 * from the application's UserInfo and requests the system config (type 0); that reply builds an
 * OSS client, and avatar picking is refused until it exists. A picked image (request code 100) is
 * uploaded on a worker thread, which reports back through uploadHandler on the main thread and
 * records the object key in headUrl. Submitting sends only the fields that hold values (type 1)
 * and closes the screen on success.
 */
package com.norronor.freebuy.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.freebuy.R;
import com.norronor.freebuy.ShopApplication;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.model.SystemConfig;
import com.norronor.freebuy.model.UserInfo;
import com.norronor.freebuy.utils.ImageLoaderUtils;
import com.norronor.freebuy.utils.ToastUtils;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

public class UserEditActivity extends BaseActivity {
    private ImageView userPhoto; // 用户头像
    private TextView userIdText; // 用户ID
    private TextView userNameText; // 用户名称
    private EditText nickNameEdit; // 用户昵称
    private TextView sexText; // 用户性别
    private TextView birthdayText; // 生日

    /**
     * Both stay null until the type 0 config reply succeeds; a non-null ossClient is the test for
     * whether avatar upload is available.
     */
    private SystemConfig ossConfig;
    private OSS ossClient;

    /**
     * Object key of the last successful upload, set on the worker thread; while it is empty,
     * submit does not send an avatar.
     */
    private String headUrl;
    /**
     * Chosen birthday in epoch milliseconds; 0 means none was picked during this visit, so submit
     * leaves it out even when the profile already has one.
     */
    private long birthday;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result is handled; 100 matches the request code used when opening
        // PhotoPickActivity.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    File imageFile = (File) data.getSerializableExtra("imageResult");
                    // The client is checked again because the upload needs it.
                    if (ossClient != null) {
                        uploadImage(imageFile);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void uploadImage(final File imageFile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The key is a fixed folder plus the file name, so a file named photo.jpg
                    // becomes image/freebuy/photo.jpg.
                    String headImagePath = "image/freebuy/" + imageFile.getName();
                    PutObjectRequest put = new PutObjectRequest(ossConfig.ossBucketName, headImagePath, imageFile.getAbsolutePath());
                    // putObject blocks until the upload ends, which is why it runs on this thread.
                    PutObjectResult putResult = ossClient.putObject(put);
                    if (putResult != null) {
                        Message message = uploadHandler.obtainMessage(1000);
                        // headUrl is set before the message is posted, so the key is ready for
                        // submit by the time the preview appears; message.obj carries the local
                        // path used for the preview.
                        headUrl = headImagePath;
                        message.obj = imageFile.getPath();
                        uploadHandler.sendMessage(message);
                    } else {
                        uploadHandler.sendMessage(uploadHandler.obtainMessage(2000));
                    }
                } catch (ClientException e) {
                    e.printStackTrace();
                    uploadHandler.sendMessage(uploadHandler.obtainMessage(2000));
                } catch (ServiceException e) {
                    e.printStackTrace();
                    uploadHandler.sendMessage(uploadHandler.obtainMessage(2000));
                }
            }
        }).start();
    }

    /**
     * Created on the main thread as a field of the activity, so it runs there and can update
     * views; code 1000 decodes the local file into the avatar view, and code 2000 only shows a
     * toast.
     */
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    ToastUtils.show("头像获取成功");
                    userPhoto.setImageBitmap(BitmapFactory.decodeFile(msg.obj.toString()));
                    break;

                case 2000:
                    ToastUtils.show("头像存储失败");
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.user_photo:
                // A null client means the config reply failed or has not arrived yet.
                if (ossClient != null) {
                    Intent intent = new Intent(UserEditActivity.this, PhotoPickActivity.class);
                    startActivityForResult(intent, 100);
                } else {
                    ToastUtils.show("图片服务器地址获取失败");
                }
                break;

            case R.id.sex:
                final String[] sexOptions = {"男", "女"};
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // The dialog always preselects the first option, whatever the current value; a
                // choice only updates the label, and submit turns it into a code.
                alertDialog.setSingleChoiceItems(sexOptions, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sexText.setText(sexOptions[which]);
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
                break;

            case R.id.birthday:
                Date date = new Date();
                DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Date counts years from 1900 and months from 0, which matches
                        // DatePicker's 0-based monthOfYear, so the result is local midnight of the
                        // picked day.
                        Date choseDate = new Date(year - 1900, monthOfYear, dayOfMonth);
                        birthday = choseDate.getTime();
                        birthdayText.setText(ToastUtils.formatDate(birthday));
                    }
                }, date.getYear() + 1900, date.getMonth(), date.getDate());
                dialog.show();
                break;

            case R.id.action_submit:
                submitUserInfo();
                break;
        }
    }

    private void submitUserInfo() {
        RequestParams params = new RequestParams("modifyUserInfo.do");
        String nickNameString = nickNameEdit.getText().toString();
        // Each field is added only when it holds a value, so empty fields are left out of the
        // request.
        if (!TextUtils.isEmpty(nickNameString)) {
            params.put("userName", nickNameString);
        }
        String sexString = sexText.getText().toString();
        if (!TextUtils.isEmpty(sexString)) {
            // Sex codes: the 女 option becomes 2 and any other text becomes 1, the reverse of the
            // mapping in fillUserInfo.
            params.put("sex", "女".equalsIgnoreCase(sexString) ? "2" : "1");
        }
        if (birthday > 0) {
            params.put("birthday", String.valueOf(birthday));
        }
        if (!TextUtils.isEmpty(headUrl)) {
            params.put("headUrl", headUrl);
        }
        // Request type 1 sends the reply to the submit branch of callback.
        HttpRequestManager.sendRequestTask(this, params, 1, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);
        userPhoto = (ImageView) findViewById(R.id.user_photo);
        userPhoto.setOnClickListener(this);
        userIdText = (TextView) findViewById(R.id.user_id);
        userNameText = (TextView) findViewById(R.id.user_name);
        nickNameEdit = (EditText) findViewById(R.id.nick_name);
        sexText = (TextView) findViewById(R.id.sex);
        sexText.setOnClickListener(this);
        birthdayText = (TextView) findViewById(R.id.birthday);
        birthdayText.setOnClickListener(this);
        findViewById(R.id.action_submit).setOnClickListener(this);

        fillUserInfo();
        loadSystemConfig();
    }

    private void fillUserInfo() {
        UserInfo userInfo = ShopApplication.getInstance().getUserInfo();
        ImageLoaderUtils.displayImage(userInfo.headUrl, userPhoto, R.drawable.icon_photo_default);
        userIdText.setText(userInfo.userId);
        userNameText.setText(userInfo.cell);
        nickNameEdit.setText(userInfo.userName);
        // Codes 1 and 2 map to the two options; any other value leaves the label empty, and submit
        // then skips it.
        String sexString = userInfo.sex == 1 ? "男" : (userInfo.sex == 2 ? "女" : "");
        sexText.setText(sexString);
        birthdayText.setText(ToastUtils.formatDate(userInfo.birthday));
    }

    @Override
    protected void loadSystemConfig() {
        super.loadSystemConfig();
        RequestParams params = new RequestParams("findSystemConfigApp.do");
        HttpRequestManager.sendRequestTask(this, params, 0, this);
    }

    @Override
    public void callback(ResponseData data, int requestType) {
        super.callback(data, requestType);
        switch (requestType) {
            case 0: // load oss system config.
                // On error the client stays null, so avatar taps keep showing the failure toast.
                if (!data.isErrorCaught()) {
                    initOss(data.getJsonResult());
                }
                break;

            case 1:
                if (data.isErrorCaught()) {
                    ToastUtils.show(data.getErrorMessage());
                } else {
                    ToastUtils.show("修改用户资料成功");
                    // Closing only on success keeps the form open for another try after an error.
                    finish();
                }
                break;
        }
    }

    private void initOss(JSONObject response) {
        // SystemConfig parses the reply, and its access key pair and endpoint build a client bound
        // to the application context rather than to this screen.
        ossConfig = new SystemConfig(response);
        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(ossConfig.accessKeyId, ossConfig.accessKeySecret);
        ossClient = new OSSClient(getApplicationContext(), ossConfig.ossEndPoint, credentialProvider);
    }
}
