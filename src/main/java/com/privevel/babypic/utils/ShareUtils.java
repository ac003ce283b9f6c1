/*
 * Starts share flows for a saved image through FileProvider content URIs whose authority is the
 * app's package name. shareWithPackages builds one explicit ACTION_SEND intent per matching
 * installed app and offers them as initial intents of a chooser. shareImage sends a single
 * ACTION_SEND intent with the URI as both data and stream. Both launch with
 * startActivityForResult, so the caller receives the outcome under its requestCode.
 */
package com.privevel.babypic.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;

import com.privevel.babypic.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {


    /**
     * Opens a chooser listing only apps whose package name contains packageFilter as a substring,
     * so a short value can match several apps. Returns the number of matches. A return of 0 means
     * no chooser was started, which also happens when the activity is null or finishing.
     */
    public static int shareWithPackages(Activity activity, File file, String packageFilter, int requestCode) {
        // Counts the matches and also serves as the insertion index, so the list keeps the order
        // returned by the query.
        int appSize = 0;
        try {
            if (activity != null && !activity.isFinishing()) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");


                List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
                PackageManager pm = activity.getApplicationContext().getPackageManager();
                List<ResolveInfo> resolveInfos = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resolveInfos) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    String name = resolveInfo.activityInfo.name;

                    // The app's own share targets are left out of the list.
                    if (packageName.equalsIgnoreCase(activity.getPackageName())) {
                        continue;
                    }

                    // The match is a case-sensitive substring test; an empty filter matches every
                    // remaining app.
                    if (packageName.contains(packageFilter)) {


                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_TEXT, "Shared from #" + activity.getString(R.string.app_name).replace(" ", "") + " app");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Shared from #" + activity.getString(R.string.app_name).replace(" ", "") + " app");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        // The explicit component makes each entry open one specific activity.
                        intent.setComponent(new ComponentName(packageName, name));

                        LabeledIntent labeledIntent = new LabeledIntent(intent, packageName, resolveInfo.loadLabel(pm), resolveInfo.icon);
                        // getUriForFile throws for a file outside the provider's configured paths.
                        // That exception is caught below, and the count so far is returned without
                        // starting a chooser.
                        labeledIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName(), file));
                        labeledIntent.setType("image/*");
                        // Inserting at index appSize is the same as appending.
                        intentList.add(appSize, labeledIntent);
                        appSize++;
                    }


                }

                if (appSize == 0) {
                    return appSize;
                }
                // The chooser targets an empty Intent, so the entries it shows come from
                // EXTRA_INITIAL_INTENTS.
                Intent chooser = Intent.createChooser(new Intent(), "Share with");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));
                activity.startActivityForResult(chooser, requestCode);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return appSize;
    }




    /**
     * Unlike shareWithPackages, this does no null or finishing check, and exceptions reach the
     * caller.
     */
    public static void shareImage(Activity activity, File file, int requestCode){
        Intent openInChooser = new Intent(Intent.ACTION_SEND);

        // Grants the receiving app read access to the content URI.
        openInChooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName(), file);

        openInChooser.setDataAndType(uri, "image/*");
        openInChooser.putExtra(Intent.EXTRA_TEXT, "Shared from #" + activity.getString(R.string.app_name).replace(" ", "") + " app");
        openInChooser.putExtra(Intent.EXTRA_SUBJECT, "Shared from #" + activity.getString(R.string.app_name).replace(" ", "") + " app");
        openInChooser.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName(), file));
        // The intent is started directly rather than wrapped in createChooser.
        activity.startActivityForResult(openInChooser, requestCode);
    }
}
