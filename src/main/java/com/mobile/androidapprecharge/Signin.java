/*
 * Signs a user in against the recharge server and routes them on: to the security PIN screen when
 * a remembered login exists, to the Dashboard on success, to OTP entry when the server asks for
 * it, or to an error dialog otherwise. A login tap first validates the two fields, then fetches a
 * Firebase instance token and builds the login URL on a background thread. WebServiceLogin returns
 * the reply to mobile_recharge2, which stores it in responseMobile and posts message 0 to the
 * handler. The handler parses the XML on the main thread and saves the user's data in the
 * "MyPrefs" preferences. In parallel, the Play in-app update API is queried in onCreate and
 * re-checked in onResume.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Signin extends AppCompatActivity {

    /**
     * Static, so every instance shares it; it is overwritten with the latest Firebase instance
     * token just before the login thread starts, and that thread reads it into the URL.
     */
    static String token = "";

    private ProgressDialog progress;

    /*for hide show password*/
    ImageView imgPassword;
    /*for hide show password*/

    EditText etUsername, etPassword;
    TextView tvRegister, tvForgot;
    String mLatestVersionName;

    ViewFlipper viewFlipper;
    LinearLayout llOne, llTwo;
    ViewFlipper viewFlipper1;
    LinearLayout llTwo1;
    Button bttnLogin;
    /**
     * Wraps the username field; the login button sets an error on it and any keystroke in the
     * field clears it. The next field does the same for the password.
     */
    private CustomTextInputLayout CustomTextInputLayout;
    private CustomTextInputLayout CustomTextInputLayout2;
    CustomProgress customProgress;
    TextView textView;
    ProgressDialog progressDialog;

    /**
     * Both this span and privacy open the same ActivityTermAndPrivacy screen.
     */
    ClickableSpan terms = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            startActivity(new Intent(Signin.this, ActivityTermAndPrivacy.class));
        }
    };

    ClickableSpan privacy = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            startActivity(new Intent(Signin.this, ActivityTermAndPrivacy.class));
        }
    };

    /**
     * Makes parts of wholeValue clickable, pairing clickableValue[i] with clickableSpans[i], so
     * clickableSpans must be at least as long as clickableValue. Only the first occurrence of each
     * value gets a span. For example, "Terms of Use" in "See Terms of Use" starts at index 4, so
     * the span covers 4 to 16. If a value is absent, indexOf gives -1 and setSpan throws.
     */
    public void setClickableString(String wholeValue, TextView textView, String[] clickableValue, ClickableSpan[] clickableSpans) {
        SpannableString spannableString = new SpannableString(wholeValue);
        for (int i = 0; i < clickableValue.length; i++) {

            ClickableSpan clickableSpan = clickableSpans[i];
            String link = clickableValue[i];

            int startIndexOfLink = wholeValue.indexOf(link);
            spannableString.setSpan(clickableSpan, startIndexOfLink,
                    startIndexOfLink + link.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setHighlightColor(Color.TRANSPARENT); // for hiding highlight color
        // Without a link movement method, the TextView does not forward taps to the
        // ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    SharedPreferences SharedPrefs;

    /**
     * Order matters: views are bound and the update check starts before the listeners are
     * attached. The remembered-login redirect runs last, so it can finish this screen after
     * everything else is set up.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        // The same "MyPrefs" file is written by a successful login and read back at the end of
        // onCreate for the Remember flag.
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();

        etUsername = (EditText) findViewById(R.id.etUsername);
        textView = (TextView) findViewById(R.id.textView);
        etPassword = (EditText) findViewById(R.id.etPassword);


        /*for hide show password*/
        imgPassword = findViewById(R.id.imgPassword);
        // The tag starts as the hide drawable's id, so the first tap on the eye icon takes the
        // first branch of its listener.
        imgPassword.setTag(R.drawable.ic_hide_password);
        /*for hide show password*/

        CustomTextInputLayout = (CustomTextInputLayout) findViewById(R.id.CustomTextInputLayout);

        CustomTextInputLayout2 = (CustomTextInputLayout) findViewById(R.id.CustomTextInputLayout2);

        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        llTwo = (LinearLayout) findViewById(R.id.ll_view2);

        viewFlipper1 = (ViewFlipper) findViewById(R.id.view_flipper1);
        llTwo1 = (LinearLayout) findViewById(R.id.ll_view21);

        // The first update check starts as soon as the screen is created; its result arrives
        // later, through onActivityResult.
        checkForAppUpdate();

        TextView tvtandc = (TextView) findViewById(R.id.tvtandc);
        // Each quoted phrase must appear exactly in the string resource, or setClickableString
        // throws.
        setClickableString(getString(R.string.terms_and_policy_login), tvtandc
                , new String[]{"Terms of Use", "Privacy Policy"}
                , new ClickableSpan[]{terms, privacy});
        chkRemember = (CheckBox) findViewById(R.id.chkRemember);
        tvForgot = (TextView) findViewById(R.id.tvForgot);
        tvForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent add = new Intent(getApplicationContext(), Forgot.class);
                startActivity(add);
            }
        });

        tvRegister = (TextView) findViewById(R.id.tvRegister);
        bttnLogin = (Button) findViewById(R.id.bttnLogin);
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent add = new Intent(getApplicationContext(), Signup.class);
                startActivity(add);
            }
        });

        textView.setText("Welcome to " + getString(R.string.app_name));

        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any edit to the username clears its error text and collapses the error area, so
                // a message from the last login attempt disappears as soon as the user types.
                CustomTextInputLayout.setError(null);
                CustomTextInputLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                CustomTextInputLayout2.setError(null);
                CustomTextInputLayout2.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        /*for hide show password*/
        imgPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds a boxed Integer, so both sides are turned into strings and
                // compared by value rather than by reference.
                if (String.valueOf(imgPassword.getTag()).equals(String.valueOf(R.drawable.ic_hide_password))) {
                    // The two branches differ only in whether TYPE_CLASS_TEXT is OR'ed in. Each
                    // one also swaps the icon and tag, keeps the bold typeface and moves the
                    // cursor to the end, since changing the input type resets them.
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

                    imgPassword.setImageResource(R.drawable.ic_show_password);
                    imgPassword.setTag(R.drawable.ic_show_password);
                    etPassword.setTypeface(Typeface.DEFAULT_BOLD);
                    etPassword.setSelection(etPassword.length());
                } else {
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgPassword.setTag(R.drawable.ic_hide_password);
                    imgPassword.setImageResource(R.drawable.ic_hide_password);
                    etPassword.setTypeface(Typeface.DEFAULT_BOLD);
                    etPassword.setSelection(etPassword.length());
                }
            }
        });
        /*for hide show password*/

        bttnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTextInputLayout.setEnabled(true);
                CustomTextInputLayout2.setEnabled(true);
                // Only one error is shown per tap: the username is checked first, and the password
                // is checked only when the username is non-empty.
                if (etUsername.getText().toString().equals("")) {
                    CustomTextInputLayout.setError("Please enter valid Username");
                } else if (etPassword.getText().toString().equals("")) {
                    CustomTextInputLayout2.setError("Please enter the password");
                } else {
                    // The progress shown here is hidden either on token failure, in onError, or
                    // when the handler receives message 0.
                    customProgress.showProgress(Signin.this, getString(R.string.app_name), false);
                    FirebaseInstanceId.getInstance().getInstanceId()
                            .addOnCompleteListener(task -> {
                                // If no instance token is obtained, the login stops here: a toast
                                // is shown and the progress is hidden before any request is made.
                                if (!task.isSuccessful()) {
                                    Log.w("Login", "getInstanceId failed", task.getException());
                                    Toast.makeText(Signin.this, "Network Error...", Toast.LENGTH_SHORT).show();
                                    customProgress.hideProgress();
                                    return;
                                }

                                // Get new Instance ID token
                                token = task.getResult().getToken();
                                // The Task callback runs on the main thread, so the URL is built
                                // and the request started on a new thread.
                                Thread myThread = new Thread(() -> {
                                    try {
                                        // Username and password are URL-encoded as UTF-8; for
                                        // example, "a b&c" becomes "a+b%26c", so reserved
                                        // characters cannot split the query string.
                                        String myurl = clsVariables.DomailUrl(getApplicationContext()) + "login.aspx?UserName=" + URLEncoder.encode(etUsername.getText().toString(), "UTF-8") + "&Password=" + URLEncoder.encode(etPassword.getText().toString(), "UTF-8") + "&update=true&token=" + token;
                                        mobile_recharge2(myurl);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                });
                                myThread.start();
                            });
                }
            }
        });

        viewFlipper.setInAnimation(Signin.this, R.anim.move);
        viewFlipper.setOutAnimation(Signin.this, R.anim.move1);
        //start
        viewFlipper.showNext();

        viewFlipper1.setInAnimation(Signin.this, R.anim.in_from_right);
        viewFlipper1.setOutAnimation(Signin.this, R.anim.out_to_left);
        //start
        viewFlipper1.showNext();

        // "On" is written only by a successful login with the Remember box ticked. The PIN screen
        // is then told to "Create" a PIN when no HomePin is stored, or to "Login" otherwise, and
        // this screen finishes.
        if ("On".equals(SharedPrefs.getString("Remember", null))) {
            Intent pin = new Intent(Signin.this, ActivitySecurityPin.class);
            pin.putExtra("Type", SharedPrefs.getString("HomePin", null) == null ? "Create" : "Login");
            startActivity(pin);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes an immediate update the user may have left. appUpdateManager is already set
        // here, because onCreate runs before onResume.
        checkNewAppVersionState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_VERSION_UPDATE:
                // Any result other than RESULT_OK, including a cancel, shows a toast and runs the
                // update check again. An immediate update therefore keeps being offered while it
                // is still available.
                if (resultCode != RESULT_OK) { //RESULT_OK / RESULT_CANCELED / RESULT_IN_APP_UPDATE_FAILED
                    Toast.makeText(this, "Update flow failed!", Toast.LENGTH_SHORT).show();
                    // If the update is cancelled or fails,
                    // you can request to start the update again.
                    checkForAppUpdate();
                }
                break;
        }
    }

    private AppUpdateManager appUpdateManager;
    /**
     * Request code that ties the update flow's result back to onActivityResult.
     */
    private static final int REQ_CODE_VERSION_UPDATE = 530;
    private InstallStateUpdatedListener installStateUpdatedListener;

    /**
     * Creates a fresh AppUpdateManager on each call and replaces the field, so later checks use
     * the newest one. An immediate update is started only when an update is available and the
     * immediate type is allowed.
     */
    private void checkForAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Create a listener to track request state updates.
        installStateUpdatedListener = installState -> {
            if (installState.installStatus() == InstallStatus.DOWNLOADING) {
            }
        };
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability()
                    == UpdateAvailability.UPDATE_AVAILABLE
                    // For a flexible update, use AppUpdateType.FLEXIBLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                startAppUpdateImmediate(appUpdateInfo);
            }
        });
    }

    /**
     * A SendIntentException is only printed; no retry or message follows.
     */
    private void startAppUpdateImmediate(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this,
                    REQ_CODE_VERSION_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks up an immediate update that is already in progress, so returning to this screen puts
     * the user back into the update flow.
     */
    private void checkNewAppVersionState() {
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(
                        appUpdateInfo -> {
                            if (appUpdateInfo.updateAvailability()
                                    == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                                startAppUpdateImmediate(appUpdateInfo);
                            }
                        });
    }

    CheckBox chkRemember;

    /**
     * Logs the URL with the password value masked: the regex replaces everything after "Password="
     * up to the next "&". For example, "Password=abc&update=true" is logged as
     * "Password=***&update=true". Success and failure both end in the handler posting message 0.
     * If building the request throws, its message goes through the same parse path, so text that
     * is not XML ends as a dialog showing the parse error.
     */
    private void mobile_recharge2(String myurl) {
        try {
            System.out.println("url:....." + myurl.replaceAll("Password=[^&]*", "Password=***"));
            new WebServiceLogin(Signin.this, myurl, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(Signin.this, "Error!",
                            Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }

                @Override
                public void onTaskDone(String responseData) {
                    // The reply is stashed in a field because handler messages carry no payload
                    // here; the handler reads responseMobile back.
                    responseMobile = responseData;
                    handler.sendEmptyMessage(0);
                }
            }).execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    String responseMobile = "";

    /**
     * Built with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper. All the UI work in handleMessage therefore runs on the main thread,
     * even when the message is sent from the network thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The progress is hidden before parsing, so it goes away even when parsing
                    // throws.
                    customProgress.hideProgress();

                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        // Only the first "data" element is read. If there is none, nothing further
                        // is shown to the user.
                        NodeList listOfPersons = doc.getElementsByTagName("data");
                        if (listOfPersons.getLength() > 0) {
                            Node firstPersonNode = listOfPersons.item(0);
                            Element firstPersonElement = (Element) firstPersonNode;
                            String strstatus = getValue("status", firstPersonElement);
                            String strmessage = getValue("message", firstPersonElement);

                            // The status must equal "Success" exactly, including case. Any other
                            // value goes to the OTP check or to the error dialog.
                            if (strstatus.equals("Success")) {

                                String strbalance = getValue("balance", firstPersonElement);

                                String strbalance2 = getValue("balance2", firstPersonElement);
                                String strusertype = getValue("usertype", firstPersonElement);
                                String email = getValue("email", firstPersonElement);

                                String strname = getValue("name", firstPersonElement);
                                String mobile = getValue("mobile", firstPersonElement);

                                // Each getValue call throws if its tag is missing from the data
                                // element, so a success reply must carry every tag read below. The
                                // catch at the end turns a missing tag into a dialog.
                                String fail = getValue("f", firstPersonElement);
                                String success = getValue("s", firstPersonElement);
                                String pending = getValue("p", firstPersonElement);
                                String refund = getValue("r", firstPersonElement);
                                String color = getValue("color", firstPersonElement);
                                String news = getValue("news", firstPersonElement);
                                String EnableGateway = getValue("EnableGateway", firstPersonElement);

                                String MinRet = getValue("MinRet", firstPersonElement);
                                String MaxRet = getValue("MaxRet", firstPersonElement);
                                String MinDist = getValue("MinDist", firstPersonElement);
                                String MinSd = getValue("MinSd", firstPersonElement);
                                String MaxDist = getValue("MaxDist", firstPersonElement);
                                String MaxSd = getValue("MaxSd", firstPersonElement);
                                String MinAPIUser = getValue("MinAPIUser", firstPersonElement);
                                String MaxAPIUser = getValue("MaxAPIUser", firstPersonElement);
                                String MinUser = getValue("MinUser", firstPersonElement);
                                String MaxUser = getValue("MaxUser", firstPersonElement);
                                String PINStatus = getValue("PINStatus", firstPersonElement);
                                String KycStatus = getValue("KycStatus", firstPersonElement);

                                // The whole raw reply is stored under "images", not a single tag's
                                // value.
                                String images = responseMobile;

                                SharedPreferences.Editor editor = SharedPrefs.edit();
                                editor.putString("fail", fail);
                                editor.putString("success", success);
                                editor.putString("pending", pending);
                                editor.putString("refund", refund);
                                editor.putString("color", color);
                                editor.putString("news", news);
                                editor.putString("images", images);
                                // The language is always reset to "en" on each successful login.
                                editor.putString("lang", "en");

                                editor.putString("EnableGateway", EnableGateway);

                                editor.putString("MinRet", MinRet);
                                editor.putString("MaxRet", MaxRet);
                                editor.putString("MinDist", MinDist);
                                editor.putString("MaxDist", MaxDist);
                                editor.putString("MinSd", MinSd);
                                editor.putString("MaxSd", MaxSd);
                                editor.putString("MinAPIUser", MinAPIUser);
                                editor.putString("MaxAPIUser", MaxAPIUser);
                                editor.putString("MinUser", MinUser);
                                editor.putString("MaxUser", MaxUser);

                                editor.putString("pinsecurity", PINStatus);
                                editor.putString("KycStatus", KycStatus);

                                editor.putString("Username", etUsername.getText().toString());
                                editor.putString("Password", etPassword.getText().toString());

                                // The Remember value saved here is what the check at the end of
                                // onCreate reads on the next launch.
                                if (chkRemember.isChecked())
                                    editor.putString("Remember", "On");
                                else
                                    editor.putString("Remember", "Off");

                                editor.putString("Balance", strbalance);
                                editor.putString("Balance2", strbalance2);
                                editor.putString("Name", strname);
                                editor.putString("Mobile", mobile);
                                editor.putString("Email", email);
                                editor.putString("Usertype", strusertype);

                                // commit writes synchronously, so every value is stored before the
                                // Dashboard activity is launched below.
                                editor.commit();
                                // Subscribes to a messaging topic named after the app's package
                                // name; the toast only reports whether the subscription succeeded.
                                FirebaseMessaging.getInstance().subscribeToTopic(getApplication().getPackageName()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        String msg = "Announcement subscribed successfully";
                                        if (!task.isSuccessful()) {
                                            msg = "Announcement subscription failed";
                                        }
                                        Toast.makeText(Signin.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });

                                Toast.makeText(Signin.this, strmessage, Toast.LENGTH_LONG).show();
                                // finish only schedules this activity's destruction, so the
                                // Dashboard intent built below still starts.
                                Signin.this.finish();
                                Intent mq = new Intent(Signin.this, Dashboard.class);
                                mq.putExtra("fail", fail);
                                mq.putExtra("success", success);
                                mq.putExtra("pending", pending);
                                mq.putExtra("refund", refund);
                                mq.putExtra("color", color);
                                mq.putExtra("news", news);

                                startActivity(mq);
                            } else {
                                // The server's message text itself selects the OTP path.
                                // Credentials and the Remember choice go to OtpClass as extras,
                                // and this screen stays open behind it.
                                if (strmessage.equals("OTP verification required")) {
                                    Intent intent = new Intent(Signin.this, com.mobile.androidapprecharge.OtpClass.class);
                                    intent.putExtra("Username", etUsername.getText().toString());
                                    intent.putExtra("Password", etPassword.getText().toString());
                                    if (chkRemember.isChecked())
                                        intent.putExtra("Remember", "On");
                                    else
                                        intent.putExtra("Remember", "Off");
                                    startActivity(intent);
                                } else
                                    showCustomDialog(strmessage);
                            }
                        }
                    } catch (Exception ex) {
                        // Catches XML parse errors, missing tags in getValue and anything else
                        // thrown above, and shows the exception message in the custom dialog.
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                case 1:
                    progressDialog.dismiss();
                    break;
                case 2:
                    progressDialog.dismiss();
                    // Renders responseMobile as HTML in a WebView placed inside an alert dialog,
                    // instead of parsing it as XML.
                    WebView wv = new WebView(Signin.this);
                    wv.loadData(responseMobile, "text/html", "utf-8");
                    AlertDialog alertDialog = new AlertDialog.Builder(
                            Signin.this).create();
                    alertDialog.setTitle(R.string.app_name);
                    alertDialog.setView(wv);
                    alertDialog.setIcon(R.drawable.ic_menu_gallery);
                    alertDialog.setButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            });
                    alertDialog.show();
                    break;
                case 3:
                    progressDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Reads the whole stream as UTF-8 text in chunks of up to 4096 chars until read returns -1,
     * and returns the text. The stream is left open for the caller to close.
     */
    public static String getStringFromInputStream(InputStream iStream)
            throws IOException {
        char[] buffer = new char[4096];
        InputStreamReader reader = new InputStreamReader(iStream, "UTF8");
        StringWriter writer = new StringWriter();
        int n;
        while (-1 != (n = reader.read(buffer))) {
            writer.write(buffer, 0, n);
        }
        return writer.toString();
    }

    /**
     * Returns the value of the first child of the first descendant named tag. For example,
     * <status>Success</status> gives "Success", and an empty <news/> gives "". If the tag is
     * absent, item(0) is null and the call throws.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0)
                .getChildNodes();
        Node node = nodes.item(0);
        String OperatorRef = "";
        if (node != null)
            OperatorRef = nodes.item(0).getNodeValue();
        return OperatorRef;
    }

    /**
     * Inflates my_dialog with the content view as parent so layout params resolve, but without
     * attaching it. The OK button's listener dismisses the dialog, which is why alertDialog is
     * final.
     */
    private void showCustomDialog(String messagetxt) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
}
