package com.prinorix.forexpedia.data.network;

import android.os.AsyncTask;
import android.util.Log;

import com.c.a.n;
import com.c.a.t;
import com.c.a.v;
import com.c.a.w;
import com.c.a.x;
import com.prinorix.forexpedia.ui.ContactFragment;

import java.io.IOException;

/**
 * Sends the contact form and reports success to ContactFragment only when the server replies
 * exactly "send_complete".
 */
public class ContactUsTask extends AsyncTask<String, Integer, String> {

    public ContactUsTask(String name, String email, String subject, String comment, String url){
        this.name = name;
        this.email = email;
        this.subject = subject;
        this.comment = comment;
        this.url = url;
    }


    String name;
    String email;
    String subject;
    String comment;
    String url;

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        t client = new t();


        // The constant "contact" = "1" is sent with every request alongside the user fields.
        w body = new n()
                .add("name", name)
                .add("email", email)
                .add("subject", subject)
                .add("comment", comment)
                .add("contact","1")
                .add("device", "mobile")
                .build();
        v request = new v.a_2()
                .url(url)
                .post(body)
                .build();

        try {
            x response = client.newCall(request).execute();
            result = response.body().string();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Logged even when the request failed, in which case result is null.
        Log.d("ContactUsRequest"," response "+result);

        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d("ContactUsRequest"," response: ["+ result +"]");
        // equals is called on the literal so a null result counts as failure instead of throwing.
        if("send_complete".equals(result))
            ContactFragment.sendResult(true);
        else
            ContactFragment.sendResult(false);
    }
}
