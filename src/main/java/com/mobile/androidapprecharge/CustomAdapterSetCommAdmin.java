/*
 * Binds each GridItem of a shared list to a row with a charge-type spinner, five API spinners, a
 * commission field and an update button, and writes every edit the user makes straight back into
 * that GridItem. An API spinner choice stores both the chosen title and, through the GriditemAPI
 * list, that entry's opcode as the API id. The update button checks that API 1, a charge type and
 * a commission are set, then sends the row's values to the server's setcomm.aspx page through
 * WebService. The XML reply is parsed for its first data element, and its message is shown in a
 * dialog. The item list lives in a static field, so each new adapter replaces the list that every
 * holder and listener reads.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CustomAdapterSetCommAdmin extends RecyclerView.Adapter<CustomAdapterSetCommAdmin.MyViewHolder> {
    private LayoutInflater inflater;
    /**
     * Static and overwritten by each constructor call; bind code, spinner listeners and the text
     * watcher all index into it by row position.
     */
    public static ArrayList<GridItem> editModelArrayList;
    private Context context;
    private ActivitySetCommAdmin activitySetComm;
    /**
     * Reassigned on every bind, so each bound row gets new adapters; adapter2 is shared by that
     * row's five API spinners.
     */
    ArrayAdapter<String> adapter, adapter2;
    /**
     * The API spinner listeners use the selected index to read GriditemAPI, so WorldlistAPI and
     * GriditemAPI must hold the same APIs in the same order.
     */
    ArrayList<String> worldlist, WorldlistAPI;
    ArrayList<GridItem> GriditemAPI;
    /**
     * Both are assigned in the MyViewHolder constructor, so they are set before any update button
     * can be pressed.
     */
    CustomProgress customProgress;
    SharedPreferences SharedPrefs;

    public CustomAdapterSetCommAdmin(Context ctx, ActivitySetCommAdmin activitySetComm, ArrayList<GridItem> editModelArrayList, ArrayList<String> worldlist, ArrayList<String> WorldlistAPI, ArrayList<GridItem> GriditemAPI) {

        this.context = ctx;
        this.worldlist = worldlist;
        this.WorldlistAPI = WorldlistAPI;
        this.GriditemAPI = GriditemAPI;
        this.activitySetComm = activitySetComm;
        inflater = LayoutInflater.from(ctx);
        CustomAdapterSetCommAdmin.editModelArrayList = editModelArrayList;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = inflater.inflate(R.layout.layout_set_admin_comm_rv, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override

    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, worldlist);
        adapter.setDropDownViewResource(R.layout.simple_dialog);
        holder.sp_charge_type.setAdapter(adapter);

        // An empty charge type selects the first list entry; otherwise the stored text is found
        // with indexOf, which compares exactly, case included.
        if (editModelArrayList.get(position).getChargeType().equalsIgnoreCase("")) {
            holder.sp_charge_type.setSelection(0);
        } else {
            holder.sp_charge_type.setSelection(worldlist.indexOf("" + editModelArrayList.get(position).getChargeType()));
        }

        adapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, WorldlistAPI);
        adapter2.setDropDownViewResource(R.layout.simple_dialog);
        holder.sp_api1.setAdapter(adapter2);

        // An empty API 1 selects the first entry and stores the id "-1". Otherwise the title is
        // selected, and GriditemAPI is scanned for a case-insensitive title match whose opcode
        // becomes the id. If several match, the last one wins. For example, API1 "alpha" matching
        // an entry "Alpha" with opcode 7 gives API1Id "7".
        if (editModelArrayList.get(position).getAPI1().equalsIgnoreCase("")) {
            holder.sp_api1.setSelection(0);
            editModelArrayList.get(position).setAPI1Id("-1");
        } else {
            holder.sp_api1.setSelection(WorldlistAPI.indexOf("" + editModelArrayList.get(position).getAPI1()));
            for (GridItem currentX : GriditemAPI) {
                if (currentX.getTitle().equalsIgnoreCase("" + editModelArrayList.get(position).getAPI1())) {
                    editModelArrayList.get(position).setAPI1Id("" + currentX.getOpcode());
                }
            }
        }

        // APIs 2 to 5 repeat the API 1 pattern, each on its own spinner, all using the same
        // adapter2.
        holder.sp_api2.setAdapter(adapter2);
        if (editModelArrayList.get(position).getAPI2().equalsIgnoreCase("")) {
            holder.sp_api2.setSelection(0);
            editModelArrayList.get(position).setAPI2Id("-1");
        } else {
            holder.sp_api2.setSelection(WorldlistAPI.indexOf("" + editModelArrayList.get(position).getAPI2()));

            for (GridItem currentX : GriditemAPI) {
                if (currentX.getTitle().equalsIgnoreCase("" + editModelArrayList.get(position).getAPI2())) {
                    editModelArrayList.get(position).setAPI2Id("" + currentX.getOpcode());
                }
            }
        }

        holder.sp_api3.setAdapter(adapter2);
        if (editModelArrayList.get(position).getAPI3().equalsIgnoreCase("")) {
            holder.sp_api3.setSelection(0);
            editModelArrayList.get(position).setAPI3Id("-1");

        } else {
            holder.sp_api3.setSelection(WorldlistAPI.indexOf("" + editModelArrayList.get(position).getAPI3()));
            for (GridItem currentX : GriditemAPI) {
                if (currentX.getTitle().equalsIgnoreCase("" + editModelArrayList.get(position).getAPI3())) {
                    editModelArrayList.get(position).setAPI3Id("" + currentX.getOpcode());
                }
            }
        }

        holder.sp_api4.setAdapter(adapter2);
        if (editModelArrayList.get(position).getAPI4().equalsIgnoreCase("")) {
            holder.sp_api4.setSelection(0);
            editModelArrayList.get(position).setAPI4Id("-1");
        } else {
            holder.sp_api4.setSelection(WorldlistAPI.indexOf("" + editModelArrayList.get(position).getAPI4()));
            for (GridItem currentX : GriditemAPI) {
                if (currentX.getTitle().equalsIgnoreCase("" + editModelArrayList.get(position).getAPI4())) {
                    editModelArrayList.get(position).setAPI4Id("" + currentX.getOpcode());
                }
            }
        }
        holder.sp_api5.setAdapter(adapter2);
        if (editModelArrayList.get(position).getAPI5().equalsIgnoreCase("")) {
            holder.sp_api5.setSelection(0);
            editModelArrayList.get(position).setAPI5Id("-1");
        } else {
            holder.sp_api5.setSelection(WorldlistAPI.indexOf("" + editModelArrayList.get(position).getAPI5()));

            for (GridItem currentX : GriditemAPI) {
                if (currentX.getTitle().equalsIgnoreCase("" + editModelArrayList.get(position).getAPI5())) {
                    editModelArrayList.get(position).setAPI5Id("" + currentX.getOpcode());
                }
            }
        }

        // setText also fires the holder's TextWatcher, which writes the same text back as the
        // item's amount.
        holder.etComm.setText(editModelArrayList.get(position).getAmount());
        holder.tv_service.setText(editModelArrayList.get(position).getService());
        holder.tv_opName.setText(editModelArrayList.get(position).getOperatorName());

        // Checks run in a fixed order and stop at the first failure: API 1, then charge type, then
        // commission text. An empty value, or "select" in any letter case, counts as not chosen.
        holder.bttnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editModelArrayList.get(position).getAPI1().equalsIgnoreCase("select") || editModelArrayList.get(position).getAPI1().equalsIgnoreCase("")) {
                    Toast.makeText(context, "Select API 1", Toast.LENGTH_SHORT).show();
                } else if (editModelArrayList.get(position).getChargeType().equalsIgnoreCase("select") || editModelArrayList.get(position).getChargeType().equalsIgnoreCase("")) {
                    Toast.makeText(context, "Select Charge Type", Toast.LENGTH_SHORT).show();
                } else if (holder.etComm.getText().toString().equalsIgnoreCase("")) {
                    holder.etComm.requestFocus();
                    holder.etComm.setError("Enter Comm.");
                } else {
                    // The commission comes from the field's current text, and the item passed is
                    // the list entry itself, so the request uses the row's latest spinner values.
                    updatePackage(holder.etComm.getText().toString(), editModelArrayList.get(position).getChargeType(), holder, position, editModelArrayList.get(position));
                }
            }
        });


        // This listener, and the API listeners below, use the position captured when the row was
        // bound.
        holder.sp_charge_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                editModelArrayList.get(position).setChargeType(parent.getItemAtPosition(i).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        holder.sp_api1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                editModelArrayList.get(position).setAPI1(parent.getItemAtPosition(i).toString());
                // The selected index is used directly on GriditemAPI. Picking the third title (i =
                // 2) stores GriditemAPI.get(2)'s opcode as the API 1 id.
                editModelArrayList.get(position).setAPI1Id(GriditemAPI.get(i).getOpcode());

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        // APIs 2 to 5 update their own title and id fields in the same way.
        holder.sp_api2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                editModelArrayList.get(position).setAPI2(parent.getItemAtPosition(i).toString());
                editModelArrayList.get(position).setAPI2Id(GriditemAPI.get(i).getOpcode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        holder.sp_api3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                editModelArrayList.get(position).setAPI3(parent.getItemAtPosition(i).toString());
                editModelArrayList.get(position).setAPI3Id(GriditemAPI.get(i).getOpcode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        holder.sp_api4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                editModelArrayList.get(position).setAPI4(parent.getItemAtPosition(i).toString());
                editModelArrayList.get(position).setAPI4Id(GriditemAPI.get(i).getOpcode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        holder.sp_api5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                editModelArrayList.get(position).setAPI5(parent.getItemAtPosition(i).toString());
                editModelArrayList.get(position).setAPI5Id(GriditemAPI.get(i).getOpcode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the static list, so replacing that list changes what this
        // adapter shows.
        return editModelArrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        Spinner sp_charge_type, sp_api1, sp_api2, sp_api3, sp_api4, sp_api5;
        EditText etComm;
        Button bttnUpdate;
        TextView tv_service,tv_opName;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Every holder reassigns these adapter-wide fields: the shared progress instance, and
            // the "MyPrefs" preferences that updatePackage later reads for the username and
            // password.
            customProgress = CustomProgress.getInstance();
            SharedPrefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            sp_charge_type = itemView.findViewById(R.id.sp_charge_type);
            sp_api1 = itemView.findViewById(R.id.sp_api1);
            sp_api2 = itemView.findViewById(R.id.sp_api2);
            sp_api3 = itemView.findViewById(R.id.sp_api3);
            sp_api4 = itemView.findViewById(R.id.sp_api4);
            sp_api5 = itemView.findViewById(R.id.sp_api5);
            etComm = itemView.findViewById(R.id.etComm);
            bttnUpdate = itemView.findViewById(R.id.bttnUpdate);
            tv_service = itemView.findViewById(R.id.tv_service);
            tv_opName = itemView.findViewById(R.id.tv_opName);


            // The watcher is attached once per holder, not per bind. It therefore looks up the row
            // with getAdapterPosition at the moment the text changes, so a recycled holder writes
            // into the item it currently shows.
            etComm.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    editModelArrayList.get(getAdapterPosition()).setAmount(etComm.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
    }

    /**
     * Shows progress, builds the request URL and starts the call. The username, password,
     * commission and charge type are URL-encoded as UTF-8. The package, operator and five API ids
     * are appended as they are, and an API left empty goes as "-1". For example, commission "2.5"
     * with charge type "Flat" adds "&percentage=2.5&chargetype=Flat".
     */
    private void updatePackage(final String Comm, final String ChargeType, final MyViewHolder viewHolder, final int position, final GridItem item) {
        customProgress.showProgress(this.context, this.context.getString(R.string.app_name), false);
        try {
            String FEED_URL = clsVariables.DomailUrl(this.context) + "setcomm.aspx?UserName=" +
                    URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                    "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") +
                    "&percentage=" + URLEncoder.encode(Comm, "UTF-8") +
                    "&chargetype=" + URLEncoder.encode(ChargeType, "UTF-8") +
                    "&packageid=" + item.getPackageId() +
                    "&operatorid=" + item.getId() +
                    "&api1=" + item.getAPI1Id() +
                    "&api2=" + item.getAPI2Id() +
                    "&api3=" + item.getAPI3Id() +
                    "&api4=" + item.getAPI4Id() +
                    "&api5=" + item.getAPI5Id() +
                    "&commandtype=editadmin";
            // WebService runs the request. On success the reply goes to parseResultUpdatePackage,
            // which hides the progress itself; on error a toast is shown and the progress is
            // hidden here.
            new WebService(this.context, FEED_URL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    parseResultUpdatePackage(responseData, viewHolder, position, item);
                }

                @Override
                public void onError() {
                    Toast.makeText(CustomAdapterSetCommAdmin.this.context, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();
        } catch (Exception ex) {
            // Exceptions raised while building the URL or starting the request are only printed.
            ex.printStackTrace();
        }
    }

    private void parseResultUpdatePackage(String result, MyViewHolder viewHolder, int position, GridItem item) {
        try {
            // The progress is hidden before parsing begins, so a reply that fails to parse still
            // clears it.
            customProgress.hideProgress();
            System.out.println(result);
            try {
                // The reply string is turned into bytes with the platform default charset and
                // parsed as an XML document.
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList listOfPersons = doc.getElementsByTagName("data");
                // Only the first data element is read, and its message is shown. If the reply has
                // no data element, nothing is shown.
                if (listOfPersons.getLength() > 0) {
                    Node firstPersonNode = listOfPersons.item(0);
                    Element firstPersonElement = (Element) firstPersonNode;
                    String strstatus = getValue("status", firstPersonElement);
                    String strmessage = getValue("message", firstPersonElement);
                    showCustomDialog(strmessage);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // Parse failures are printed and reported to the user as a short "Error" toast.
                Toast.makeText(CustomAdapterSetCommAdmin.this.context, "Error", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the text of the first child of the first element with the given tag, or "" when that
     * element has no children. For example, <message>Done</message> gives "Done", and <message/>
     * gives "".
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String val = "";
        if (node != null) {
            val = nodes.item(0).getNodeValue();
        }
        return val;
    }

    /**
     * Shows the server message in a custom-styled dialog. The context is cast to Activity
     * throughout, so this adapter must be built with an Activity context.
     */
    private void showCustomDialog(String messagetxt) {
        ViewGroup viewGroup = ((Activity) context).findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = ((Activity) context).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        // Set up the dialog view
        final View dialogView = LayoutInflater.from((Activity) context).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);

        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context,R.style.NewDialog);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The OK button only dismisses the dialog; nothing else reacts to it.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }

}
