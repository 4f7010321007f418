/*
 * Builds the add-comment form, posts it through a CommentTask subclass on tap and reports the
 * reply in a toast. The click listener reads the three inputs at tap time and adds the "link",
 * "type" and "t_id" arguments. The subclass's onPostExecute counts only the reply "send_complete"
 * as sent. The activity and fragment manager are taken in the listener before execute, so the
 * reply handler uses those references instead of asking the fragment again.
 */
package com.prinorix.forexpedia.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.data.network.CommentTask;
import com.prinorix.forexpedia.ui.MainActivity;
import com.prinorix.forexpedia.ui.base.BaseFragment;

/**
 * Add-comment screen opened by message 13: a form with name, email and comment, posted to the
 * "link" argument together with the "type" and "t_id" arguments.
 */
public class TermListFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 16: set the screen title
        MainActivity.messageHandler.sendMessage(MainActivity.messageHandler.obtainMessage(16, getString(R.string.add_comment)));
        View view = inflater.inflate(R.layout.fragment_add_comment, container, false);
        final EditText nameInput = (EditText) view.findViewById(R.id.comment_name);
        final EditText emailInput = (EditText) view.findViewById(R.id.comment_email);
        final EditText commentInput = (EditText) view.findViewById(R.id.comment_text);
        // The fragment must be created with arguments; a key missing from them is passed to
        // CommentTask as null.
        final Bundle args = getArguments();
        view.findViewById(R.id.comment_send).setOnClickListener(v -> {
            final Context context = getActivity();
            final FragmentManager fragmentManager = getFragmentManager();
            new CommentTask(nameInput.getText().toString(), emailInput.getText().toString(),
                    commentInput.getText().toString(), args.getString("link"), args.getString("type"),
                    args.getString("t_id")) {
                @Override
                protected void onPostExecute(String response) {
                    // Sent only when the server replies "send_complete"; null means the request failed
                    boolean sent = "send_complete".equals(response);
                    Toast.makeText(context, sent ? R.string.comment_sent : R.string.comment_failed, Toast.LENGTH_SHORT).show();
                    if (sent) {
                        // On success the top back-stack entry is popped; on failure the form keeps
                        // the typed text for another try.
                        fragmentManager.popBackStack();
                    }
                }
            }.execute();
        });
        return view;
    }
}
