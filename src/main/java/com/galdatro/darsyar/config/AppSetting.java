package com.galdatro.darsyar.config;

import android.os.Environment;

import com.galdatro.darsyar.domain.Language;
import com.galdatro.domain.Market;

import java.io.File;

public class AppSetting {
    public static final Language language = Language.Fa;
    public static final Market MARKET_TYPE = Market.Bazar;
    public static final String RESELLER_ID = "0";

    /**
     * The app's folder on external storage, made when missing, ending in a separator.
     */
    public String getAppDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "darsyar");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
