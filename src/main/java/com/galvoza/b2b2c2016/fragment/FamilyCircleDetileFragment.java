/*
 * Shows one family-circle member's profile and lets the current user send that member an amount in
 * multiples of 100. getInstance stores the member id and the current user id in static fields.
 * onCreateView wires the toolbar and the send button and calls init, which posts the member id to
 * the detail endpoint and fills the text views from the reply. The send button checks the typed
 * amount and calls submit, which posts both ids and the amount. The reply code then picks a toast,
 * the failure dialog or the success path, and the success path reads the name and phone that init
 * put on screen.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.models.UFamilyCircle;
import com.galvoza.b2b2c2016.utils.CheckEvent;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyCircleDetileFragment extends Fragment {
    /**
     * These fields are static, so they belong to the class rather than to an instance. Each
     * getInstance call overwrites them for every instance, and submit and init read whatever the
     * last call stored.
     */
    private static String userid,currentId;
    private BaseActivity mActivity;
    private SimpleDraweeView uface;
    private TextView uname,uphone,danliang,allMoney,newMoney;
    private Button turnfxg;
    private EditText fxgnum;

    /**
     * Copies "uid" and "currentId" from the bundle into the static fields before building the
     * fragment. setArguments is not called, so the values live only in those fields.
     */
    public static FamilyCircleDetileFragment getInstance(Bundle bundle){
        userid=bundle.getString("uid");
        currentId=bundle.getString("currentId");
        return new FamilyCircleDetileFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_circleuser,null);
        uface= (SimpleDraweeView) view.findViewById(R.id.uface);
        uname= (TextView) view.findViewById(R.id.unname);
        uphone= (TextView) view.findViewById(R.id.uphone);
        turnfxg= (Button) view.findViewById(R.id.submit);
        danliang= (TextView) view.findViewById(R.id.danliang);
        allMoney= (TextView) view.findViewById(R.id.allMoney);
        newMoney= (TextView) view.findViewById(R.id.newMoney);
        fxgnum= (EditText) view.findViewById(R.id.fxgnum);
        Toolbar toolbar= (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("用户详情");
        // The host must be a BaseActivity, or the cast throws ClassCastException. mActivity then
        // serves for the action bar, the request queue, the server address and navigation.
        mActivity= (BaseActivity) getActivity();
        mActivity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.nav_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation runs only when FastDoubleClickTools.isClickAllowed() returns
                // true.
                if (FastDoubleClickTools.isClickAllowed()){
                    mActivity.onBackPressed();
                }
            }
        });

        // init runs before the send button is wired, so the detail request is already queued. The
        // name and phone it fills in are what submit later hands to the success screen.
        init();

        turnfxg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


               // Empty text gets the prompt toast. Any other text must parse as an int and be a
               // multiple of 100 before submit runs.
               if (!"".equals(fxgnum.getText().toString())){

                   // parseInt throws NumberFormatException for text that is not a plain integer or
                   // that lies outside int range; that gets the format message.
                   int num;
                   try {
                       num= Integer.parseInt(fxgnum.getText().toString());
                   }catch (NumberFormatException e){
                       Toast.makeText(getActivity(),"输入格式不正确",Toast.LENGTH_SHORT).show();
                       return;
                   }
                   // For example, 250 leaves 50 and only gets the toast, while 300 leaves 0 and is
                   // sent.
                   if (num%100!=0){
                       Toast.makeText(getActivity(),"请输入100倍数的金額",Toast.LENGTH_SHORT).show();

                   }else {

                       submit(num);
                   }


               }else {
                   Toast.makeText(getActivity(),"请输入金额",Toast.LENGTH_SHORT).show();

               }





            }
        });










        return view;
    }

    /**
     * The amount goes out as consumerCoupon, next to userId (the member) and currentId (the
     * sender). The outcome is only shown to the user and is never retried.
     */
    private void submit(final int num) {
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("userId",userid);
        map.put("currentId",currentId);
        map.put("consumerCoupon",num);
        final RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
        NormalPostRequest mNormalPostRequest = new NormalPostRequest(mActivity,mActivity.getAddress()+"/app/send_consumer_coupon.htm",
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.print(response.toString());
                        try {
                            // Each branch reads code again. A reply without it throws
                            // JSONException, which is caught and printed. Code "0" shows the same
                            // message as a local parse failure, and codes other than 0, 1 and 2 do
                            // nothing.
                            if (response.getString("code").equals("0")){
                                Toast.makeText(mActivity,"输入格式不正确",Toast.LENGTH_SHORT).show();


                            }else if (response.getString("code").equals("2")){//转账成功的处理
                                // The keys uname, phone and num match what
                                // FamilyGiveSucFragment.getInstance reads. The name and phone are
                                // whatever the labels show at this moment.
                                Bundle bundle=new Bundle();
                                bundle.putString("uname",uname.getText().toString());
                                bundle.putString("phone",uphone.getText().toString());
                                bundle.putInt("num",num);
                                // Posts a fresh UFamilyCircle on the default EventBus, so every
                                // subscriber registered for that type is notified of the transfer.
                                EventBus.getDefault().post(new UFamilyCircle());

                                // This screen is popped first, and then the activity is asked to
                                // show the success screen with the bundle.
                                mActivity.onBackPressed();
                                mActivity.go_giveSuc(bundle);

                                //转账失败
                            }else if (response.getString("code").equals("1")){
                                showDialog();

                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only hideProcessDialog(1) runs, and the user gets no
                        // message.
                        mActivity.hideProcessDialog(1);
                    }
                }, 	map);
        mRequestQueue.add(mNormalPostRequest);
    }

    /**
     * Fills the six views straight from top-level reply keys. A missing key throws at that point,
     * so views set before it keep their new values and the rest keep their old ones.
     */
    private void init() {
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("userId",userid);
        final RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
        NormalPostRequest mNormalPostRequest = new NormalPostRequest(mActivity,
                mActivity.getAddress()+"/app/detail.htm",
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            uface.setImageURI(Uri.parse(response.getString("photo")));
                            uname.setText(response.getString("name"));
                            uphone.setText(response.getString("phone"));
                            danliang.setText(response.getString("orderquantity"));
                            allMoney.setText(response.getString("deeds"));
                            newMoney.setText(response.getString("deeds_month"));

                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mActivity.hideProcessDialog(1);
                    }
                }, 	map);
        mRequestQueue.add(mNormalPostRequest);
    }
    /**
     * Builds the failure dialog from dialog_give_fail. Tapping its btn_ll area hides the content,
     * dismisses the dialog and posts a CheckEvent on EventBus.
     */
    public void showDialog(){
        final View view1=LayoutInflater.from(mActivity).inflate(R.layout.dialog_give_fail,null);
        LinearLayout btn_ll= (LinearLayout) view1.findViewById(R.id.btn_ll);
        AlertDialog.Builder dialog=new AlertDialog.Builder(mActivity, R.style.myAlertDialog);
        dialog.setView(view1);
        final AlertDialog alertDialog=dialog.create();
        alertDialog.show();

        btn_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view1.setVisibility(View.GONE);
                alertDialog.dismiss();
                EventBus.getDefault().post(new CheckEvent());

            }
        });




    }


}
