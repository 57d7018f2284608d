/*
 * Form for creating or editing one delivery address and submitting it to the server. When the
 * launching intent carries an AddressEntity under ADDRESS, the fields are prefilled from it and
 * submitting edits that record. Otherwise the current location is looked up to fill the area text
 * and coordinates. The map row opens SelectAddressActivity, whose result replaces the area text
 * and coordinates. On submit the fields are checked, the address is sent through
 * AppAction.getAddress, and a response code of "200" closes the screen with RESULT_OK.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.entity.AddressEntity;
import com.obtavan.jinzaizhijianwaimai.util.LocationUtil;
import com.obtavan.jinzaizhijianwaimai.util.ValidateUtil;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.http.okhttp.entity.BaseJsonEntity;

import okhttp3.Call;

/**
 * 添加收货地址
 */
public class AddAddressActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout back_layout;
    private RelativeLayout address_add_map;
    private LinearLayout mSuccessLl;
    private EditText name;
    private EditText phone;
    private TextView address_add_text;
    private EditText address_add_address_1;
    /**
     * Record being edited, or null when adding; whether it is null decides both the prefill in
     * setView and the request type in send.
     */
    private  AddressEntity mEntity;


    /**
     * Extra key under which callers pass the AddressEntity to edit, as AddressActivity does from
     * its edit popup.
     */
    public static String ADDRESS = "ADDRESS";
    /**
     * Coordinates are kept as strings. They are set from the edited entity, the location lookup or
     * the picker result, and sent unchanged on submit; they stay null if none of these sets them.
     */
    public String lat;
    public String lng;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_add);
        Intent intent = getIntent();
        // Null when the screen is opened to add a new address.
        mEntity = (AddressEntity)intent.getSerializableExtra(ADDRESS);
        // Views must be found before listeners are attached and fields are filled, so these three
        // calls keep this order.
        initView();
        initInfo();
        setView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        name = (EditText) findViewById(R.id.address_add_name);
        phone = (EditText) findViewById(R.id.address_add_phone);
        address_add_text = (TextView) findViewById(R.id.address_add_text);
        address_add_address_1 = (EditText) findViewById(R.id.address_add_address_1);
        address_add_map = (RelativeLayout) findViewById(R.id.address_add_map);

        mSuccessLl = (LinearLayout) findViewById(R.id.success);
    }

    private void initInfo() {

        back_layout.setOnClickListener(this);

        address_add_map.setOnClickListener(this);

        mSuccessLl.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                this.finish();
                break;
            case R.id.success:
                send();
                break;
            case R.id.address_add_map:

                Intent intent = new Intent();
                intent.setClass(AddAddressActivity.this, SelectAddressActivity.class);
                startActivityForResult(intent, 100);//回传数据

                break;
            default:
                break;
        }
    }


    private void setView() {
        if(mEntity != null){
            name.setText(mEntity.getName());
            address_add_text.setText(mEntity.getAddress());
            address_add_address_1.setText(mEntity.getDetailedAddress());
            phone.setText(mEntity.getPhone());
            lat = mEntity.getLat();
            lng = mEntity.getLng();
        }else{
            // The progress dialog is dismissed in both location callbacks, so it closes whether
            // the lookup succeeds or fails.
            PRogDialog.showProgressDialog(this, "加载中...");

            LocationUtil.getLocation(new LocationUtil.OnGetLocationLis() {
                @Override
                public void OnSuccess(double longitude, double latitude, String address) {

                    address_add_text.setText(address);
                    // Doubles become strings by concatenation, e.g. 39.9 gives "39.9".
                    lat = latitude +"";
                    lng = longitude + "";
                    PRogDialog.ProgressDialogDismiss();

                }

                @Override
                public void OnFail() {
                    PRogDialog.ProgressDialogDismiss();
                }
            }, true);


        }
    }



    private void send() {

        // Only the length is checked: any 11-character text passes, while a blank or 10-character
        // entry stops here with a toast.
        if (phone.getText().toString().length() != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else if (!ValidateUtil.inNotNull(address_add_address_1, "收货地址")) {
        } else if (!ValidateUtil.inNotNull(name, "收货人姓名")){

        }else{
            PRogDialog.showProgressDialog(this, "提交中...");
            // Type "1" with did "1" adds a new address; with an entity present it becomes type "2"
            // with the entity's id, editing that record. AddressActivity uses the same call with
            // "3" to delete and "4" to list.
            String type = "1";
            String did = "1";
            if(mEntity != null){
                type = "2";
                did = mEntity.getId();
            }
            // The area text comes from the label filled by the location lookup or the picker, and
            // is sent separately from the typed detail line.
            AppAction.getInstance().getAddress(WXApplication.UserPF.readUserId(), name.getText().toString(), phone.getText().toString(), address_add_text.getText().toString(), address_add_address_1.getText().toString(), lat, lng, did, type, new JsonCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    PRogDialog.ProgressDialogDismiss();
                    Toast.makeText(AddAddressActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(BaseJsonEntity response, int id) {
                    PRogDialog.ProgressDialogDismiss();
                    // Only code "200" saved the address; otherwise the screen stays with the
                    // server's message.
                    if (!response.getCode().equals("200")) {
                        Toast.makeText(AddAddressActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // RESULT_OK tells a caller that used startActivityForResult that the save
                    // succeeded.
                    AddAddressActivity.this.setResult(RESULT_OK);
                    AddAddressActivity.this.finish();
                }
            });

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Branches on the result code, not the request code, so only a result of 100 that carries
        // data updates the fields.
        switch (resultCode) {

            case 100:

                    if (data != null) {

//                        相关位置的数据返回来了
                        address_add_text.setText(data.getStringExtra("address"));



                        // If either coordinate is missing, both are cleared to empty strings, so
                        // the pair is always replaced together.
                        if (data.getStringExtra("lat") != null && data.getStringExtra("lng") != null) {
                            lat = (data.getStringExtra("lat"));
                            lng = (data.getStringExtra("lng"));
                        } else {
                            lat = "";
                            lng = "";
                        }




                        Log.i("偏口鱼app 传回来lat",lat);
                        Log.i("偏口鱼app 传回来lng",lng);

                    }

                break;
            default:
                break;
        }


    }


}
