/*
 * Sends one statistics event per call as an asynchronous GET request whose result is only logged.
 * init must run before statistics, because it stores the base URL, app name and channel and puts
 * the RemoteFetcher on the StatisticsClient singleton that statistics then calls. statistics
 * builds the whole URL itself, encoding each value, and getMac supplies a device id that is
 * created once and then reused.
 */
package com.app.statistics;

import android.content.Context;
import android.net.Uri;

import java.util.UUID;

import app.stats.PreferenceStore;
import app.stats.RemoteFetcher;
import app.stats.StatisticsLog;
import retrofit2.Retrofit;

/**
 * Events are sent as GET {baseUrl}api/statistics?soft=&channel=&device_id=&father_node=&event=
 * through StatisticsClient's RemoteFetcher. When the system property "app.server" is set it
 * replaces the base URL given to init, read at each event.
 */
public class AppStatistics {

    /**
     * These start empty, so an event sent before init has an empty base and empty soft and channel
     * values.
     */
    private static String baseUrl = "";
    private static String softName = "";
    private static String channel = "";

    public static void init(Context context, String baseUrl, String softName, String channel, boolean isDebug) {
        AppStatistics.baseUrl = baseUrl;
        AppStatistics.softName = softName;
        AppStatistics.channel = channel;
        StatisticsLog.enabled = isDebug;
        // Retrofit rejects a base URL whose path does not end in "/", and statistics appends
        // "api/statistics" straight onto baseUrl, so the value passed to init needs that trailing
        // slash.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).build();
        StatisticsClient.getInstance().fetcher = retrofit.create(RemoteFetcher.class);
    }

    public static void statistics(Context context, final String fatherNode, final String event) {
        String server = System.getProperty("app.server");
        String base = server == null || server.isEmpty() ? baseUrl : server + "/";
        // Each value is Uri.encoded, so spaces or "&" cannot split the query. Example: the event
        // "open app" is sent as "open%20app".
        String url = base + "api/statistics?soft=" + Uri.encode(softName) + "&channel=" + Uri.encode(channel)
                + "&device_id=" + Uri.encode(getMac(context)) + "&father_node=" + Uri.encode(fatherNode)
                + "&event=" + Uri.encode(event);
        // The request is queued and the method returns at once; both outcomes are only logged, and
        // nothing retries.
        StatisticsClient.getInstance().fetcher.fetchUrl(url).enqueue(new ResponseCallback(StatisticsClient.getInstance(),
                new StatisticsClient.ResultListener() {
                    @Override
                    public void onSuccess(String resultStr) {
                        StatisticsLog.log(fatherNode + " " + event + ": " + resultStr);
                    }

                    @Override
                    public void onError(String error) {
                        StatisticsLog.log(fatherNode + " " + event + " failed: " + error);
                    }
                }));
    }

    /**
     * The device id: a random UUID made on first use and kept in the statistics preferences.
     */
    public static String getMac(Context context) {
        // An empty stored value means no id exists yet; the new UUID is saved, so every later call
        // reuses the same id.
        String id = PreferenceStore.getStoredString(context, "device_id");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            PreferenceStore.putStoredString(context, "device_id", id);
        }
        return id;
    }
}
