/*
 * Shows one group of mobile recharge plans in a grid, read from a JSON string stored under
 * "opData" in "MyPrefs". The "index" argument picks an entry of the top-level "plans" array, and
 * each object in its "subplan" array becomes a GridItem with price, plan type, data, validity and
 * description. Tapping a row, or calling getfinish, puts an amount under "Amount" on the launching
 * intent, sets RESULT_OK and finishes the activity. Parsing runs once inside onCreateView, after
 * the grid has been found.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OfferFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    myDbAdapter.myDbHelper myhelper;
    int index;
    View v;
    TextView textView;
    GridView listView;
    ListViewAdapter listViewAdapter;
    ArrayList<GridItem> mGridData;
    private String mParam1;
    private String mParam2;
    SharedPreferences SharedPrefs;
    Intent intent;

    public OfferFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        index = getArguments().getInt("index", 0);
        SharedPrefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        v = inflater.inflate(R.layout.fragment_offerfragment, container, false);
        // The grid must be found before getsearch, because parseResult sets its adapter.
        listView = (GridView) v.findViewById(R.id.lv);
        getsearch(index);
        intent = getActivity().getIntent();
        // The handler reads the tapped GridItem's price, stored through setAmount, and returns it.
        // Because intent is set on the line above, it already holds a value by the time a tap
        // arrives.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                GridItem item = (GridItem) a.getItemAtPosition(position);
                intent.putExtra("Amount", item.getAmount());
                getActivity().setResult(getActivity().RESULT_OK, intent);
                getActivity().finish();
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    /**
     * Uses the same result path as a row tap, but with an amount string passed in by the caller.
     */
    public void getfinish(String item) {
        System.out.println("final-" + item);
        intent.putExtra("Amount", item);
        getActivity().setResult(getActivity().RESULT_OK, intent);
        getActivity().finish();
    }

    private void getsearch(int position) {
        mGridData = new ArrayList<>();

        parseResult(position);
    }

    private void parseResult(final int result) {
        try {
            System.out.println("" + result);
            // A null value, or text that is not a JSON object, fails when the JSONObject is built
            // below; either catch prints the error and no adapter is set.
            String dataop = SharedPrefs.getString("opData", null);
            System.out.println("xyz1");
            try {
                JSONObject jsonResponse = new JSONObject(dataop);
                // optJSONArray returns null when "plans" is missing or is not an array; length()
                // then throws, and the outer catch handles it.
                JSONArray jsonArray = jsonResponse.optJSONArray("plans");
                if (jsonArray.length() > 0)
                {
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject jsonRealResult = jsonArray.getJSONObject(i);
                        // "subplan" is read for every plan but used only for the matching one; if
                        // it is missing there, the error ends in the outer catch.
                        JSONArray jsonArray2 = jsonRealResult.optJSONArray("subplan");
                        // Only the plan at the requested index is shown, and break stops the loop
                        // after it. An index past the end leaves the grid without an adapter.
                        if (result == i) {
                            for (int j = 0; j < jsonArray2.length(); j++) {
                                JSONObject jsonRealResult2 = jsonArray2.getJSONObject(j);
                                // optString gives "" for a missing key, so absent fields become
                                // empty strings instead of errors.
                                String price = jsonRealResult2.optString("price").toString();
                                String plantype = jsonRealResult2.optString("plantype").toString();
                                String data = jsonRealResult2.optString("data").toString();
                                String validity = jsonRealResult2.optString("validity").toString();
                                String description = jsonRealResult2.optString("description").toString();
                                GridItem item = new GridItem();
                                item.setAmount(price);
                                item.setPlanType(plantype);
                                // Empty data shows nothing; otherwise a label is added in front,
                                // so data "1.5GB" becomes "Data : 1.5GB".
                                if (data.equalsIgnoreCase("")) {
                                    item.setData("");
                                } else {
                                    item.setData("Data : " + data);
                                }
                                // Validity is stored through setOpcode, and the description
                                // becomes the title.
                                item.setOpcode(validity);
                                item.setTitle(description);
                                item.setCollapsed(true);
                                item.setLines(3);
                                mGridData.add(item);
                            }
                            listViewAdapter = new ListViewAdapter(getActivity(), R.layout.row_layout3, mGridData);
                            listView.setAdapter(listViewAdapter);
                            listViewAdapter.setGridData(mGridData);
                            break;
                        }

                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value of the first child node of the first descendant named tag, or "" when that
     * element has no children. A missing tag makes item(0) null, and getChildNodes then throws.
     */
    private static String getValue(String tag, Element element)
    {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        String OperatorRef = "";
        if (node != null) {
            OperatorRef = nodeList.item(0).getNodeValue();
        }
        return OperatorRef;
    }
}
