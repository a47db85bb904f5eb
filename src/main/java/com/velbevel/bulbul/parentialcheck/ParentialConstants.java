package com.velbevel.bulbul.parentialcheck;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Constants
 * 
 */
public class ParentialConstants {

    /**
     * 
     * Parent Gate action
     * 
     */
    public enum ParentalCheckAction {
        APP_INFO, THITY_PLUS_DOWNLOAD_FIRST_PAGE, THIRTY_PLUS_DOWNLOAD_LAST_PAGE
    }
    
    /**
     * Boolean used for checking debug status
     */
    private static boolean isDebugable;

    /**
     * Method to check Connectivity
     * 
     * @param context
     * @return true if the active network is connected
     */
    public static boolean checkConnectivity(Context context) {
        // Stays false unless an active network reports connected.
        boolean lisNetwork = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null) { // a network is available
                NetworkInfo.State state = activeNetwork.getState();
                Logger.info("" + activeNetwork);
                Logger.info(state.toString());
                lisNetwork = activeNetwork.isConnected();

            } else {
                Logger.info("NO NETWORK AVAILABLE");
            }

        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
        return lisNetwork;
    }

    /**
     * Method to get debuggable constant
     * @return true if we are running on debug mode
     */
    public static boolean isDebugable() {
        // The flag is false until setDebugable is called, and it is shared by the whole process.
        return isDebugable;
    }

    /**
     * @param isDebugable
     */
    public static void setDebugable(boolean isDebugable) {
        ParentialConstants.isDebugable = isDebugable;
    }

}
