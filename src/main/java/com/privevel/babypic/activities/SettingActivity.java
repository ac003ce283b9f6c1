/*
 * Shows a settings screen as one vertical list of section header rows followed by action rows, and
 * turns a tap on an action row into an outgoing intent. onCreate builds the fixed item list, gives
 * it to SettingsAdapter and routes touches through RecyclerTouchListener into onItemClick.
 * onItemClick asks the adapter whether the tapped position is a header and, if not, which
 * SettingItemType it maps to. Depending on the type, it opens the feedback screen, a store page, a
 * share chooser, a web page or a social app page.
 */
package com.privevel.babypic.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.privevel.babypic.R;
import com.privevel.babypic.adapter.RecyclerTouchListener;
import com.privevel.babypic.adapter.SettingsAdapter;
import com.privevel.babypic.model.SettingItem;

import java.util.ArrayList;

public class SettingActivity extends AppCompatActivity {
    private SettingsAdapter adapter;

    /**
     * HELP, SOCIAL and DEVELOPER are used in onCreate as section header rows, created with -1 as
     * their icon. The remaining constants name the actions dispatched in onItemClick.
     */
    public enum SettingItemType {
        HELP,
        SUGGESTION,
        RATE,
        SHARE,
        SOCIAL,
        INSTAGRAM,
        FACEBOOK,
        PINTEREST,
        PRIVACY,
        TERMS,
        DEVELOPER,
        MORE_APPS
    }

    /**
     * Header positions are ignored outright. Only SUGGESTION assigns intent and breaks to the
     * shared startActivity at the end of the method. Every other case starts its own intent inside
     * a try block and returns, so a failed launch stays inside that case.
     */
    private void onItemClick(View view, int position) {
        if (adapter.isHeader(position)) {
            return;
        }
        Intent intent;
        switch (adapter.getAction(position)) {
            case SUGGESTION:
                intent = new Intent(SettingActivity.this, FeedbackActivity.class);
                break;

            // Tries the store app first through the market scheme, keyed by this app's package
            // name. If no activity handles that scheme, the catch opens the same listing as a web
            // page in a browser.
            case RATE:
                try {
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName())));
                } catch (android.content.ActivityNotFoundException e) {
                    intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()));
                    startActivity(intent);
                }
                return;
            case SHARE:
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    // The shared text is the quoted app name, followed by a web store link built
                    // from the package name. The chooser lets the user pick the target app.
                    String shareMessage = "\nLet me recommend you \"" + getString(R.string.app_name) + "\" application\n\n";
                    shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + this.getPackageName() + " \n\n";
                    i.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivityForResult(Intent.createChooser(i, "Recommend via..."), 1002);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            case PRIVACY:
                try {
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://developer.example/babypic/privacy.html")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case TERMS:
                try {
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://developer.example/babypic/terms.html")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case INSTAGRAM:
                try {
                    // setPackage limits the intent to one app, so ActivityNotFoundException is
                    // thrown when that app is not installed. The catch then opens the plain web
                    // profile instead.
                    Uri uri = Uri.parse("http://instagram.com/_u/examplepage");
                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
                    instagramIntent.setPackage("com.instagram.android");
                    startActivity(instagramIntent);
                } catch (android.content.ActivityNotFoundException e) {
                    intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://instagram.com/examplepage"));
                    startActivity(intent);
                }
                return;
            case FACEBOOK:
                try {
                    // Used only as an installed-app check: getPackageInfo throws when the package
                    // is absent. Because the catch takes any Exception, a failure to start the
                    // app-scheme intent also falls back to the web page.
                    getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000")));
                } catch (Exception e) {
                    intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
                    startActivity(intent);
                }
                return;

            case MORE_APPS:
                try {
                    // Searches the store app for the publisher's other apps, falling back to the
                    // web store developer page when the market scheme has no handler.
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Developer")));
                } catch (android.content.ActivityNotFoundException e) {
                    intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example Developer"));
                    startActivity(intent);
                }
                return;
            case PINTEREST:
                try {
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.pinterest.com/examplepage/")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            // Returns for any type without its own case, which includes the header types. Because
            // of this return, the local intent is definitely assigned whenever control reaches the
            // final startActivity.
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        Toolbar toolbar = findViewById(R.id.toolbar);
        RecyclerView recyclerView = findViewById(R.id.recycler_view_template);
        findViewById(R.id.no_item_layout).setVisibility(View.GONE);
        findViewById(R.id.fab_add).setVisibility(View.GONE);
        findViewById(R.id.bar).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            toolbar.setTitle(getString(R.string.txt_setting));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The order of this list is the display order, and the adapter resolves tapped positions
        // against it. Rows with -1 as their icon are the section headers that onItemClick skips.
        ArrayList<SettingItem> items = new ArrayList<>();
        items.add(new SettingItem(-1, "HELP", SettingItemType.HELP));
        items.add(new SettingItem(R.drawable.ic_mail_s, "Send Feedback", SettingItemType.SUGGESTION));
        items.add(new SettingItem(R.drawable.ic_rate_s, "Rate us", SettingItemType.RATE));
        items.add(new SettingItem(R.drawable.ic_recommanded_s, "Recommend to Friends", SettingItemType.SHARE));
        items.add(new SettingItem(-1, "SOCIAL", SettingItemType.SOCIAL));
        items.add(new SettingItem(R.drawable.ic_insta_s, "Instagram", SettingItemType.INSTAGRAM));
        items.add(new SettingItem(R.drawable.ic_facebook_s, "Facebook", SettingItemType.FACEBOOK));
        items.add(new SettingItem(R.drawable.ic_pinterest_s, "Pinterest", SettingItemType.PINTEREST));
        items.add(new SettingItem(-1, "DEVELOPER", SettingItemType.DEVELOPER));
        items.add(new SettingItem(R.drawable.ic_privecy_s, "Privacy & policy", SettingItemType.PRIVACY));
        items.add(new SettingItem(R.drawable.ic_terms_s, "Terms & Conditions", SettingItemType.TERMS));
        items.add(new SettingItem(R.drawable.ic_more_apps_s, "More apps by Developer", SettingItemType.MORE_APPS));
        this.adapter = new SettingsAdapter(items);
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Uses the application context for touch handling; each resolved tap is forwarded with its
        // adapter position.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), (view, position) -> {
            onItemClick(view, position);
        }));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
