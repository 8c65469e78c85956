/*
 * Lets the user pick an operator for one recharge type and then opens the matching screen.
 * onCreate reads the type from the Intent, wires the row click handler and calls getOperators,
 * which requests getoperator.aspx through WebService. parseResult fills mGridData from the XML
 * reply and binds it through the inner MyAdapter, which shows each operator's name and image. A
 * click looks up the same list by position and passes the title, image and opcode on to the chosen
 * screen.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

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

public class SelectOperator extends AppCompatActivity {
    ListView listView;
    CustomProgress customProgress;
    SharedPreferences SharedPrefs;
    /**
     * Set from the Intent in onCreate. It selects the target screen on click and is sent as the
     * rechargetype query parameter.
     */
    String rechargetype = "";
    /**
     * parseResult replaces this list wholesale and builds MyAdapter over the same object, so the
     * click handler's position always indexes the row that was tapped.
     */
    ArrayList<GridItem> mGridData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();

        rechargetype = getIntent().getStringExtra("rechargetype");
        String rechargetypelang = getIntent().getStringExtra("rechargetypelang");
        // The localized label wins for the title when it is supplied. With no rechargetypelang and
        // rechargetype "Water", the title is Water.
        setTitle(rechargetypelang != null ? rechargetypelang : rechargetype);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                GridItem item = mGridData.get(i);
                Intent intent;
                // Only six type strings open a screen, and each must match the extra exactly, case
                // included. Any other value just shows a Coming soon toast and starts nothing.
                if (rechargetype.equals("Broadband")) {
                    intent = new Intent(SelectOperator.this, Broadband.class);
                } else if (rechargetype.equals("Cable TV")) {
                    intent = new Intent(SelectOperator.this, CableTV.class);
                } else if (rechargetype.equals("Water")) {
                    intent = new Intent(SelectOperator.this, Water.class);
                } else if (rechargetype.equals("Municipal Tax")) {
                    intent = new Intent(SelectOperator.this, MunicipalTax.class);
                } else if (rechargetype.equals("FASTag")) {
                    intent = new Intent(SelectOperator.this, FastagRecharge.class);
                } else if (rechargetype.equals("Loan Repayment")) {
                    intent = new Intent(SelectOperator.this, LoanRepayment.class);
                } else {
                    Toast.makeText(SelectOperator.this, "Coming soon", Toast.LENGTH_LONG).show();
                    return;
                }
                // The extras carry the reply's Name, Image and Id values under the keys title,
                // image and opcode.
                intent.putExtra("title", item.getTitle());
                intent.putExtra("image", item.getImage());
                intent.putExtra("opcode", item.getOpcode());
                startActivity(intent);
            }
        });

        // The fetch runs on every onCreate, so a recreated activity requests the operators again.
        getOperators();
    }

    private void getOperators() {
        try {
            customProgress.showProgress(this, getString(R.string.title_pleasewait), false);

            // Both credentials must already be in MyPrefs and are URL-encoded. The recharge type
            // follows them as the last parameter.
            String FEED_URL = clsVariables.DomailUrl(getApplicationContext()) + "getoperator.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&rechargetype=" + rechargetype;

            new WebService(this, FEED_URL, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseData) {
                    parseResult(responseData);
                }

                @Override
                public void onError() {

                    Toast.makeText(SelectOperator.this, "Error", Toast.LENGTH_SHORT).show();

                    customProgress.hideProgress();

                }
            }).execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void parseResult(String result) {
        // Closing the dialog before parsing means it goes away even if the reply can't be parsed.
        customProgress.hideProgress();
        try {
            System.out.println(result);
            mGridData = new ArrayList<>();

            DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = fact.newDocumentBuilder();
            Document doc = builder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            doc.getDocumentElement().normalize();

            NodeList listOfPersons = doc.getElementsByTagName("Recharge");

            for (int s = 0; s < listOfPersons.getLength(); s++) {
                Node firstPersonNode = listOfPersons.item(s);
                if (firstPersonNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element firstPersonElement = (Element) firstPersonNode;

                    GridItem item = new GridItem();
                    // Reply tags map onto GridItem fields as Id to opcode, Name to title and Image
                    // to image. These are the values the click handler forwards.
                    item.setOpcode(getValue("Id", firstPersonElement));
                    item.setTitle(getValue("Name", firstPersonElement));
                    item.setImage(getValue("Image", firstPersonElement));
                    mGridData.add(item);
                }
            }

            // A new MyAdapter is created over the list just built, so the adapter and mGridData
            // share one list object.
            listView.setAdapter(new MyAdapter(this, mGridData));

        } catch (Exception ex) {
            ex.printStackTrace();
            // A malformed reply or a missing Id, Name or Image tag lands here and shows an Error
            // toast.
            Toast.makeText(SelectOperator.this, "Error", Toast.LENGTH_SHORT).show();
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

    /**
     * A BaseAdapter over the list it is given, kept by reference. The count and items come
     * straight from that list, and each item's id is simply its position.
     */
    public class MyAdapter extends BaseAdapter {

        private ArrayList<GridItem> mDisplayedValues;
        LayoutInflater inflater;

        public MyAdapter(Context context, ArrayList<GridItem> items) {
            mDisplayedValues = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDisplayedValues.size();
        }

        @Override
        public Object getItem(int position) {
            return mDisplayedValues.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // A row is inflated only when no recycled view is offered. Its holder is stored as
                // the tag so later reuse skips the lookups.
                convertView = inflater.inflate(R.layout.row_operator, parent, false);
                holder.imgOperator = (ImageView) convertView.findViewById(R.id.imgOperator);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GridItem item = mDisplayedValues.get(position);
            holder.tvName.setText(item.getTitle());
            // Picasso loads the image URL asynchronously into the row's ImageView, while the name
            // text is set at once.
            Picasso.get().load(item.getImage()).into(holder.imgOperator);
            return convertView;
        }

        private class ViewHolder {
            ImageView imgOperator;
            TextView tvName;
        }
    }
}
