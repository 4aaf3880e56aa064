// Working replacement for a small outside helper that no registry serves, written from how the game uses it:
// messages what=3 "id,file,percent" while downloading, 2 "id,file" when whole, 1 "id,error" on failure.
package edu.gvsu.masl.asynchttp;

import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnection {
    private final Handler handler;

    public HttpConnection(Handler handler) {
        this.handler = handler;
    }

    public void file(final String url, final String id) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    String path = connection.getURL().getPath();
                    File file = new File(Environment.getExternalStorageDirectory(), path.substring(path.lastIndexOf('/') + 1));
                    long total = connection.getContentLengthLong();
                    long done = 0;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                send(3, id + "," + file + "," + done * 100 / total);
                            }
                        }
                    }
                    send(2, id + "," + file);
                } catch (Exception e) {
                    send(1, id + "," + e);
                }
            }
        }).start();
    }

    private void send(int what, String text) {
        handler.sendMessage(handler.obtainMessage(what, text));
    }
}
