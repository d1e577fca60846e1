/*
 * Bridges calls from the Unity side to the JuHe SDK and the HyData analytics module, and returns
 * SDK results to Unity as JSON text sent through UnitySendMessage to the OnSDKMessage handler.
 * Most SDK calls pass an anonymous callback that builds a JSON object holding the method name
 * under Constants.MethodKey, a result flag of 1 for success or 0 for failure under
 * Constants.ResultKey, and optional content or error fields, then hands it to SendJsonToUnity.
 * State is shared through static fields: InitBundle stores the activity that BIInit and
 * BIEventReport pass on, so it must run before them. A successful login caches the channel id that
 * GetGameChannelId later returns.
 */
package com.selmenix.sdklibrary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.hydata.HyData;
import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.callback.OnJuHeAppExitCallBack;
import com.gartavia.callback.OnJuHeInitCallBack;
import com.gartavia.callback.OnJuHeLoginCallBack;
import com.gartavia.callback.OnJuHeLogoutCallBack;
import com.gartavia.callback.OnJuHePayCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.status.JuHeStatus;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUserInfo;
import com.gartavia.utils.JuHeXmlTools;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 统一与Unity通信的方法都在此类内部
 */
public class SdkBridge {
    /**
     * Written only in the login success callback, so it stays null until a login succeeds and
     * GetGameChannelId returns null before then.
     */
    private static String currentChannelId;
    /**
     * 供给unity用的实例对象
     */
    private static UnityPlayerActivity mainActivity;
    private static Bundle savedInstanceState;

    /**
     * Must run before BIInit and BIEventReport, which read mainActivity; until it runs that field
     * is null. The SDK calls use UnityPlayer.currentActivity instead, so they do not depend on
     * this.
     */
    public static void InitBundle(Bundle bundle, UnityPlayerActivity activity) {
        savedInstanceState = bundle;
        mainActivity = activity;
    }

    /***
     * 给unity 发送消息
     * @param detail json格式的字符串
     */
    public static void SendJsonToUnity(JSONObject detail) {
        // Every result in this class reaches Unity through this method, so the Unity side always
        // receives one JSON string per call, addressed to the object named by
        // Constants.MsgResiverName.
        String msg = detail.toString();
        DiyLog.Log(msg);
        UnityPlayer.UnitySendMessage(Constants.MsgResiverName, "OnSDKMessage", msg);
    }

    /**
     * 记录方法执行发生的异常
     *
     * @param methodName
     * @param ex
     */
    private static void LogException(String methodName, String ex) {
        // Joins the method name and the exception text with "|" into one error log line.
        DiyLog.ELog("方法调用抛出：    " + methodName + "|" + ex);
    }

    /**
     * 测试方法使用
     *
     * @param p1
     * @param p2
     * @return
     */
    public static int DoTest(int p1, int p2) {
        // Returns the plain sum, so DoTest(2, 3) returns 5. The message sent to Unity is fixed at
        // success with "testContent" and does not depend on p1 or p2.
        int result = p1 + p2;
        JSONObject jo = new JSONObject();
        try {
            jo.put(Constants.MethodKey, "DoTest");
            jo.put(Constants.ResultKey, 1);
            jo.put(Constants.ContentKey, "testContent");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SendJsonToUnity(jo);
        return result;
    }

    /**
     * (1)[必接] 初始化
     */
    public static void Init() {
        DiyLog.Log("初始化 Init");
        // The SDK reports back later through one of the two callbacks; no message is sent to Unity
        // until one of them fires.
        JuHeSdk.getInstance().doJuHeInit(UnityPlayer.currentActivity, new OnJuHeInitCallBack() {
            @Override
            public void onJuHeInitSuccess(JSONObject obj) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put(Constants.MethodKey, "Init");
                    jo.put(Constants.ResultKey, 1);
                    // The SDK's JSON object is nested as an object under the content key, not
                    // flattened into a string.
                    jo.put(Constants.ContentKey, obj);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                DiyLog.Log("Init success " + obj.toString());
                SendJsonToUnity(jo);
                // The toast is shown after the message is sent, so Unity is told of success even
                // if the toast cannot be shown.
                Toast.makeText(UnityPlayer.currentActivity, "初始化成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onJuHeInitFailed(String errorCode, String errorMsg, String ext) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put(Constants.MethodKey, "Init");
                    // The failure message carries only the method name and a result of 0; the
                    // error code, text and ext go only to the log.
                    jo.put(Constants.ResultKey, 0);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                DiyLog.Log("Init onFailed errorCode= " + errorCode + ", errorMsg = " + errorMsg + ", errorExt = " + ext);
                SendJsonToUnity(jo);
            }
        });
    }

    /**
     * (2)[必接] 登录
     */
    public static void Login() {
        DiyLog.Log("登录 Login");
        JuHeSdk.getInstance().doJuHeLogin(new OnJuHeLoginCallBack() {
            @Override
            public void onJuHeLoginSuccess(JuHeUserInfo userBean) {
                DiyLog.Log("onLoginSuccess");
                try {
                    // The channel id is cached before the message is built, so it is kept even if
                    // a later put throws and no message reaches Unity.
                    currentChannelId = userBean.getChannel_id();
                    JSONObject jo = new JSONObject();
                    jo.put(Constants.MethodKey, "Login");
                    jo.put(Constants.ResultKey, 1);
                    JSONObject userVo = new JSONObject();
                    userVo.put("userName", userBean.getJuHe_username());
                    userVo.put("userId", userBean.getJuHe_userid());
                    userVo.put("accessToken", userBean.getJuHe_token());

                    userVo.put("code", userBean.getCode());
                    userVo.put("msg", userBean.getMsg());
                    userVo.put("channelId", userBean.getChannel_id());
                    userVo.put("nickName", userBean.getJuHe_nickname());
                    userVo.put("channelName", userBean.getChannel_name());
                    // The user fields are nested as one object under the content key; Unity reads
                    // userName, userId, accessToken, code, msg, channelId, nickName and
                    // channelName from it.
                    jo.put(Constants.ContentKey, userVo);
                    SendJsonToUnity(jo);
                } catch (JSONException e) {
                    LogException("Login", e.toString());
                }
            }

            @Override
            public void onJuHeLoginFailed(String errorCode, String errorMsg, String ext) {
                DiyLog.Log("onLoginFailed, errorCode = " + errorCode + ", errorMsg = " + errorMsg);
                JSONObject jo = new JSONObject();
                try {
                    jo.put(Constants.MethodKey, "Login");
                    jo.put(Constants.ResultKey, 0);
                    // Login failure puts the code under the literal key "errorCode" and the text
                    // under ExceptionKey, while Pay failure puts the code under ExceptionKey and
                    // the text under ContentKey, so the Unity side has to read each method's
                    // failure fields separately.
                    jo.put("errorCode", errorCode);
                    jo.put(Constants.ExceptionKey, errorMsg);
                    SendJsonToUnity(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogException("Login", e.toString());
                }
            }

            // A logout reported during the login flow is sent with the method name "Logout", so
            // Unity receives the same message shape as from Logout().
            @Override
            public void onJuHeLogoutSuccess(String msg) {
                DiyLog.Log("onLogoutSuccess in loginview " + msg);
                JSONObject jo = new JSONObject();
                try {
                    jo.put(Constants.MethodKey, "Logout");
                    jo.put(Constants.ResultKey, 1);
                    SendJsonToUnity(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogException("Logout", e.toString());
                }
            }
        });
    }

    /**
     * (2)[必接] 登出
     */
    public static void Logout() {
        DiyLog.Log("登出 Logout");
        // Both outcomes report under "Logout" and differ only in the result flag; the SDK's msg is
        // written only to the log.
        JuHeSdk.getInstance().doJuHeLogout(new OnJuHeLogoutCallBack() {
            @Override
            public void onJuHeLogoutSuccess(String msg) {
                DiyLog.Log("登出 onLogoutSuccess" + msg);
                JSONObject jo = new JSONObject();
                try {
                    jo.put(Constants.MethodKey, "Logout");
                    jo.put(Constants.ResultKey, 1);
                    SendJsonToUnity(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogException("Logout", e.toString());
                }
            }

            @Override
            public void onJuHeLogoutFailed(String msg) {
                DiyLog.Log("登出 onLogoutFailed" + msg);
                JSONObject jo = new JSONObject();
                try {
                    jo.put(Constants.MethodKey, "Logout");
                    jo.put(Constants.ResultKey, 0);
                    SendJsonToUnity(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogException("Logout", e.toString());
                }
            }
        });
    }

    /**
     * (3)[非必接]显示悬浮窗口
     */
    public static void ShowFloat() {
        JuHeSdk.getInstance().doJuHeShowFloat();
    }

    /**
     * (3)[非必接]隐藏悬浮窗口
     */
    public static void HideFloat() {
        JuHeSdk.getInstance().doJuHeHideFloat();
    }

    /**
     * 支付(必接)
     *
     * @param message 实体类转json字符串,直接传递即可
     */
    public static void Pay(String message) {
        DiyLog.Log("支付(必接)  Pay " + message);
        try {
            // A missing key, or a roleLevel or serverId that is not numeric, throws JSONException
            // here. It is caught at the end of the method and logged, doJuHePay is never called,
            // and Unity gets no Pay message.
            JSONObject jo = new JSONObject(message);
            JuHePayInfo payinfo = new JuHePayInfo();
            payinfo.setProductName(jo.getString("productName"));
            payinfo.setProductId(jo.getString("productId"));
            payinfo.setCpOrderId(jo.getString("cpOrderId"));
            // The description reuses productName, so the two fields always hold the same text.
            payinfo.setProductDesc(jo.getString("productName"));
            payinfo.setProductPrice(jo.getString("amount"));
            // The quantity is fixed at "1"; the amount string from the request is passed through
            // unchanged as the price.
            payinfo.setProductNumber("1");
            payinfo.setRoleId(jo.getString("roleId"));
            payinfo.setRoleName(jo.getString("roleName"));
            // Numeric fields are read as ints and passed to the SDK as text, so a request with
            // roleLevel 12 and serverId 3 sets "12" and "3".
            payinfo.setRoleLevel(String.valueOf(jo.getInt("roleLevel")));
            payinfo.setServerId(String.valueOf(jo.getInt("serverId")));
            payinfo.setServerName(jo.getString("serverName"));
            payinfo.setExtra(jo.getString("extraParam"));
            JuHeSdk.getInstance().doJuHePay(payinfo, new OnJuHePayCallBack() {
                @Override
                public void onJuHePaySuccess(String msg) {
                    DiyLog.Log("Demo pay success , msg = " + msg);
                    // This jo is a new response object and hides the parsed request object of the
                    // same name in the enclosing scope.
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put(Constants.MethodKey, "Pay");
                        jo.put(Constants.ResultKey, 1);
                        jo.put(Constants.ContentKey, msg);
                        SendJsonToUnity(jo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogException("Pay", e.toString());
                    }
                }

                @Override
                public void onJuHePayFailed(String errorCode, String errorMsg, String ext) {
                    DiyLog.Log("failed, errorcode = " + errorCode + ", errorMsg = " + errorMsg);
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put(Constants.MethodKey, "Pay");
                        jo.put(Constants.ResultKey, 0);
                        jo.put(Constants.ExceptionKey, errorCode);
                        jo.put(Constants.ContentKey, errorMsg);
                        SendJsonToUnity(jo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogException("Pay", e.toString());
                    }
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
            LogException("Pay", e.toString());
        }
    }

    /**
     * 数据上报(必接入)
     *
     * @param message 实体类转json字符串
     */
    public static void GameData(String message) {
        DiyLog.Log("[6]数据上报" + message);
        try {
            // Parse or key errors are caught and logged as in Pay, and the SDK is never called. No
            // result message is sent to Unity on any path.
            JSONObject jo = new JSONObject(message);
            JuHeGameData gameData = new JuHeGameData();

            gameData.setRoleCreateTime(jo.getString("roleCreateTime"));
            gameData.setRoleId(jo.getString("roleId"));
            gameData.setRoleLevel(String.valueOf(jo.getInt("roleLevel")));
            gameData.setRoleName(jo.getString("roleName"));
            gameData.setServerId(String.valueOf(jo.getInt("serverId")));
            gameData.setServerName(jo.getString("serverName"));
            gameData.setRoleVip(String.valueOf(jo.getInt("vipLevel")));
            gameData.setRolePower(String.valueOf(jo.getInt("battlePoint")));
            // A submitType of 1 selects create-role, 2 selects role login and 3 selects level-up.
            // For example, {"submitType":3,...} reports a level-up.
            int type = jo.getInt("submitType");
            // An unknown submitType falls back to the create-role event, because dataType keeps its
            // default when no case matches.
            String dataType = JuHeConstants.JUHE_DATA_CREATE_ROLE;
            switch (type) {
                case 1:
                    dataType = JuHeConstants.JUHE_DATA_CREATE_ROLE;
                    break;
                case 2:
                    dataType = JuHeConstants.JUHE_DATA_ROLE_LOGIN;
                    break;
                case 3:
                    dataType = JuHeConstants.JUHE_DATA_ROLE_LEVELUP;
                    break;
            }
            JuHeSdk.getInstance().doJuHeSubmitGameData(gameData, dataType);


        } catch (JSONException e) {
            e.printStackTrace();
            LogException("GameData", e.toString());
        }
    }

    /**
     * 埋点统计(游戏cp可根据自身需要接入，接入后可进行流失统计分析)
     *
     * @param message
     */
    public static void GameStage(String message) {
        // Writes a log line only. The message is neither parsed nor passed to the SDK, and Unity
        // receives nothing.
        DiyLog.Log("[7]埋点统计(游戏cp可根据自身需要接入，接入后可进行流失统计分析)");
    }

    /**
     * 退出游戏 (必接)
     */
    public static void ExitGame() {
        DiyLog.Log("退出游戏 ExitGame");
        // The SDK picks one of two paths: JuHeGameExit, where this code shows its own confirm
        // dialog, or JuHeChannelSDKExit, where the channel SDK has shown its own exit prompt and
        // this code only logs.
        JuHeSdk.getInstance().doJuHeAppExit(new OnJuHeAppExitCallBack() {
            @Override
            public void JuHeGameExit() {
                // 会回调cp的退出
                DiyLog.Log("GameExit");
                final AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
                builder.setTitle("退出游戏");
                builder.setMessage("确认现在退出游戏吗？");
                // The "keep playing" button has an empty handler, so tapping it just dismisses the
                // dialog.
                builder.setPositiveButton("再玩一会", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setNegativeButton("确认退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 游戏退出行为
                        UnityPlayer.currentActivity.finish();
                        // The activity is finished first, then the process is killed.
                        // System.exit(0) runs only if killProcess returns.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                });
                // Being cancelable, the dialog can be dismissed with back or an outside touch,
                // which has the same effect as "keep playing".
                builder.setCancelable(true);
                builder.show();
            }

            @Override
            public void JuHeChannelSDKExit() {
                // 渠道sdk弹窗退出
                DiyLog.Log("ChannelSDKExit");
            }
        });
    }

    /**
     * 渠道切换(必接)
     */
    public static void SwitchAccount() {
        // Writes a log line only; no SDK call is made and no message is sent to Unity.
        DiyLog.Log("切换账号");
    }

    /**
     * (12)[非必接]显示用户中心
     */
    public static void ShowUserCenter() {
        DiyLog.Log("[12]显示用户中心");
        JuHeSdk.getInstance().doJuHeShowGameCenter();
    }

    /**
     * (13)[非必接]获取运营渠道id
     */
    public static String GetGameChannelId() {
        DiyLog.Log("[13]获取运营渠道id");
        // Returns the value cached by the last successful login, or null if there has been none.
        return currentChannelId;
    }

    /**
     * (14)联系客服 (必接)
     *
     * @param service_id 客服服务器ID
     */
    public static void ShowContact(String service_id) {
        DiyLog.Log("[14]联系客服");
        // Makes the same SDK call as ShowUserCenter.
        JuHeSdk.getInstance().doJuHeShowGameCenter();
    }

    /**
     * 扩展api方法,结果通过onJuHeSuccess或onJuHeFail回调给unity
     *
     * @param apiId    常量
     * @param cbMethod cp端的回调方法名称
     * @param ext      附加参数
     */
    static void ExtendsApi(int apiId, String cbMethod, JSONObject ext) {
        // The cbMethod string becomes the method key of the reply, so FBShare's result reaches
        // Unity as "Share". Both callbacks put the SDK's msg under the content key and differ only
        // in the result flag. ext may be null, as ExtendsCheckVipStatus passes.
        JuHeSdk.getInstance().doJuHeExtendsApi(apiId, ext, new JuHeCommonCb() {

            @Override
            public void onJuHeSuccess(String msg) {
                DiyLog.Log("ExtendsApi success");
                JSONObject jo = new JSONObject();
                try {
                    jo.put(Constants.MethodKey, cbMethod);
                    jo.put(Constants.ResultKey, 1);
                    jo.put(Constants.ContentKey, msg);
                    SendJsonToUnity(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogException(cbMethod, e.toString());
                }
            }

            @Override
            public void onJuHeFail(String msg) {
                DiyLog.Log("ExtendsApi failed");
                JSONObject jo = new JSONObject();
                try {
                    jo.put(Constants.MethodKey, cbMethod);
                    jo.put(Constants.ResultKey, 0);
                    jo.put(Constants.ContentKey, msg);
                    SendJsonToUnity(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogException(cbMethod, e.toString());
                }
            }
        });
    }

    /**
     * Wraps the URL under "fb_share_url" and calls extended API 1001. Unlike the SDK callbacks,
     * which only log, a JSONException here is rethrown unchecked to the caller.
     */
    public static void FBShare(String url) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("fb_share_url", url);
            ExtendsApi(1001, "Share", jo);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Both values are sent to extended API 1012 as strings under "vip_level" and "score". The
     * result comes back to Unity under "ExtendsVipInfo".
     */
    public static void ExtendsVipInfo(String level, String score) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("vip_level", level);
            jo.put("score", score);
            ExtendsApi(1012, "ExtendsVipInfo", jo);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static void ExtendsCheckVipStatus() {
        // Calls extended API 1013 with no extra parameters; the result comes back to Unity under
        // "ExtendsCheckVipStatus".
        ExtendsApi(1013, "ExtendsCheckVipStatus", null);
    }

    /**
     * 初始化大数据模块
     * @param appKey appKey
     */
    public static void BIInit(String appKey){
        // Passes mainActivity, which is null unless InitBundle has already run.
        HyData.init(mainActivity, appKey);
    }
    /**
     * 设置账号id：注册后App获得的用户账号ID，必填
     * @param accountId id
     */
    public static void BISetAccountId(String accountId) {
        HyData.setAccountId(accountId);
    }

    /**
     * 设置角色 Id。
     * @param roleId roleId
     */
    public static void BISetRoleId(String roleId) {
        HyData.setRoleId(roleId);
    }

    /**
     * 设置事件的动态公共属性，如渠道号、服务器Id、地图Id 、玩家职业等，用于对数据进行细分，客户可以根据需求选填。
     * @param json json字符串
     */
    public static void BISetSuperProperty(String json) {
        try {
            // Text that is not a valid JSON object makes the constructor throw, and that is
            // rethrown as a RuntimeException to the caller.
            HyData.setSuperProperty(new JSONObject(json));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 用户属性：注册后App获得的角色ID、用户等级、用户vip等级、服务器Id等用户属性的基础信息。
     * @param json json字符串
     */
    public static void BISetUserProperty(String json) {
        try {
            // As with the super properties, malformed JSON ends in a RuntimeException rather than
            // a logged error.
            HyData.setUserProperty(new JSONObject(json));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 上报事件，附带游戏id和渠道id
     */
    public static void BIEventReport(String event, String json) {
        try {
            // The game id is read from the "SuYouJh_AppId" entry of suyoujh_config.xml using
            // mainActivity, so InitBundle must have run first.
            String gameId = JuHeXmlTools.readJuHeXmlMsg(mainActivity,"suyoujh_config.xml","SuYouJh_AppId");
            // The channel id comes from the SDK's JuHeStatus singleton, not from currentChannelId,
            // so it does not wait for this class's login callback.
            String channelId = JuHeStatus.instance().channel_id;
            JSONObject params = new JSONObject();
            params.put("game_id",gameId);
            params.put("channel_id",channelId);
            // The event is sent with a params object holding only game_id and channel_id.
            HyData.event(event,params);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
