/*
 * Posts the contact form (name, email, subject, comment, contact=1, device=mobile) to the given
 * URL on a background thread. It then reports the outcome to ContactFragment on the UI thread.
 * Only a response body equal to "send_complete" counts as success.
 */
package com.prinorix.forexpedia.data.network;

import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.prinorix.forexpedia.ui.ContactFragment;

import java.io.IOException;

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
        OkHttpClient client = new OkHttpClient();


        RequestBody body = new FormEncodingBuilder()
                .add("name", name)
                .add("email", email)
                .add("subject", subject)
                .add("comment", comment)
                .add("contact","1")
                .add("device", "mobile")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        try {
            Response response = client.newCall(request).execute();
            result = response.body().string();

        } catch (IOException e) {
            // On failure result stays null, which onPostExecute reports as a failed send.
            e.printStackTrace();
        }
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
        // The comparison runs on the constant, so a null result gives false rather than an
        // exception. Any other text, including an error page, also reports failure through the
        // static sendResult.
        if("send_complete".equals(result))
            ContactFragment.sendResult(true);
        else
            ContactFragment.sendResult(false);
    }
}
