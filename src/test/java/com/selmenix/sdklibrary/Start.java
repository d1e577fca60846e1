package com.selmenix.sdklibrary;

import org.junit.Test;

/**
 * The start command (README): the app under Robolectric with the backend replacement, driven by the game's calls as
 * its Unity scripts make them. Every message the game receives is printed by UnityPlayer.UnitySendMessage.
 * Run by name only: mvn test -Dtest=Start
 */
public class Start extends HostTestBase {
    @Test
    public void start() {
        // Prints SdkBridge.DoTest(2, 3), then runs Init and waits for the game's Init message.
        System.out.println("DoTest(2, 3) = " + SdkBridge.DoTest(2, 3));
        init();
    }
}
