package com.lorrorio.gminy.utils;

import android.content.Context;

import com.lorrorio.gminy.R;

public class UrlHelper {

    /**
     * Retrieve the url to use to communicate with the server.
     *
     * @return the url to use to communicate with the server.
     */
    public static String getApiUrl(Context context) {
        // Always returns the production base URL from resources.
        return context.getString(R.string.url_base_prod);
    }

    /**
     * Example: module_id 5, ts 100 gives base + suffix + "?module_id=5&ts=100".
     */
    public static String buildUrlForModule(Context ctx, long module_id, long ts) {
        return getApiUrl(ctx) +
                ctx.getString(R.string.url_suffix_get_module_or_category_contents) +
                "?module_id=" + module_id +
                "&ts=" + ts;
    }
}
