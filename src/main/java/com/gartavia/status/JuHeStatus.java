package com.gartavia.status;

/**
 * Aggregator state shared across the app.
 */
public class JuHeStatus {

    private static JuHeStatus juHeStatus;

    /**
     * Created on first use; channel_id stays null until doJuHeInit runs.
     */
    public static JuHeStatus instance() {
        if (juHeStatus == null) {
            juHeStatus = new JuHeStatus();
        }
        return juHeStatus;
    }

    /**
     * The app's channel, filled in by JuHeSdk.doJuHeInit from the manifest.
     */
    public String channel_id;
}
