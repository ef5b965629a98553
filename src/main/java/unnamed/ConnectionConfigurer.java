package unnamed;

import java.net.HttpURLConnection;

/**
 * Called by UpdateConnection.openUpdateConnection on each connection it opens (the first request
 * and every redirect hop) before the request is sent.
 */
public interface ConnectionConfigurer {
	/**
	 * Runs before the request goes out, so request properties set here still apply.
	 */
	void configure(HttpURLConnection connection);
}
