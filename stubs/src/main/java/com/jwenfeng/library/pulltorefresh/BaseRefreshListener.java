// Replacement for the pull-to-refresh library's listener in this project, written from the
// app's callers; not the library itself.
package com.jwenfeng.library.pulltorefresh;

/**
 * Told when the user pulls the list down at its top (refresh) or up at its bottom (loadMore).
 */
public interface BaseRefreshListener {

    void refresh();

    void loadMore();
}
