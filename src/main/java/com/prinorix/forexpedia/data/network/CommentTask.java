/*
 * Sends a user comment as a form POST on a background thread. The constructor stores the fields,
 * and doInBackground posts them with device=mobile to the given URL. It returns the response body
 * as text, or null when the call throws an IOException. The class is abstract and does not
 * override onPostExecute, so what happens with the result is up to each subclass.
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

public abstract class CommentTask extends AsyncTask<String, Integer, String> {

    public CommentTask(String name, String email, String comment, String url, String type, String idType) {
        this.name = name;
        this.email = email;
        this.type = type;
        this.url = url;
        // The idType argument is stored in id and sent as the form field "id".
        this.id = idType;
        this.comment = comment;
    }


    String name;
    String comment;
    String email;
    String url;
    String type;
    String id;


    @Override
    protected String doInBackground(String... params) {
        String resp = null;
        OkHttpClient client = new OkHttpClient();

        // The execute() arguments are ignored; every value comes from the fields set in the
        // constructor.
        RequestBody formBody = new FormEncodingBuilder()
                .add("device", "mobile")
                .add("name", name)
                .add("email", email)
                .add("comment", comment)
                .add("id", id)
                .add("type", type)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        try {
            Response response = client.newCall(request).execute();
            // OkHttp returns a response for non-success HTTP statuses too, so an error page body
            // is passed on like any other result.
            resp = response.body().string();
            Log.d("CommentRequest", " response " + resp);

        } catch (IOException e) {
            // request failed, null is returned
        }

        return resp;
    }

}
