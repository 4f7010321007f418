/*
 * Downloads a file from a URL into a ForexPedia folder under external storage, saving it under the
 * given file name on a background thread. doInBackground returns "ok" after a full copy, "" when
 * the URL is empty, and null when any IOException occurs.
 */
package com.prinorix.forexpedia.data.network;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImageDownloadTask extends AsyncTask<String, Integer, String> {

    String url = "";
    String fileName;

    public ImageDownloadTask(String url, String fileName){
        this.fileName = fileName;
        this.url = url;
    }

    @Override
    protected String doInBackground(String... params) {


        Log.d("DownloadImage","downloading!");
        if(!url.equals("")){
            try{
                URL imageUrl = new URL(url);
                String base = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ForexPedia";
                Log.d("DownloadImage"," base "+base);
                // The mkdirs result is ignored because it is also false when the folder already
                // exists; a real failure shows up when the file is opened.
                new File(base).mkdirs();
                File file = new File(base,fileName);
                // Try-with-resources closes both streams even when the read or write throws. An
                // existing file with the same name is overwritten.
                try (InputStream in = imageUrl.openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[2048];
                    // Bytes are copied in 2048-byte chunks until read returns -1 at the end of the
                    // stream.
                    for (int len; (len=in.read(buffer)) != -1;) {
                        out.write(buffer, 0, len);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // a failed copy is not reported as "ok"
                return null;
            }}
        else return "";
        Log.d("DownloadImage"," ololo");
        return "ok";
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
