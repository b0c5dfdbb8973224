/*
 * Runs once per process start, before any activity: it initialises ColorPrefs, which MainActivity
 * reads, and registers two device IDs as test devices in the global MobileAds request
 * configuration.
 */
package com.renvavik.mosaic;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import util.ColorPrefs;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        ColorPrefs.init(this);

        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("10FE65CBEA31E99EC85763D841AC3A59");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

    }
}
