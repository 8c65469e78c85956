/*
 * Shows the user's recharge history. onCreate opens a progress dialog and requests
 * rechargehistory.aspx with the stored credentials through WebService, which answers through
 * onTaskDone or onError. parseResult reads each Recharge element of the XML reply into a GridItem2
 * and binds the list to the ListView through GridViewAdapter2. Both callbacks close the dialog
 * opened in onCreate.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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

public class Rechargehistory extends AppCompatActivity {
    ListView listView;
    CustomProgress customProgress;
    SharedPreferences SharedPrefs;
    GridViewAdapter2 mGridAdapter;
    ArrayList<GridItem2> mGridData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechargehistory);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        // The credentials are read from this preference file, and Username and Password must
        // already be stored there for the request URL to be built.
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();
        setTitle("Recharge History");

        listView = (ListView) findViewById(R.id.listView);

        try {
            customProgress.showProgress(this, getString(R.string.title_pleasewait), false);

            // Each credential is URL-encoded so characters such as & or spaces can't split the
            // query string.
            String FEED_URL = clsVariables.DomailUrl(getApplicationContext()) + "rechargehistory.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");

            new WebService(this, FEED_URL, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseData) {
                    parseResult(responseData);
                }

                @Override
                public void onError() {

                    Toast.makeText(Rechargehistory.this, "Error", Toast.LENGTH_SHORT).show();

                    customProgress.hideProgress();

                }
            }).execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void parseResult(String result) {
        // The dialog is closed before parsing, so it goes away even when the reply fails to parse.
        customProgress.hideProgress();
        try {
            System.out.println(result);
            mGridData = new ArrayList<>();

            DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = fact.newDocumentBuilder();
            // The reply string is turned back into bytes with the platform default charset for the
            // DOM parser.
            Document doc = builder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            // normalize merges adjacent text nodes, so the single first child that getValue reads
            // holds an element's whole text.
            doc.getDocumentElement().normalize();

            NodeList listOfPersons = doc.getElementsByTagName("Recharge");

            for (int s = 0; s < listOfPersons.getLength(); s++) {
                Node firstPersonNode = listOfPersons.item(s);
                if (firstPersonNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element firstPersonElement = (Element) firstPersonNode;

                    GridItem2 item = new GridItem2();
                    // Each of the fourteen GridItem2 fields comes from the child tag of the same
                    // lowercase name.
                    item.setRechargeid(getValue("rechargeid", firstPersonElement));
                    item.setUser(getValue("user", firstPersonElement));
                    item.setOpname(getValue("opname", firstPersonElement));
                    item.setServicetype(getValue("servicetype", firstPersonElement));
                    item.setNumber(getValue("number", firstPersonElement));
                    item.setOperatorid(getValue("operatorid", firstPersonElement));
                    item.setCommamt(getValue("commamt", firstPersonElement));
                    item.setAmount(getValue("amount", firstPersonElement));
                    item.setCost(getValue("cost", firstPersonElement));
                    item.setBalance(getValue("balance", firstPersonElement));
                    item.setStatus(getValue("status", firstPersonElement));
                    item.setDispute(getValue("dispute", firstPersonElement));
                    item.setRechargedate(getValue("rechargedate", firstPersonElement));
                    item.setImage(getValue("image", firstPersonElement));
                    mGridData.add(item);
                }
            }

            // A fresh adapter is built over the new list on each parse rather than refreshing an
            // old one.
            mGridAdapter = new GridViewAdapter2(this, R.layout.row_layout2, mGridData);
            listView.setAdapter(mGridAdapter);

        } catch (Exception ex) {
            // A malformed reply or a missing child tag ends parsing here. No new adapter is set
            // and nothing is shown to the user.
            ex.printStackTrace();
        }
    }

    /**
     * Returns the text of the first descendant named tag, or an empty string when that element has
     * no child node; for example <status></status> gives "". If no such descendant exists, item(0)
     * is null and the following call throws, which ends parseResult's loop.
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
