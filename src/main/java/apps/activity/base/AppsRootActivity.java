/*
 * Base activity that screens extend to get navigation-bar setup, loading and prompt dialogs,
 * paging bookkeeping, two repeating timers, image picking, cropping and uploading, and a logout
 * broadcast hook. onCreate builds three HTTP helpers, registers the logout receiver and adds the
 * activity to AppsActivityManager; onDestroy unregisters and removes it. Images picked through
 * showSingleImageSeleted or showMultiImageSelected come back in onActivityResult, which compresses
 * and saves each bitmap and calls the didSelectImage hook; uploadFile posts a file and ends in
 * uploadDidSuccess or a retry dialog. Shared fields such as width, height, optionType and
 * selectFilePath are set before a picker starts and read when its result arrives, and empty
 * methods such as doUpdate, doLogoutAction and onPermissionsResult are hooks for subclasses.
 */
package apps.activity.base;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import apps.base.third.photoalbum.PhotoAlbumActivity;
import apps.common.AppsActivityManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsImageCompressUtil;
import apps.utility.AppsImageFactory;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsLoadingDialog;
import apps.views.AppsLoadingDialog2;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.activity.im.hyphenate.ui.ChatActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * Implements both loading-dialog listener interfaces so it can pass itself as the listener when it
 * creates AppsLoadingDialog and AppsLoadingDialog2; both cancel callbacks are empty here.
 */
public class AppsRootActivity extends Activity implements AppsLoadingDialog.AppsLoadingDialogListener, AppsLoadingDialog2.AppsLoadingDialog2Listener {

    /**
     * Single-action callback that the showAlert overloads run after the positive button has
     * dismissed the dialog.
     */
    public interface DialogCallback {
        void callback();
    }

    /**
     * Two-button callback used by showCustomDialog; each button calls its method first and then
     * dismisses the dialog.
     */
    public interface DialogCallbackWithCancel {
        void positiveCallBack();
        void negativeCallBack();
    }

    /**
     * Created on the first showLoading or showLoading2 call and reused afterwards, so the context
     * and listener from that first call stay in effect.
     */
    AppsLoadingDialog loadingDialog;
    AppsLoadingDialog2 loadingDialog2;
    /**
     * Both created in onCreate; this class sends nothing through httpRequest or sessionHttpRequest
     * itself.
     */
    public AppsHttpRequest httpRequest = null;
    public AppsHttpRequest sessionHttpRequest = null;
    /**
     * Bound to the fixed upload endpoint; uploadFile checks its isLoading flag so that a second
     * upload cannot start while one is still running.
     */
    public AppsHttpRequest uploadRequest = null;
    /**
     * timer and timerTask belong to startUpdate, timer2 and timerTask2 to startUpdate2; the two
     * schedules run independently.
     */
    private Timer timer;
    private TimerTask timerTask;
    private Timer timer2;
    private TimerTask timerTask2;
    /**
     * Written by filterPageInfo and read by isLastPage; both stay 0 until a page response has been
     * filtered.
     */
    protected int totalPage = 0;
    protected int currentPage = 0;
    /**
     * Set by showPhotoOptions; getImageClipIntent drops the square aspect when it is 3, the
     * image-result broadcasts carry it, and the crop-result branch resets it to 0.
     */
    protected int optionType = 0;
    /**
     * Holds the camera target path from doTakePhoto, and later the path where onActivityResult
     * saved the latest compressed image.
     */
    private String selectFilePath = "";
    /**
     * Crop output size and aspect ratio; they start at 1 and are replaced by the sized picker and
     * camera methods and by showSingleImageSeleted.
     */
    int width = 1;
    int height = 1;
    /**
     * Path of the file in the latest uploadFile call; both failure paths read it to offer a retry
     * with the same file.
     */
    public String currentUploadFilePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new helper set is built for each activity instance, so requests are tied to this
        // activity as their context.
        httpRequest = new AppsHttpRequest(this);
        sessionHttpRequest = new AppsHttpRequest(this);
        uploadRequest = new AppsHttpRequest("https://www.app-backend.example/api.php",this);

        // Registers the receiver so that a RECEIVE_LOGOUT_NOTIFICATION broadcast reaches
        // doLogoutAction; onDestroy makes the matching unregister call.
        registerLogoutNotificationBoradcastReceiver(true);
        // Adds the activity to the shared registry that VerifyUserError later uses to finish every
        // screen except home.
        AppsActivityManager.getInstance().putActivity(this);

        // Turns off the analytics agent's automatic activity tracking; the onResume and onPause
        // calls below report page time instead.
        MobclickAgent.openActivityDurationTrack(false);

    }


    /**
     * MobclickAgent.onResume must be paired with the onPause call below, or the analytics session
     * for this screen is not closed.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onDestroy() {
        super.onDestroy();

        // Requests garbage collection from a short-lived background thread so the UI thread does
        // not wait on it; the VM treats this only as a hint.
        new Thread() {
            public void run() {

                System.gc();

            }
        }.start();

        // Pairs with the registration in onCreate; any exception from unregistering is caught
        // inside the called method.
        registerLogoutNotificationBoradcastReceiver(false);
        AppsActivityManager.getInstance().removeActivity(this);
    }

    /**
     * Requires the current content view to contain a view with id nav_titleTextView.
     */
    public void setNavigationBarTitle(String title) {

        TextView titleTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.nav_titleTextView);
        titleTextView.setText(title);
    }


    /**
     * Same as the String overload, but takes a string resource id.
     */
    public void setNavigationBarTitle(int titleId) {

        TextView titleTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.nav_titleTextView);
        titleTextView.setText(titleId);
    }


    /**
     * Passing true hides the back button (GONE), and false shows it.
     */
    public void initBackListener(boolean isBackHidden) {
        // The factory attaches the click listener to the back layout, so a tap runs onBackPressed
        // and any override of it in a subclass.
        View backButton = AppsUIFactory.defaultFactory().findViewById(this, R.id.nav_backButton_layout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        backButton.setVisibility(isBackHidden ? View.GONE : View.VISIBLE);


    }


    /**
     * As in initBackListener, true hides the right button layout. The listener goes on
     * the layout, not on the button.
     */
    public View initRightListener(boolean isHidden, String value, View.OnClickListener listener) {

        // Of the three overloads, only this one attaches a listener, and it goes on the layout so
        // the whole area is clickable; the others return the layout so callers can attach one.
        View rightButtonLayout = AppsUIFactory.defaultFactory().findViewById(this, R.id.nav_rightButton_layout, listener);
        Button rightButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.nav_rightButton);
        rightButton.setText(value);
        rightButtonLayout.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        return rightButtonLayout;


    }

    /**
     * Sets the button text and visibility but attaches no click listener.
     */
    public View initRightListener(boolean isHidden, String value) {

        View rightButtonLayout = AppsUIFactory.defaultFactory().findViewById(this, R.id.nav_rightButton_layout);

        Button rightButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.nav_rightButton);
        rightButton.setText(value);
        rightButtonLayout.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        return rightButtonLayout;


    }

    public View initRightListener(boolean isHidden) {

        View rightButtonLayout = AppsUIFactory.defaultFactory().findViewById(this, R.id.nav_rightButton_layout);

        // The button is looked up but its text is left as it is in the layout.
        AppsUIFactory.defaultFactory().findButtonById(this, R.id.nav_rightButton);

        rightButtonLayout.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        return rightButtonLayout;


    }


    /**
     * The null check creates the dialog once; the isShowing check keeps repeated calls from
     * showing it twice.
     */
    public void showLoading(Context context) {
        if (loadingDialog == null) {
            loadingDialog = new AppsLoadingDialog(context, this);
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    //关闭等待框
    public void stopLoading() {
        // The null check makes this safe to call before showLoading has ever run.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    //进度等待框
    public void showLoading2(Context context, String title) {
        // Every showLoading2 overload shares this one dialog, so the first call fixes its context
        // and listener.
        if (loadingDialog2 == null) {
            loadingDialog2 = new AppsLoadingDialog2(context, this);
        }

        if (!loadingDialog2.isShowing()) {
            loadingDialog2.show(title);
        }
    }

    /**
     * The cancelable flag is applied on every call, even when the dialog is already showing.
     */
    public void showLoading2(Context context, String title, boolean isCancelable) {
        if (loadingDialog2 == null) {
            loadingDialog2 = new AppsLoadingDialog2(context, this);
        }

        loadingDialog2.setCancelable(isCancelable);
        if (!loadingDialog2.isShowing()) {
            loadingDialog2.show(title);
        }
    }

    /**
     * The listener is used only if this call creates the dialog; if one exists, the dialog keeps
     * the listener it was built with.
     */
    public void showLoading2(Context context, String title, AppsLoadingDialog2.AppsLoadingDialog2Listener listener) {
        if (loadingDialog2 == null) {
            loadingDialog2 = new AppsLoadingDialog2(context, listener);
        }

        if (!loadingDialog2.isShowing()) {
            loadingDialog2.show(title);
        }
    }


    public void showLoading2(Context context) {
        if (loadingDialog2 == null) {
            loadingDialog2 = new AppsLoadingDialog2(context, this);
        }

        if (!loadingDialog2.isShowing()) {
            loadingDialog2.show();
        }
    }

    public void showLoading2(Context context, boolean isCancelable) {
        if (loadingDialog2 == null) {
            loadingDialog2 = new AppsLoadingDialog2(context, this);
        }

        loadingDialog2.setCancelable(isCancelable);
        if (!loadingDialog2.isShowing()) {
            loadingDialog2.show();
        }

    }

    //关闭等待框
    public void stopLoading2() {
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.cancel();
        }

        // Logs on every call, including when there was no dialog to close.
        AppsLog.e("-===-=-=-=-=-=-stopLoading2", "-=-=-=-=-=-=-");
    }

    /**
     * Reads totalRecord, pageNum and pageSize from a response map, with -1 from objToInt treated
     * as a missing value.
     */
    public void filterPageInfo(Map<String, Object> value) {

        if (value != null) {
            Integer totalRecord = AppsCommonUtil.objToInt(value.get("totalRecord"));
            Integer pageNum = AppsCommonUtil.objToInt(value.get("pageNum"));
            Integer pageSize = AppsCommonUtil.objToInt(value.get("pageSize"));

            // Ceiling division: totalRecord 45 with pageSize 10 leaves remainder 5, so totalPage
            // is 4 + 1 = 5, while 40 gives exactly 4; pageSize 0 is skipped to avoid division by
            // zero and keeps the previous totalPage.
            if (totalRecord != -1 && pageSize != -1 && pageSize != 0) {
                int remainder = totalRecord % pageSize;
                if (remainder == 0) {
                    totalPage = totalRecord / pageSize;
                } else {
                    totalPage = totalRecord / pageSize + 1;
                }
            }

            // A missing page number keeps the previous currentPage rather than resetting it.
            if (pageNum != -1) {
                currentPage = pageNum;
            }
            AppsLog.e("PageInfo", "(" + currentPage + "," + totalPage + ")");
        }


    }


    /**
     * Same paging rules as the map overload, with total, page and pageSize taken from the
     * article's getters.
     */
    public void filterPageInfo(AppsArticle article) {

        if (article != null) {
            Integer totalRecord = AppsCommonUtil.objToInt(article.getTotal());
            Integer pageNum = AppsCommonUtil.objToInt(article.getPage());
            Integer pageSize = AppsCommonUtil.objToInt(article.getPageSize());

            if (totalRecord != -1 && pageSize != -1 && pageSize != 0) {
                int remainder = totalRecord % pageSize;
                if (remainder == 0) {
                    totalPage = totalRecord / pageSize;
                } else {
                    totalPage = totalRecord / pageSize + 1;
                }
            }

            if (pageNum != -1) {
                currentPage = pageNum;
            }
            AppsLog.e("PageInfo", "(" + currentPage + "," + totalPage + ")");
        }
    }

    /**
     * Taken together the clauses return true when currentPage is at or past totalPage or when
     * totalPage is 0: page 3 of 5 gives false, page 5 of 5 gives true, and an empty first response
     * (0 of 0) gives true.
     */
    public boolean isLastPage() {
        /* 当第一页没数据
        当总页数等于当前页
        当当前页超过总页数
        *  */

        if (currentPage > totalPage || totalPage == 0 || (currentPage == totalPage && currentPage != 0 && totalPage != 0) || (currentPage == totalPage && currentPage == 0 && totalPage == 0)) {
            return true;

        } else {
            return false;
        }

    }

    /**
     * Empty callback; cancelling the first loading dialog triggers no action here.
     */
    @Override
    public void onCancelLoadingDialog() {

    }

    /**
     * Only records the option type that the picker intents and result broadcasts read later; it
     * shows nothing itself.
     */
    public void showPhotoOptions(int type) {

        optionType = type;
    }

    /**
     * Starts the GET_CONTENT image picker built by getImageClipIntent(null) under request code
     * 777.
     */
    public void doSelectPhoto() {


        Intent intent = getImageClipIntent(null);


        startActivityForResult(intent, 777);

    }

    /**
     * The sizes go into fields first because getImageClipIntent reads the width and height fields,
     * not its own parameters.
     */
    public void doSelectPhoto(int width, int height) {
        this.width = width;
        this.height = height;

        Intent intent = getImageClipIntent(null, width, height);


        startActivityForResult(intent, 777);

    }

    /**
     * Opens the in-app PhotoAlbumActivity under request code 88888.
     */
    public void doSelectPhoto2() {
        Intent intent = new Intent(this, PhotoAlbumActivity.class);
        startActivityForResult(intent, 88888);

    }

    /**
     * Stores the requested size in the shared fields before opening the album.
     */
    public void doSelectPhoto2(int width, int height) {
        this.width = width;
        this.height = height;
        Intent intent = new Intent(this, PhotoAlbumActivity.class);
        startActivityForResult(intent, 88888);

    }

    /**
     * Builds a target path under the app's cachedImages storage folder named by the pattern
     * yyyyMMddHHmmss.jpg, stores it in selectFilePath, then opens the camera under request code
     * 888.
     */
    public void doTakePhoto() {

        try {
            String file = AppsImageFactory.getInstance().getSDCardStoragePath(this, getPackageName() + "/cachedImages") + "";

            file += "/" + AppsDateUtil.getStringFromDate(new Date(), "yyyyMMddHHmmss") + ".jpg";
            selectFilePath = file;
            File mCurrentPhotoFile = new File(file);

            Intent intent = getTakePickIntent(mCurrentPhotoFile);


            startActivityForResult(intent, 888);
        } catch (Exception ex) {
            // A failure while building the path or intent is printed and swallowed, so no camera
            // opens and the caller gets no signal.
            ex.printStackTrace();
        }


    }


    /**
     * Same as doTakePhoto, but first stores the target size in the shared width and height fields.
     */
    public void doTakePhoto(int width, int height) {

        this.width = width;
        this.height = height;


        try {
            String file = AppsImageFactory.getInstance().getSDCardStoragePath(this, getPackageName() + "/cachedImages") + "";

            file += "/" + AppsDateUtil.getStringFromDate(new Date(), "yyyyMMddHHmmss") + ".jpg";
            selectFilePath = file;
            File mCurrentPhotoFile = new File(file);

            Intent intent = getTakePickIntent(mCurrentPhotoFile);


            startActivityForResult(intent, 888);
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError ex) {
            // An OutOfMemoryError is also caught and printed here instead of ending the process.
            ex.printStackTrace();
        }


    }


    /**
     * The action set in the constructor is replaced by GET_CONTENT, so any app that offers image
     * content can answer; crop, aspect and return-data extras are read only by apps that support
     * them.
     */
    public Intent getImageClipIntent(Bitmap bitmap) {
        Intent intent = new Intent("android.intent.action.PICK", null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.setAction("android.intent.action.GET_CONTENT");

        if (bitmap != null) {
            intent.putExtra("data", bitmap);
        }
        intent.putExtra("crop", "false");

        // A 1:1 aspect is requested unless optionType is 3, which leaves the aspect free.
        if (optionType != 3) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }


        // return-data true asks the picker to put the bitmap in the result intent rather than
        // writing a file.
        intent.putExtra("return-data", true);

        return intent;
    }

    /**
     * Output size and aspect come from the width and height fields: fields of 600 and 300 ask for
     * a 600x300 JPEG at a 2:1 aspect.
     */
    public Intent getImageClipIntent(Bitmap bitmap, int width, int height) {
        String IMAGE_FILE_LOCATION = "file:///" + Environment.getExternalStorageDirectory() + "/com.qualador.shell.qualador/temp.jpg";//temp file
        Uri uri = Uri.parse(IMAGE_FILE_LOCATION);

        Intent intent = new Intent("android.intent.action.PICK", null);

        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // With return-data false below, the cropped image is written to the temp.jpg URI instead
        // of coming back in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        intent.putExtra("outputX", this.width);
        intent.putExtra("outputY", this.height);


        intent.putExtra("return-data", false);

        intent.putExtra("aspectX", this.width);
        intent.putExtra("aspectY", this.height);


        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);


        return intent;
    }

    /**
     * The capture intent asks the camera app to write the full-size photo to temp.jpg under
     * external storage, named through EXTRA_OUTPUT.
     */
    private static Intent getTakePickIntent(File file) {
        String IMAGE_FILE_LOCATION = "file:///" + Environment.getExternalStorageDirectory() + "/com.qualador.shell.qualador/temp.jpg";//temp file
        Uri uri = Uri.parse(IMAGE_FILE_LOCATION);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        return intent;
    }


    /**
     * Empty hook; onActivityResult calls it with each compressed bitmap and the path it was saved
     * to.
     */
    public void didSelectImage(final Bitmap data, String filePath) {



    }

    /**
     * Empty hook that takes a list of file paths; it does nothing in this class.
     */
    public void didSelectImageList(String... filePathList) {

    }

    @Override
    public void onCancelLoadingDialog2() {

    }


    /**
     * Ignores the call while an upload is in progress; otherwise it shows a progress dialog and
     * posts the file as field inpName, with the session member id and key as credentials, under
     * identifier uploadFile.
     */
    public void uploadFile(String filePath, final String successString) {
        if (!uploadRequest.isLoading()) {

            showLoading2(this, "上传中...");
            currentUploadFilePath = filePath;


            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
            params.put("token", AppsSessionCenter.getCurrentMemberIdKey(this));
            params.put("type", "1");
            params.put("inpName", "xxx.png");
            params.put("app", "android");


            uploadRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
                @Override
                public void httpRequestDidFinish(AppsHttpRequest request, String url, final String json, final String identifier) {

                    // The identifier is the last argument passed to post, so only this request's
                    // response is handled here.
                    if (identifier.equals("uploadFile")) {
                        // The JSON is parsed to an AppsArticle on a background thread, and the
                        // result is then handled by the foreground callback.
                        AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
                            @Override
                            public Object callback() {
                                return AppsArticle.toArticle(json);
                            }
                        }, new AppsSynCallback.ForegroundCallback() {
                            @Override
                            public void callback(Object obj) {

                                // Success requires a parsed article whose error is "0"; its nested
                                // data supplies the orgImg path, and a null result, any other
                                // error code or an exception during parsing leaves result false.
                                boolean result = false;

                                String orgFilePath = "";
                                if (obj != null) {
                                    try {
                                        AppsArticle article = ((AppsArticle) obj);
                                        if ("0".equals(article.getError())) {
                                            AppsArticle att = article.getData();
                                            orgFilePath = att.getOrgImg();
                                            result = true;
                                        }

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                }

                                // The progress dialog closes before either branch, so the retry
                                // dialog never appears on top of it.
                                stopLoading2();
                                if (result) {
                                    uploadDidSuccess(orgFilePath, successString);
                                } else {
                                    uploadAgain(currentUploadFilePath, successString);
                                }
                            }
                        });


                    }

                }

                // A network failure takes the same retry path as a bad response.
                @Override
                public void httpRequestDidFail(AppsHttpRequest request, String url, String identifier) {
                    stopLoading2();
                    uploadAgain(currentUploadFilePath, successString);

                }
            }, "Cuicui/upImg", params, "inpName", currentUploadFilePath, "uploadFile");
        }
    }

    /**
     * Submit restarts uploadFile with the same path and success string, so the user can retry
     * again and again; Cancel does nothing and abandons the upload.
     */
    public void uploadAgain(final String filePath, final String successString) {
        showCustomDialog("上传失败，重新提交？", "提交", "取消", new DialogCallbackWithCancel() {
            @Override
            public void negativeCallBack() {

            }

            @Override
            public void positiveCallBack() {
                uploadFile(filePath, successString);
            }
        });


    }

    /**
     * Empty hook that receives the orgImg path from the server and the caller's successString
     * unchanged.
     */
    public void uploadDidSuccess(String orgFilePath, String successString) {

    }

    /**
     * yanshi is the delay and intervel the period, both in milliseconds; for example 0 and 5000
     * run doUpdate at once and then every five seconds.
     */
    public void startUpdate(boolean isStart, int yanshi, int intervel) {
        try {
            if (isStart) {
                // Starting again cancels the previous timer first, so there is never more than one
                // schedule for doUpdate.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }

                timer = new Timer();
                timerTask = new TimerTask() {
                    public void run() {
                        AppsLog.e("run", "run");
                        doUpdate();
                    }
                };

                // java.util.Timer runs doUpdate on its own background thread, so UI work there
                // must be posted to the main thread; a period of 0 or less makes this call throw,
                // which the catch below prints, and nothing is scheduled.
                timer.scheduleAtFixedRate(timerTask, yanshi, intervel);

            } else {
                // Stopping cancels the timer and task but keeps the references; a later start
                // cancels them again and replaces them.
                if (timer != null) {

                    timer.cancel();
                }
                if (timerTask != null) {
                    timerTask.cancel();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty hook run on the timer thread of startUpdate.
     */
    public void doUpdate() {

    }

    /**
     * Same logic as startUpdate, with its own timer and task and the doUpdate2 hook, so the two
     * schedules can run at the same time.
     */
    public void startUpdate2(boolean isStart, int yanshi, int intervel) {
        try {
            if (isStart) {
                if (timer2 != null) {
                    timer2.cancel();
                    timer2 = null;
                }

                if (timerTask2 != null) {
                    timerTask2.cancel();
                    timerTask2 = null;
                }

                timer2 = new Timer();
                timerTask2 = new TimerTask() {
                    public void run() {
                        AppsLog.e("run", "run");
                        doUpdate2();
                    }
                };

                // Runs doUpdate2 on the timer2 background thread at the given fixed rate.
                timer2.scheduleAtFixedRate(timerTask2, yanshi, intervel);

            } else {
                if (timer2 != null) {

                    timer2.cancel();
                }
                if (timerTask2 != null) {
                    timerTask2.cancel();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty hook run on the timer thread of startUpdate2.
     */
    public void doUpdate2() {

    }

    //设置注销广播
    public void registerLogoutNotificationBoradcastReceiver(boolean isOpen) {

        // true registers through AppsCommonUtil.registerAppReceiver and false unregisters;
        // unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is caught here.
        try {
            if (isOpen) {
                IntentFilter myIntentFilter = new IntentFilter();
                myIntentFilter.addAction("RECEIVE_LOGOUT_NOTIFICATION");
                //		注册广播
                AppsCommonUtil.registerAppReceiver(this, receiver, myIntentFilter);
            } else {
                unregisterReceiver(receiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //接收注销广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // The receiver is a field initializer, so it already exists when onCreate registers it.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the logout action is matched; it hands control to the doLogoutAction hook.
            if (action.equals("RECEIVE_LOGOUT_NOTIFICATION")) {
                doLogoutAction();
            }

        }

    };


    //	注销后操作
    public void doLogoutAction() {

    }


    /**
     * Returns null for null bytes, and decodes with the given options when there are any;
     * BitmapFactory also returns null when the bytes are not an image.
     */
    public static Bitmap getPicFromBytes(byte[] bytes,
                                         BitmapFactory.Options opts) {
        if (bytes != null)
            if (opts != null) {

                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
                        opts);
            } else {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        return null;
    }





    // 将InputStream类型转化为byte[]类型
    public static byte[] readStream(InputStream inStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // Copies the stream in 1 KB chunks until read returns -1, then closes both streams, so the
        // caller must not reuse inStream afterwards.
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inStream.close();
        return data;
    }

    /**
     * 根据Uri获取Bitmap对象
     *
     * @param uri 图片的Uri
     * @return bitmap
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        // Reads the whole stream into memory and decodes it at reduced cost; any exception yields
        // null.
        Bitmap bitmap = null;
        try {
            InputStream in = getContentResolver().openInputStream(uri);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len = -1;
            while ((len = in.read(b, 0, 1024)) != -1) {
                baos.write(b, 0, len);
                baos.flush();
            }
            byte[] bytes = baos.toByteArray();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel and inSampleSize 4 divides each side by 4, so a
            // 4000x3000 image decodes to 1000x750, about 1.5 MB.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = false;
            options.inInputShareable = false;
            options.inSampleSize = 4;
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * BitmapFactory shrinks each side by sampleSize; for example 2 turns 2000x1000 into 1000x500.
     */
    private Bitmap createThumbnail(String filepath, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(filepath, options);
    }


    /**
     * One-button prompt with the given button text; the button only closes the dialog.
     */
    public void showAlert(String info, String value) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(info);

        builder.setPositiveButton(value, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Same prompt, with the button text fixed as 确定.
     */
    public void showAlert(String info) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(info);
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    //show进去
    public void showAlert(String info, String value, final DialogCallback dialogCallback) {
        // The dialog closes before dialogCallback runs, and a null callback is allowed.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(info);
        // Outside touches cannot dismiss this dialog, so the positive button is the way out.
        builder.setCanceledOnTouchOutside(false);
        builder.setPositiveButton(value, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (dialogCallback != null) {
                    dialogCallback.callback();
                }
            }
        });
        builder.create().show();
    }


    //show进去
    public void showAlert(String info, String value, final DialogCallback dialogCallback,CustomDialog.CustomDialogListener customDialogListener) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(info);
        builder.setCanceledOnTouchOutside(false);
        builder.setPositiveButton(value, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (dialogCallback != null) {
                    dialogCallback.callback();
                }
            }
        });
        CustomDialog customDialog = builder.create();
        // The listener is set on the built dialog before show so it is in place when the dialog
        // appears.
        customDialog.setCustomDialogListener(customDialogListener);
        customDialog.show();
    }

    //show并返回
    public void showBackAlert(String info) {
        // Closes the dialog and then finishes this activity, returning to the previous screen.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(info);
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    //show并返回
    public void showBackAlert(String info, String value) {
        // Same as the one-argument showBackAlert, but with a caller-chosen button label.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(info);
        builder.setPositiveButton(value, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }


    //show自定义
    public void showCustomDialog(String info, String positive, String negative, final DialogCallbackWithCancel dialogCallback) {
        // Two-button prompt; a null dialogCallback is allowed and both buttons then only close the
        // dialog.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(info);


        // The callback runs before dismiss, so it acts while the dialog is still attached.
        builder.setPositiveButton(positive, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialogCallback != null) {
                    dialogCallback.positiveCallBack();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(negative, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (dialogCallback != null) {
                    dialogCallback.negativeCallBack();
                }
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Clears the session and notifications, broadcasts the logout action to activities whose
     * receiver is registered for it, this one included, and then closes every activity except
     * home.
     */
    public void VerifyUserError() {

        AppsSessionCenter.logout(this);
        AppsCommonUtil.cancelAllNotifications(this);
        // 注销
        Intent intent = new Intent();
        // setPackage keeps the broadcast inside this app.
        intent.setAction("RECEIVE_LOGOUT_NOTIFICATION");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);


        Intent intent2 = new Intent();
        // A second in-app broadcast, RECEIVE_LOGINPAST_NOTIFICATION, is not handled by this
        // class's receiver.
        intent2.setAction("RECEIVE_LOGINPAST_NOTIFICATION");
        intent2.setPackage(getPackageName());
        sendBroadcast(intent2);

        // Runs after both broadcasts have been sent.
        AppsActivityManager.getInstance().finishAllButHome();

    }


    //-------------------------------------------
    private static final int REQUEST_MULTI_IMAGE = 10000;
    /**
     * Request codes for the MultiImageSelector flow: single pick, single pick to crop, and the
     * system crop step.
     */
    private static final int REQUEST_SINGLE_IMAGE = 10001;
    private static final int REQUEST_SINGLE_TAILOR_IMAGE = 10002;
    private static final int REQUEST_SINGLE_TAILOR_SUCCESS_IMAGE = 10003;


    /**
     * Latest selector result; pickImage passes it back so earlier choices start out selected.
     */
    private ArrayList<String> mSelectPath;

    /**
     * Permission request codes; onRequestPermissionsResult handles the read code itself and passes
     * the others to super.
     */
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;


    /**
     * With read permission missing it requests it and returns without opening the picker, so a
     * subclass must start the picker again in onPermissionsResult.
     */
    private void pickImage(boolean single, int maxNum, boolean showCamera, boolean tailor) {
        // 第一步检查存储卡的读取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.mis_permission_rationale), REQUEST_STORAGE_READ_ACCESS_PERMISSION);
                return;
            }
        }

        // Values of 1 or less become 9: showSingleImageSeleted passes 0, giving a count of 9,
        // while single mode still allows one image.
        if (maxNum <= 1) {
            maxNum = 9;
        }

        MultiImageSelector selector = MultiImageSelector.create(this);

        selector.showCamera(showCamera);
        selector.count(maxNum);

        if (single) {
            selector.single();
        } else {
            selector.multi();
        }

        selector.origin(mSelectPath);

        // single with tailor uses 10002, single alone 10001, and multi 10000; onActivityResult
        // branches on these codes.
        selector.start(this, single ? (tailor) ? REQUEST_SINGLE_TAILOR_IMAGE : REQUEST_SINGLE_IMAGE : REQUEST_MULTI_IMAGE);


    }

    // 需要时先显示权限说明，再申请权限
    private void requestPermission(String permission, String rationale, int requestCode) {
        // When the system says a rationale is due (the user has declined before), an explanation
        // dialog is shown and OK sends the request; Cancel sends nothing.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this).setTitle(R.string.mis_permission_dialog_title).setMessage(rationale).setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(AppsRootActivity.this, new String[]{permission}, requestCode);
                }
            }).setNegativeButton(R.string.mis_permission_dialog_cancel, null).create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_READ_ACCESS_PERMISSION:
                // Empty grant results mean the request was interrupted, so the hook runs only for
                // a real grant.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionsResult();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Crop size goes into the shared fields first so the crop step in onActivityResult can read
     * it.
     */
    public void showSingleImageSeleted(boolean showCamera, boolean tailor, int tailorWidht, int tailorHeight) {

        width = tailorWidht;
        height = tailorHeight;
        pickImage(true, 0, showCamera, tailor);

    }

    /**
     * Multi-select never crops, so tailor is false here.
     */
    public void showMultiImageSelected(boolean showCamera, int maxNum) {

        pickImage(false, maxNum, showCamera, false);

    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed.
     */
    public void doCallPhone(String tel) {
        Uri uri = Uri.parse("tel:" + tel);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(intent);
    }

    /**
     * Opens ChatActivity with chatType 1, passing imId as the nickname extra.
     */
    public void doIm(String userId, String imId) {

        Intent intent = new Intent(this, ChatActivity.class);

        intent.putExtra("chatType", 1);
        intent.putExtra("userId", userId);
        intent.putExtra("userNick", imId);

        startActivity(intent);


    }

    /**
     * Called after read-storage permission has been granted; empty here.
     */
    protected void onPermissionsResult() {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK, such as a cancelled pick, are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_MULTI_IMAGE) {

                // Each selected path is compressed, saved under a timestamp name and handed to
                // didSelectImage, so the hook runs once per image and selectFilePath ends with the
                // last one.
                mSelectPath = data.getStringArrayListExtra("select_result");

                for (String path :
                        mSelectPath) {
                    Bitmap bitmap = AppsImageCompressUtil.getimage(path);

                    selectFilePath = AppsImageFactory.getInstance().saveBitmap(this, bitmap, AppsDateUtil.timeStampString() + ".jpg");

                    didSelectImage(bitmap, selectFilePath);

                }

            } else if (requestCode == REQUEST_SINGLE_IMAGE) {

                mSelectPath = data.getStringArrayListExtra("select_result");

                // Single mode returns a one-item list, so the first entry is the chosen image.
                String path = mSelectPath.get(0);

                Bitmap bitmap = AppsImageCompressUtil.getimage(path);

                AppsLog.e("==bitmap.byteCount==", "|" + bitmap.getByteCount());


                selectFilePath = AppsImageFactory.getInstance().saveBitmap(this, bitmap, AppsDateUtil.timeStampString() + ".jpg");

                // Package-scoped broadcast carrying the saved path and optionType for other
                // screens in the app.
                Intent mIntent = new Intent("RECEIVE_PHOTO_RESULT");
                mIntent.setPackage(getPackageName());
                mIntent.putExtra("selectFilePath", selectFilePath);
                mIntent.putExtra("optionType", optionType);
                sendBroadcast(mIntent);


                didSelectImage(bitmap, selectFilePath);


            } else if (requestCode == REQUEST_SINGLE_TAILOR_IMAGE) {


                mSelectPath = data.getStringArrayListExtra("select_result");
                String path = mSelectPath.get(0);

                // Builds a file URI from the selected path to hand to the crop activity.
                Uri uri = Uri.parse("file:///" + path);


                // The crop step writes its result to temp.jpg; the 10003 branch then reads it back
                // from the same path.
                Uri outUri = Uri.parse("file:///" + IMAGE_FILE_LOCATION);
                Intent intent = new Intent();
                intent.setAction("com.android.camera.action.CROP");


                intent.setDataAndType(uri, "image/*");
                intent.putExtra("crop", "true");

                intent.putExtra("scale", true);
                intent.putExtra("scaleUpIfNeeded", true);


                // Output size and aspect both come from the width and height fields set by
                // showSingleImageSeleted; for example 400 and 400 asks for a square 400x400 crop.
                intent.putExtra("outputX", width);
                intent.putExtra("outputY", height);


                intent.putExtra("return-data", false);

                intent.putExtra("aspectX", width);
                intent.putExtra("aspectY", height);


                // These extras are read only by crop apps that support them.
                intent.putExtra("android.intent.extra.sizeLimit", 1024);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                intent.putExtra("noFaceDetection", true); // no face detection
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);


                // The cropped result returns to this method under 10003.
                startActivityForResult(intent, REQUEST_SINGLE_TAILOR_SUCCESS_IMAGE);

            } else if (requestCode == REQUEST_SINGLE_TAILOR_SUCCESS_IMAGE) {

                Uri uri = Uri.parse("file:///" + IMAGE_FILE_LOCATION);
                // The cropped temp file is compressed and then saved under a new timestamp name,
                // so the next crop can overwrite temp.jpg without harm.
                Bitmap bitmap = AppsImageCompressUtil.getimage(IMAGE_FILE_LOCATION);


                selectFilePath = AppsImageFactory.getInstance().saveBitmap(this, bitmap, AppsDateUtil.timeStampString() + ".jpg");

                Intent mIntent = new Intent("RECEIVE_PHOTO_RESULT");
                mIntent.setPackage(getPackageName());
                mIntent.putExtra("selectFilePath", selectFilePath);
                mIntent.putExtra("optionType", optionType);
                sendBroadcast(mIntent);

                // optionType goes back to 0 after the broadcast so that the next pick starts from
                // the default.
                optionType = 0;

                didSelectImage(bitmap, selectFilePath);

            }
        }
    }


    private String IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory() + "/com.qualador.shell.qualador/temp.jpg";//temp file


}
