/*
 * Callback that receives the parsed RSSFeed when a feed load finishes.
 */
package si.peldelor.adriamedia.govorise.interfaces;

import si.peldelor.adriamedia.govorise.rss.RSSFeed;

public interface FeedAsyncListener {
	public void onFeedComplete(RSSFeed content);
}
