/*
 * Keeps one lazily created shared client and declares the listener that receives a result string
 * or an error message.
 */
package com.app.statistics;

import app.stats.RemoteFetcher;

public class StatisticsClient {

    public static StatisticsClient instance;
    public RemoteFetcher fetcher = null;

    public static StatisticsClient getInstance() {
        if (instance == null) {
            synchronized (StatisticsClient.class) {
                // Rechecked under the lock so two threads that both saw null create only one
                // instance.
                if (instance == null) {
                    instance = new StatisticsClient();
                }
            }
        }
        return instance;
    }


    public interface ResultListener {
        void onSuccess(String resultStr);

        void onError(String error);

    }
}
