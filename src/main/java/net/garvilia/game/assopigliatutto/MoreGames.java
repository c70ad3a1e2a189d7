/*
 * Builds a scrolling column of tappable rows, one per app, filled from UpdateManager at once and
 * again after a remote refresh. The refresh is a chain of callbacks: the version reply decides
 * whether to fetch the list, the list reply saves it and starts one download per missing icon, and
 * iconsPending counts those downloads down so the list is redrawn once after the last one ends,
 * whether it succeeded or failed.
 */
package net.garvilia.game.assopigliatutto;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

import app.update.AppItem;
import app.update.ServerCallback;
import app.update.ServerClient;
import app.update.SslConfig;
import app.update.UpdateManager;
import app.update.UpdatePrefs;
import app.update.VersionClient;
import app.update.VersionListener;

/**
 * The "more games" Activity the menu opens: the app list that UpdateManager keeps, first the
 * bundled update.json (or the list stored by an earlier update). When UpdatePrefs says a check is
 * due, it asks the update server for the list version; a newer one brings the new list and the
 * icons it lacks, and the list shown is then the new one. The server is the "server" entry of the
 * "updater" preferences, else SslConfig.SERVER_URL.
 */
public class MoreGames extends Activity implements VersionListener, ServerCallback {
    public UpdateManager manager;
    public VersionClient versionClient;
    public ServerClient serverClient;
    public LinearLayout list;
    public int iconsPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);

        manager = new UpdateManager(this);
        // The stored list is shown at once so the screen is filled while any check runs.
        manager.refreshVisible();
        showList();
        UpdatePrefs.clearNewBadge(this);

        // recordLaunch decides whether this opening is due for a check; the clients exist only
        // then.
        if (UpdatePrefs.recordLaunch(this)) {
            // The default base is SslConfig.SERVER_URL with a trailing slash; a stored server
            // entry is used as given.
            String url = getSharedPreferences("updater", MODE_PRIVATE).getString("server", SslConfig.SERVER_URL + "/");
            versionClient = new VersionClient(this);
            versionClient.setBaseUrl(url);
            serverClient = new ServerClient(this);
            serverClient.setBaseUrl(url);
            versionClient.fetchListVersion(getPackageName(), this);
        }
    }

    @Override
    protected void onDestroy() {
        // Both clients are made together, so one test covers both; cancelling keeps callbacks from
        // reaching the finished Activity.
        if (versionClient != null) {
            versionClient.cancelAll();
            serverClient.cancelAll();
        }
        super.onDestroy();
    }

    public void showList() {
        list.removeAllViews();
        for (final AppItem item : manager.visibleItems) {
            TextView row = new TextView(this);
            // The language flag picks the name; the row's tap opens the item's link with a VIEW
            // intent, leaving the choice of app to the system.
            row.setText(AssoPigliatutto.isItalian ? item.nameIt : item.name);
            row.setCompoundDrawablesWithIntrinsicBounds(item.drawable, null, null, null);
            row.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.link))));
            list.addView(row);
        }
    }

    @Override
    public void onVersionReceived(JSONObject json, int type) {
        if (manager.checkVersion(json)) {
            serverClient.fetchAppList(getPackageName(), this);
        } else {
            // A list version that is not newer resets the launch tracking, as a successful update
            // does.
            UpdatePrefs.resetLaunchTracking(this);
        }
    }

    @Override
    public void onVersionFailed(int type) {
    }

    @Override
    public void onJsonLoaded(JSONObject json, int type) {
        // Both parsing and saving must succeed; on either failure the launch tracking stays as it
        // was.
        if (!manager.parseAllItems(json) || !manager.saveUpdate(json)) return;
        UpdatePrefs.resetLaunchTracking(this);
        // Set before any download starts, so every callback counts down from the full number.
        iconsPending = manager.missingIcons.size();
        // With no icons missing no callback would come, so the new list is shown here directly.
        if (iconsPending == 0) showFetched();
        while (manager.hasNextIcon()) {
            String path = manager.nextMissingIcon();
            // Stored under the last part of the path, where AppItem.loadFileDrawable looks.
            serverClient.downloadImage(path, path.substring(path.lastIndexOf('/') + 1), this);
        }
    }

    @Override
    public void onJsonFailed(int type) {
    }

    @Override
    public void onImageLoaded(String filename, String remotepath, int type) {
        // Success and failure both count down; whichever is last redraws the list.
        if (--iconsPending == 0) showFetched();
    }

    @Override
    public void onImageFailed(String filename, String remotepath, int type) {
        if (--iconsPending == 0) showFetched();
    }

    @Override
    public void onResultUnknown(int callId) {
    }

    public void showFetched() {
        // Icons load before the list is rebuilt so the new rows get their drawables.
        manager.loadIcons();
        manager.showAll();
        showList();
    }
}
