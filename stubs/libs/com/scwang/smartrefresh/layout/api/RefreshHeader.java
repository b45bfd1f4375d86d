/*
 * Small stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh), which no
 * registry here serves. Only the members the app calls are provided.
 */
package com.scwang.smartrefresh.layout.api;

/**
 * A header a RefreshLayout can be given.
 */
public interface RefreshHeader {
}
