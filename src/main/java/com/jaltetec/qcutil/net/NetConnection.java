package com.jaltetec.qcutil.net;

import com.jaltetec.qcutil.Progressable;
import com.jaltetec.qcutil.io.File;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A connection to a URL which can be checked and downloaded.
 */
public class NetConnection {

    private URL url;

    public NetConnection(URL url) {

        this.url = url;
    }

    /**
     * Connects to the URL.
     * 
     * @param progressable Told the status and the percent done; may be null.
     * @throws IOException If the URL can't be reached.
     */
    public void touch(Progressable progressable) throws IOException {

        File.report(progressable, "Connecting to " + url, 0);
        URLConnection connection = url.openConnection();
        // For HTTP, getResponseCode sends the request. Only 400 and above fail, so 2xx and 3xx
        // pass.
        connection.connect();
        // Other URLs, such as file URLs, count as reachable once connect() succeeds.
        if (connection instanceof HttpURLConnection) {
            int responseCode = ((HttpURLConnection) connection).getResponseCode();
            ((HttpURLConnection) connection).disconnect();
            if (responseCode >= 400) {
                throw new IOException(url + " answered " + responseCode);
            }
        }
        File.report(progressable, "Connected to " + url, 100);
    }

    /**
     * Writes the body of the URL into the <code>target</code> file.
     * 
     * @param target The file to write.
     * @param progressable Told the status and the percent done; may be null.
     * @throws IOException If the download fails.
     */
    public void download(File target, Progressable progressable) throws IOException {

        File.report(progressable, "Downloading " + url, 0);
        // For HTTP an error status throws here, so no error page is written into target.
        InputStream in = url.openStream();
        try {
            // Overwrites target. A copy that fails midway can leave a partial file.
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            in.close();
        }
        File.report(progressable, "Downloaded " + url, 100);
    }

}
