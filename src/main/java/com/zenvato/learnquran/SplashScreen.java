/*
 * Startup gate that decides whether to fetch the remote config, download database files, unpack
 * them, ask for a language, or go straight to MainActivity. onCreate branches on network
 * availability and on the "first-run" and "data-prepared" app preferences. When online, it starts
 * a DownloadTask in Config mode. That task's onPostExecute chains a QuerySize task, then a DB task
 * after the user confirms, and finally a PrepareDataTask that unzips the data and builds the
 * root-word list. Progress widgets, the activity context and the download counters are static
 * fields shared by the activity and its tasks.
 */
package com.zenvato.learnquran;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ListPopupWindow;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.zenvato.learnquran.util.AppUtils;
import com.zenvato.learnquran.utils.config.ConfigArray;
import com.zenvato.learnquran.utils.config.ConfigNode;
import com.zenvato.learnquran.utils.config.ConfigParser;
import com.zenvato.learnquran.view.MessageBar;
import io.fabric.sdk.android.Fabric;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    /**
     * These widgets are static so the inner tasks can update them; onCreate reassigns them each
     * time the activity is created.
     */
    private static ProgressBar progressBar;
    private static ProgressBar spinnerBar;
    private static TextView statusLabel;

    private LinearLayout progressLayout;
    private LinearLayout updateLayout;
    private LinearLayout languageLayout;
    private Button languageButton;
    private Button updateButton;
    private Button cancelButton;

    /**
     * Set in onCreate; the tasks use it for preferences, private file output and dialogs.
     */
    private static Context screenContext;

    /**
     * Both flags are read once from app preferences in onCreate. The tasks update the stored
     * values, not these fields.
     */
    private boolean dataPrepared;
    private boolean firstRun;
    /**
     * Parsed lazily from the stored "config" JSON on the first DownloadTask result, keeping only
     * its "app" node.
     */
    private ConfigNode config;
    /**
     * Index of the URL at which fetchAll starts. On a retry the new task resumes at the file that
     * failed, and on first run it is reloaded from "last-download-index" so an interrupted first
     * download continues.
     */
    private static int downloadIndex;
    /**
     * Number of files in the DB stage, shown in the "downloading" status text and used as the bar
     * maximum.
     */
    private static int downloadTotal;
    /**
     * Month, day and four-digit year with no separators, used only for the "last-refresh" stamp.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyyyy");

    /**
     * Config stores the config body, QuerySize only sums Content-Length headers, and DB writes
     * each URL's body to private storage.
     */
    private enum RequestMode {
        Config, DB, QuerySize
    }

    /**
     * Back presses are ignored, so the splash screen is left only through openMainActivity or the
     * store button.
     */
    @Override
    public void onBackPressed() {
        // disable back button
    }

    /**
     * Called only after PrepareDataTask finishes without error.
     */
    private void saveLastRefresh() {
        SharedPreferences.Editor editor = AppUtils.getAppPreferences(SplashScreen.this).edit();
        editor.putString("last-refresh", dateFormat.format(new Date()));
        editor.apply();
    }

    /**
     * finish() removes the splash screen, so back from MainActivity does not return here.
     */
    private void openMainActivity() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash and usage reporting each default to enabled and start only when their preference
        // is true.
        if (AppUtils.getDefaultPreferences(getApplicationContext()).getBoolean("pref_crash_report",true)) {
            Fabric.with(this, new Crashlytics());
        }

        if (AppUtils.getDefaultPreferences(getApplicationContext()).getBoolean("pref_usage_report",true)) {
            Fabric.with(this, new Answers());
        }

        setContentView(R.layout.activity_splash_screen);
        screenContext = this;
        // Starting at 0 makes fetchAll begin at the first URL unless a later step restores a saved
        // index.
        downloadIndex = 0;

        this.firstRun = AppUtils.getAppPreferences(this).getBoolean("first-run",true);
        this.dataPrepared = AppUtils.getAppPreferences(this).getBoolean("data-prepared",false);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(AppUtils.getColorCompat(getApplicationContext(), R.color.colorListDivider)));
        progressBar.setProgressTintList(ColorStateList.valueOf(AppUtils.getColorCompat(getApplicationContext(), R.color.colorGroupDivider)));
        spinnerBar = (ProgressBar) findViewById(R.id.spinner);
        statusLabel = (TextView)findViewById(R.id.lblStatus);
        ((TextView)findViewById(R.id.txtTitle)).setTypeface(AppUtils.loadCaviarDreamsBoldFont(this));

        progressLayout = (LinearLayout)findViewById(R.id.ll_progress);
        updateLayout = (LinearLayout)findViewById(R.id.ll_update);
        languageLayout = (LinearLayout)findViewById(R.id.ll_language);
        languageButton = (Button)findViewById(R.id.btnLanguage);
        cancelButton = (Button)findViewById(R.id.btnCancel);
        updateButton = (Button)findViewById(R.id.btnUpdate);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMainActivity();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.reportUsage(getApplicationContext(),new CustomEvent("Update App"));
                Intent browse = new Intent(Intent.ACTION_VIEW);
                browse.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(browse);
            }
        });

        // When offline with data already prepared after a completed first run, nothing needs
        // downloading, so the app opens MainActivity, first asking for a language if none is
        // chosen.
        if (!AppUtils.isNetworkAvailable(this) && !firstRun && dataPrepared) {
            if (AppUtils.getDefaultPreferences(getApplicationContext()).getString("pref_language","").isEmpty()) {
                showLanguagePicker();
                return;
            }

            openMainActivity();
            return;
        }

        spinnerBar.setVisibility(View.VISIBLE);
        if (this.firstRun) {
            statusLabel.setText(this.getString(R.string.preparing_first_use));
        }

        // While online, the remote config is always fetched first, even if data is already
        // prepared, because it holds the app and database versions.
        if (AppUtils.isNetworkAvailable(this)) {
            new DownloadTask(this, RequestMode.Config).execute(getString(R.string.url_config));
            return;
        }

        // When offline on first run nothing can be fetched. The dialog's only button dismisses it,
        // and the spinner stays on screen.
        if (this.firstRun) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setMessage(getString(R.string.download_data));
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
            return;
        }

        // Reached when offline, not on first run, with data not yet prepared. A task built with
        // false cancels itself in onPreExecute and opens MainActivity directly.
        new PrepareDataTask(false).execute();
    }

    /**
     * Replaces the progress area with a language button. Choosing an entry stores that display
     * string as "pref_language" and continues to MainActivity.
     */
    private void showLanguagePicker() {
        progressLayout.setVisibility(View.GONE);
        languageLayout.setVisibility(View.VISIBLE);

        final List<String> languages = AppUtils.getTranslationLanguages(getApplicationContext());
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.layout_list_language, languages);
        final ListPopupWindow popup = new ListPopupWindow(getApplicationContext());
        popup.setAnchorView(languageButton);
        popup.setAdapter(adapter);
        popup.setBackgroundDrawable(getDrawable(R.color.colorListBackground));
        popup.setListSelector(getDrawable(R.color.colorListSelected));

        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.show();
            }
        });

        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppUtils.getDefaultPreferences(getApplicationContext()).edit().putString("pref_language", languages.get(position)).apply();
                popup.dismiss();
                openMainActivity();
            }
        });
    }

    /**
     * Unpacks the downloaded data and builds the root-word list. An empty result string means
     * success, and any other value is the error message.
     */
    private class PrepareDataTask extends AsyncTask<Void, Void, String> {

        private boolean showProgress;

        public PrepareDataTask(boolean showProgress) {
            super();
            this.showProgress = showProgress;
        }

        @Override
        protected String doInBackground(Void... values) {
            String result = "";
            try {
                // Expands the file named "db" in the app's files directory into that same
                // directory.
                AppUtils.unzip(getFileStreamPath("db"), getFileStreamPath(""));

                List<String> rootWords = new ArrayList<>();
                // Reads files p1 to p30 read-only, collecting each distinct non-blank root after
                // space normalization. The list check also drops roots repeated across files.
                for (int j = 1; j <= 30; j++) {
                    String filename = "p" + j;
                    SQLiteDatabase db = SQLiteDatabase.openDatabase(getFileStreamPath(filename).getPath(), null, SQLiteDatabase.OPEN_READONLY);
                    Cursor rootCursor = db.rawQuery("SELECT DISTINCT root FROM Sheet1 WHERE trim(root) <> ''", null);
                    try {
                        if (rootCursor.moveToFirst()) {
                            do {
                                if (!rootWords.contains(AppUtils.normalizeSpaces(rootCursor.getString(rootCursor.getColumnIndex("Root"))))) {
                                    rootWords.add(AppUtils.normalizeSpaces(rootCursor.getString(rootCursor.getColumnIndex("Root"))));
                                }
                            } while (rootCursor.moveToNext());
                        }
                    } finally {
                        // Closing here releases each file's cursor and database even when reading
                        // it throws.
                        rootCursor.close();
                        db.close();
                    }
                }

                // The roots are stored as {"roots":[{"root":...},...]} under "root-words".
                JSONArray rootArray = new JSONArray();
                for (int k = 0; k < rootWords.size(); k++) {
                    rootArray.put(new JSONObject().put("root", rootWords.get(k)));
                }
                SharedPreferences.Editor editor = AppUtils.getAppPreferences(screenContext).edit();
                editor.putString("root-words", new JSONObject().put("roots", rootArray).toString());
                // "data-prepared" becomes true only when all files were read without an exception.
                editor.putBoolean("data-prepared", true);
                editor.apply();

                saveLastRefresh();
            } catch (Exception ex) {
                Log.i("prepare-data", ex.getMessage());
                result = getString(R.string.error_processing_data);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            onPrepared(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With showProgress false the task never does its work; it just hands off to
            // MainActivity.
            if (!showProgress) {
                cancel(true);
                openMainActivity();
                return;
            }

            progressBar.setVisibility(View.GONE);
            spinnerBar.setVisibility(View.VISIBLE);
            statusLabel.setText(getString(R.string.preparing_data));
        }

        /**
         * On failure the message bar stays indefinitely and the user remains on the splash screen.
         * On success, a missing language is asked for first.
         */
        protected void onPrepared(String result) {
            if (!result.isEmpty()) {
                new MessageBar(findViewById(R.id.splash_screen), R.string.error_processing_data, Snackbar.LENGTH_INDEFINITE, true).build().show();
                return;
            }

            if (AppUtils.getDefaultPreferences(getApplicationContext()).getString("pref_language", "").isEmpty()) {
                showLanguagePicker();
                return;
            }

            openMainActivity();
        }
    }

    /**
     * Each instance handles one RequestMode. It keeps its URL array so a retry or the next stage
     * can reuse it.
     */
    private class DownloadTask extends AsyncTask<String, Integer, Object> {

        /**
         * Weak reference so the task does not keep the activity alive. onPostExecute stops if the
         * activity is gone or finishing.
         */
        private final WeakReference<SplashScreen> screenRef;
        private String[] urls;
        private RequestMode mode;
        /**
         * Filled by openStream from the response; HttpURLConnection reports -1 when the length is
         * unknown.
         */
        private int contentLength;

        public DownloadTask(SplashScreen context, RequestMode mode) {
            super();
            this.mode = mode;
            this.screenRef = new WeakReference<>(context);
        }

        /**
         * Uses a 15-second connect timeout and a 10-second read timeout, with caching off.
         * connect() runs here, so network failures throw before any mode-specific handling.
         */
        private HttpURLConnection openConnection(String url) throws IOException {
            final int READ_TIMEOUT = 10000;
            final int CONNECTION_TIMEOUT = 15000;

            URL urlObj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
            conn.setUseCaches(false);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();

            return conn;
        }

        private InputStream openStream(HttpURLConnection conn) throws IOException {
            InputStream stream = conn.getInputStream();
            this.contentLength = conn.getContentLength();
            return stream;
        }

        /**
         * Switches from the spinner to a determinate bar sized to the file count, starting the
         * text at 0 of downloadTotal.
         */
        private void showDownloadProgress() {
            spinnerBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(downloadTotal);
            statusLabel.setText(String.format(getString(R.string.downloading_db),0,downloadTotal));
        }

        /**
         * Config returns after its first URL. QuerySize and DB walk the remaining URLs from
         * downloadIndex. Only QuerySize yields a non-null value, the formatted total size.
         */
        private Object fetchAll(String[] urls) throws IOException {
            int totalSize = 0;

            for (int i = downloadIndex; i < urls.length; i++) {
                // Recording the index before connecting means a failure leaves downloadIndex on
                // the file to retry.
                downloadIndex = i;
                HttpURLConnection conn = openConnection(urls[i]);

                switch (this.mode) {
                    case Config:
                        InputStream stream = openStream(conn);
                        // The whole body is read as UTF-8 and saved as the "config" preference,
                        // which onPostExecute later parses.
                        AppUtils.getAppPreferences(getApplicationContext()).edit().putString("config",IOUtils.toString(stream, Charset.forName("UTF-8"))).apply();
                        if (stream != null) {
                            conn.disconnect();
                            IOUtils.closeQuietly(stream);
                        }
                        return null;
                    case QuerySize:
                        // With sizes 1000 and 2500 the total is 3500 bytes, passed to
                        // AppUtils.formatFileSize. If any file reports -1, null is returned and
                        // the dialog shows a file count instead.
                        int size = conn.getContentLength();
                        conn.disconnect();
                        // an unknown size for any file means no total size is shown
                        if (size < 0) {
                            return null;
                        }
                        totalSize += size;
                        break;
                    case DB:
                        String filename = FilenameUtils.getName(urls[i]);
                        // Only the first run persists the index, and that is the only case where
                        // it is read back.
                        if (firstRun) {
                            AppUtils.getAppPreferences(getApplicationContext()).edit().putInt("last-download-index",i).apply();
                        }

                        // The label is 1-based: i = 0 shows file 1 of downloadTotal. The copy is
                        // final so the Runnable can capture it.
                        final int runIndex = i + 1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                statusLabel.setText(String.format(getString(R.string.downloading_db),runIndex,downloadTotal));
                            }
                        });

                        stream = openStream(conn);
                        // The output is named after the last path segment of the URL and written
                        // to app-private storage, replacing any file with that name.
                        FileOutputStream output = screenContext.openFileOutput(filename, MODE_PRIVATE);

                        // With a known length the bar tracks bytes, reading in 512-byte chunks; a
                        // 1300-byte file publishes 512, 1024, then 1300. With an unknown length
                        // the body is read at once and the bar shows file i+1 of urls.length.
                        if (this.contentLength > -1) {
                            int total = 0;
                            progressBar.setMax(this.contentLength);

                            byte[] buffer = new byte[512];
                            int readed;
                            while ((readed = stream.read(buffer)) > -1) {
                                total += readed;
                                publishProgress(total);
                                output.write(buffer, 0, readed);
                            }
                        } else {
                            progressBar.setMax(urls.length);
                            publishProgress((i + 1));
                            output.write(IOUtils.toByteArray(stream));
                        }
                        output.flush();
                        output.close();

                        if (stream != null) {
                            conn.disconnect();
                            IOUtils.closeQuietly(stream);
                        }
                        break;
                }
            }

            if (this.mode == RequestMode.QuerySize) {
                return AppUtils.formatFileSize(totalSize);
            } else {
                return null;
            }
        }

        @Override
        protected Object doInBackground(String... values) {
            Object result;

            // The copy is kept so retries and follow-up tasks run on the same URLs.
            this.urls = values.clone();
            try {
                result = fetchAll(this.urls);
            } catch (Exception ex) {
                result = getString(R.string.error_download_data);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(final Object result) {
            if (this.screenRef.get() == null || this.screenRef.get().isFinishing()) {
                return;
            }

            // On first run there is no usable data, so the only choice is RETRY. Later runs may
            // cancel and open MainActivity. Both retries rerun the same mode and URLs from
            // downloadIndex.
            if (result instanceof String && result.toString().equalsIgnoreCase(getString(R.string.error_download_data))) {
                if (SplashScreen.this.firstRun) {
                    new MessageBar(findViewById(R.id.splash_screen), R.string.error_download_data, Snackbar.LENGTH_INDEFINITE, true).build()
                            .setAction("RETRY", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new DownloadTask(screenRef.get(),mode).execute(urls);
                                }
                            }).show();
                } else {
                    new AlertDialog.Builder(SplashScreen.screenContext)
                            .setMessage(getString(R.string.error_download_data))
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new DownloadTask(screenRef.get(),mode).execute(urls);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openMainActivity();
                                }
                            })
                            .setCancelable(false).show();
                }
                return;
            }

            // Parsed once per activity instance from the stored config. If parsing fails, a
            // files-missing message is shown and no further stage starts.
            if (SplashScreen.this.config == null) {
                try {
                    SplashScreen.this.config = ConfigParser.parse(AppUtils.getAppPreferences(getApplicationContext()).getString("config", "{}")).getNode("app");
                } catch (Exception ex) {
                    new MessageBar(findViewById(R.id.splash_screen), R.string.error_files_missing, Snackbar.LENGTH_INDEFINITE, true).build().show();
                    return;
                }
            }

            switch (this.mode) {
                case Config:
                    int appVersion = SplashScreen.this.config.getInt("version");
                    int dbVersion = SplashScreen.this.config.getNode("db").getInt("version");

                    // If "translation" cannot be read as an array, its single value is wrapped in
                    // a one-element array, so both forms are stored as an array.
                    ConfigArray translations = SplashScreen.this.config.getNode("translations").optArray("translation");
                    if (translations == null) {
                        translations = new ConfigArray().put(SplashScreen.this.config.getNode("translations").opt("translation"));
                    }
                    ConfigArray recitations = SplashScreen.this.config.getNode("recitations").getArray("recitation");

                    // These sections are stored as strings in app preferences for later reading.
                    AppUtils.getAppPreferences(screenContext).edit()
                            .putString("translations", translations.toString())
                            .putString("recitations", recitations.toString())
                            .putString("tajweed", SplashScreen.this.config.getString("tajweed"))
                            .apply();

                    // the configured app version is newer than this build
                    if (appVersion > 9) {
                        SplashScreen.this.progressLayout.setVisibility(View.GONE);
                        updateLayout.setVisibility(View.VISIBLE);
                        return;
                    }

                    // A first run skips the database version check and goes straight to sizing the
                    // download, resuming from the saved index.
                    if (firstRun) {
                        downloadIndex = AppUtils.getAppPreferences(getApplicationContext()).getInt("last-download-index",0);

                        List<String> downloadUrls = new ArrayList<>();
                        downloadUrls.add(SplashScreen.this.getString(R.string.url_download_db));
                        new DownloadTask(this.screenRef.get(), RequestMode.QuerySize).execute(downloadUrls.toArray(new String[downloadUrls.size()]));
                        return;
                    }

                    // If the config's db version is 4 and the stored "db-version" is 3, the file
                    // is downloaded again. If both are 3, the app only prepares data when needed,
                    // or opens MainActivity.
                    if (dbVersion <= AppUtils.getAppPreferences(getApplicationContext()).getInt("db-version",0)) {
                        if (!SplashScreen.this.dataPrepared) {
                            new PrepareDataTask(true).execute();
                        } else {
                            openMainActivity();
                        }
                        return;
                    }

                    List<String> dbUrls = new ArrayList<>();
                    dbUrls.add(SplashScreen.this.getString(R.string.url_download_db));

                    if (dbUrls.size() > 0) {
                        new DownloadTask(this.screenRef.get(), RequestMode.QuerySize).execute(dbUrls.toArray(new String[dbUrls.size()]));
                    } else {
                        openMainActivity();
                    }
                    break;
                case QuerySize:
                    // With no known size, the message shows the file count, followed by " updated"
                    // when this is not the first run. Otherwise it shows the formatted byte total.
                    downloadTotal = urls.length;
                    if (firstRun) {
                        downloadIndex = AppUtils.getAppPreferences(getApplicationContext()).getInt("last-download-index",0);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(screenContext)
                            .setMessage(result == null ? getString(R.string.downloading_files, urls.length + (firstRun ? "" : " updated")) : getString(R.string.downloading_db_size, result))
                            .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    showDownloadProgress();
                                    new DownloadTask(screenRef.get(), RequestMode.DB).execute(urls);
                                }
                            })
                            .setCancelable(false);

                    // "Later" is offered only after the first run. Its task cancels itself and
                    // opens MainActivity with the existing data.
                    if (!firstRun) {
                        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new PrepareDataTask(false).execute();
                            }
                        });
                    }
                    builder.show();
                    break;
                case DB:
                    SharedPreferences.Editor editor = AppUtils.getAppPreferences(screenContext).edit();

                    // The downloaded database is the configured version, so the next online
                    // launch downloads again only for a newer one.
                    if (firstRun) {
                        // "first-run" is cleared only once every file has downloaded, so an
                        // interrupted first download still resumes from "last-download-index".
                        editor.putBoolean("first-run", false);
                    }
                    editor.putInt("db-version", SplashScreen.this.config.getNode("db").getInt("version"));

                    // Resetting "data-prepared" makes the following PrepareDataTask unpack the new
                    // files and rebuild the roots. That task sets the flag back to true on
                    // success.
                    editor.putBoolean("data-prepared", false);
                    editor.apply();

                    new PrepareDataTask(true).execute();
                    break;
            }
        }
    }
}
