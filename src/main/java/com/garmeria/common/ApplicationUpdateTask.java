/*
 * Checks a remote repository for a newer build of the running app and, if there is one, downloads
 * its APK to external storage, checks its MD5 and opens it with the package installer. The outer
 * task fetches the repository file in the background and splits its first line on spaces into a
 * version code, a version name, an optional expiry flag and an optional checksum. On the UI
 * thread, onPostExecute compares that code with the installed versionCode and may start the inner
 * download task or ask the user through an expiry dialog. The download reads the checksum from the
 * outer instance, so it can only start after onPostExecute has stored the fields. The protected
 * statusModeChanged receives short status strings, and overriding it is how a subclass sees the
 * outcome.
 */
package com.garmeria.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;

public class ApplicationUpdateTask extends AsyncTask<String, Integer, String[]> {

    /**
     * Downloads one APK, named from the app name and the version name, into the external
     * "download" folder and reports percent progress to a dialog that the user can cancel.
     */
    private class Update extends AsyncTask<String, String, Void> {

        // Progress Dialog
        private ProgressDialog pDialog;
        String VName;
        String VCode;


        // Progress dialog type (0 - for Horizontal progress bar)
        public static final int progress_bar_type = 0;

        /**
         * V_Code only labels the dialog message; the version name, which names the file, comes
         * later as the first execute argument.
         */
        public Update(String V_Code) {
            this.VCode = V_Code;


        }

        /**
         * Showing Dialog
         */
        @SuppressWarnings("deprecation")
        protected Dialog onCreateDialog(int id) {
            // Called directly from onPreExecute, so it builds and shows the dialog itself; any id
            // other than progress_bar_type returns null without creating one.
            switch (id) {
                case progress_bar_type:
                    pDialog = new ProgressDialog(_Cox);
                    pDialog.setMessage("در حال دریافت نسخه " + VCode);
                    pDialog.setIndeterminate(false);
                    pDialog.setMax(100);
                    pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pDialog.setCancelable(false);
                    // The cancel button dismisses the dialog and cancels this task; the read loop
                    // in doInBackground checks isCancelled before each chunk.
                    pDialog.setButton("انصراف", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            pDialog.dismiss();
                            pDialog.cancel();
                            Update.this.cancel(true);
                        }
                    });
                    pDialog.show();
                    return pDialog;
                default:
                    return null;
            }
        }

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onCreateDialog(progress_bar_type);
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected Void doInBackground(String... param) {
            VName = param[0];
            // The query carries the installation id and the installed versionCode; for app "shop"
            // and version name "2.1", the request goes to the repository base followed by
            // "shop-2.1.apk?id=...&ver=...".
            String Parameters = "?id=" + AppUtil.getInstallationId(_Cox) + "&ver=" + getVersion();
            final String _Name = String.format(Locale.US, "%s-%s.apk", _AppName, VName);
            try {

                final String PATH = "/download/";

                URL url = new URL(_RepositoryUrl + _Name + Parameters);

                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();

                // this will be useful so that you can show a typical 0-100% progress bar
                int lengthOfFile = c.getContentLength();

                // download the file
                String PATH_ = Environment.getExternalStorageDirectory() + PATH;
                // mkdirs creates the folder if it is missing; a file of the same name already
                // there is overwritten by the output stream.
                File file = new File(PATH_);
                file.mkdirs();

                File outputFile = new File(file, _Name);
                String file_address = outputFile.getAbsolutePath();


                FileOutputStream fos = new FileOutputStream(outputFile);

                InputStream is = c.getInputStream();

                byte[] buffer = new byte[1024];
                int len1 = 0;
                long total = 0;

                // a cancelled download stops here and, cut short, fails the checksum below
                while (!isCancelled() && (len1 = is.read(buffer)) != -1) {
                    // total is a long, so total*100 stays in range for large files; after 512 of
                    // 2048 bytes the published value is 25.
                    total += len1;
                    // no or zero length given: no percentage to show
                    publishProgress(String.valueOf(lengthOfFile > 0 ? (total * 100) / lengthOfFile : 0));
                    fos.write(buffer, 0, len1);
                }

                fos.close();
                is.close();
                // The upper-case hex MD5 is compared case-insensitively with the repository
                // checksum; a mismatch, an unreadable file or a missing checksum deletes the file
                // and returns without installing.
                checkSumDownloadedApk = fileToMD5(file_address);
                if (checkSumDownloadedApk == null || !checkSumDownloadedApk.equalsIgnoreCase(checkSum)) {
                    outputFile.delete();
                    return null;
                }
                // Reported from the background thread, after the checksum matched and before the
                // installer starts.
                statusModeChanged("new");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Points at the same path as outputFile; FLAG_ACTIVITY_NEW_TASK lets startActivity
                // work when _Cox is not an Activity.
                intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + PATH + _Name)), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                _Cox.startActivity(intent);

            } catch (Exception e) {
            }
            // Any exception ends the task like success: null is returned and onPostExecute
            // dismisses the dialog.
            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }


        /**
         * After completing background task
         * Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(Void file_url) {
            // dismiss the dialog after the file was downloaded
            pDialog.dismiss();
            super.onPostExecute(file_url);
        }


    }

    /**
     * Returns its argument unchanged; the modes sent are "new", "sameversion" and "1".
     */
    protected String statusModeChanged(String mode) {
        return mode;
    }


    //<editor-fold desc="Field">

    int last;
    /**
     * VersionName, last, expire and checkSum are set by onPostExecute from the repository line and
     * read later by the expiry dialog's Yes button and by the download.
     */
    String VersionName;
    int expire;
    String checkSum;
    Activity activity;
    Context _Cox;
    String _RepositoryUrl;
    String _RepositoryFile;
    String _AppName;

    /**
     * Upper-case hex MD5 of the latest download, or null if it could not be read.
     */
    String checkSumDownloadedApk;

    /**
     * RepositoryUrl is joined by plain concatenation with RepositoryFile and with APK file names,
     * with no separator added between them.
     */
    public ApplicationUpdateTask(Context context, String RepositoryUrl, String RepositoryFile, String AppName) {
        this._Cox = context;
        this._RepositoryUrl = RepositoryUrl;
        this._RepositoryFile = RepositoryFile;
        this._AppName = AppName;
    }

    //</editor-fold>

    @Override
    protected String[] doInBackground(String... params) {
        // Only the first CRLF-separated line is used; e.g. "57 2.1 0 ABC..." gives code 57, name
        // "2.1", expire 0 and the checksum, while a null response or an empty first line returns
        // null.
        String url = _RepositoryUrl + _RepositoryFile;
        String fileResponse = HttpUtil.requestString(url, HttpUtil.HttpMethod.Get);
        if (fileResponse != null) {
            String line1 = fileResponse.split("\r\n")[0];
            if (line1 != null && line1.length() > 0) {
                String[] params2 = line1.split(" ");
                return params2;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String[] params) {
        if (params != null && params.length > 1) {
            last = Integer.parseInt(params[0]);
            VersionName = params[1];
            // With exactly two fields, last and VersionName are stored but no comparison or
            // download follows.
            if (params.length > 2) {
                expire = Integer.parseInt(params[2]);
                // without a checksum no download passes the check
                checkSum = params.length > 3 ? params[3] : null;
                // If the repository code is newer, e.g. 57 against an installed 55, the download
                // starts and control still falls through to the expiry check.
                if (last == getVersion()) {
                    statusModeChanged("sameversion");
                    return;
                } else if (last > getVersion()) {
                    newVersion(VersionName, last);
                }

                // A repository code older than the installed one reports "1" and skips the expiry
                // dialog.
                if (last < getVersion()) {
                    statusModeChanged("1");
                    return;
                }

                // An expire flag of 1 asks the user: Yes starts the download, No sends them to the
                // home screen.
                if (expire == 1) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(_Cox);
                    builder1.setTitle("انقضای ورژن");
                    builder1.setMessage("این ورژن معتبر نمی باشد آیا تمایل به دریافت نسخه جدید می باشید");
                    builder1.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            newVersion(VersionName, last);

                        }
                    });

                    builder1.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            _Cox.startActivity(intent);
                        }
                    });


                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
            }
        }
        super.onPostExecute(params);
    }

    private void newVersion(String Version_Name, int Version_Code) {
        // The version name becomes execute's argument and names the file; the code only labels the
        // dialog.
        new Update(String.valueOf(Version_Code)).execute(Version_Name);
    }

    /**
     * Returns the installed versionCode, or -1 if the lookup throws, and -1 makes any repository
     * code count as newer.
     */
    private int getVersion() {
        int Version_Code = -1;
        try {
            Version_Code = _Cox.getPackageManager().getPackageInfo(_Cox.getPackageName(), 0).versionCode;
        } catch (Exception msg) {
            msg.printStackTrace();
        }
        return Version_Code;
    }

    /**
     * Streams the file in 1 KiB chunks into an MD5 digest and returns upper-case hex; any open or
     * read failure returns null, and the stream is closed in finally either way.
     */
    public static String fileToMD5(String filePath) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int numRead = 0;
            // The loop runs until read returns -1; reads of zero bytes leave the digest unchanged.
            while (numRead != -1) {
                numRead = inputStream.read(buffer);
                if (numRead > 0)
                    digest.update(buffer, 0, numRead);
            }
            byte[] md5Bytes = digest.digest();
            return convertHashToString(md5Bytes);
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private static String convertHashToString(byte[] md5Bytes) {
        String returnVal = "";
        for (int i = 0; i < md5Bytes.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so byte
            // 0x0A becomes "10a" and then "0a"; 16 bytes give 32 characters.
            returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
        }
        return returnVal.toUpperCase();
    }

}
