package com.prinorix.forexpedia.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.data.network.ContactUsTask;
import com.prinorix.forexpedia.ui.base.BaseFragment;

/**
 * Contact form: name, email, subject and message, sent by ContactUsTask to the contact URL; the
 * task reports back through sendResult.
 */
public class ContactFragment extends BaseFragment {

    /**
     * The form on screen, which sendResult reports to; null while none is shown.
     */
    private static ContactFragment shown;

    private EditText nameInput, emailInput, subjectInput, commentInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 16: set the screen title
        MainActivity.messageHandler.sendMessage(MainActivity.messageHandler.obtainMessage(16, getString(R.string.contact)));
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        nameInput = (EditText) view.findViewById(R.id.contact_name);
        emailInput = (EditText) view.findViewById(R.id.contact_email);
        subjectInput = (EditText) view.findViewById(R.id.contact_subject);
        commentInput = (EditText) view.findViewById(R.id.contact_comment);
        // The fields are read at the tap, so the task sends what was typed then. Each tap starts a
        // new task, even while an earlier one is still running.
        view.findViewById(R.id.contact_send).setOnClickListener(v -> new ContactUsTask(
                nameInput.getText().toString(), emailInput.getText().toString(),
                subjectInput.getText().toString(), commentInput.getText().toString(),
                getString(R.string.contact_url)).execute());
        // Set only after the view is built, so sendResult reports to the form created last.
        shown = this;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view so sendResult never writes into destroyed fields; a result that
        // arrives while no form is shown is dropped.
        shown = null;
    }

    /**
     * Tells the user whether the message went; a sent message clears the form.
     */
    public static void sendResult(boolean sent) {
        if (shown == null) {
            return;
        }
        Toast.makeText(shown.getActivity(), sent ? R.string.contact_sent : R.string.contact_failed, Toast.LENGTH_SHORT).show();
        if (sent) {
            shown.nameInput.setText("");
            shown.emailInput.setText("");
            shown.subjectInput.setText("");
            shown.commentInput.setText("");
        }
    }
}
