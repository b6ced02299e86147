/*
 * Stand-in for the GameAnalytics SDK (an analytics service): see GameAnalytics.java and README.
 */
package com.gameanalytics.sdk;

public enum GAAdAction {
    Show, Clicked, FailedShow
}
