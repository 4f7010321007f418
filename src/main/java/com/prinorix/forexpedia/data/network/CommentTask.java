package com.prinorix.forexpedia.data.network;

import android.os.AsyncTask;
import android.util.Log;

import com.c.a.n;
import com.c.a.t;
import com.c.a.v;
import com.c.a.w;
import com.c.a.x;

import java.io.IOException;

/**
 * Posts a comment form and returns the raw response body, or null when the request throws an
 * IOException; subclasses decide what to do with the result in onPostExecute.
 */
public abstract class CommentTask extends AsyncTask<String, Integer, String> {

    public CommentTask(String name, String email, String comment, String url, String type, String idType) {
        this.name = name;
        this.email = email;
        this.type = type;
        this.url = url;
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
        t client = new t();

        // Field order in the form body is fixed here; "device" is always sent as "mobile".
        w formBody = new n()
                .add("device", "mobile")
                .add("name", name)
                .add("email", email)
                .add("comment", comment)
                .add("id", id)
                .add("type", type)
                .build();
        v request = new v.a_2()
                .url(url)
                .post(formBody)
                .build();

        try {
            x response = client.newCall(request).execute();
            resp = response.body().string();
            Log.d("CommentRequest", " response " + resp);

        } catch (IOException e) {
            // request failed, null is returned
        }

        // Null here means the request failed with an IOException.
        return resp;
    }

}
