/*
 * Adds a single-file upload to the base adapter. uploadFile posts a local file through the
 * AppsHttpRequest built in each constructor, parses the reply in a background callback, then calls
 * uploadDidSuccess with the returned path when the status is 1, or uploadAgain with the stored
 * local path otherwise. Both hooks are empty, so subclasses supply the handling. The loading
 * dialog field and its show and stop methods are declared again here with the same behaviour and
 * use only this class's field.
 */
package apps.adapter;

import android.content.Context;
import android.view.View;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.views.AppsLoadingDialog2;
import apps.vo.AppsBaseDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用数据适配器, 对选择图片上传做了封装
 */
public class AppsBaseUploadAdapter<T> extends AppsBaseAdapter<T> implements AppsLoadingDialog2.AppsLoadingDialog2Listener
{
    /**
     * One request object per adapter; its isLoading flag is what keeps uploads from overlapping.
     */
    public AppsHttpRequest uploadRequest = null;

    /**
     * Set at the start of each upload and read again when the reply arrives, to hand to
     * uploadAgain.
     */
    private String currentUploadFilePath = "";

    public AppsBaseUploadAdapter(Context context, int resource, int textViewResourceId,
                           List<T> objects)
    {
        super(context, resource, textViewResourceId, objects);

        uploadRequest = new AppsHttpRequest(context);
    }

    public AppsBaseUploadAdapter(Context context, int resource, int textViewResourceId,
            List<T> objects, View parentView)
    {
        super(context, resource, textViewResourceId, objects, parentView);

        uploadRequest = new AppsHttpRequest(context);
    }

    public AppsBaseUploadAdapter(Context context, int textViewResourceId, List<T> objects)
    {
        super(context, textViewResourceId, objects);

        uploadRequest = new AppsHttpRequest(context);
    }

    public void uploadFile(String localPath, final String uploadKey, final int doAction)
    {
        // While a request is in flight the call is ignored: nothing is posted and neither hook
        // runs.
        if (!this.uploadRequest.isLoading()) {
            currentUploadFilePath = localPath;
            Map<String, String> uploadParams = new HashMap<String, String>();
            uploadParams.put("coverImg", "xxx.png");
            AppsLog.e("-- this.currentUploadFilePath --", this.currentUploadFilePath + " |");

            this.uploadRequest.post(new AppsHttpRequest.AppsHttpRequestListener(){
                @Override
                public void httpRequestDidFinish(AppsHttpRequest httpRequest, String action,
                        String response, String key)
                {
                    final String json = AppsCommonUtil.replaceCallback(response, "null");

                    // Only replies tagged with the key "uploadFile", the last argument given to
                    // post, are handled.
                    if (key.equals("uploadFile")) {
                        AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
                            @Override
                            public Object callback() {
                                return AppsBaseDTO.filterStatusResponse(json);
                            }
                        }, new AppsSynCallback.ForegroundCallback() {
                            @Override
                            public void callback(Object object) {
                                // Success needs a non-null map with a non-null status that
                                // converts to 1; for example status 1 with uploadPath p calls
                                // uploadDidSuccess(p). A missing status, any other value, or an
                                // exception such as a failed cast leaves status false and leads to
                                // uploadAgain.
                                boolean status = false;
                                String picUrl = "";
                                Map<String, Object> resources = null;

                                try {
                                    if (object != null) {
                                        resources = (Map<String, Object>) object;

                                        if (resources.get("status") != null) {
                                            Integer iStatus = AppsCommonUtil.objToInt(resources.get("status"));
                                            picUrl = AppsCommonUtil.objToString(resources.get("uploadPath"));

                                            if (iStatus == 1) {
                                                status = true;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (status) {
                                    uploadDidSuccess(picUrl, uploadKey, doAction);
                                } else {
                                    // Passes the field, which holds the path stored when this
                                    // upload began.
                                    uploadAgain(currentUploadFilePath, uploadKey, doAction);
                                }
                            }
                        });
                    }
                }

                // Left empty, so a failed request calls neither uploadDidSuccess nor uploadAgain.
                @Override
                public void httpRequestDidFail(AppsHttpRequest httpRequest, String action,
                        String key)
                {
                }
            }, "Cuicui/upImg", uploadParams, "coverImg", currentUploadFilePath, "uploadFile");
        }
    }

    /**
     * Hook for subclasses, called with the uploadPath from the reply along with the caller's
     * uploadKey and doAction.
     */
    public void uploadDidSuccess(String resourcePath, final String uploadKey, int doAction)
    {

    }

    /**
     * Hook for subclasses, called when the reply does not carry a status of 1; nothing retries
     * unless an override does.
     */
    public void uploadAgain(String currentUploadFilePath, String uploadKey, int doAction)
    {

    }

    /**
     * 数据请求中加载控件
     */
    AppsLoadingDialog2 loadingDialog2;

    /**
     * Same create-once and show-if-hidden logic as the base, but on this class's field, which
     * hides the base field.
     */
    @Override
    public void showLoading2(Context context, String msg)
    {
        if (loadingDialog2 == null) {
            loadingDialog2 = new AppsLoadingDialog2(context, this);
        }

        if (!loadingDialog2.isShowing()) {
            loadingDialog2.show(msg);
        }
    }

    @Override
    public void showLoading2(Context context, String msg, AppsLoadingDialog2.AppsLoadingDialog2Listener listener)
    {
        if (loadingDialog2 == null) {
            loadingDialog2 = new AppsLoadingDialog2(context, listener);
        }

        if (!loadingDialog2.isShowing()) {
            loadingDialog2.show(msg);
        }
    }

    @Override
    public void showLoading2(Context context)
    {
        if (loadingDialog2 == null) {
            loadingDialog2 = new AppsLoadingDialog2(context, this);
        }

        if (!loadingDialog2.isShowing()) {
            loadingDialog2.show();
        }
    }

    /**
     * Cancels only this class's dialog; these overrides never touch the hidden base field.
     */
    @Override
    public void stopLoading2()
    {
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.cancel();
        }
    }
}
