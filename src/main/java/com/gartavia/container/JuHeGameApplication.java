package com.gartavia.container;

import com.gartavia.models.JuHeAdjustCtrl;
import com.jallaren.sdk.JallaRenApplication;

/**
 * The game's Application. JallaRenApplication sets up the device id and the SDK extension; this
 * class adds Adjust, which needs the Application to follow every activity.
 */
public class JuHeGameApplication extends JallaRenApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate, so JallaRenApplication's device id and extension setup come
        // first.
        JuHeAdjustCtrl.instance().appOnCreate(this);
    }
}
