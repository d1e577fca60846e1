/*
 * Checks that the app starts under JuHeGameApplication with MainActivity as the launch activity,
 * that DoTest returns the sum 5 and sends a DoTest message, and that Init answers 1 while the
 * server is up and 0 once it stops.
 */
package com.selmenix.sdklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gartavia.container.JuHeGameApplication;

import org.json.JSONObject;
import java.io.File;
import org.junit.Test;

public class AppStartTest extends HostTestBase {
    @Test
    public void mainActivityStartsAndDoTestReachesTheGame() throws Exception {
        assertTrue(activity.getApplication() instanceof JuHeGameApplication);
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(5, activity.DoTest(2, 3));
        JSONObject jo = message("DoTest");
        assertEquals(1, jo.getInt("result"));
        assertEquals("testContent", jo.getString("content"));
    }

    @Test
    public void initAnswersFromTheServerAndFailsWithoutIt() throws Exception {
        JSONObject jo = init();
        assertEquals(1, jo.getInt("result"));
        for (String image : new String[]{"logo", "normal", "notbind"}) {
            // The logo and float-ball images are downloaded into lulinimages after Init answers,
            // so each file is polled.
            waitFor(() -> new File(activity.getFilesDir(), "lulinimages/" + image + ".png").exists());
        }
        server.stop();
        SdkBridge.Init();
        assertEquals(0, message("Init").getInt("result"));
    }

    @Test
    public void initAnswersWhenTheConfigHasNoCaptchaFlag() throws Exception {
        // Init must still answer 1 when the config lacks is_captcha.
        server.config.remove("is_captcha");
        assertEquals(1, init().getInt("result"));
    }
}
