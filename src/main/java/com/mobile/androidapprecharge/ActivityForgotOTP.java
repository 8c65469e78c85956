/*
 * Runs a six-digit one-time-code screen for the mobile number stored in preferences. On creation
 * it asks the server to send a code (verify=no). The digits are either typed into six
 * single-character fields or filled in from an SMS caught by an SMS Retriever broadcast receiver,
 * and are then submitted (verify=yes). Both requests go through WebService and return XML whose
 * first data element holds status and message, read by getValue. A successful check closes the
 * screen and either clears the saved HomePin when Type is Delete or opens ActivitySecurityPin with
 * the same Type. The receiver is registered in onResume and unregistered in onPause, and the
 * resend handler swaps in a fresh one between those calls.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.material.textfield.TextInputEditText;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ActivityForgotOTP extends AppCompatActivity {
    SharedPreferences SharedPrefs;
    Intent intent;
    CustomProgress customProgress;
    ImageView imgBack;
    TextView tv_subtitle, tv_resend_otp;
    TextInputEditText et_number1, et_number2, et_number3, et_number4, et_number5, et_number6;
    /**
     * mobile is read once, for the subtitle; Type comes from the launching intent and selects what
     * happens after a successful check.
     */
    String mobile, Type;
    ImageButton btn_continue;
    AlertDialog alertDialog;
    /**
     * Both are rebuilt by initBroadCast; onResume and onPause register and unregister whichever
     * instance is current at that moment.
     */
    private AppSMSBroadcastReceiver appSMSBroadcastReceiver;
    private IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_otp2);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        intent = getIntent();
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();
        Type = getIntent().getStringExtra("Type");
        mobile = SharedPrefs.getString("Mobile", null);
        imgBack = findViewById(R.id.imgBack);
        tv_subtitle = findViewById(R.id.tv_subtitle);
        tv_subtitle.setText(getString(R.string.enter_otp_received, mobile));
        et_number1 = (TextInputEditText) findViewById(R.id.et_number1);
        et_number2 = (TextInputEditText) findViewById(R.id.et_number2);
        et_number3 = (TextInputEditText) findViewById(R.id.et_number3);
        et_number4 = (TextInputEditText) findViewById(R.id.et_number4);
        et_number5 = (TextInputEditText) findViewById(R.id.et_number5);
        et_number6 = (TextInputEditText) findViewById(R.id.et_number6);
        btn_continue = findViewById(R.id.btn_continue);
        tv_resend_otp = findViewById(R.id.tv_resend_otp);
        smsListener();
        // Must run in onCreate because onResume, which follows, registers appSMSBroadcastReceiver
        // with intentFilter, and both are null until this call.
        initBroadCast();
        // Continue stays disabled until checkButton sees all six fields holding exactly one
        // character.
        btn_continue.setClickable(false);
        btn_continue.setEnabled(false);
        // Each watcher moves focus forward once its field holds one character; the last field has
        // no next view and auto-submits instead.
        et_number1.addTextChangedListener(new GenericTextWatcher(et_number1, et_number2));
        et_number2.addTextChangedListener(new GenericTextWatcher(et_number2, et_number3));
        et_number3.addTextChangedListener(new GenericTextWatcher(et_number3, et_number4));
        et_number4.addTextChangedListener(new GenericTextWatcher(et_number4, et_number5));
        et_number5.addTextChangedListener(new GenericTextWatcher(et_number5, et_number6));
        et_number6.addTextChangedListener(new GenericTextWatcher(et_number6, null));

        // The first field gets a null previous view because GenericKeyEvent never reaches
        // previousView for et_number1.
        et_number1.setOnKeyListener(new GenericKeyEvent(et_number1, null));
        et_number2.setOnKeyListener(new GenericKeyEvent(et_number2, et_number1));
        et_number3.setOnKeyListener(new GenericKeyEvent(et_number3, et_number2));
        et_number4.setOnKeyListener(new GenericKeyEvent(et_number4, et_number3));
        et_number5.setOnKeyListener(new GenericKeyEvent(et_number5, et_number4));
        et_number6.setOnKeyListener(new GenericKeyEvent(et_number6, et_number5));

        imgBack.setOnClickListener(view -> {
            finish();
        });
        btn_continue.setOnClickListener(view -> {
            getsearch2();
        });
        // The receiver registered in onResume is unregistered before being replaced, so the later
        // onPause unregisters the new instance; the retriever is restarted and a new code is
        // requested.
        tv_resend_otp.setOnClickListener(view -> {
            unregisterReceiver(appSMSBroadcastReceiver);
            smsListener();
            initBroadCast();
            registerReceiver(appSMSBroadcastReceiver, intentFilter);
            getsearch();
        });
        // parseResult and the error path both make the resend link visible once this first request
        // finishes.
        getsearch();
    }

    /**
     * Runs on every edit of a digit field: re-evaluates the Continue button and steers focus or
     * submission.
     */
    public final class GenericTextWatcher implements TextWatcher {

        View currentView;
        View nextView;

        public GenericTextWatcher(View currentView, View nextView) {
            this.currentView = currentView;
            this.nextView = nextView;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();

            switch (currentView.getId()) {
                case R.id.et_number1:
                case R.id.et_number2:
                case R.id.et_number3:
                case R.id.et_number4:
                case R.id.et_number5:
                    checkButton();
                    // Only a field that now holds one character advances focus; clearing a field
                    // leaves focus where it is.
                    if (text.length() == 1)
                        nextView.requestFocus();
                    break;

                case R.id.et_number6:
                    // When the sixth field changes and all six are full, verification starts at
                    // once. An SMS fill sets et_number6 last, so it ends in an automatic submit.
                    if (checkButton()) {
                        getsearch2();
                    }
                    break;
            }
        }
    }

    /**
     * Returns true only when each field has length exactly 1, and keeps the button's enabled and
     * clickable state equal to that result. Example: digits in the first five fields and an empty
     * sixth give false and a disabled button.
     */
    public boolean checkButton() {
        if (et_number1.length() == 1 && et_number2.length() == 1 && et_number3.length() == 1 && et_number4.length() == 1
                && et_number5.length() == 1 && et_number6.length() == 1) {
            btn_continue.setClickable(true);
            btn_continue.setEnabled(true);
            return true;
        } else {
            btn_continue.setClickable(false);
            btn_continue.setEnabled(false);
            return false;
        }
    }

    // Backspace on an empty digit field clears the previous field and moves focus to it.
    public final class GenericKeyEvent implements View.OnKeyListener {
        TextInputEditText currentView;
        TextInputEditText previousView;

        public GenericKeyEvent(TextInputEditText currentView, TextInputEditText previousView) {
            this.currentView = currentView;
            this.previousView = previousView;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only the key-down of delete is handled; key-up and other keys return false so the
            // field processes them normally.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                // A delete in a field that still holds a digit is left to the default handler,
                // which removes that digit; returning true consumes the event.
                if (currentView.getId() != R.id.et_number1 && currentView.getText().toString().isEmpty()) {
                    previousView.setText(null);
                    previousView.requestFocus();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns the first run of six consecutive digits, or an empty string if none exists. Example:
     * "code 482913." yields "482913", and "1234567" yields "123456" because find stops at the
     * first six-digit match.
     */
    public static String extractDigits(final String in) {
        final Pattern p = Pattern.compile("(\\d{6})");
        final Matcher m = p.matcher(in);
        if (m.find()) {
            return m.group(0);
        }
        return "";
    }

    /**
     * Replaces both fields with new instances; the filter matches only the SMS Retriever's
     * retrieved action, and the listener hands a String to onSmsReceived.
     */
    private void initBroadCast() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        appSMSBroadcastReceiver = new AppSMSBroadcastReceiver();
        appSMSBroadcastReceiver.setOnSmsReceiveListener(this::onSmsReceived);
    }

    private void onSmsReceived(String message) {
        String otp = extractDigits(message);
        // extractDigits returns either "" or exactly six digits, so this drops messages without a
        // code.
        if (otp.length() < 6) {
            return;
        }
        // Each setText fires that field's watcher, so focus steps forward and the sixth assignment
        // triggers verification.
        et_number1.setText(otp.charAt(0) + "");
        et_number2.setText(otp.charAt(1) + "");
        et_number3.setText(otp.charAt(2) + "");
        et_number4.setText(otp.charAt(3) + "");
        et_number5.setText(otp.charAt(4) + "");
        et_number6.setText(otp.charAt(5) + "");
    }

    private void smsListener() {
        // The Task returned by startSmsRetriever is not observed here.
        SmsRetrieverClient client = SmsRetriever.getClient(this /* context */);
        client.startSmsRetriever();
    }

    /**
     * Joins the six fields in order into the code and sends it with verify=yes; only the mobile
     * number is URL-encoded.
     */
    private void getsearch2() {
        customProgress.showProgress(this, getString(R.string.app_name), false);
        String OTP = et_number1.getText().toString();
        OTP += et_number2.getText().toString();
        OTP += et_number3.getText().toString();
        OTP += et_number4.getText().toString();
        OTP += et_number5.getText().toString();
        OTP += et_number6.getText().toString();
        String FEED_URL = null;
        try {
            // UTF-8 is always supported by Java, so the catch branch does not run in practice.
            FEED_URL = clsVariables.DomailUrl(getApplicationContext()) + "verifyotp.aspx?Mobile=" + URLEncoder.encode(SharedPrefs.getString("Mobile", null), "UTF-8") + "&verify=yes&OTP=" + OTP;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // On success parseResult2 hides the progress; onError hides it itself.
        new WebService(ActivityForgotOTP.this, FEED_URL, new OnTaskDoneListener() {
            @Override
            public void onTaskDone(String responseData) {
                parseResult2(responseData);
            }

            @Override
            public void onError() {
                Toast.makeText(ActivityForgotOTP.this, "Error!", Toast.LENGTH_SHORT).show();
                customProgress.hideProgress();
            }
        }).execute();
    }

    /**
     * Expects XML with at least one data element holding status and message children. Only an
     * exact, case-sensitive "Success" counts. With no data element it returns silently after
     * hiding the progress; parse or lookup exceptions show the generic error toast.
     */
    private void parseResult2(String result) {
        customProgress.hideProgress();
        try {

            System.out.println("OUTPUT:.........." + result);
            try {
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = db.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList listOfPersons = doc.getElementsByTagName("data");
                if (listOfPersons.getLength() > 0) {
                    Node firstPersonNode = listOfPersons.item(0);
                    Element firstPersonElement = (Element) firstPersonNode;
                    String strstatus, strmessage;
                    strstatus = getValue("status", firstPersonElement);
                    strmessage = getValue("message", firstPersonElement);
                    if (strstatus.equals("Success")) {
                        // finish only marks the activity to close, so the remaining lines still
                        // save the change or start the next screen.
                        finish();
                        // The comparison ignores case, so "delete" also takes this branch.
                        if (Type.equalsIgnoreCase("Delete")) {
                            SharedPreferences.Editor editor = SharedPrefs.edit();
                            // A null value passed to putString removes the HomePin key when
                            // applied.
                            editor.putString("HomePin", null);
                            editor.apply();
                            Toast.makeText(this, "Security PIN deleted", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(this, ActivitySecurityPin.class);
                            intent.putExtra("Type", Type);
                            // If an ActivitySecurityPin is already in the task, CLEAR_TOP brings
                            // it forward and drops the activities above it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    } else {
                        showCustomDialog(strmessage);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getsearch() {
        customProgress.showProgress(this, getString(R.string.app_name), false);
        String FEED_URL = null;
        try {
            String package_name = getPackageName();
            // Sends verify=no together with this app's package name alongside the encoded mobile
            // number.
            FEED_URL = clsVariables.DomailUrl(getApplicationContext()) + "verifyotp.aspx?Mobile=" + URLEncoder.encode(SharedPrefs.getString("Mobile", null), "UTF-8") + "&verify=no&package=" + package_name;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.out.println("" + FEED_URL);
        new WebService(ActivityForgotOTP.this, FEED_URL, new OnTaskDoneListener() {

            @Override
            public void onTaskDone(String responseData) {
                parseResult(responseData);
            }

            @Override
            public void onError() {
                Toast.makeText(ActivityForgotOTP.this, "Error!", Toast.LENGTH_SHORT).show();
                tv_resend_otp.setVisibility(View.VISIBLE);
                customProgress.hideProgress();
            }

        }).execute();
    }

    /**
     * Parses the same way as parseResult2, but shows the resend link before parsing so it appears
     * whatever the response holds.
     */
    private void parseResult(String result) {
        tv_resend_otp.setVisibility(View.VISIBLE);
        customProgress.hideProgress();
        try {

            System.out.println("" + result);
            try {
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = db.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList listOfPersons = doc.getElementsByTagName("data");
                if (listOfPersons.getLength() > 0) {
                    Node firstPersonNode = listOfPersons.item(0);
                    Element firstPersonElement = (Element) firstPersonNode;
                    String strstatus, strmessage;
                    strstatus = getValue("status", firstPersonElement);
                    strmessage = getValue("message", firstPersonElement);
                    if (strstatus.equals("Success")) {
                        Toast.makeText(this, "OTP sent successfully", Toast.LENGTH_SHORT).show();
                    } else {
                        showCustomDialog(strmessage);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value of the first child node of the first descendant named tag, at any depth,
     * or "" when that element has no children, as with <message/>.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        String OperatorRef = "";
        if (null != node) {
            OperatorRef = (nodeList.item(0)).getNodeValue();
        }
        return OperatorRef;
    }

    /**
     * The content view is passed only so the inflated layout gets its layout params (attach is
     * false). Each call builds a new dialog and stores it in alertDialog so the OK button
     * dismisses that one.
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
        buttonOk.setOnClickListener(v -> alertDialog.dismiss());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the receiver built in onCreate or by the last resend; onPause unregisters the
        // same instance.
        registerReceiver(appSMSBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(appSMSBroadcastReceiver);
    }
}
