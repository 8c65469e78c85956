/*
 * Shows a form for reporting a payment: the user picks a payment mode and a bank account, enters
 * an amount, a reference and optional remarks, and chooses the Main or DMR balance. On creation,
 * getsearch requests the bank list, and parseResult fills griditem and worldlist in matching order
 * so that a spBanks position indexes straight into griditem. The add button validates the fields,
 * then builds the updatepayment URL on a new thread and passes it to mobile_recharge2. Its
 * callback stores the reply in responseMobile and signals handler. handler parses the reply's
 * first data element, shows the message in a dialog, and resets the form when the status is
 * Success.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OneFragment extends Fragment {
    private static final String TAG = OneFragment.class.getSimpleName();
    /**
     * Holds the label of the selected payment mode and is sent as the mode parameter; position 0
     * gives the placeholder text, which the add button rejects before any request.
     */
    String Paymentmode = "";
    Spinner spPaymentMode, spBanks;
    EditText etAmount, etRemarks, etReference;
    ImageView imgErrow, imgpack;
    LinearLayout linearLayout;
    SharedPreferences SharedPrefs;
    RadioButton rbMain, rbDMR;
    Button bttnAdd;
    CustomProgress customProgress;
    private ProgressBar mProgressBar;
    /**
     * griditem and worldlist are filled together by parseResult, so index k in both describes the
     * same bank entry and equals the spBanks position; index 0 is always the " - Select Bank - "
     * placeholder with opcode "0".
     */
    ArrayList<GridItem> griditem;
    ArrayList<String> worldlist;
    /**
     * Opcode of the selected bank entry, copied in the spBanks selection listener and sent as the
     * bankid parameter.
     */
    String BankId = "";
    private CustomTextInputLayout CustomTextInputLayout, CustomTextInputLayout2, CustomTextInputLayout3, CustomTextInputLayout4, CustomTextInputLayout5;
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_one, container, false);
        // Username and Password from "MyPrefs" are reused by both requests this fragment makes.
        SharedPrefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        spPaymentMode = (Spinner) rootView.findViewById(R.id.spPaymentMode);
        spBanks = (Spinner) rootView.findViewById(R.id.spBanks);
        etAmount = (EditText) rootView.findViewById(R.id.etAmount);
        etRemarks = (EditText) rootView.findViewById(R.id.etRemarks);
        imgErrow = (ImageView) rootView.findViewById(R.id.imgErrow);
        imgpack = (ImageView) rootView.findViewById(R.id.imgpack);
        linearLayout = (LinearLayout) rootView.findViewById(R.id.lin);
        etReference = (EditText) rootView.findViewById(R.id.etReference);
        CustomTextInputLayout = (CustomTextInputLayout) rootView.findViewById(R.id.CustomTextInputLayout);
        CustomTextInputLayout2 = (CustomTextInputLayout) rootView.findViewById(R.id.CustomTextInputLayout2);
        CustomTextInputLayout3 = (CustomTextInputLayout) rootView.findViewById(R.id.CustomTextInputLayout3);
        CustomTextInputLayout4 = (CustomTextInputLayout) rootView.findViewById(R.id.CustomTextInputLayout4);
        CustomTextInputLayout5 = (CustomTextInputLayout) rootView.findViewById(R.id.CustomTextInputLayout5);
        rbMain = (RadioButton) rootView.findViewById(R.id.rbMain);
        rbDMR = (RadioButton) rootView.findViewById(R.id.rbDMR);
        bttnAdd = (Button) rootView.findViewById(R.id.bttnAdd);
        // Index 0 is a placeholder; the add button treats position 0 as no selection.
        String[] paymentmodes = {" - Select PaymentMode - ", "Cash", "Cheque", "D. D", "Exchange", "IMPS", "NEFT", "Online", "Pay Order", "RTGS"};
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, paymentmodes);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_dialog);
        spPaymentMode.setAdapter(spinnerArrayAdapter);
        // Tapping the image opens the bank spinner's drop-down, the same way imgErrow opens the
        // payment mode spinner.
        imgpack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spBanks.performClick();
            }
        });
        etAmount.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // On each edit any amount error is hidden: the message set here is replaced by
                // null straight away and the error area is disabled, so nothing stays visible.
                CustomTextInputLayout.setError("Please enter amount ");
                // assign null to setError to hide the error.
                CustomTextInputLayout.setError(null);
                CustomTextInputLayout.setErrorEnabled(false);
            }
        });
        etReference.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                CustomTextInputLayout2.setError("Please enter reference no ");
                // assign null to setError to hide the error.
                CustomTextInputLayout2.setError(null);
                CustomTextInputLayout2.setErrorEnabled(false);
            }
        });
        spBanks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {
                // The position maps straight into griditem because parseResult builds it in the
                // same order as worldlist; selecting position 0 sets BankId to "0".
                BankId = griditem.get(position).getOpcode();
                CustomTextInputLayout5.setErrorEnabled(false);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        imgErrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spPaymentMode.performClick();
                CustomTextInputLayout5.setErrorEnabled(false);
            }
        });
        spPaymentMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {
                // CustomTextInputLayout4 holds this spinner's error, so choosing any mode clears
                // an earlier "select payment mode" message.
                System.out.println("Usertype: " + adapterView.getItemAtPosition(position).toString());
                Paymentmode = adapterView.getItemAtPosition(position).toString();
                CustomTextInputLayout4.setErrorEnabled(false);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Starts loading banks before the add button is wired; until the response arrives spBanks
        // has no adapter and griditem is still null.
        getsearch();
        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in the order mode, bank, amount, reference, and only the first
                // failing one shows an error; remarks are optional. For example, with a mode
                // chosen but bank still at position 0, only the bank error appears.
                if (spPaymentMode.getSelectedItemPosition() == 0) {
                    spPaymentMode.requestFocus();
                    CustomTextInputLayout4.setError("Please select payment mode");
                } else if (spBanks.getSelectedItemPosition() == 0) {
                    spBanks.requestFocus();
                    CustomTextInputLayout5.setError("Please select bank");
                } else if (etAmount.getText().toString().equals("")) {
                    etAmount.requestFocus();
                    CustomTextInputLayout.setError("Please enter amount");
                } else if (etReference.getText().toString().equals("")) {
                    etReference.requestFocus();
                    CustomTextInputLayout2.setError("Please enter reference no");
                } else {
                    // The progress dialog stays up until handler processes the reply or onError
                    // runs.
                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(getActivity(), getString(R.string.app_name), false);
                    // URL building and the call run on a new thread; the reply reaches the views
                    // through handler rather than from here.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // Username, password, reference and remarks are URL-encoded;
                                // balancetype is "Main" when rbMain is checked and "DMR"
                                // otherwise, and android=1 is always sent.
                                String browseUrl = clsVariables.DomailUrl(getContext()) + "updatepayment.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                                        + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&bankid=" + BankId + "&mode=" + Paymentmode + "&balancetype=" + (rbMain.isChecked() ? "Main" : "DMR") + "&android=1" +
                                        "&amount=" + etAmount.getText().toString() + "&refno=" + URLEncoder.encode(etReference.getText().toString(), "UTF-8") + "&message=" + URLEncoder.encode(etRemarks.getText().toString(), "UTF-8");
                                mobile_recharge2(browseUrl);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
        spPaymentMode.setFocusable(true);
        return rootView;
    }
    private void mobile_recharge2(String myurl) {
        try {
            // Logs the request with the password value masked: "Password=abc&amount=5" becomes
            // "Password=***&amount=5".
            System.out.println("output:........." + myurl.replaceAll("Password=[^&]*", "Password=***"));
            WebService t = new WebService(getActivity(), myurl, new OnTaskDoneListener() {
                public void onTaskDone(String responseData) {
                    // The reply is stored in responseMobile and handled through message 0, so
                    // parsing and view updates run on handler's thread.
                    responseMobile = responseData;
                    handler.sendEmptyMessage(0);
                    return;
                }

                public void onError() {
                    Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            });
            t.execute();
        } catch (Exception ex) {
            // If the call cannot be set up, the exception message is treated as the reply; it is
            // not XML, so handler ends in its catch and shows the parse error in a dialog.
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(0);
        }
    }
    String responseMobile = "";
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment; it acts only on what == 0.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                customProgress.hideProgress();
                try {
                    System.out.println("OUTPUT:........" + responseMobile);
                    DocumentBuilderFactory factory = DocumentBuilderFactory
                            .newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document doc = builder
                            .parse(new InputSource(
                                    new ByteArrayInputStream(responseMobile
                                            .getBytes())));
                    doc.getDocumentElement().normalize();
                    // Only the first <data> element is read; if there is none, the progress is
                    // hidden but no dialog appears.
                    NodeList listOfPersons = doc.getElementsByTagName("data");

                    if (listOfPersons.getLength() > 0) {
                        Node firstPersonNode = listOfPersons.item(0);
                        Element firstPersonElement = (Element) firstPersonNode;

                        String strstatus = getValue("status", firstPersonElement);
                        String strmessage = getValue("message", firstPersonElement);
                        // The comparison is case-sensitive. On "Success" the form resets: text
                        // fields are emptied, the Main balance is chosen and both spinners return
                        // to their placeholder at position 0.
                        if (strstatus.equals("Success")) {
                            showCustomDialog(strmessage);
                            etAmount.setText("");
                            etRemarks.setText("");
                            etReference.setText("");
                            rbMain.setChecked(true);
                            spPaymentMode.setSelection(0);
                            spBanks.setSelection(0);
                        } else {
                            showCustomDialog(strmessage);
                        }
                    }
                } catch (Exception ex) {
                    // Parse failures and missing status or message tags end here, and the
                    // exception message is shown in the dialog.
                    showCustomDialog(ex.getMessage());
                }
            }
        }
    };
    private void showCustomDialog(String messagetxt) {
        // viewGroup only supplies layout parameters for inflation, since the dialog view is not
        // attached to it.
        ViewGroup viewGroup = rootView.findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);

        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The OK button belongs to the custom view, so it has to dismiss the dialog itself.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    private void getsearch() {
        try {
            // Uses the same credential pair as the payment request; the reply is an XML list of
            // bank accounts.
            String FEED_URL = clsVariables.DomailUrl(getContext()) + "getbanks.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");
            System.out.println(FEED_URL.replaceAll("Password=[^&]*", "Password=***"));
            mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            WebService t = new WebService(getActivity(), FEED_URL, new OnTaskDoneListener() {
                public void onTaskDone(String responseData) {
                    // Skips all view work if the fragment was detached before the reply arrived.
                    if (getActivity() == null) {
                        return;
                    }
                    Integer strStatus = 0;
                    // parseResult rebuilds griditem and worldlist from scratch, so each load
                    // replaces any earlier list.
                    parseResult(responseData);
                    strStatus = 1;
                    if (strStatus == 1) {
                        // The spinner adapter is built from worldlist, whose order matches
                        // griditem, and the bank section is made visible.
                        linearLayout.setVisibility(View.VISIBLE);
                        final ArrayAdapter<String> spinnerArrayAdapter1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, worldlist);
                        spinnerArrayAdapter1.setDropDownViewResource(R.layout.simple_dialog);
                        spBanks.setAdapter(spinnerArrayAdapter1);
                    } else {
                        Toast.makeText(getActivity(), responseData, Toast.LENGTH_SHORT).show();
                    }
                    mProgressBar.setVisibility(View.GONE);
                    return;
                }

                public void onError() {
                    mProgressBar.setVisibility(View.GONE);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            t.execute();
            // The progress bar is shown after execute and hidden in both callbacks.
            mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads line by line and joins the lines with no separator, so "a\nb" yields "ab"; the stream
     * is closed after reading.
     */
    String streamToString(InputStream stream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
        String line;
        String result = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }
        if (null != stream) {
            stream.close();
        }
        return result;
    }

    private void parseResult(String result) {
        try {
            System.out.println(result);
            // New lists are made on every call, with the placeholder as entry 0, so a reply with
            // two <Recharge> entries gives three items.
            griditem = new ArrayList<>();
            worldlist = new ArrayList<>();
            GridItem item;
            item = new GridItem();
            item.setTitle(" - Select Bank - ");
            item.setOpcode("0");
            griditem.add(item);
            worldlist.add(" - Select Bank - ");
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new
                        ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList listOfPersons = doc.getElementsByTagName("Recharge");
                // Each <Recharge> element becomes one entry titled "Bank AccountNo" with its Id as
                // opcode; when there are none, only the placeholder remains and a toast says no
                // records were found.
                if (listOfPersons.getLength() > 0) {
                    for (int s = 0; s < listOfPersons.getLength(); s++) {
                        Node firstPersonNode = listOfPersons.item(s);
                        if (firstPersonNode.getNodeType() == Node.ELEMENT_NODE) {

                            Element firstPersonElement = (Element) firstPersonNode;
                            item = new GridItem();
                            String Bank = getValue("Bank", firstPersonElement);
                            String AccountNo = getValue("AccountNo", firstPersonElement);
                            String Id = getValue("Id", firstPersonElement);
                            item.setTitle(Bank + " " + AccountNo);
                            item.setOpcode(Id);
                            griditem.add(item);
                            worldlist.add(Bank + " " + AccountNo);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // After a parse failure the lists hold only the placeholder, so the spinner offers
                // nothing else to pick.
                Toast.makeText(getActivity(), "No record(s) found", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of the first child of the first descendant with the given tag, or "" when
     * that element is empty: <status>Success</status> gives "Success" and <message/> gives "".
     */
    private static String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        String OperatorRef = "";
        if (node != null) {
            OperatorRef = (nodeList.item(0)).getNodeValue();
        }
        return OperatorRef;
    }
}
