/*
 * Asks the URL shortener API to shorten a long URL by posting it as the form field longUrl. It
 * parses the JSON reply and returns its "id" field, which is the short link. doInBackground
 * returns null if the request fails with an IOException or the reply cannot be parsed.
 * onPostExecute only calls the superclass, so callers must read the result some other way, for
 * example through get().
 */
package com.prinorix.forexpedia.data.network;

import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkShortenTask extends AsyncTask<String, String, String> {

    String longUrl;

    public LinkShortenTask(String longUrl){
        this.longUrl = longUrl;
    }

    @Override
    protected String doInBackground(String... params) {
        String shortId = null;
        OkHttpClient client = new OkHttpClient();

       try {
       RequestBody body = new FormEncodingBuilder()
            .add("longUrl", longUrl)
            .build();
        Request request = new Request.Builder()
            .url("https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY")
            .post(body)
            .build();
            Response response = client.newCall(request).execute();
           // getString throws JSONException when the reply has no "id" field, such as an error
           // object; the method then falls through and returns null.
           JSONObject json = new JSONObject(response.body().string());
           shortId =  json.getString("id");
           Log.d("ShortenLink"," id "+ shortId);

        } catch (IOException e) {}
          catch (JSONException e) {
              e.printStackTrace();
            }
        return shortId;
        }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}
