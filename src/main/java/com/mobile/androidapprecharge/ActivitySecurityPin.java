/*
 * Runs a four-digit PIN pad: the keypad views feed digits into mPasswordField, and four circle
 * images show how many digits are entered. The "Type" intent extra sets the title and decides what
 * happens on the fourth digit. With Login, the entry is compared with the stored HomePin and
 * either opens Dashboard or resets the field. With any other Type, the PIN is passed on to
 * ActivitySecurityPinConfirm. Every key press goes through onClick, which edits the field and then
 * calls keyPress to redraw the circles and check for completion.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActivitySecurityPin extends AppCompatActivity implements View.OnClickListener {
    private EditText mPasswordField;
    ImageView  imageview_circle1, imageview_circle2, imageview_circle3, imageview_circle4;
    TextView tv_title,tv_forgot_pin;
    SharedPreferences SharedPrefs;
    CustomProgress customProgress;
    /**
     * Type is compared with equalsIgnoreCase in onCreate and keyPress, so it must not be null.
     */
    String Type="";
    AlertDialog alertDialog ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_pin);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();
        // getStringExtra returns null when the extra is missing, which would make the title check
        // below throw.
        Type = getIntent().getStringExtra("Type");

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_forgot_pin = (TextView) findViewById(R.id.tv_forgot_pin);
        imageview_circle1 = (ImageView) findViewById(R.id.imageview_circle1);
        imageview_circle2 = (ImageView) findViewById(R.id.imageview_circle2);
        imageview_circle3 = (ImageView) findViewById(R.id.imageview_circle3);
        imageview_circle4 = (ImageView) findViewById(R.id.imageview_circle4);
        // A Type other than Create, Edit or Login keeps the title from the layout and follows the
        // confirm path in keyPress.
        if (Type.equalsIgnoreCase("Create")) {
            tv_title.setText("Create Security PIN");
        } else if (Type.equalsIgnoreCase("Edit")) {
            tv_title.setText("New Security PIN");
        } else if (Type.equalsIgnoreCase("Login")) {
            tv_title.setText("Enter PIN");
        }
        initViews();
        tv_forgot_pin.setPaintFlags(tv_forgot_pin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Opens the OTP screen with Type "Edit". This activity is not finished, so it stays
        // underneath.
        tv_forgot_pin.setOnClickListener(view -> {
            Intent i = new Intent(ActivitySecurityPin.this, ActivityForgotOTP.class);
            i.putExtra("Type","Edit");
            startActivity(i);
        });
    }

    /**
     * All twelve keys share this activity's onClick. Digit keys are identified there by their tag,
     * while clear and backspace are identified by view id.
     */
    private void initViews() {
        mPasswordField = (EditText) findViewById(R.id.password_field);
        TextView t9_key_0 = (TextView) findViewById(R.id.t9_key_0);
        TextView t9_key_1 = (TextView) findViewById(R.id.t9_key_1);
        TextView t9_key_2 = (TextView) findViewById(R.id.t9_key_2);
        TextView t9_key_3 = (TextView) findViewById(R.id.t9_key_3);
        TextView t9_key_4 = (TextView) findViewById(R.id.t9_key_4);
        TextView t9_key_5 = (TextView) findViewById(R.id.t9_key_5);
        TextView t9_key_6 = (TextView) findViewById(R.id.t9_key_6);
        TextView t9_key_7 = (TextView) findViewById(R.id.t9_key_7);
        TextView t9_key_8 = (TextView) findViewById(R.id.t9_key_8);
        TextView t9_key_9 = (TextView) findViewById(R.id.t9_key_9);
        TextView t9_key_clear = (TextView) findViewById(R.id.t9_key_clear);
        TextView t9_key_backspace = (TextView) findViewById(R.id.t9_key_backspace);
        t9_key_0.setOnClickListener(this);
        t9_key_1.setOnClickListener(this);
        t9_key_2.setOnClickListener(this);
        t9_key_3.setOnClickListener(this);
        t9_key_4.setOnClickListener(this);
        t9_key_5.setOnClickListener(this);
        t9_key_6.setOnClickListener(this);
        t9_key_7.setOnClickListener(this);
        t9_key_8.setOnClickListener(this);
        t9_key_9.setOnClickListener(this);
        t9_key_clear.setOnClickListener(this);
        t9_key_backspace.setOnClickListener(this);
    }


    /**
     * The keyboard is requested only if the view accepts focus. SHOW_FORCED asks the system to
     * show it even when it would not do so on its own.
     */
    public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Fills one circle per entered digit from the left. For example, a length of 2 fills circles 1
     * and 2 and empties 3 and 4. Lengths above 4 match no branch, and onClick prevents them.
     */
    public void keyPress() {
        if (mPasswordField.getText().toString().length() == 0) {
            imageview_circle1.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle));
            imageview_circle2.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle));
            imageview_circle3.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle));
            imageview_circle4.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle));

        } else if (mPasswordField.getText().toString().length() == 1) {
            imageview_circle1.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle2));
            imageview_circle2.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle));
            imageview_circle3.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle));
            imageview_circle4.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle));

        } else if (mPasswordField.getText().toString().length() == 2) {
            imageview_circle1.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle2));
            imageview_circle2.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle2));
            imageview_circle3.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle));
            imageview_circle4.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle));

        } else if (mPasswordField.getText().toString().length() == 3) {
            imageview_circle1.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle2));
            imageview_circle2.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle2));
            imageview_circle3.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle2));
            imageview_circle4.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle));

        } else if (mPasswordField.getText().toString().length() == 4) {
            imageview_circle1.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle2));
            imageview_circle2.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle2));
            imageview_circle3.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle2));
            imageview_circle4.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle2));
            // Any Type other than Login, including Create and Edit, takes the else branch and
            // sends the PIN for confirmation.
            if (Type.equalsIgnoreCase("Login")) {
                // The stored PIN defaults to null, and equalsIgnoreCase(null) is false, so with no
                // HomePin saved every entry gets "Wrong PIN!!!".
                if (mPasswordField.getText().toString().equalsIgnoreCase(SharedPrefs.getString("HomePin", null))) {
                    finish();
                    Intent i = new Intent(ActivitySecurityPin.this, Dashboard.class);
                    // CLEAR_TOP reuses an existing Dashboard in the task and removes activities
                    // above it. finish() also takes this screen off the stack.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                    Toast.makeText(ActivitySecurityPin.this, "Wrong PIN!!!", Toast.LENGTH_SHORT).show();
                    // Clearing the field and calling keyPress again redraws all four empty
                    // circles. The nested call hits the length-0 branch and does not recurse
                    // further.
                    mPasswordField.setText(null);
                    keyPress();
                }
            } else {
                // The four digits travel as "Data" together with the original Type. This screen
                // stays open with four digits entered, so further digit presses are ignored until
                // backspace or clear is used.
                Intent i = new Intent(ActivitySecurityPin.this, ActivitySecurityPinConfirm.class);
                i.putExtra("Type", Type);
                i.putExtra("Data", "" + mPasswordField.getText().toString());
                startActivity(i);
            }
        }
    }


    private void showCustomDialog(String messagetxt) {

        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        // Stored in a field, so each call replaces the reference that the OK listener reads when
        // it is pressed.
        alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(view -> alertDialog.dismiss());

    }

    /**
     * Returns the first child's text of the first element named tag, or "" if that element is
     * empty. It throws if the tag does not occur at all.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String OperatorRef = "";
        if (node != null) {
            OperatorRef = nodes.item(0).getNodeValue();
        }
        return OperatorRef;
    }


    @Override
    public void onClick(View v) {
        // Digit keys carry the tag "number_button" and their label text is appended as typed, so
        // each such key's label must be a single digit.
        if (v.getTag() != null && "number_button".equals(v.getTag())) {
            // Enforces the four-digit limit. A fifth press returns early without redrawing,
            // because the circles already show four.
            if (mPasswordField.getText().toString().length() == 4) {
                return;
            } else {
                mPasswordField.append(((TextView) v).getText());
            }
            keyPress();
        } else {
            switch (v.getId()) {
                case R.id.t9_key_backspace:
                    Editable editable = mPasswordField.getText();
                    int charCount = editable.length();
                    // Backspace on an empty field deletes nothing but still redraws, leaving all
                    // circles empty.
                    if (charCount > 0) {
                        editable.delete(charCount - 1, charCount);
                    }
                    keyPress();
                    break;
                case R.id.t9_key_clear:
                    // Clear empties the field in one step and redraws.
                    mPasswordField.setText(null);
                    keyPress();
                    break;
            }
        }
    }

}
