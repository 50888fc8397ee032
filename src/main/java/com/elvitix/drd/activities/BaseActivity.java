/*
 * Base for the app's screens. It installs a shared frame with a nav bar and a content area, and
 * redirects setContentView so a subclass's layout is inflated into that content area. A subclass
 * must call super.onCreate before its own setContentView, because pageContent is found there. It
 * also provides helpers for alert messages, a single progress dialog and a check that required
 * text fields are filled.
 */
package com.elvitix.drd.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitix.drd.R;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {


    TextView titleView;
    ImageView backButton;
    FrameLayout navFrame;
    ImageView leftImageButton;
    ImageView rightImageButton;
    TextView leftTextButton;
    TextView rightTextButton;
    ViewGroup pageContent;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // super.setContentView is needed here, because this class overrides setContentView to
        // inflate into pageContent, which is not found until this frame exists.
        super.setContentView(R.layout.activity_base);

        titleView = (TextView) findViewById(R.id.navBarTitle);
        backButton = (ImageView) findViewById(R.id.backButton);
        navFrame = (FrameLayout) findViewById(R.id.navBar);
        rightImageButton = (ImageView) findViewById(R.id.rightImageButton);
        leftImageButton = (ImageView) findViewById(R.id.leftImageButton);
        rightTextButton = (TextView) findViewById(R.id.rightTextButton);
        leftTextButton = (TextView) findViewById(R.id.leftTextButton);

        leftImageButton.setVisibility(View.VISIBLE);
        pageContent = (ViewGroup) findViewById(R.id.pageContent);

        leftTextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // RESULT_CANCELED tells a caller waiting in startActivityForResult that the screen
                // was left without a result.
                BaseActivity.this.setResult(Activity.RESULT_CANCELED);
                BaseActivity.this.finish();

            }
        });

        // Hidden by default. A subclass that shows it gets the cancel handler set above.
        leftTextButton.setVisibility(View.INVISIBLE);


        backButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

    }


    /**
     * Inflating with a root attaches the layout as children of pageContent, below the nav bar. If
     * pageContent is still null, nothing is attached.
     */
    @Override public void setContentView(int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(layoutId, pageContent);
    }

    public void showMessage(String title, String message) {
        Resources res = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        builder.setTitle(title).setMessage(message);
        builder.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * Resolves both string ids and passes the text to the String version.
     */
    public void showMessage(int titleStringId, int messageStringId) {
        Resources res = getResources();
        showMessage(res.getString(titleStringId), res.getString(messageStringId));
    }

    class APIResponseHandler {
        public void onResponse(String response) {
        }
    }

    void showProgress(int stringId) {
        // Dismisses any dialog still shown first, so at most one progress dialog is tracked at a
        // time.
        hideProgress();
        // The title comes from stringId and the message is empty. The last argument makes the
        // progress indeterminate.
        progressDialog = ProgressDialog.show(this,
                getString(stringId),
                "", true);
    }

    void hideProgress() {

        // Does nothing when no dialog is shown. If dismiss throws IllegalArgumentException, the
        // exception is swallowed and the field stays set.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

        } catch (IllegalArgumentException e) {
            // Do Nothing.
        }

    }



    /**
     * Returns false when any field's text is empty; whitespace counts as text. Each field needs a
     * hint, because toString is called on the hint of every empty field.
     */
    boolean validateInput(EditText[] requiredFields) {
        List<String> missing = new ArrayList<>();
        for (EditText field : requiredFields) {
            if (field.getText().toString().length() == 0) {
                missing.add(field.getHint().toString());
            }
        }
        boolean valid = true;
        if (missing.size() > 0) {
            valid = false;

            StringBuilder sb = new StringBuilder();
            String delim = "";
            for (String s : missing) {
                sb.append(delim).append(s);
                delim = "\n";
            }
        }

        return valid;
    }
}
