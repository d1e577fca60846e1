/*
 * Application subclass that starts the background advertising-ID lookup when the process is
 * created and passes onCreate and attachBaseContext on to the JallaRenExtendsApi singleton.
 */
package com.jallaren.sdk;

import android.app.Application;
import android.content.Context;

import com.jallaren.imp.JallaRenExtendsApi;
import com.jallaren.tools.JallaRenDeviceInfo;

public class JallaRenApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        JallaRenDeviceInfo.initADID(this);
        JallaRenExtendsApi.instance().onApplicationCreate(this);
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        JallaRenExtendsApi.instance().attachBaseContext(base);
    }
}
