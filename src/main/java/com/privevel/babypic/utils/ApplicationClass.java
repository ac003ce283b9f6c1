package com.privevel.babypic.utils;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;

import com.b.a.b.e_2;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.privevel.babypic.R;

import io.fabric.sdk.android.Fabric;

public class ApplicationClass extends Application {

    /**
     * Both option fields stay null until onCreate assigns them, so callers that run earlier get
     * null from the getters.
     */
    private static com.b.a.b.c_2 defaultOptions;
    private static com.b.a.b.c_2 roundOptions;

    public static com.b.a.b.c_2 getDefaultOptions() {
        return defaultOptions;
    }

    public static void initImageLoader(Context context) {
        ContextWrapper cw = new ContextWrapper(context);

        // The directory from getDir is private to the app, and Android adds "app_" to its name.
        e_2 config = new e_2.a_2(context)
                .b(3)
                .a(3)
                .a()
                .a(com.b.a.b.a.g.FIFO)
                .a(new com.b.a.a.b.a.c_2())
                .a(new com.b.a.a.a.a.b_2(cw.getDir("gallery", MODE_PRIVATE)))
                .a(new com.b.a.b.d.a_2(context))
                .a(new com.b.a.b.b.a_2(true))
                .b();
        com.b.a.b.d_2.a().a(config);
    }

    public static com.b.a.b.c_2 getRoundOptions() {
        return roundOptions;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, getString(R.string.ad_app));

        // The loader is configured before the option sets are built. Adapters that bind after
        // startup use both.
        initImageLoader(getApplicationContext());

        ColorDrawable color = new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.place_holder_color));

        defaultOptions = new com.b.a.b.c_2.a_2()
                .a(new com.b.a.b.c.b_2(250))
                .a(color)
                .c(color)
                .a(Bitmap.Config.RGB_565)
                .b(true).c(true)
                .a(com.b.a.b.a.d_2.IN_SAMPLE_POWER_OF_2)
                .a(true)
                .a();

        roundOptions = new com.b.a.b.c_2.a_2()
                .a(new com.b.a.b.c.b_2(250))
                .a(ContextCompat.getDrawable(getApplicationContext(), R.drawable.uil_round_place_holder))
                .b(ContextCompat.getDrawable(getApplicationContext(), R.drawable.uil_round_place_holder))
                .c(ContextCompat.getDrawable(getApplicationContext(), R.drawable.uil_round_place_holder))
                .a(Bitmap.Config.RGB_565)
                .b(true)
                .c(true)
                .a(com.b.a.b.a.d_2.IN_SAMPLE_POWER_OF_2)
                .a(true)
                .a();
    }
}
