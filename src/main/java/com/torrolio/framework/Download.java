/*
 * Runs one file download through the system DownloadManager and reports its progress to an
 * IDownload listener. The constructor does all the setup: it registers a completion receiver,
 * enqueues the request into the app's external Downloads folder, can show a progress dialog, and
 * starts a thread that polls the status. Both the receiver and the poll thread call UpdateStatus.
 * That method reads the download's row, turns its status into listener callbacks, and returns
 * whether polling should go on. The result is written into _isDownloading, which ends the poll
 * loop. Clear cancels the download and unregisters the receiver, while onDestroy only unregisters
 * it.
 */
package com.torrolio.framework;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.torrolio.jbgplayer.MainActivity;

import java.net.URI;
import java.net.URISyntaxException;

public final class Download {

    private static final String LOG_TAG = "Download";
    private DownloadManager _downloadManager;
    /**
     * Id returned by enqueue, with 0 meaning no download. The receiver matches broadcasts against
     * it, and Clear resets it to 0 after removing the download.
     */
    private long _enqueue;
    private IDownload _listener;
    private BroadcastReceiver _receiver;
    private String _url;
    private String _filename;
    private String _title;
    private String _description;
    /**
     * Static, so it is shared by every Download object. It is set true by each constructor and
     * cleared when UpdateStatus returns false, which stops both the poll loop and the receiver's
     * status checks.
     */
    private static boolean _isDownloading;
    private ModalProgressDialog _mProgressDialog;
    private boolean _spinner;
    /**
     * Total size in bytes, taken from the first positive total seen in UpdateSpinner. It stays 0
     * until then, and once set it fixes the dialog's maximum.
     */
    private long _length;
    /**
     * Label that UpdateSpinner puts into the dialog title while the download is paused.
     */
    private String _paused;
    /**
     * True while the dialog shows the paused title. It also slows polling from 1 s to 3 s.
     */
    private boolean _wasPaused;

    public Download(
            String url,
            String filename,
            IDownload listener,
            String title,
            String description,
            String paused,
            boolean spinner) {
        _url = url;
        _filename = filename;
        _listener = listener;
        _title = title;
        _description = description;
        _paused = paused;
        _spinner = spinner;
        _wasPaused = false;

        // Set before the receiver and the thread exist, so the first poll and the first broadcast
        // are both acted on.
        _isDownloading = true;

        _length = 0;

        // set up brodcast reciever to get notified of the download of a file
        _receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    // The completion broadcast is sent for every download on the device, so only
                    // the one whose id matches this object's is handled.
                    if (downloadId == _enqueue) {
                        if(_isDownloading) {
                            _isDownloading = UpdateStatus();
                        }
                    }
                }
            }
        };

        Activity activity = MainActivity.getContext();
        // The receiver is registered before enqueue, so a completion broadcast sent soon after
        // enqueueing can still reach it.
        activity.registerReceiver(_receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        _downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        try
        {
            // Roaming is not allowed. The file is saved as _filename under the app-specific
            // external Downloads directory.
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(_url))
                    .setAllowedOverRoaming(false)
                    .setTitle(_title)
                    .setDescription(_description)
                    .setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, _filename);

            // hand the request to the download manager and get an item reference
            _enqueue = _downloadManager.enqueue(request);

            // show the download progress
            if (_spinner) {
                ShowSpinner();
            }
        }
        catch (IllegalStateException e)
        {
            // A failure here is reported with an empty filename and zero sizes. The method then
            // returns before the poll thread starts, so no status callbacks follow.
            _listener.onFailed("", 0, 0 , /*reason*/"ERROR_SETTING_DESTINATION", "assets_download_error_message");
            return;
        }

        // make a thread to poll status (every second, every three seconds while paused)
        new Thread(new Runnable() {

            @Override
            public void run() {
                while(_isDownloading) {
                    try {
                        Thread.sleep(_wasPaused ? 3000 : 1000);
                        // Checked again after the sleep, because the receiver may have finished
                        // the download while this thread slept.
                        if(_isDownloading)
                        {
                            _isDownloading = UpdateStatus();
                        }
                    }
                    catch (Exception e) {
                        // Any exception is dropped and the loop keeps going as long as
                        // _isDownloading is true.
                        e.getLocalizedMessage();
                    }
                }
            }
        }).start();
    }

    /**
     * Unregisters only, so it neither cancels the download nor stops polling. Nulling _receiver
     * lets a second call do nothing.
     */
    public void onDestroy() {
        Context ctx = MainActivity.getContext();
        if (_receiver != null && ctx != null) {
            ctx.unregisterReceiver(_receiver);
            _receiver = null;
        }
    }

    /**
     * After remove, a query no longer returns this download's row, so the next UpdateStatus
     * returns false and polling stops.
     */
    public void Clear() {
        // cancel the download
        if (_enqueue != 0) {
            _downloadManager.remove(_enqueue);
            _enqueue = 0;
        }

        // unregister the reciever
        onDestroy();
    }

    // check the status of the download if there is one in progress
    private boolean UpdateStatus()
    {
        // Stays false when there is no cursor, no row or no listener, so any of these ends
        // polling.
        boolean shouldContinue = false;

        // query the download manager for the status of the download
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(_enqueue);
        Cursor c = _downloadManager.query(query);

        if (c != null && c.moveToFirst() && _listener != null) {
            shouldContinue = true;

            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = c.getInt(columnIndex);
            String localUri_filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            long bytes_so_far = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long bytes_total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

            if (DownloadManager.STATUS_SUCCESSFUL == status) {

                // strip the file:// from the URI
                URI uri = null;
                try {
                    uri = new URI(localUri_filename);
                } catch (URISyntaxException ex) {

                }

                _listener.onCompleted(uri.getPath(), bytes_so_far, bytes_total);
                HideSpinner();
                shouldContinue = false;
            }
            else if (DownloadManager.STATUS_FAILED == status)
            {
                String reason = c.getString(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                _listener.onFailed(localUri_filename, bytes_so_far, bytes_total, /*reason*/reason, "assets_download_error_message");
                HideSpinner();
                shouldContinue = false;
            }
            else if (DownloadManager.STATUS_PAUSED == status)
            {
                // For a paused download the reason column is read as an int, so it can be compared
                // with ERROR_INSUFFICIENT_SPACE.
                int pausedReasonCode = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                if (pausedReasonCode == DownloadManager.ERROR_INSUFFICIENT_SPACE) {
                    // not enough space to finish, so drop the download and report failure
                    _downloadManager.remove(_enqueue);
                    _listener.onFailed(localUri_filename, bytes_so_far, bytes_total, /*reason*/"ERROR_INSUFFICIENT_SPACE", "assets_download_error_message_size");
                    HideSpinner();
                    shouldContinue = false;
                }
                else
                {
                    // Any other pause reason is passed on as text, and shouldContinue stays true
                    // so polling goes on at the slower rate.
                    String reason = c.getString(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                    _listener.onPaused(localUri_filename, bytes_so_far, bytes_total, reason);
                    UpdateSpinner(bytes_so_far, bytes_total, true, reason);
                }

            }
             else if (DownloadManager.STATUS_RUNNING == status)
             {
                 _listener.onProgress(localUri_filename, bytes_so_far, bytes_total);
                 UpdateSpinner(bytes_so_far, bytes_total, false, null);
            }
            else if (DownloadManager.STATUS_PENDING == status)
            {
                // A pending download only notifies the listener and does not update the dialog.
                _listener.onPending(localUri_filename);
            }
            // The cursor is closed only inside this branch.
            c.close();
        }

        return shouldContinue;
    }

    // show the spinner dialog
    private void ShowSpinner() {

        // Checked again here, so the dialog is created only when the caller asked for one.
        if (_spinner) {
            _mProgressDialog = new ModalProgressDialog(MainActivity.getContext());
            _mProgressDialog.setTitle(_title);
            _mProgressDialog.setMessage(_description);
            // The dialog starts out indeterminate, and its number format shows both progress and
            // maximum in whole MiB.
            _mProgressDialog.setIndeterminate(true);
            _mProgressDialog.setProgressNumberFormat("%d MiB / %d MiB");
            _mProgressDialog.setProgressStyle(0);
            // Not cancelable, so the dialog closes only through HideSpinner.
            _mProgressDialog.setCancelable(false);
            _mProgressDialog.show();
        }
    }

    // hide the spinner dialog
    private void HideSpinner() {
        // Null when no dialog was shown, in which case nothing happens.
        if (_mProgressDialog != null) {
            _mProgressDialog.dismiss();
        }
    }

    // update the spinner dialog
    private void UpdateSpinner(final long downloaded, final long length, final boolean paused, final String reason) {

        if (_mProgressDialog != null) {

            // always execute this on the UI thread
            MainActivity.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // 1,048,576 bytes.
                    long megabyte = 1024 * 1024;

                        // if this is the first total length update, set the dialog to show the progress in MiB
                    if (_length == 0 && length > 0) {
                        // Integer division, e.g. 52,428,800 bytes gives a maximum of 50. Any total
                        // under 1 MiB gives 0.
                        _mProgressDialog.setMax((int)(length / megabyte));
                        _length = length;
                    }

                    // update the progress
                    if (downloaded > 0 && _length > 0) {
                        // e.g. 31,457,280 bytes gives a progress of 30. Progress is set only once
                        // the maximum has been fixed.
                        _mProgressDialog.setProgress((int)(downloaded / megabyte));
                    }

                    // The title changes only when the paused state changes, e.g. from "Title" to
                    // "Title - <label>: <reason>", and not on every poll.
                    if (paused && !_wasPaused) {
                        _mProgressDialog.setTitle(_title + " - " + _paused + ": " + reason);
                        _wasPaused = true;
                    }

                    if (!paused && _wasPaused) {
                        _mProgressDialog.setTitle(_title);
                        _wasPaused = false;
                    }
                }
            });
        }
    }
}
