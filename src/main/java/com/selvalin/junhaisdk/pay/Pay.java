/*
 * Runs an Alipay payment for a game order and reports the outcome through a callback map. doPay
 * stores the activity, callback and order in static fields, posts a signed order to the pay
 * server, and takes the Alipay order string from the JSON reply. A background thread passes that
 * string to AliPay and posts the result to payHandler, which turns it into a "resultStatus"/"msg"
 * map for the callback. When Alipay cannot be called, the bundled alipay_msp.apk asset is copied
 * to app storage and the package installer is opened. All state is static, so a second doPay
 * replaces the context, callback and trade numbers that the first one's pending callbacks read.
 */
package com.selvalin.junhaisdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selvalin.junhaisdk.SdkInfo;
import com.selvalin.junhaisdk.utils.PostParamUtil;
import com.selvalin.junhaisdk.utils.Security;
import com.selvalin.junhaisdk.utils.TimeUtil;
import com.tendcloud.tenddata.TDGAVirtualCurrency;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Pay
{
    /**
     * Key for the app id in the POST body. The same literal name, "jh_app_id", is written by hand
     * into the signed message in generateRequestParams.
     */
    private static  final String JH_APP_ID="jh_app_id";
    /**
     * Built once when the class is initialised, so a pay server value that SdkInfo returns later
     * is not picked up.
     */
    private static final String HOST_URL=SdkInfo.getPayServer() + "/api/request/1";
    /**
     * run() below already catches every Exception, so this handler only sees throwables that still
     * escape the Alipay thread, such as Errors from a missing plugin class. It then tries to
     * install the bundled plugin.
     */
    static Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override  
        public void uncaughtException(Thread _thread, Throwable _exception)
        {
            Log.e(TAG, "Uncaught exception: " + _exception);
            Log.d(TAG, "发生这个异常可能是没安装支付插件");
            installAssetsApk();
        }
    };
    /**
     * The map always has "resultStatus" and "msg", but the type varies: the parsed Alipay status
     * is a String, while the 6002, 7011, 7012, 7013 and fallback 9000 codes are Integers.
     */
    public static interface PayCallback
    {
        void onPayCallback(HashMap<String,Object> result);
    }
    /**
     * Message.what codes that the Alipay thread sends to payHandler.
     */
    private static final int ALIPAY_RESULT=1;
    private static final int ALIPAY_EXCEPTION=11;
    /**
     * The order's own trade number, logged beside the server's copy.
     */
    private static String cpTradeNo;
    /**
     * The server trade number from the last response, later passed to TalkingData as the order id.
     */
    private static String jhTradeNo;
    private static String payResult;
    /**
     * Built with the no-argument constructor, so it belongs to the Looper of the thread that
     * initialises Pay. The merchant callback runs there, not on the Alipay thread.
     */
    static Handler payHandler = new Handler(){
        @Override  
        public void handleMessage(Message _msg)
        {
            HashMap<String,Object> junhaiPayResult=new HashMap<>();
            switch (_msg.what) {
                case ALIPAY_RESULT:
                    payResult = (String)_msg.obj;
                    Log.d(TAG,"onPayCallback, result= " + payResult);
                    junhaiPayResult=generateJunhaiPayResult(payResult);
                    callback.onPayCallback(junhaiPayResult);
                    Log.d(TAG,"pay finish");
                    break;
                    
                case ALIPAY_EXCEPTION:
                    // 7012 tells the caller that the Alipay service could not be called. The
                    // bundled plugin install then starts.
                    junhaiPayResult.put("resultStatus",7012);
                    junhaiPayResult.put("msg","缺少支付宝服务");
                    callback.onPayCallback(junhaiPayResult);
                    
                        installAssetsApk();
                    break;
            }
        }        
    };
    static Activity context;
    static PayCallback callback;
    private String getCurrentCPOrderInfo(){
        return null;
    }
    private void setCurrentCPOrderInfo(String _tradeNo){
        
    }
    static HashMap<String,Object> storedOrderInfo;
    /**
     * Starts a payment. The order map should hold the keys named by the constants below, and
     * total_fee and exchange_rate must parse as numbers for the statistics call. The callback
     * fires exactly once on each path, except when a throwable escapes to exceptionHandler.
     */
    public static void doPay(Activity _context, HashMap<String,Object> _order, PayCallback _callback){
        Pay.context = _context;
        Pay.callback = _callback;
        storedOrderInfo=_order;
        Log.d(TAG,"orderInfo: "+storedOrderInfo);
        // Shown while the order request is in flight and dismissed first in every response branch.
        final ProgressDialog progressDialog=new ProgressDialog(_context,0);
        progressDialog.setMessage("加载商品信息");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        Log.d(TAG,"cptrade no: "+_order.get("cp_trade_no"));
        // Saved before the request so generateAlipayOrderInfo can log the local trade number next
        // to the server's.
        setCPTradeNo(String.valueOf(_order.get("cp_trade_no")));
        validateOrderInfo(_order);
        RequestParams postDataParams=generateRequestParams(_order);
        httpClient.post(HOST_URL,postDataParams,new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonResponse) {
                progressDialog.dismiss();
                Log.d(TAG, "statusCode: " + statusCode);
                Log.d(TAG, "headers: " + headers.toString());
                Log.d(TAG, "jsonResponse: " + jsonResponse.toString());
    
                // Non-null only when the server returned ret 1. generateAlipayOrderInfo also
                // stores the jh trade number read below.
                final String alipayOrderInfo = generateAlipayOrderInfo(jsonResponse);
                if(alipayOrderInfo!=null) {
                    if(SdkInfo.isStatisticsEnable()) {
                        //TDGA
                        try {

                            // Set by generateAlipayOrderInfo from this same response a moment
                            // earlier.
                            String orderID = getJHTradeNo();

                            String iapId = String.valueOf(storedOrderInfo.get(PRODUCT));
                            // total_fee is in fen. For example, total_fee 600 with exchange_rate
                            // 10 gives 6.0 CNY and 60.0 virtual currency. A non-numeric value
                            // throws, and the catch below only logs it.
                            double currencyAmount = Double.valueOf(String.valueOf(storedOrderInfo.get(TOTAL_FEE)))/100d;
                            String currencyType = "CNY";
                            double virtualCurrencyAmount =
                                    Integer.valueOf(String.valueOf(storedOrderInfo.get(EXCHANGE_RATE)))
                                            *currencyAmount;
                            String paymentType = "Alipay";

                            TDGAVirtualCurrency.onChargeRequest(orderID, iapId, currencyAmount, currencyType, virtualCurrencyAmount, paymentType);
                            //统计支付下单，支付方式是支付宝
                        }catch (Exception _e){
                            Log.d(TAG, "Exception TDGA onChargeRequest. " + _e.getMessage());
                            _e.printStackTrace();
                        }
                    }
                    // AliPay.pay blocks until the user finishes, so it runs off the HTTP callback
                    // thread. Its result string returns through payHandler.
                    Thread alipayThread = new Thread(){

                        @Override
                        public synchronized void run()
                        {
                            Message msg = new Message();
                            try {
                                String result;
                                Log.d(TAG, "begin call alipay");

                                AliPay alipay = new AliPay(context, payHandler);
                                result = alipay.pay(alipayOrderInfo);
                                Log.i(TAG, "result = " + result );

                                msg.what = ALIPAY_RESULT;
                                msg.obj = result;
                                payHandler.sendMessage(msg);
                                Log.d(TAG, "alipay payHandler.sendMessage(msg);");
                            }catch(NullPointerException e){
                                // A NullPointerException and any other Exception are reported the
                                // same way, as ALIPAY_EXCEPTION with no payload.
                                Log.e(TAG, "alipay NullPointerException");
                                msg.obj=null;
                                msg.what=ALIPAY_EXCEPTION;
                                payHandler.sendMessage(msg);
                            }
                            catch(Exception e){
                                Log.e(TAG, "alipay Exception");
                                msg.what=ALIPAY_EXCEPTION;
                                msg.obj =null;
                                payHandler.sendMessage(msg);
                            }
                        }
                    };
                    // Covers throwables that the catch blocks in run() do not handle.
                    alipayThread.setUncaughtExceptionHandler(exceptionHandler);
                    alipayThread.start();
                }
                else{

                    Toast.makeText(context,"获取商品订单出错",Toast.LENGTH_SHORT).show();
                    HashMap<String,Object> resultMap = new HashMap<String,Object>();
                    // 7011 means the server gave no usable Alipay order. The message prefers the
                    // server's own "msg" field.
                    resultMap.put("resultStatus", 7011);
                    resultMap.put("msg", jsonResponse.optString("msg",
                                                      "构造订单出错，请检查access token或其他参数"));
                    callback.onPayCallback(resultMap);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(context,"连接服务器出错",Toast.LENGTH_SHORT).show();
                Log.e(TAG, "onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable)");
                // The details are logged only when both the throwable and the body are present,
                // but the callback below fires either way.
                if(throwable!=null&&responseString!=null) {
                    Log.e(TAG, "statusCode: "+statusCode);
                    Log.e(TAG, "Header: " + headers);
                    Log.e(TAG, "responseString: "+responseString);
                    Log.e(TAG, "throwable: "+throwable.getMessage());
                    throwable.printStackTrace();
                }

                HashMap<String,Object> errorResult=new HashMap<>();
                // 6002 carries the raw response text, which may be null.
                errorResult.put("resultStatus",6002);
                errorResult.put("msg",responseString);
                callback.onPayCallback(errorResult);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                progressDialog.dismiss();
                try {

                    Toast.makeText(context, "连接服务器出错", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse)");
                    if (throwable != null) {
                        throwable.printStackTrace();
                        Log.e(TAG, throwable.getMessage());
                    }
                    if (errorResponse != null) {
                        Log.e(TAG, "response " + errorResponse.toString());
                    }

                    HashMap<String, Object> errorResult = new HashMap<String, Object>();
                    errorResult.put("resultStatus", 6002);
                    // String.valueOf turns a null errorResponse into the text "null", not a null
                    // msg.
                    errorResult.put("msg", String.valueOf(errorResponse));
                    callback.onPayCallback(errorResult);
                }
                catch (Exception _e){
                    // If building the result or the callback itself throws, the caller gets no
                    // callback here, only a second toast.
                    _e.printStackTrace();
                    Toast.makeText(context, "连接服务器出错", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static AsyncHttpClient httpClient = new AsyncHttpClient();

    private static void validateOrderInfo(HashMap<String,Object> _order){
        // no checks are performed
    }
    /**
     * Given the orderinfo, and additional info, this method generate the HTTP Post Parameters,
     * Namely , "message" and "sign".
     * @param _order
     * @return
     */
    private static RequestParams generateRequestParams (HashMap<String,Object> _order) {
        // The timestamp is in Unix seconds from TimeUtil and goes both into the "time" field and
        // into the signed message, so both use the same value.
        String appid=SdkInfo.getJHAppId();
        String timeStamp=String.valueOf(TimeUtil.unixTime());
        RequestParams postDataParams=new RequestParams();
        Log.d(TAG, "order to json: " + PostParamUtil.mapJsonURLEncodeString(_order));
        // The order goes out as URL-encoded JSON. It is encoded again for rawMessage, so the sign
        // only matches the field if mapJsonURLEncodeString gives the same text for the same map
        // each time.
        postDataParams.put("order_data",
                           PostParamUtil.mapJsonURLEncodeString(_order));

        HashMap<String,Object> extraMap=new HashMap<>();
        extraMap.put("jh_channel",SdkInfo.getChannelId());
        extraMap.put("sdk_version","V_1.3.12.01");
        extraMap.put("imei",SdkInfo.getIMEI());
        extraMap.put("device_id",SdkInfo.getDeviceID());
        extraMap.put("ip_addr",SdkInfo.getLocalIpAddress());
        extraMap.put("android_sdk_level",SdkInfo.getAndroidSDKInt());
        extraMap.put("android_version",SdkInfo.getAndroidVersion());
        postDataParams.put("extra_data",
                           PostParamUtil.mapJsonURLEncodeString(extraMap));
        postDataParams.put(JH_APP_ID,
                              appid);
        postDataParams.put("time",timeStamp);
        // The field order and the jh_sign secret form the signed text. jh_sign is sent only inside
        // message and its MD5, never as a field of its own.
        String rawMessage="order_data="+ PostParamUtil.mapJsonURLEncodeString(_order)+
                "&extra_data="+ PostParamUtil.mapJsonURLEncodeString(extraMap)+"&jh_app_id="+appid+
                                  "&jh_sign="+SdkInfo.getJHSign()+"&time="+timeStamp;
            
        // An MD5 of the whole rawMessage, sent with it so the server can recompute and compare.
        String sign= Security.generateMD5String(rawMessage);
        postDataParams.put("message",rawMessage);
        postDataParams.put("sign",sign);
        Log.d(TAG,"orderinfo PostParamsUtil jsonString: \n"+PostParamUtil.mapJsonURLEncodeString(_order));
        Log.d(TAG,"extra PostParamsUtil jsonString=\n"+PostParamUtil.mapJsonURLEncodeString(extraMap));
        Log.d(TAG,"message: \n"+rawMessage);
        Log.d(TAG,"sign: \n"+sign);
        Log.d(TAG, "postparams: \n" + postDataParams);
        return postDataParams;
    }
    
    /**
     * Returns the Alipay order string only when the response has ret 1. A null response, ret 0, a
     * missing ret (optInt default 0) or any other value gives null.
     */
    static String generateAlipayOrderInfo(JSONObject _jsonResponse) {

        if(_jsonResponse==null){
            Log.e(TAG, "junhai order is null");
            return null;
        }

        String content;

        int ret = _jsonResponse.optInt("ret",0);
        content = _jsonResponse.optString("content",null);
        String cpTradeNo = _jsonResponse.optString("cp_trade_no");
        String jhOutTradeNo = _jsonResponse.optString("jh_trade_no");
        
        Log.d(TAG, "generateAlipayOrderInfo, ret: " + ret  );
        Log.d(TAG, "generateAlipayOrderInfo, content: " + content  );
        Log.d(TAG, "generateAlipayOrderInfo, server cp_trade_no: " + cpTradeNo  );
        Log.d(TAG, "generateAlipayOrderInfo, local cp_trade_no: " + getCPTradeNo()  );
        Log.d(TAG, "jhOutTradeNo: "+jhOutTradeNo);
        Log.d(TAG, "responseJSon: "+"\n"+_jsonResponse.toString());
        // Stored whatever ret is, so a failed response still replaces the previous jh trade
        // number.
        setJHTradeNo(jhOutTradeNo);
        if(cpTradeNo==null||cpTradeNo.isEmpty()){
            setCPTradeNo(cpTradeNo);
        }
        switch (ret){
            case 0:
                Log.d(TAG, "status: 0");
                content = null;
                break;
                
            case 1:
                Log.d(TAG, "status: 0");
                break;
            default:
                Log.e(TAG, "generateAlipayOrderInfo error. check your order info" );
                content = null;
                break;
        }
        return content;
    }
    private static void setCPTradeNo(String _cpTradeNo) {
        Log.d(TAG,"Set cp trade no to : "+_cpTradeNo);
        cpTradeNo = _cpTradeNo;
    }
    private static void setJHTradeNo(String _outTradeNo) {
        jhTradeNo = _outTradeNo;
    }
    private static String getCPTradeNo(){
        return cpTradeNo;
    }
    static String getJHTradeNo() {
        return jhTradeNo;
    }
    /**
     * Reads Alipay's status code from the first ";"-separated part of the result, characters at
     * indices 14 to 17. For example, "resultStatus={9000}" yields "9000". A too-short or
     * non-numeric part throws and is mapped to 7013.
     */
    private static HashMap<String,Object> generateJunhaiPayResult(String _payResult){
        Log.d(TAG, "generateJunhaiPayResult, payResult: "+"\n"+_payResult);
        String resultStatus="";
        HashMap<String,Object> resultMap=new HashMap<>();
        int intStatus=0;
        try {
            resultStatus=_payResult.split(";")[0].substring(14,18);
            setPayResultFlag(resultStatus);
            intStatus=Integer.parseInt(resultStatus);
            Log.d(TAG,"intStatus: "+intStatus);
            // On this path both keys hold the four-character status String, not an int and not a
            // text message.
            resultMap.put("resultStatus",resultStatus);
            resultMap.put("msg",resultStatus);
            if(intStatus==9000&&SdkInfo.isStatisticsEnable()){

                // Reports success to TalkingData with the same jh trade number used in
                // onChargeRequest, so the two events pair up.
                TDGAVirtualCurrency.onChargeSuccess(getJHTradeNo());//订单完成，
                // 传入相同的订单ID
            }
        }
        catch (Exception _e){
            _e.printStackTrace();
            Log.e(TAG,"exception when generateJunhaiPayResult from alipay result \n"+_e.getMessage());
            // intStatus is only 9000 if parsing succeeded, so the exception came later, from the
            // statistics call. The payment is still reported as a success.
            if(intStatus==9000){
                resultMap.put("resultStatus",9000);
                resultMap.put("msg","支付成功");
            }
            else{
                resultMap.put("resultStatus",7013);
                resultMap.put("msg","提取交易结果异常");
            }
        }
        return resultMap;
    }
    /**
     * Only logs. Known Alipay codes pass silently, others log an error. A non-numeric code throws
     * NumberFormatException, which generateJunhaiPayResult catches.
     */
    private static void setPayResultFlag(String _errorCode){
        Log.d(TAG, "error code:" + _errorCode);
        switch (Integer.valueOf(_errorCode)) {
            case 9000:
                /** 操作成功 */
                break;
            case 4000:
                /** 系统异常 */
                break;
            case 6001:
                /** 用户中途取消支付操作 */
                break;
            case 6002:
                /** 网络连接出错 */
                break;
            case 8000:
                /** 正在处理中 */
                break;
            default:
                Log.e(TAG,"pay result error code is unknown");
                break;
        }
    }

    private final static String TAG = "JUNHAI_PAY";
    /**
     * Key names that callers use in the order map passed to doPay. The same map is serialised as
     * order_data.
     */
    public static final String  ACCESS_TOKEN="access_token";
    public static final String  TOTAL_FEE="total_fee";
    public static final String  EXCHANGE_RATE="exchange_rate";
    public static final String  CP_TRADE_NO="cp_trade_no";
    public static final String  SERVER_ID="server_id";
    public static final String NOTIFY_URL="notify_url";
    public static final String BODY="body";
    public static final String PRODUCT="product";
    public static final String IT_B_PAY="it_b_pay";
    public static final String APP_ROLE_NAME="app_role_name";
    public static final String APP_ROLE_ID="app_role_id";
    public static final String JH_TRADE_NO="jh_trade_no";
    /**
     * Uses the static context set by doPay, so it only works after a payment has started. If the
     * asset is missing, open throws, and the IOException catch only logs it.
     */
    public static void installAssetsApk(){
        Log.d(TAG,"begin installAssetsApk");
        // 得到AssetManager
        AssetManager assets = context.getAssets();
        try {
            InputStream open = assets.open("alipay_msp.apk");

            if(open==null){
                Log.v(TAG, "no alipay_msp.apk file");
            }
            else{
                // 文件夹不存在则创建
                File f = context.getFilesDir();
                if (!f.exists()) {
                    f.mkdirs();
                }
                // createNewFile does nothing when the file exists, and the FileOutputStream in
                // writeStreamToFile truncates it. A repeat install overwrites the earlier copy.
                File saveFile = new File(f, "junhai_alipay_msp.apk");
                String saveFileName = saveFile.getAbsolutePath();
                saveFile.createNewFile();
                writeStreamToFile(open, saveFile);
                // The files directory is private, so the copy is made world-readable so the system
                // package installer can open it.
                saveFile.setReadable(true, false);
                installApk(saveFileName);
            }

        } catch (IOException e) {
            Log.e(TAG,"installAssetsApk: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Copies the stream in 1 KB chunks and closes both streams. Failures are printed and not
     * passed on, so installApk still runs on a partial file.
     */
    private static void writeStreamToFile(InputStream _open, File _saveFile) {
        OutputStream output = null;
        try {
            output = new FileOutputStream(_saveFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            try {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = _open.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
                output.flush();
            } finally {
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                _open.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    private static void installApk(String _saveFileName) {
        try {
            Log.v(TAG, _saveFileName);
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Starts the installer in its own task. Any failure to start it, such as no activity
            // for the intent, is swallowed silently.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(
                    Uri.fromFile(
                            new File(_saveFileName)),
                    "application/vnd.android.package-archive");
            context.startActivity(i);
        }
        catch (Exception _e){
            
        }

    }

}
