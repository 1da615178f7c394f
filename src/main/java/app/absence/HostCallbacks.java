package app.absence;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.W_2;

import contentcompat.ContentCompat;
import dbhelper.OpenHelperCallback;
import hooks.Callback;
import inputcontent.InputContentImpl;
import sqlite.OpenHelper;
import sqlite.OpenHelperConfiguration;
import sqlite.OpenHelperFactory;
import sqliteframework.FrameworkOpenHelper;
import viewcompat.ContentBuilder;
import viewcompat.ContentBuilderCompat;
import viewcompat.ContentPayload;
import viewcompat.ViewContent;

/**
 * One adapter for two roles. invoke treats host as a W_2, create treats it as a Context, and
 * commitContent treats it as a View, so each method needs a host of the matching type.
 */
public final class HostCallbacks implements Callback, OpenHelperFactory {
    public final Object host;

    public HostCallbacks(Object obj) {
        this.host = obj;
    }

    @Override // Callback
    public void invoke() {
        W_2 target = (W_2) this.host;
        target.a();
    }

    @Override // OpenHelperFactory
    public OpenHelper create(OpenHelperConfiguration configuration) {
        Context context = (Context) this.host;
        OpenHelperCallback callback = configuration.callback;
        String name = configuration.name;
        // A null or empty name throws IllegalArgumentException instead of opening an unnamed
        // database. The helper is then created with both boolean options set to true.
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.".toString());
        }
        return new FrameworkOpenHelper(context, name, callback, true, true);
    }

    public boolean commitContent(ContentCompat info, int flags, Bundle opts) {
        int sdk = Build.VERSION.SDK_INT;
        Bundle extras;
        // Flag bit 1 means read permission must be granted to the content URI. Before the content
        // is used, it is requested only on API 25 and up.
        if (sdk >= 25 && (flags & 1) != 0) {
            try {
                ((InputContentImpl) info.impl).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                // If the permission request fails, false is returned and no content is passed on.
                return false;
            }
            Parcelable inputContentInfo = (Parcelable) ((InputContentImpl) info.impl).getInputContentInfo();
            if (opts == null) {
                extras = new Bundle();
            } else {
                // The caller's Bundle is copied rather than changed before the content info is
                // added to it.
                extras = new Bundle(opts);
            }
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo);
        } else {
            extras = opts;
        }
        ContentCompat content = info;
        ClipData clip = new ClipData(
            ((InputContentImpl) content.impl).getDescription(),
            new ClipData.Item(((InputContentImpl) content.impl).getContentUri())
        );
        ContentBuilder builder;
        // API 31 and up use the platform-backed builder, while older versions use the compat
        // builder. Both are given source 2.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new ContentCompat(clip, 2);
        } else {
            ContentBuilderCompat bld = new ContentBuilderCompat();
            bld.clip = clip;
            bld.source = 2;
            builder = bld;
        }
        builder.setLinkUri(((InputContentImpl) content.impl).getLinkUri());
        builder.setExtras(extras);
        ContentPayload compatInfo = builder.build();
        // This returns true only when the view consumed the whole payload, which happens when
        // performReceiveContent returns null.
        return ViewContent.performReceiveContent((View) this.host, compatInfo) == null;
    }
}
