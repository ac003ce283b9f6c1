/*
 * Purchase screen for one artwork SKU plus the "sku_unlock_all" bundle. onCreate reads the SKU,
 * title, image and list position from the launching intent and fills the header. It then calls
 * initViews, which shows cached prices from PurchasePrefs, and only afterwards connects the
 * BillingClient, so the buttons exist before any billing callback touches them. Every completed
 * purchase, already-owned response or restored purchase goes through markPurchased, which records
 * it and relabels the buttons. Back returns the SKU, position and purchased flag to the caller.
 */
package com.privevel.babypic.artwork;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.privevel.babypic.R;
import com.privevel.babypic.utils.AppUtils;
import com.privevel.babypic.utils.DatabaseHelper;
import com.privevel.babypic.utils.PurchasePrefs;
import com.privevel.babypic.views.FontTextView;
import com.privevel.babypic.views.MyRestoreButton;
import com.privevel.babypic.views.MySecondButtonPro;
import com.privevel.babypic.views.TTextViewProItalic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ArtworkPurchaseActivity extends AppCompatActivity
        implements BillingClientStateListener, PurchasesUpdatedListener {

    private DatabaseHelper store;
    private boolean restored = false;
    private boolean purchased = false;

    String sku;
    String title;
    private int itemPosition = -1;
    private BillingClient billingClient = null;

    private ConstraintLayout mainContainer;
    private MySecondButtonPro purchaseArtworkButton;
    private MySecondButtonPro purchaseAllButton;

    /**
     * Passes the PURCHASED value to store.resetArtworkStatus on a background thread instead of the
     * UI thread, and sets the purchased flag reported back on exit.
     */
    @SuppressLint("StaticFieldLeak")
    private class PurchaseTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            purchased = true;
            store.resetArtworkStatus(AppUtils.ArtworkState.PURCHASED.getValue());
            return null;
        }
    }

    private void onRestoreClick(View view) {
        restorePurchases();
    }

    /**
     * A null message shows an indefinite snackbar: its default text is hidden and the restoring
     * layout is inserted as its first child. Any other message is shown as a long snackbar. Both
     * use the top-border background.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar;
        if (message == null) {
            snackbar = Snackbar.make(mainContainer, "", Snackbar.LENGTH_INDEFINITE);
            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
            layout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.snack_bar_top_border));

            TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
            textView.setVisibility(View.INVISIBLE);
            layout.addView(getLayoutInflater().inflate(R.layout.layout_restoring_snackbar, null), 0);
        } else {
            snackbar = Snackbar.make(mainContainer, message, Snackbar.LENGTH_LONG);
            ((Snackbar.SnackbarLayout) snackbar.getView())
                    .setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.snack_bar_top_border));
        }
        snackbar.show();

    }

    /**
     * Queries one-time ("inapp") products; the asynchronous result goes to updatePrices.
     */
    private void querySkuDetails(List<String> skuList) {
        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");

        billingClient.querySkuDetailsAsync(params.build(), (responseCode, skuDetailsList) -> updatePrices(responseCode, skuDetailsList)
        );

    }

    /**
     * The activity is both the purchase listener and the connection listener, so completed
     * purchases arrive in onPurchasesUpdated and connection setup ends in onBillingSetupFinished.
     */
    private void setupBillingClient() {
        billingClient = BillingClient.newBuilder(getApplicationContext())
                .setListener(this).build();
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(int billingResponseCode) {
        if (!PurchasePrefs.isAllArtwork(getApplicationContext())) {
            List<String> skus = new ArrayList<>();
            if (PurchasePrefs.getPurchaseValue(getApplicationContext(),
                    "sku_unlock_all").equals(getString(R.string.txt_purchase))) {
                skus.add("sku_unlock_all");
            }
            if (PurchasePrefs.getPurchaseValue(getApplicationContext(), sku)
                    .equals(getString(R.string.txt_purchase))) {
                skus.add(sku);
            }
            if (skus.size() > 0) {
                querySkuDetails(skus);
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {

    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // only handle a successful update that carries purchases
        if (responseCode == BillingClient.BillingResponse.OK
                && purchases != null && purchases.size() > 0) {
            // handle purchases
            for (Purchase purchase : purchases) {
                // Routes each purchase through the same path that restore and already-owned
                // responses use.
                markPurchased(purchase.getSku());
            }
        }
    }

    /**
     * updates purchase prices
     *
     * @param responseCode      response code of the sku details query
     * @param skuDetailsResults sku details
     */
    private void updatePrices(int responseCode, List skuDetailsResults) {
        if (skuDetailsResults != null && skuDetailsResults.size() > 0) {
            for (Object obj : skuDetailsResults) {
                SkuDetails skuDetails = (SkuDetails) obj;

                PurchasePrefs.setPurchaseValue(getApplicationContext(),
                        skuDetails.getSku(), skuDetails.getPrice());

                if (skuDetails.getSku().equals("sku_unlock_all")) {
                    purchaseAllButton.setText(skuDetails.getPrice());
                } else if (skuDetails.getSku().equals(sku)) {
                    purchaseArtworkButton.setText(skuDetails.getPrice());
                }
            }
        }
    }

    /**
     * Buys the unlock-all bundle if billing is connected. An ITEM_ALREADY_OWNED response is
     * treated as a completed purchase instead of an error.
     */
    private void onUnlockAllClick(View view) {
        if(billingClient != null && billingClient.isReady()) {
            BillingFlowParams flowParams =
                    BillingFlowParams.newBuilder()
                            .setSku("sku_unlock_all")
                            .setType("inapp")
                            .build();

            int response = billingClient.launchBillingFlow(this, flowParams);
            if(response == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                markPurchased("sku_unlock_all");
                Toast.makeText(this, getString(R.string.already_purchased), Toast.LENGTH_SHORT).show();
                purchaseArtworkButton.setText(getString(R.string.txt_unlocked));
                purchaseAllButton.setText(getString(R.string.txt_unlocked));
            }
        } else {
            Toast.makeText(this, getString(R.string.no_billing), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For unlock-all, it saves the all-artwork flag, updates the database in PurchaseTask, and
     * relabels both buttons. For any other SKU, it sets that row's status and old status to
     * PURCHASED synchronously and relabels only the artwork button. Both paths set purchased,
     * which onBackPressed reports.
     */
    private void markPurchased(String sku) {
        if(sku.equals("sku_unlock_all")) {
            purchased = true;
            PurchasePrefs.setAllArtwork(getApplicationContext());
            new PurchaseTask().execute();

            purchaseArtworkButton.setText(getString(R.string.txt_unlocked));
            purchaseAllButton.setText(getString(R.string.txt_unlocked));
        } else {
            purchased = true;
            purchaseArtworkButton.setText(getString(R.string.txt_unlocked));
            store.updateArtworkStatus( sku,
                    AppUtils.ArtworkState.PURCHASED.getValue(),
                    AppUtils.ArtworkState.PURCHASED.getValue());
        }
    }

    /**
     * Must run after sku is read from the intent, because the artwork button's label is looked up
     * by that SKU. Unless everything is unlocked, each button shows whatever PurchasePrefs holds
     * for its SKU.
     */
    private void initViews() {
        AppCompatImageView closeButton = findViewById(R.id.imageViewClose);
        closeButton.setOnClickListener(view -> onCloseClick(view));

        mainContainer = findViewById(R.id.main_container);
        purchaseArtworkButton = findViewById(R.id.button_purchase_artwork);
        purchaseAllButton = findViewById(R.id.button_purchase_all);

        // check if all artwork is purchased
        if (PurchasePrefs.isAllArtwork(getApplicationContext())) {
            purchaseArtworkButton.setText(getString(R.string.txt_unlocked));
            purchaseAllButton.setText(getString(R.string.txt_unlocked));
        } else {
            purchaseArtworkButton.setText(PurchasePrefs.getPurchaseValue(
                    getApplicationContext(), sku)
            );

            // setText for purchase all button
            purchaseAllButton.setText(PurchasePrefs.getPurchaseValue(
                    getApplicationContext(), "sku_unlock_all")
            );
        }

        // set OnClickListener for the artwork purchase button
        purchaseArtworkButton.setOnClickListener(view -> onArtworkClick(view));

        // set OnClickListener for the unlock all purchase button
        purchaseAllButton.setOnClickListener(view -> onUnlockAllClick(view));

        // find restore button reference
        MyRestoreButton restoreButton = findViewById(R.id.text_view_restore);
        // attach OnClickListener
        restoreButton.setOnClickListener(view -> onRestoreClick(view));
    }

    /**
     * restored becomes true only when the purchase history is non-empty, and every SKU in it is
     * marked purchased. The result message is posted 250 ms later.
     */
    private void onRestoreResponse(int responseCode, List purchases) {
        if (purchases != null && purchases.size() > 0) {
            restored = true;
            for(Object obj : purchases) {
                Purchase purchase = (Purchase) obj;
                markPurchased(purchase.getSku());
            }
        }

        // display result
        new Handler().postDelayed(this::showRestoreResult, 250);
    }

    /**
     * Same flow as onUnlockAllClick, but for this screen's single SKU.
     */
    private void onArtworkClick(View view) {
        if(billingClient != null && billingClient.isReady()) {
            BillingFlowParams flowParams =
                    BillingFlowParams.newBuilder()
                            .setSku(sku)
                            .setType("inapp")
                            .build();

            int response = billingClient.launchBillingFlow(this, flowParams);
            if(response == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                markPurchased(sku);
                Toast.makeText(this, getString(R.string.already_purchased), Toast.LENGTH_SHORT).show();
                purchaseArtworkButton.setText(getString(R.string.txt_unlocked));
            }
        } else {
            Toast.makeText(this, getString(R.string.no_billing), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the indefinite restoring snackbar and clears restored before the query, so a previous
     * restore's result cannot leak into this one.
     */
    private void restorePurchases() {
        if(billingClient != null && billingClient.isReady()) {
            showSnackbar(null);

            restored = false;
            billingClient.queryPurchaseHistoryAsync("inapp", (responseCode, purchases) ->
                    onRestoreResponse(responseCode, purchases)
            );

        } else {
            Toast.makeText(this, getString(R.string.no_billing), Toast.LENGTH_SHORT).show();
        }
    }

    private void onCloseClick(View view) {
        onBackPressed();
    }

    private void showRestoreResult() {
        showSnackbar(restored ? getString(R.string.txt_item_restored) :
                getString(R.string.txt_no_item_restored));
    }

    /**
     * Always finishes with RESULT_OK and does not call the superclass. item_position is -1 if the
     * intent did not supply one.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("sku", sku);
        data.putExtra("item_position", itemPosition);
        data.putExtra("is_item_purchased", purchased);
        setResult(RESULT_OK, data);

        finish();
    }

    /**
     * The window flags are applied before super.onCreate. On API 21 and above, the status bar
     * becomes transparent over the gradient background.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(getResources().getDrawable(R.drawable.purchase_gradient));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artwork_purchase);

        Intent intent = getIntent();
        if(intent.hasExtra("item_position")) {
            itemPosition = intent.getIntExtra("item_position", -1);
        }
        if(intent.hasExtra("sku")) {
            sku = intent.getStringExtra("sku");
        }
        if(intent.hasExtra("title")) {
            title = intent.getStringExtra("title");
        }
        if(intent.hasExtra("image")) {
            AppCompatImageView imageView = findViewById(R.id.header_image_view);
            String imagePath = "assets://images/" +
                     intent.getStringExtra("image");
            ImageLoader.getInstance().displayImage(imagePath, imageView);
        }

        FontTextView titleTextView = findViewById(R.id.text_view_title);
        titleTextView.setText(title);

        TTextViewProItalic subTitle = findViewById(R.id.title_purchase_artwork);
        // Uses a fixed English locale so that formatting the title into the subtitle does not
        // depend on the device's locale.
        subTitle.setText(String.format(
                Locale.ENGLISH,
                getString(R.string.unlock_sub_title_7),
                title)
        );

        // Created before initViews and setupBillingClient because markPurchased writes through it.
        store = new DatabaseHelper(getApplicationContext());

        initViews();
        setupBillingClient();
    }
}
