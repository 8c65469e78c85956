/*
 * Confirms a four-digit PIN typed on an on-screen keypad against the PIN passed in the "Data"
 * extra. Digit, backspace and clear keys all go through onClick, which edits the hidden password
 * field and then calls keyPress. keyPress redraws four circles to match the typed length. Once
 * four digits are present, it either saves the PIN under "HomePin" in the "MyPrefs" preferences
 * and returns to ActivitySecurityPin in "Login" mode, or reports a mismatch and empties the field.
 * The field's text is the state that the key handlers and keyPress share.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class ActivitySecurityPinConfirm extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = Rechargehistory.class.getSimpleName();

    SharedPreferences SharedPrefs;
    ImageView imageview_circle1, imageview_circle2, imageview_circle3, imageview_circle4;
    TextView tv_forgot_pin, tv_title;
    /**
     * Type and Data are filled from the starting intent in onCreate; Data is the value the typed
     * PIN must equal.
     */
    String text = "", Type = "", Data = "";
    CustomProgress customProgress;
    AlertDialog alertDialog;

    /**
     * Holds the digits typed so far; its length drives both the circle display and the four-digit
     * cap in onClick.
     */
    private EditText mPasswordField;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_pin);

        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();
        // Either extra may be absent, leaving the field null; keyPress compares against ""+Data,
        // so a missing Data becomes the text "null".
        Type = getIntent().getStringExtra("Type");
        Data = getIntent().getStringExtra("Data");

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_forgot_pin = (TextView) findViewById(R.id.tv_forgot_pin);
        imageview_circle1 = (ImageView) findViewById(R.id.imageview_circle1);
        imageview_circle2 = (ImageView) findViewById(R.id.imageview_circle2);
        imageview_circle3 = (ImageView) findViewById(R.id.imageview_circle3);
        imageview_circle4 = (ImageView) findViewById(R.id.imageview_circle4);

        // The title is set in code, so whatever the layout defines for tv_title is replaced on
        // this confirmation step.
        tv_title.setText("Confirm PIN");

        initViews();

        // INVISIBLE rather than GONE keeps the link's space, so the keypad layout does not shift.
        tv_forgot_pin.setVisibility(View.INVISIBLE);

    }

    /**
     * Registers this activity as the click listener on all twelve keys; onClick tells digits apart
     * from the two editing keys by tag and view id.
     */
    private void initViews() {

        mPasswordField       = findViewById(R.id.password_field);

        final View key0            = findViewById(R.id.t9_key_0);
        final View key1            = findViewById(R.id.t9_key_1);
        final View key2            = findViewById(R.id.t9_key_2);
        final View key3            = findViewById(R.id.t9_key_3);
        final View key4            = findViewById(R.id.t9_key_4);
        final View key5            = findViewById(R.id.t9_key_5);
        final View key6            = findViewById(R.id.t9_key_6);
        final View key7            = findViewById(R.id.t9_key_7);
        final View key8            = findViewById(R.id.t9_key_8);
        final View key9            = findViewById(R.id.t9_key_9);
        final View keyClear        = findViewById(R.id.t9_key_clear);
        final View keyBackspace = findViewById(R.id.t9_key_backspace);
        key0.setOnClickListener(this);
        key1.setOnClickListener(this);
        key2.setOnClickListener(this);
        key3.setOnClickListener(this);
        key4.setOnClickListener(this);
        key5.setOnClickListener(this);
        key6.setOnClickListener(this);
        key7.setOnClickListener(this);
        key8.setOnClickListener(this);
        key9.setOnClickListener(this);
        keyClear.setOnClickListener(this);
        keyBackspace.setOnClickListener(this);

    }

    /**
     * Shows the system keyboard for view only when requestFocus succeeds, since the input method
     * attaches to the focused view.
     */
    public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Fills the first n circles (pin_circle2) and empties the rest (pin_circle), where n is the
     * field length; for example, after three digits circles 1 to 3 are filled and circle 4 is
     * empty. At length 4 it also checks the PIN. Longer lengths match no branch, but onClick never
     * lets the field grow past four.
     */
    public void keyPress() {

        if(mPasswordField.getText().toString().length()==0){
            imageview_circle1.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle));
            imageview_circle2.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle));
            imageview_circle3.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle));
            imageview_circle4.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle));
        }
        else  if(mPasswordField.getText().toString().length()==1){
            imageview_circle1.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle2));
            imageview_circle2.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle));
            imageview_circle3.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle));
            imageview_circle4.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle));
        }
        else  if(mPasswordField.getText().toString().length()==2){
            imageview_circle1.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle2));
            imageview_circle2.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle2));
            imageview_circle3.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle));
            imageview_circle4.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle));
        }
        else  if(mPasswordField.getText().toString().length()==3){
            imageview_circle1.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle2));
            imageview_circle2.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle2));
            imageview_circle3.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle2));
            imageview_circle4.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle));
        }
        else  if(mPasswordField.getText().toString().length()==4){
            imageview_circle1.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle2));
            imageview_circle2.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle2));
            imageview_circle3.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle2));
            imageview_circle4.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle2));

            // The comparison ignores case, which for digit-only keypad input is the same as an
            // exact match.
            if(mPasswordField.getText().toString().equalsIgnoreCase(""+Data)){

                Toast.makeText(ActivitySecurityPinConfirm.this,"PIN Updated Successful",Toast.LENGTH_SHORT).show();

                // apply writes to disk in the background, but the value is already in the
                // in-memory preferences when the next activity starts.
                SharedPreferences.Editor editor = SharedPrefs.edit();
                editor.putString("HomePin", ""+mPasswordField.getText().toString());
                editor.apply();

                Intent in = new Intent(ActivitySecurityPinConfirm.this,ActivitySecurityPin.class);
                // CLEAR_TOP removes activities above an existing ActivitySecurityPin in the task,
                // and finish removes this screen too, so Back does not return to the confirmation.
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.putExtra("Type","Login");
                startActivity(in);
                finish();
            }
            else {
                Toast.makeText(ActivitySecurityPinConfirm.this,"PIN NOT MATCH!!!",Toast.LENGTH_SHORT).show();
                // Clearing and then calling keyPress again reaches the length-0 branch and empties
                // all four circles so the user starts over; the recursion stops there because the
                // length is no longer 4.
                mPasswordField.setText(null);
                keyPress();
            }

        }



    }



    /**
     * Inflates my_dialog with the content view as layout parent only (not attached), shows it, and
     * keeps it in alertDialog so the OK button can dismiss it.
     */
    private void showCustomDialog(String messagetxt) {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }


    /**
     * Returns the text of the first child of the first element named tag under element, or an
     * empty string when that element has no children; if no such element exists, item(0) is null
     * and the call throws.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        String OperatorRef = "";
        if (node != null) {
            OperatorRef = nodeList.item(0).getNodeValue();
        }
        return OperatorRef;
    }

    @Override
    public void onClick(View v) {
        // Digit keys are recognised by their "number_button" tag, and their label text is what
        // gets appended; for example, pressing the key labelled 7 adds "7".
        if (v.getTag() != null && "number_button".equals(v.getTag())) {


            // Ignores further digits once four are typed, so the PIN never exceeds four
            // characters.
            if(mPasswordField.getText().toString().length()==4) {
                return;
            }

            mPasswordField.append(((TextView) v).getText());
            keyPress();
            return;
        }

        switch (v.getId()) {
            case R.id.t9_key_backspace: {
                final Editable editable = mPasswordField.getText();
                final int charCount = editable.length();
                // Backspace on an empty field deletes nothing, avoiding a delete with a negative
                // start.
                if (charCount > 0) {
                    editable.delete(charCount - 1, charCount);
                }
                keyPress();
                break;
            }

            case R.id.t9_key_clear: {
                mPasswordField.setText(null);
                keyPress();
                break;
            }
        }
    }

}
