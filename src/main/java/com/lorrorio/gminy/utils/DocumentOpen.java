package com.lorrorio.gminy.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lorrorio.gminy.R;

/**
 * Opens a document's address in an app that can show it.
 */
public class DocumentOpen {

    /**
     * The type is used as the MIME type when it is one (e.g. "application/pdf"), so a viewer for
     * it is offered; a toast tells when no app can open the document.
     */
    public static void open(Context ctx, String type, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (type != null && type.contains("/")) {
            intent.setDataAndType(Uri.parse(url), type);
        } else {
            intent.setData(Uri.parse(url));
        }
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, ctx.getString(R.string.no_app_to_handle_intent), Toast.LENGTH_LONG).show();
        }
    }
}
