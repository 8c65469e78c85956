/*
 * Shows one group of DTH plans in a grid, read from an XML string stored under "opData" in the
 * "MyPrefs" preferences. The "index" argument selects a Plan element, its Plans entries become
 * GridItem rows, and each row carries a list of name and amount pairs from its Rs1 entries. The
 * grid adapter also receives this fragment, and getfinish sends a chosen amount back to the
 * launching activity as the "Amount" extra and closes it. Parsing runs once, inside onCreateView,
 * after the grid view has been found.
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
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OfferDTHFragment extends Fragment implements AdapterView.OnItemClickListener
{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    myDbAdapter.myDbHelper myhelper;
    int index;
    View v;
    TextView textView;
    GridView listView;
    ListViewDTHAdapter listViewAdapter;
    ArrayList<GridItem> mGridData;
    private String mParam1;
    private String mParam2;
    SharedPreferences SharedPrefs;
    Intent intent;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // When the bundle has no "index" the value defaults to 0, which selects the first Plan
        // element.
        index = getArguments().getInt("index", 0);
        SharedPrefs=getActivity().getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
        v = inflater.inflate(R.layout.fragment_offer_dth_fragment, container, false);
        // The grid must be found before getsearch runs, because parseResult attaches its adapter
        // to it.
        listView=(GridView)v.findViewById(R.id.lv);
        getsearch(index);
        // The launching activity's intent is kept so that getfinish can put the result extra on it
        // and hand it back.
        intent = getActivity().getIntent();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {

    }

    /**
     * Puts item under "Amount" on the launching intent, returns RESULT_OK and finishes the
     * activity; it depends on onCreateView having already set intent.
     */
    public void getfinish(String item)
    {
        System.out.println("final-"+item);
        intent.putExtra("Amount", item);
        getActivity().setResult(getActivity().RESULT_OK, intent);
        getActivity().finish();
    }
    private void getsearch(int position)
    {
        // Each search starts with a new list, so rows from an earlier parse are not carried over.
        mGridData = new ArrayList<>();

        parseResult(position);
    }
    private void parseResult(final int result)
    {
        try
        {
            System.out.println("" + result);
            // When nothing is stored this is null, and getBytes below throws; the inner catch
            // prints the error and the grid stays empty.
            String dataop=SharedPrefs.getString("opData",null);
            System.out.println(dataop);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = null;
            System.out.println("xyz1");
            try
            {
                builder = factory.newDocumentBuilder();
                // The string is turned into bytes with the platform default charset before the XML
                // parser reads it.
                Document doc = builder.parse(new InputSource(new ByteArrayInputStream(dataop.getBytes())));
                doc.getDocumentElement().normalize();
                // getElementsByTagName returns Plan elements at any depth in document order, so
                // index 2 picks the third Plan element found.
                NodeList listOfPersons = doc.getElementsByTagName("Plan");
                String Name, Desc;
                if (listOfPersons.getLength() > 0) {
                    for (int s = 0; s < listOfPersons.getLength(); s++) {
                        Node firstPersonNode = listOfPersons.item(s);
                        if (firstPersonNode.getNodeType() == Node.ELEMENT_NODE)
                        {
                            // Only the Plan whose position equals the requested index is read. If
                            // the index is past the last Plan, no adapter is set and the grid
                            // stays empty.
                            if(result==s)
                            {
                                Element firstPersonElement = (Element) firstPersonNode;
                                // The Plans lookup and the Rs1 lookup below both search all
                                // descendants of the element, not only its direct children.
                                NodeList nodeList = firstPersonElement.getElementsByTagName("Plans");
                                System.out.println(nodeList.getLength());
                                if (nodeList.getLength() > 0)
                                {
                                    for (int s1 = 0; s1 < nodeList.getLength(); s1++)
                                    {
                                        Node firstPersonNode1 = nodeList.item(s1);
                                        if (firstPersonNode1.getNodeType() == Node.ELEMENT_NODE)
                                        {
                                            Element firstPersonElement1 = (Element) firstPersonNode1;
                                            Name = getValue("Name", firstPersonElement1);
                                            Desc = getValue("Desc", firstPersonElement1);
                                            GridItem item = new GridItem();
                                            item.setTitle(Name);
                                            // Desc is stored through setOpcode, and Name becomes
                                            // the title.
                                            item.setOpcode(Desc);
                                            NodeList nodeList2 = firstPersonElement1.getElementsByTagName("Rs1");
                                            // When a plan has no Rs1 entries, setGridItemInners is
                                            // not called, so the item keeps whatever inner list
                                            // GridItem starts with.
                                            if (nodeList2.getLength() > 0)
                                            {
                                                ArrayList<GridItemInner> innerItems=new ArrayList<>();
                                                for (int s2 = 0; s2 < nodeList2.getLength(); s2++)
                                                {
                                                    Node firstPersonNode2 = nodeList2.item(s2);
                                                    if (firstPersonNode2.getNodeType() == Node.ELEMENT_NODE)
                                                    {
                                                        Element firstPersonElement2 = (Element) firstPersonNode2;
                                                        String Name2 = getValue("Name2", firstPersonElement2);
                                                        String Amount2 = getValue("Amount2", firstPersonElement2);
                                                        GridItemInner item2=new GridItemInner();
                                                        item2.setTitle(Name2);
                                                        item2.setAmount(Amount2);
                                                        innerItems.add(item2);
                                                    }
                                                }
                                                item.setGridItemInners(innerItems);
                                            }
                                            mGridData.add(item);
                                        }

                                    }
                                }
                                // The adapter is built from the filled list and also receives this
                                // fragment. The return ends the scan once the chosen Plan has been
                                // shown.
                                listViewAdapter = new ListViewDTHAdapter(getActivity(), R.layout.row_dth_layout, mGridData,this);
                                listView.setAdapter(listViewAdapter);
                                listViewAdapter.setGridData(mGridData);
                                return;

                            }
                        }
                    }
                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the value of the first child node of the first descendant named tag, or "" when that
     * element has no children; for <Name>Gold</Name> it gives "Gold". If no such descendant
     * exists, item(0) is null and getChildNodes throws, which stops the whole parse in the
     * caller's catch.
     */
    private static String getValue(String tag, Element element)
    {
        NodeList nodeList=element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node=nodeList.item(0);
        String OperatorRef="";
        if (node != null)
        {
            OperatorRef=nodeList.item(0).getNodeValue();
        }
        return OperatorRef;
    }
}
