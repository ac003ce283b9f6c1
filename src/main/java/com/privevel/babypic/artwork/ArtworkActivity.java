package com.privevel.babypic.artwork;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privevel.babypic.R;
import com.privevel.babypic.decoration.GridSpacingDecoration;
import com.privevel.babypic.utils.AppUtils;
import com.privevel.babypic.utils.AssetReader;
import com.privevel.babypic.utils.DatabaseHelper;
import com.privevel.babypic.utils.ImageSaver;
import com.privevel.babypic.views.MyPrimaryButtonPro;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;

import net.lingala.zip4j.core.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtworkActivity extends AppCompatActivity implements ArtworkAdapter.OnItemClickListener, PreviewAdapter.OnPreviewClickListener {
    private ArrayList<ArtworkItem> artworks;
    private DatabaseHelper artworkRepository;
    /**
     * Both task references are kept so that onBackPressed can cancel whichever one is still
     * running while the progress overlay is shown.
     */
    DownloadTask downloadTask;
    ExtractTask extractTask;
    private FrameLayout downloadLayout;
    private MyPrimaryButtonPro downloadButton;
    private ArtworkAdapter categoryAdapter;
    private PreviewAdapter thumbnailAdapter;
    private ArrayList<String> thumbnailPaths;
    private TextView downloadTitle;
    private String serverUrl;
    /**
     * Absolute path of the directory where zips are written and extracted. It is set in
     * loadArtworks, before any task or thumbnail scan reads it.
     */
    private String downloadDir = null;
    private RecyclerView recyclerView;
    /**
     * Scroll state of the pack list, saved when opening a pack and restored when returning to the
     * list.
     */
    private Parcelable layoutState;
    private Toolbar toolbar;
    private ArtworkItem selectedArtwork = null;
    /**
     * Index into artworks of the open pack, or -1 while the pack list is shown. It can be preset
     * from the launching intent's "artwork_category" extra.
     */
    private int categoryPosition = -1;
    private ViewMode viewMode = ViewMode.LIST;

    private enum ViewMode {
        LIST,
        GRID
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Downloads the pack currently open in the grid. The button is hidden in list mode, so
     * categoryPosition is a real index whenever this runs.
     */
    private void onDownloadClick(View view) {
        downloadArtwork(artworks.get(categoryPosition));
    }

    private void initViews() {
        downloadLayout = findViewById(R.id.layout_download);
        downloadTitle = findViewById(R.id.text_view_download_title);
        downloadLayout.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recyclerView);
        downloadButton = findViewById(R.id.button_download);
        downloadButton.setOnClickListener(this::onDownloadClick);
        // The same pixel spacing decoration is added once and stays in place for both the list and
        // grid layouts.
        int spacing = getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.dimen_16);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing));
    }

    /**
     * Switches the shared RecyclerView between the two modes by replacing both its layout manager
     * and its adapter. The list uses 2 columns on tablets and 1 otherwise. The grid takes its
     * column count from AppUtils.
     */
    private void showCategory(int id) {
        categoryPosition = id;
        GridLayoutManager layoutManager;

        // load categories
        if (id == -1) {
            viewMode = ViewMode.LIST;
            selectedArtwork = null;
            categoryAdapter = new ArtworkAdapter(this, artworks, this);
            layoutManager = new GridLayoutManager(this, AppUtils.isTablet(getApplicationContext()) ? 2 : 1);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(categoryAdapter);
            toolbar.setTitle(getString(R.string.artwork));
            downloadButton.setVisibility(View.GONE);

            // Restore state
            if (recyclerView.getLayoutManager() != null) {
                // The saved state is applied to the newly created list layout manager. On the
                // first call layoutState is still null.
                recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
            }
        } else {
            viewMode = ViewMode.GRID;
            // Save state
            if (recyclerView.getLayoutManager() != null) {
                // This must run before setLayoutManager below, because that call replaces the
                // list's layout manager and its scroll position would otherwise be lost.
                layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
            }

            layoutManager = new GridLayoutManager(this, AppUtils.getGridColumnCount(getApplicationContext()));
            recyclerView.setLayoutManager(layoutManager);
            selectedArtwork = artworks.get(id);
            updateDownloadButton(selectedArtwork);
            // The thumbnail list is filled before the adapter is created with it, so the first
            // layout already shows this pack's images.
            refreshThumbnails(selectedArtwork);
            thumbnailAdapter = new PreviewAdapter(selectedArtwork, thumbnailPaths, this);
            recyclerView.setAdapter(thumbnailAdapter);
            toolbar.setTitle(AppUtils.formatTitle(artworks.get(id).getTitle()));
        }
    }

    /**
     * Download is offered only when the pack is not yet downloaded and is either free or paid and
     * purchased. For example, a paid pack with status NONE hides the button, while the same pack
     * with status PURCHASED shows it.
     */
    private void updateDownloadButton(ArtworkItem artwork) {
        if (artwork.getStatus() == AppUtils.ArtworkState.DOWNLOADED.getValue()) {
            downloadButton.setVisibility(View.GONE);
        } else if (artwork.getIsPaid() == 1 && artwork.getStatus() != AppUtils.ArtworkState.PURCHASED.getValue()) {
            downloadButton.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads every record from the database so that status changes are visible, then finds the
     * first pack whose sku matches and opens its grid. The loop leaves id at the matching index.
     */
    private void selectCategoryBySku(String sku) {
        artworks = artworkRepository.getAllArtworks();
        int id = 0;
        for (ArtworkItem artwork : artworks) {
            if (artwork.getSku().equals(sku)) {
                break;
            }
            id++;
        }

        categoryPosition = id;
        selectedArtwork = artworks.get(categoryPosition);
        showCategory(categoryPosition);
    }

    /**
     * Must run before initViews and showCategory, because it sets categoryPosition, downloadDir,
     * serverUrl and the artworks list that those methods use.
     */
    private void loadArtworks() {
        JSONObject jsonObject;

        if (getIntent().hasExtra("artwork_category")) {
            categoryPosition = getIntent().getIntExtra("artwork_category", -1);
        }

        artworkRepository = new DatabaseHelper(getApplicationContext());
        AssetReader assetReader = new AssetReader(getApplicationContext());
        downloadDir = ImageSaver.getStickerDir(getApplicationContext()).getAbsolutePath();
        artworks = new ArrayList<>();
        thumbnailPaths = new ArrayList<>();

        serverUrl = getApplicationContext().getResources().getString(R.string.key_url);

        // Seeding from the asset happens only when the table is empty, so statuses already stored
        // (purchased, downloaded) survive later launches.
        if (artworkRepository.isArtworkTableEmpty()) {
            try {
                jsonObject = new JSONObject(assetReader.readAsset("purchase.json"));
                JSONArray items = jsonObject.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    String title = item.getString("name");
                    // For example, a name of "Baby Shower-Set" gives the sku
                    // "sku_baby_shower_set": spaces and hyphens become underscores, then the
                    // string is lower-cased.
                    String sku = "sku_" + title.replace(" ", "_").replace("-", "_").toLowerCase();
                    String image = item.getString("image");
                    int isPaid = Integer.parseInt(item.getString("paid"));
                    int price = Integer.parseInt(item.getString("price_model"));
                    int count = Integer.parseInt(item.getString("image_count"));
                    // Free packs (paid "0") start as PURCHASED so they can be downloaded at once.
                    // Paid packs start as NONE until a purchase is recorded.
                    int status = (isPaid == 0 ? AppUtils.ArtworkState.PURCHASED : AppUtils.ArtworkState.NONE).getValue();
                    ArtworkItem artworkItem = new ArtworkItem(i, title, sku, image, isPaid, "BUY", status, status, count, price, "-1", "0", "-1");
                    artworkRepository.insertArtwork(artworkItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Re-reads the records from the database whether or not seeding just happened, so the list
        // always reflects the stored state.
        artworks = artworkRepository.getAllArtworks();
    }

    private void downloadArtwork(ArtworkItem artwork) {
        try {
            // The zip name is the title lower-cased with spaces turned into underscores, so a
            // title of "Baby Shower" gives baby_shower.zip, appended to the server base URL. The
            // third argument carries the sku through to extraction.
            String url = getResources().getString(R.string.key_url) + artwork.getTitle().replace(" ", "_").toLowerCase() + ".zip";
            String name = artwork.getTitle().replace(" ", "_").toLowerCase() + ".zip";
            downloadTask = new DownloadTask();
            downloadTask.execute(url, name, artwork.getSku());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads one zip in the background. On the main thread it then either chains extraction or
     * hides the overlay and reports failure. The success flag and tempFile are written in the
     * background step and read afterwards in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadTask extends AsyncTask<String, String, String> {
        boolean success = true;
        private String sku;
        File tempFile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay is made clickable and focusable so that it absorbs taps on the list
            // behind it while the task runs.
            downloadLayout.setVisibility(View.VISIBLE);
            downloadLayout.setClickable(true);
            downloadLayout.setFocusable(true);
            downloadTitle.setText(R.string.artwork_downloading);
        }

        /**
         * Arguments are the URL, the file name inside downloadDir, and the sku. The return value
         * is always null; the outcome is reported only through the success flag.
         */
        protected String downloadZip(String... strings) {
            sku = strings[2];
            try {
                URL url = new URL(strings[0]);
                URLConnection connection = url.openConnection();
                // Connect and read timeouts are 180000 ms each, which is three minutes.
                connection.setConnectTimeout(180000);
                connection.setReadTimeout(180000);
                connection.connect();

                tempFile = new File(downloadDir, strings[1]);
                try (InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                     OutputStream output = new FileOutputStream(tempFile)) {
                    byte[] data = new byte[1024];
                    int count;
                    // Copies the stream in 1024-byte chunks until read returns -1 at end of
                    // stream.
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    output.flush();
                }
                success = true;
            } catch (Exception e) {
                success = false;
                // A partly written zip is removed so that a failed download leaves no file behind.
                if (tempFile != null) {
                    tempFile.delete();
                }
            }
            return null;
        }

        protected void onDownloaded(String result) {
            if (success) {
                extractTask = new ExtractTask();
                // Extraction receives the zip's absolute path and the sku, so the database record
                // can be updated once extraction finishes.
                extractTask.execute(tempFile.getAbsolutePath(), sku);
            } else {
                downloadLayout.setVisibility(View.GONE);
                Toast.makeText(ArtworkActivity.this, "Problem to download artwork, please try later.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            return downloadZip(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            onDownloaded(s);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(ArtworkActivity.this, "Download cancelled.", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ExtractTask extends AsyncTask<String, Void, Void> {
        boolean success = false;
        String message = "";
        String title = "";
        String sku = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadLayout.setVisibility(View.VISIBLE);
            downloadTitle.setText(R.string.artwork_extracting);
        }

        protected Void extractZip(String... strings) {
            File file = new File(strings[0]);
            File folder = file.getParentFile();
            sku = strings[1];

            try {
                ZipFile zip = new ZipFile(file);
                if (zip.isEncrypted()) {
                    // A password from the app's string resources is set only when the archive
                    // reports that it is encrypted.
                    zip.setPassword(getResources().getString(R.string.hex_key));
                }

                // Extracts next to the zip, so the pack's files end up under downloadDir, where
                // refreshThumbnails looks for them.
                zip.extractAll(folder.getAbsolutePath());
                success = true;
                message = "Extracted Successfully.";
                String name = file.getName().replace(".zip", "").replace("_", " ");
                // Builds a display title from the file name. For example, "baby_shower.zip"
                // becomes "baby shower", then "Baby shower".
                title = name.substring(0, 1).toUpperCase() + name.substring(1);
            } catch (Exception e) {
                success = false;
                message = "Extracted Error.";
                message += e.getMessage();
                e.printStackTrace();

            } finally {// delete file
                try {
                    // Runs on success and on failure alike, so the zip never remains after an
                    // extraction attempt.
                    new File(folder, file.getName()).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            String message;
            if (success) {
                message = String.format("Artwork `%s` downloaded successfully.", title);
                downloadButton.setVisibility(View.GONE);
                // The database is updated before selectCategoryBySku reloads it. This way the
                // reloaded record has status DOWNLOADED and the grid is rebuilt from local
                // thumbnails.
                artworkRepository.markArtworkDownloaded(sku);
                selectCategoryBySku(sku);
            } else {
                message = "Unexpected Error!!!.\nPlease restart application and try again.";
            }

            Toast.makeText(ArtworkActivity.this, message, Toast.LENGTH_SHORT).show();
            downloadLayout.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... strings) {
            return extractZip(strings);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(ArtworkActivity.this, "Extracting cancelled.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(int id) {
        this.categoryPosition = id;
        showCategory(this.categoryPosition);
    }

    public void refreshThumbnails(ArtworkItem item) {
        thumbnailPaths.clear();
        String name = item.getTitle().replace(" ", "_").replace("-", "_").toLowerCase();
        if (item.getStatus() == AppUtils.ArtworkState.DOWNLOADED.getValue()) {
            String directoryPath = downloadDir + "/" + name + "/";
            File directory = new File(directoryPath);
            if (directory.exists()) {
                File[] files = directory.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file.getName().startsWith("th_")) {
                            String path = "file://" + file.getAbsolutePath();
                            thumbnailPaths.add(path);
                        }
                    }
                }
            }

            Collections.sort(thumbnailPaths, String::compareToIgnoreCase);

            // A downloaded pack with no thumbnails on disk shows the download button again, so the
            // pack can be fetched once more.
            if (thumbnailPaths.size() == 0) {
                downloadButton.setVisibility(View.VISIBLE);
            }
        } else {
            for (int i = 0; i < item.getImageCount(); i++) {
                // Numbers are 1-based and padded to two digits. For example, i = 0 gives
                // "_01.png", i = 8 gives "_09.png" and i = 9 gives "_10.png".
                String imageName = "th_" + name + "_" + (i < 9 ? "0" : "") + (i + 1) + ".png";
                thumbnailPaths.add(serverUrl + "th_" + name + "/" + imageName);
            }
        }
    }

    @Override
    public void onPreviewClick(ArtworkItem item, int id) {
        if (item.getIsPaid() == 1) {
            if (item.getStatus() != AppUtils.ArtworkState.DOWNLOADED.getValue()) {
                Intent intent = new Intent(this, ArtworkPurchaseActivity.class);
                intent.putExtra("image", item.getImage());
                intent.putExtra("sku", item.getSku());
                intent.putExtra("title", item.getTitle());
                intent.putExtra("item_position", categoryPosition);
                startActivityForResult(intent, 10);
            } else {
                String path = thumbnailAdapter.getPath(id);
                if (path.startsWith("file://")) {
                    returnResult(path);
                }
            }
        } else {
            if (item.getStatus() == AppUtils.ArtworkState.DOWNLOADED.getValue()) {
                String path = thumbnailAdapter.getPath(id);
                if (path.startsWith("file://")) {
                    returnResult(path);
                }
            }
        }
    }

    /**
     * The category is reported only in grid mode, and -1 otherwise. An empty path is passed when
     * the user leaves without picking an image.
     */
    public void returnResult(String selectedPath) {
        Intent intent = new Intent();
        intent.putExtra("artwork_category", viewMode == ViewMode.GRID ? categoryPosition : -1);
        intent.putExtra("artwork_path", selectedPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            // Only a result that explicitly marks the item as purchased triggers a reload.
            // Selecting the pack by the returned sku refreshes its status and grid.
            if (data != null && data.hasExtra("is_item_purchased")) {
                if (data.getBooleanExtra("is_item_purchased", false)) {
                    selectCategoryBySku(data.getStringExtra("sku"));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the overlay is visible, back hides it and cancels the running task instead of
        // navigating. At most one task is cancelled, checking the download first.
        if (downloadLayout.getVisibility() == View.VISIBLE) {
            downloadLayout.setVisibility(View.GONE);
            if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                downloadTask.cancel(true);
            } else if (extractTask != null && extractTask.getStatus() == AsyncTask.Status.RUNNING) {
                extractTask.cancel(true);
            }
        } else {
            // Outside a download, back steps from a pack's grid to the pack list, or from the list
            // finishes the activity with an empty path.
            if (viewMode == ViewMode.LIST) {
                returnResult("");
            } else if (viewMode == ViewMode.GRID) {
                showCategory(-1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artwork);
        setupToolbar();
        loadArtworks();
        initViews();
        // Opens either the pack list or the pack preset by the launching intent, using the
        // categoryPosition set in loadArtworks.
        showCategory(categoryPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button follows the same list and grid navigation as back, except that
        // it never cancels a running task. Every menu item reports as handled.
        if (item.getItemId() == android.R.id.home) {
            if (viewMode == ViewMode.LIST) {
                returnResult("");
            } else if (viewMode == ViewMode.GRID) {
                showCategory(-1);
            }
        }
        return true;
    }
}
