/*
 * Builds and sends the request that sets a user's signing password. execute hands its arguments to
 * requestSignsPasswdSet, which starts from the base JSON built from the client info and adds the
 * password, the short ID card number, the user number and the token. It then sends the JSON with
 * the signing-password transaction code and returns the server's JSON reply. onResult leaves the
 * response unhandled.
 */
package com.zenbevio.secure.request;

import android.content.Context;

import com.zenbevio.secure.util.RequestUtil;
import com.zenbevio.secure.model.ClientInfo;
import com.zenbevio.secure.model.RequestParams;
import com.zenbevio.secure.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签名密码设置请求。
 */
public class SignsPasswdSetRequest extends BaseRequest {

    /**
     * @param context 上下文。
     * @param params  数据源。
     */
    public SignsPasswdSetRequest(Context context, RequestParams params,
                                 String url) {
        super(context, params, url);
    }

    /**
     * @param arg0 数据集合<br/>
     *             第0个参数存 签名密码。<br/>
     *             第1个参数存 短身份证号。
     * @return 请求响应。
     */
    @Override
    protected Object execute(Object... arg0) {
        // arg0 must really be a String array, since the cast passes it on unchanged.
        return requestSignsPasswdSet((String[]) arg0);
    }

    /**
     * 请求签名密码设置
     *
     * @param data 数据集合<br/>
     *             第0个参数存 签名密码。<br/>
     *             第1个参数存 短身份证号。
     * @return 接口返回json。
     */
    protected JSONObject requestSignsPasswdSet(String... data) {
        // data needs at least two entries, or an ArrayIndexOutOfBoundsException is thrown before
        // anything is sent.
        String signs = data[0];						//签名密码
        String shortIdcard = data[1];				//短身份证号
        UserInfo user = params.getUserInfo();		//获取用户信息
        ClientInfo client = params.getClientInfo();	//获取客户端信息
        // 构建请求基础数据
        JSONObject jsonData = RequestUtil.createBaseJson(context, client);
        try {
            jsonData.put("signs", signs);
            jsonData.put("short_idcard", shortIdcard);
            // The user number and token come from the user info in params, so it must be set
            // before this runs.
            jsonData.put("oid_userno", user.userNo);
            jsonData.put("token", user.token);
        } catch (JSONException e1) {
        }
        // The JSON reply is returned unchanged as the result of execute.
        return RequestUtil.sendRequest(context, jsonData, client,TransCode.TRANS_SIGNSPASSWD_SET);
    }

    /**
     * 处理服务器响应结果。
     */
    @Override
    public void onResult(JSONObject object) {
    }

}
