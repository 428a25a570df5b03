/*
 * Stand-in setting for Facebook's server: named by java.protocol.handler.pkgs=local.net, it opens
 * https URLs as plain http to the same host and path, where the Facebook server stand-in listens.
 */
package local.net.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
	}
}
