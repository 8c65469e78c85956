/*
 * Looks up a sender by mobile number and lists the bank-account records (name, bank, IFSC code,
 * account) the server returns for it. Tapping Search calls getBene, which requests getbene.aspx
 * through WebService with the stored credentials and the typed number. parseResult checks the
 * status in the reply's data element and, on success, stores the sender's mobile and id in
 * MyPrefs. It then builds GridItem8 rows from the Recharge elements and shows them with
 * GridViewAdapter8. An AddBene fragment sits in addBeneContainer, which is made visible once a
 * list is bound.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SendMoney extends AppCompatActivity {
    EditText etSenderMobile;
    Button bttnSearch;
    ListView lvBene;
    FrameLayout addBeneContainer;
    CustomProgress customProgress;
    SharedPreferences SharedPrefs;
    GridViewAdapter8 mGridAdapter;
    /**
     * Rebuilt on every search, so it always holds only the most recent reply's rows.
     */
    ArrayList<GridItem8> mGridData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_money);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();
        setTitle("Money Transfer");

        etSenderMobile = (EditText) findViewById(R.id.etSenderMobile);
        bttnSearch = (Button) findViewById(R.id.bttnSearch);
        lvBene = (ListView) findViewById(R.id.lvBene);
        addBeneContainer = (FrameLayout) findViewById(R.id.addBeneContainer);

        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.addBeneContainer, new AddBene()).commit();
        }

        bttnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field's text is sent as typed, so an empty field still sends a request with
                // an empty mobile parameter.
                getBene(etSenderMobile.getText().toString());
            }
        });
    }

    /**
     * mobile is final so the callback can pass the same number to parseResult, which stores it
     * once the server reports success.
     */
    private void getBene(final String mobile) {
        try {
            customProgress.showProgress(this, getString(R.string.title_pleasewait), false);

            String FEED_URL = clsVariables.DomailUrl(getApplicationContext()) + "getbene.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&mobile=" + URLEncoder.encode(mobile, "UTF-8");

            new WebService(this, FEED_URL, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseData) {
                    parseResult(responseData, mobile);
                }

                @Override
                public void onError() {

                    Toast.makeText(SendMoney.this, "Error", Toast.LENGTH_SHORT).show();

                    customProgress.hideProgress();

                }
            }).execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void parseResult(String result, String mobile) {
        customProgress.hideProgress();
        try {
            System.out.println(result);
            mGridData = new ArrayList<>();

            DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = fact.newDocumentBuilder();
            Document doc = builder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            doc.getDocumentElement().normalize();

            NodeList listOfData = doc.getElementsByTagName("data");
            // The data element is optional. Without it, the status check and the preference writes
            // are skipped and the Recharge rows are read directly.
            if (listOfData.getLength() > 0) {
                Element dataElement = (Element) listOfData.item(0);
                String strstatus = getValue("status", dataElement);
                String strmessage = getValue("message", dataElement);
                // Any status other than exactly "Success" shows the server's message and returns,
                // leaving the earlier list and container untouched.
                if (!strstatus.equals("Success")) {
                    Toast.makeText(SendMoney.this, strmessage, Toast.LENGTH_LONG).show();
                    return;
                }
                // commit writes synchronously and returns only after sendermobile and senderid are
                // stored.
                SharedPreferences.Editor editor = SharedPrefs.edit();
                editor.putString("sendermobile", mobile);
                editor.putString("senderid", getValue("senderid", dataElement));
                editor.commit();
            }

            NodeList listOfPersons = doc.getElementsByTagName("Recharge");

            for (int s = 0; s < listOfPersons.getLength(); s++) {
                Node firstPersonNode = listOfPersons.item(s);
                if (firstPersonNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element firstPersonElement = (Element) firstPersonNode;

                    GridItem8 item = new GridItem8();
                    // The reply tags Id, Name, Bank, IFSC and Account map one to one onto
                    // GridItem8 fields.
                    item.setId(getValue("Id", firstPersonElement));
                    item.setName(getValue("Name", firstPersonElement));
                    item.setBank(getValue("Bank", firstPersonElement));
                    item.setIfsc(getValue("IFSC", firstPersonElement));
                    item.setAccount(getValue("Account", firstPersonElement));
                    mGridData.add(item);
                }
            }

            mGridAdapter = new GridViewAdapter8(this, R.layout.row_layout8, mGridData, this);
            lvBene.setAdapter(mGridAdapter);
            // The container is shown only after a list is bound. A failed status or a parse error
            // leaves its visibility as it was.
            addBeneContainer.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            // A parse failure only prints the stack trace, and no toast is shown here.
            ex.printStackTrace();
        }
    }

    /**
     * Returns the text of the first descendant with this tag, or "" when that element has no child
     * node. A missing tag throws, and parseResult catches it.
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
}
