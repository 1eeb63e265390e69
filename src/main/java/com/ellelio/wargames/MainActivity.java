/*
 * Hosts an Egret native game view and signs the player in through the EnjoyGlobal SDK. onCreate
 * builds the SDK, shows the login UI, configures the engine, registers the JavaScript bridge
 * handlers and loads the game page, while lifecycle and back-key events are passed on to the
 * engine. The login callback stores uid, which the callUid handler hands back to JavaScript, and
 * sendRecharge turns a JS parameter string into SKU queries and payment flows. Numbered data-log
 * events from onCreate, login and JS all go through createDataLog, which releases types 1 to 8
 * strictly in order and sends each as an HTTP GET on its own thread.
 */
package com.ellelio.wargames;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import link.enjoy.global.BuyProductListener;
import link.enjoy.global.EnjoyGlobal;
import link.enjoy.global.GetSkuDetailListener;
import link.enjoy.global.LoginCallback;
import link.enjoy.global.RetrieveOrderListener;
import link.enjoy.global.base.AppUserBean;
import link.enjoy.global.base.Purchase;
import link.enjoy.global.base.SkuDetails;
import link.enjoy.global.ui.EnjoyGlobalUI;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends Activity {
    private final String TAG = "MainActivity";
    private EgretNativeAndroid nativeAndroid;
    private EnjoyGlobal enjoyGlobal;
    /**
     * Stays empty until login succeeds, and callUid tests it against "" to decide whether to
     * answer JS.
     */
    private String uid = "";

    /**
     * Sent as the uid query parameter of every data-log request, and replaced by a fresh random
     * UUID on each onCreate.
     */
    private String phones_android_id = "";
    /**
     * Ordered queue of log types still to send, and its head is the only type createDataLog may
     * send next.
     */
    List<Integer> sendNum = new ArrayList<Integer>();
    /**
     * Holds types that arrived before their turn, until the head of sendNum reaches them.
     */
    List<Integer> storageList = new ArrayList<Integer>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fills the expected order 1 to 8, so nothing is sent until type 1 arrives.
        sendNum.add(1);
        sendNum.add(2);
        sendNum.add(3);
        sendNum.add(4);
        sendNum.add(5);
        sendNum.add(6);
        sendNum.add(7);
        sendNum.add(8);

        super.onCreate(savedInstanceState);
        Log.d(TAG, "初始化sdk开始");
        EnjoyGlobal.Builder builder = new EnjoyGlobal.Builder(this);
        builder.setDebug(true);           //设置调试模式，true生效，false无效
        enjoyGlobal = builder.build();
        Log.d(TAG, "初始化sdk结束");

        // Shows the login UI before the engine is set up, so the login callback can fire, and log
        // type 2, before or after type 1 is logged.
        Login();

        //新建EgretNativeAndroid
        nativeAndroid = new EgretNativeAndroid(this);

        //检查运行时环境，目前最小要求为OpenGL ES 2.0
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;

        /**
         * 设置白鹭引擎回调接口
         * 对应原生js接口类似于
         * let player = egret.ExternalInterface.call("functionName","agrs");
         * 以及
         * egret.ExternalInterface.addCallback("functionName",function(message){ });
         */
        setExternalInterfaces();

        // Set before createDataLog(1), and because type 1 must be sent before any other type,
        // every request carries this id rather than the empty initial value.
        phones_android_id=UUID.randomUUID().toString();
        createDataLog(1);

        /**
         * 初始化，URL为启动时指向的地址
         */
        if (!nativeAndroid.initialize("https://cdn.example/p04/index.html")) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        //将View添加进布局
        setContentView(nativeAndroid.getRootFrameLayout());
    }

    @Override
    protected void onPause() {
        super.onPause();
        nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "Get message: 1111111");
        // Returning true consumes the back key so the activity does not close at once, and only
        // the positive button stops the engine and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //如果是返回键,弹出退出确认框
            new AlertDialog.Builder(this)
                    .setTitle("Game exits?")
                    .setNegativeButton("Cancal", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {

                        }
                    }).setPositiveButton("Sure", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    nativeAndroid.exitGame();
                    finish();
                }
            }).show();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置白鹭引擎回调接口
     * 对应原生js接口类似于
     * <p>
     * egret.ExternalInterface.call("functionName","agrs");
     * 以及
     * egret.ExternalInterface.addCallback("functionName",function(message){ });
     */
    private void setExternalInterfaces() {
        // Echoes each message back to JS through sendToJS with a "Get message: " prefix.
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                nativeAndroid.callExternalInterface("sendToJS", "Get message: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onState: " + message);
            }
        });
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });


        //获取uid并且返回通知js，创建角色log
        nativeAndroid.setExternalInterface("callUid", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                Log.d(TAG, "uid message: " + uid);
                // Before login succeeds, the call is ignored and JS gets no reply. Type 8, the
                // last in sendNum, is sent only after types 1 to 7.
                if(!"".equals(uid)){
                    nativeAndroid.callExternalInterface("UidCB",uid);
                    createDataLog(8);
                }
            }
        });


        //唤起充值sdk
        nativeAndroid.setExternalInterface("sendRecharge", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String param) {

                Log.d(TAG, "param:" + param);

                Log.d(TAG, "start");
                List<String> skuids = new ArrayList<>();
                String recharge_id = "";
                // Splits on "|" and then "=", collecting only recharge_id values. For example,
                // "recharge_id=60|srv=3" gives skuids [60]. With several recharge_id entries all
                // are queried and recharge_id keeps the last, while an entry "recharge_id" with no
                // "=" makes get(1) throw.
                for (String entry : param.split("\\|")) {
                    List<String> keyValue = Arrays.asList(entry.split("="));
                    if (keyValue.get(0).equals("recharge_id")) {
                        recharge_id = keyValue.get(1);
                        skuids.add(keyValue.get(1));
                    }
                }
                Log.d(TAG, "recharge_id=" + recharge_id);
                Log.d(TAG, "skuids=" + skuids.toString());
                Log.d(TAG, "SDK---getSkuDetail");

                //查询商品详情
                enjoyGlobal.getSkuDetail(skuids, new GetSkuDetailListener() {
                    //获取数据成功
                    @Override
                    public void onGetSkuSuccess(List<SkuDetails> skuDetailsList) {

                        Log.d(TAG, "SDK---detailInfo");

                        for (SkuDetails detailInfo : skuDetailsList) {
                            //调用充值界面
                            enjoyGlobal.productPay(
                                    MainActivity.this,  //接入sdk的Activity
                                    param,   //透传参数
                                    detailInfo,   //商品详情
                                    "usermark",  //计费点名
                                    buyProductListener    //充值回调
                            );
                        }

                    }

                    //获取数据失败
                    @Override
                    public void onGetSkuFailed(String errMsg) {

                    }
                });

            }
        });

        nativeAndroid.setExternalInterface("RechargeCallback", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "RechargeCallback");
            }
        });

        //js通知创建数据log，参数为log类型
        nativeAndroid.setExternalInterface("EgretCreateDataLog", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // A non-numeric message throws NumberFormatException here, and a number outside 1
                // to 8 is stored but never matches a head.
                int type = Integer.parseInt(message);
                createDataLog(type);
                Log.d(TAG, "EgretCreateDataLog" + type);
            }
        });

    }

    /**
     * Shared by every productPay call made from sendRecharge.
     */
    BuyProductListener buyProductListener = new BuyProductListener() {
        //充值成功
        @Override
        public void onBuySuccess(Purchase purchase) {
        }

        //充值失败
        @Override
        public void onBuyFailed(String code, String errMsg) {
        }

        //用户取消充值
        @Override
        public void onUserCancelled() {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //登录sdk,非sdk初始化
    private void Login() {
        Log.d(TAG, "login start");

        EnjoyGlobalUI.showLogin(MainActivity.this, loginCallback);
    }

    //登录回调
    LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onLoginSuccess(AppUserBean sessionBean) {
            Log.d(TAG, "isLogin");
            // Read later by the callUid handler.
            uid = sessionBean.unid;
            // Sent at once if type 1 has already gone out, otherwise stored until the drain after
            // type 1 reaches it.
            createDataLog(2);

            // Pending orders returned by the SDK are only logged.
            enjoyGlobal.queryPurchases(new RetrieveOrderListener() {
                //补单
                @Override
                public void onOrderRetrieve(Purchase purchaseInfo) {
                    Log.d(TAG, "补单");
                }

                @Override
                public void onRetrieveError(String code, String errMsg) {

                }
            });

        }

        @Override
        public void onLoginFailed(String code, String errMsg) {
            Log.d(TAG, "noLogin:" + code);
            //登录
            EnjoyGlobalUI.showLogin(MainActivity.this, loginCallback);
        }
    };


    //调用sdk回调接口，传递参数，调用结果通知回调给还调用者
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the SDK after the framework has handled it.
        enjoyGlobal.onActivityResult(requestCode, resultCode, data);
    }
    //创建角色Log接口
    private void createDataLog(int type) {

        // Sends type only when it equals the head of sendNum (the Integer is unboxed, so values
        // are compared), then drains storageList; any other type is stored. Once all eight are
        // sent, nothing more is sent. Example: 2 arrives and is stored; 1 arrives and is sent, so
        // the head becomes 2; the drain sends 2 and leaves 3 as the head.
        Log.d(TAG, "createDataLogType" + type);
        if(sendNum.isEmpty()){
            return;
        }
        // Example: after 1 is sent, 3 and 8 arrive and are stored, then 2 arrives and is sent. The
        // drain then sends 3, leaving 4 as the head and 8 still stored.
        if (type==sendNum.get(0)) {
            ThreadMeth(type);
            if(storageList.size()<=0){
                return;
            }
            // The drain scans the whole storage list, not only this first entry.
            storageThreadMeth(storageList.get(0));
        } else {
            storageList.add(type);
        }
    }
    //log存储池发送方法
    private void storageThreadMeth(int type){
        Log.d(TAG,"storageThreadMethSend"+sendNum);
        Log.d(TAG,"storageThreadMethStorage"+storageList);
        // Sends the stored type that equals the head, wherever it stands, and scans again from 0
        // for the new head; stops when no stored type is the head. A repeat of a sent type stays
        // stored and is not sent again.
        for(int i=0;i<storageList.size()&&!sendNum.isEmpty();i++){
            if(storageList.get(i).equals(sendNum.get(0))){
                ThreadMeth(storageList.get(i));
                storageList.remove(i);
                // Restarting matters because removal shifts later entries down, and an entry
                // before i may match the new head.
                i=-1;
            }
        }
    }
    //log上传主方法
    private void ThreadMeth(int type){
        Log.d(TAG, "ThreadMethType" + type);
        // Removes the head synchronously, before the request runs, so the next createDataLog call
        // already sees the following type. Since callers pass only the current head, this drops
        // exactly the type being sent.
        sendNum.remove(0);
        // Runs the request off the calling thread, as Android rejects network calls on the main
        // thread. Each send gets its own thread, so requests may reach the server out of order
        // even though they start in order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, phones_android_id);
                    String url_http = "https://stats.example/index.php?s=/api/game_server/addDataLog&pf_id=403&uid=" + phones_android_id + "&product_id=1&channel_id=1&type=" + type + "&device_type=0&srvid=0&version=0&is_new=1";
                    Log.d(TAG, url_http);
                    URL url = new URL(url_http);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    // Calling getResponseCode makes the request actually go out and waits for the
                    // reply, whose code is ignored.
                    httpURLConnection.getResponseCode();
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
