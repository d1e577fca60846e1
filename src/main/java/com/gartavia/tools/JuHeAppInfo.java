/*
 * Lazily reads the app id and server URL from juhe_config.xml and caches them in one shared
 * instance. The context matters only until a non-null value has been read.
 */
package com.gartavia.tools;

import android.content.Context;
import android.util.Log;

import com.gartavia.utils.JuHeXmlTools;

public class JuHeAppInfo {

    private static JuHeAppInfo appInfo;

    private String juheAppId;
    private String juheServerUrl;

    public static JuHeAppInfo instance() {
        if(appInfo == null) {
            appInfo = new JuHeAppInfo();
        }
        return appInfo;
    }

    /**
     * 获取聚合游戏APPID
     * @param ctx
     * @return
     */
    public String getJuHeAppId(Context ctx){
        // A null read is not cached, so the next call reads the file again.
        if(juheAppId==null){
            juheAppId = JuHeXmlTools.readJuHeXmlMsg(ctx,"juhe_config.xml","JuHe_AppId");
        }
        return juheAppId;
    }

    /**
     * 获取聚合游戏服务器提供接口服务的url地址
     * @param ctx
     * @return
     */
    public String getJuHeServerUrl(Context ctx){
        // A null context is only logged; the read below still runs with it.
        if(ctx == null){
            Log.d("kxd","context == null");
        }
        if(juheServerUrl==null){
            Log.d("kxd","context != null");
            juheServerUrl = JuHeXmlTools.readJuHeXmlMsg(ctx,"juhe_config.xml","JuHe_SERVER_URL");
        }
        return juheServerUrl;
    }
}
