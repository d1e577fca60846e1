/*
 * Shows the SDK's login screen: an account and password form filled from locally stored users, a
 * drop-down list of those users, register and change-password links, and a row of third-party
 * login buttons built from the SDK's configured login types. onCreate wires every view and
 * listener, then fills the form through initAccountInfo. The register and change-password screens
 * report back through one result launcher. Each login path calls a controller singleton, then
 * finishes this activity on success or shows the error message as a toast on failure. Legacy
 * activity results and permission results are routed by request code to the matching controller.
 * The arrow's rotation state (is_clockwise, fromRoate, toRoate) is shared by the arrow click, the
 * list item click and the delete button.
 */
package com.jallaren.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallaren.adapters.GridSpaceItemDecoration;
import com.jallaren.adapters.JallaRenLoginTypeAdapter;
import com.jallaren.controller.JallaRenFbCtrl;
import com.jallaren.controller.JallaRenGoogleLoginCtrl;
import com.jallaren.controller.JallaRenLoginController;
import com.jallaren.controller.JallaRenNaverLoginCtrl;
import com.jallaren.controller.JallaRenTiktokApi;
import com.jallaren.controller.JallaRenUserDBManager;
import com.jallaren.imp.JallaRenExtendsApi;
import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenOnItemClickListener;
import com.jallaren.model.JallaRenLoginTypeItem;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.model.JallaRenUserInfo;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenTimeTool;
import com.jallaren.tools.JallaRenToast;
import com.jallaren.utils.JallaRenSDKConstants;
import com.jallaren.views.zdy.JallaRenEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class JallaRenDefaultLoginView extends JallaRenBaseActivity {

    /**
     * Form fields; the password field starts masked and the eye icon switches it between masked
     * and plain text.
     */
    private JallaRenEditText default_login_et_account, default_login_et_pwd;
    private ImageView default_login_view_logo,default_login_eye, default_login_arrow;
    private RecyclerView default_login_recyclerview;
    /**
     * Drop-down of stored users; its visibility changes together with the arrow rotation, and it
     * gets an adapter only when the user store returns a list.
     */
    private ListView default_login_userlist;
    private Button default_login_bt_register, default_login_bt_login;
    private TextView default_login_tv_change_pwd;

    /**
     * Sorted users from the local store. The same list object is handed to AccountBaseAdapter, so
     * deletions through the adapter also shrink this list and keep list-item positions in step.
     */
    private List<JallaRenUserInfo> userList;
    /**
     * The stored user whose name and password are currently filled into the form.
     */
    private JallaRenUserInfo firstUserInfo;
    /**
     * Start and end angles for the next arrow rotation; each caller sets them just before calling
     * buttonAnimation.
     */
    private float fromRoate, toRoate;
    /**
     * True while the user list is closed; it flips only when a rotation finishes, not when it
     * starts.
     */
    private boolean is_clockwise = true;
    private RotateAnimation animation;
    private Activity activity;

    /**
     * Set by getLoginTypes when type "5" is configured; the Google button then logs in through the
     * extension action instead of the Google controller.
     */
    private boolean loginTypesContainHuaWei = false;

    /**
     * Receives results from the register and change-password screens.
     */
    private ActivityResultLauncher<Intent> launcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        JallaRenStatus.instance().currentActivity = this;
        setContentView(JallaRenRes.getLayoutId(this,"jallaren_default_login_view"));

        // Registered in onCreate, before the activity starts, as the Activity Result API requires;
        // the register and change-password screens are both launched through it, so their results
        // arrive in this callback.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                Intent data = result.getData();
                int resultCode = result.getResultCode();
                // The system back key closes the register and change-password screens with no data.
                if (data == null) {
                    return;
                }
                Log.d("kxd","resultCode = " + resultCode + ", extra = " + data.getStringExtra("type"));
                // Only result code 2 acts; any other code for a register or change-password type
                // is ignored.
                if(data.getStringExtra("type").equals(JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_REGISTER)){
                    if(resultCode == 2){
                        // The new credentials are shown in the form and then used to log in at
                        // once, so a successful registration closes this screen without another
                        // tap.
                        default_login_et_account.setText(data.getStringExtra("username"));
                        default_login_et_pwd.setText(data.getStringExtra("password"));
                        JallaRenLoginController.instance().startLogin(activity, data.getStringExtra("username"), data.getStringExtra("password"), new JallaRenCommonCallBack() {
                            @Override
                            public void onSuccess(JSONObject info) {
                                activity.finish();
                            }

                            @Override
                            public void onFailed(String errorCode, String errorMsg, String errorExt) {
                                JallaRenToast.showMsg(activity, errorMsg);
                            }
                        });
                    }
                }else if(data.getStringExtra("type").equals(JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_CHANGEPWD)){
                    if(resultCode == 2){
                        String username = data.getStringExtra("username");
                        // The password is cleared only when the changed account is the one
                        // showing, compared against the trimmed account text.
                        if(default_login_et_account.getText().toString().trim().equals(username)){
                            default_login_et_pwd.setText("");
                        }
                        // For a stored account, the entry is rewritten with "0" values and the
                        // form and list are rebuilt; initAccountInfo treats a stored password of
                        // "0" as none and leaves the field empty.
                        if(JallaRenUserDBManager.getInstance().searchUserInfoByUserName(username) != null){
                            JallaRenUserDBManager.getInstance().updateUserInfo(username, "0" , "0", "0");
                            initAccountInfo();
                        }
                    }
                }
            }
        });

        default_login_et_account = findViewById(JallaRenRes.getId(this, "default_login_et_account"));
        default_login_et_pwd = findViewById(JallaRenRes.getId(this, "default_login_et_pwd"));
        // Starts masked, so the eye icon's first tap reveals the password.
        default_login_et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

        default_login_view_logo = findViewById(JallaRenRes.getId(this, "default_login_view_logo"));
        // A logo bitmap supplied to the SDK takes precedence over the bundled drawable.
        if(JallaRenSDKImp.instance().getJallaRenLogoBitmap() != null){
            default_login_view_logo.setImageBitmap(JallaRenSDKImp.instance().getJallaRenLogoBitmap());
        }else{
            default_login_view_logo.setImageResource(JallaRenRes.getDrawableId(activity, "jallaren_logo"));
        }

        default_login_eye = findViewById(JallaRenRes.getId(this, "default_login_eye"));
        default_login_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check compares against the shared singleton instance, so any other
                // transformation, including the initial password one, counts as masked and the tap
                // reveals the text.
                if(default_login_et_pwd.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()){
                    default_login_eye.setImageResource(JallaRenRes.getDrawableId(activity, "jallaren_eye_close"));
                    default_login_et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    default_login_eye.setImageResource(JallaRenRes.getDrawableId(activity, "jallaren_eye_open"));
                    default_login_et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        default_login_arrow = findViewById(JallaRenRes.getId(this, "default_login_arrow"));
        default_login_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list opens only when the user store returns a list; with none, the arrow
                // does nothing. Example: the first tap with is_clockwise true shows the list and
                // rotates 0 to 180. When the rotation ends, is_clockwise becomes false, so the
                // next tap hides the list and rotates back.
                if(JallaRenUserDBManager.getInstance().getAllUserInfo() != null) {
                    if (is_clockwise) {
                        default_login_userlist.setVisibility(View.VISIBLE);
                        fromRoate = 0;
                        toRoate = 180;
                        // Raises the list above sibling views so it overlays the fields below it.
                        default_login_userlist.bringToFront();
                    } else {
                        default_login_userlist.setVisibility(View.GONE);
                        fromRoate = 180;
                        toRoate = 0;
                    }
                    buttonAnimation();
                }
            }
        });

        default_login_bt_register = findViewById(JallaRenRes.getId(this, "default_login_bt_register"));
        default_login_bt_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JallaRenStatus.instance().sdkUserLoginType = "邮箱";
                // The email-code register screen is used when the status flag enables email codes,
                // otherwise the plain register screen; both return through the launcher.
                if(JallaRenStatus.instance().isOpenEmailCodeAuth) {
                    Intent intent = new Intent();
                    intent.setClass(activity, JallaRenEmailRegisterView.class);
                    launcher.launch(intent);
                }else{
                    Intent intent = new Intent();
                    intent.setClass(activity, JallaRenNormalRegisterView.class);
                    launcher.launch(intent);
                }
            }
        });

        default_login_bt_login = findViewById(JallaRenRes.getId(this, "default_login_bt_login"));
        default_login_bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the shared register flag before a manual login.
                JallaRenStatus.instance().isRegister = false;
                JallaRenStatus.instance().sdkUserLoginType = "邮箱";
                // The account is trimmed but the password is sent as typed, so leading or trailing
                // spaces in a password are kept.
                JallaRenLoginController.instance().startLogin(activity, default_login_et_account.getText().toString().trim(), default_login_et_pwd.getText().toString(), new JallaRenCommonCallBack() {
                    @Override
                    public void onSuccess(JSONObject info) {
                        activity.finish();
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMsg, String errorExt) {
                        JallaRenToast.showMsg(activity, errorMsg);
                    }
                });
            }
        });

        default_login_tv_change_pwd = findViewById(JallaRenRes.getId(this, "default_login_tv_change_pwd"));
        default_login_tv_change_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, JallaRenChangePwd.class);
                launcher.launch(intent);
            }
        });

        default_login_recyclerview = findViewById(JallaRenRes.getId(this, "default_login_recyclerview"));
        List<JallaRenLoginTypeItem> mList = getLoginTypes();

        JallaRenLoginTypeAdapter adapter = new JallaRenLoginTypeAdapter(this,mList);
        default_login_recyclerview.setAdapter(adapter);
        default_login_recyclerview.addItemDecoration(new GridSpaceItemDecoration(15,0,this));
        // One column per login type puts every button on a single row. Math.max keeps the span at
        // least 1 when no type is configured, because GridLayoutManager rejects a span count below
        // 1. Example: types "1,3,4" give three buttons in three columns.
        GridLayoutManager manager = new GridLayoutManager(this,Math.max(1, mList.size()));
        default_login_recyclerview.setLayoutManager(manager);
        adapter.setOnItemClickListener(new JallaRenOnItemClickListener() {
            @Override
            public void onClicked(int position) {
                // Dispatch uses the item's type string set in getLoginTypes; each branch records
                // the login type in the shared status before starting its flow.
                Log.d("kxd","position = " + position + ", type = " + mList.get(position).type);
                if(mList.get(position).type.equals("google")) {
                    // loginTypesContainHuaWei is already settled here, because getLoginTypes ran
                    // in onCreate before this listener could fire.
                    if(!loginTypesContainHuaWei){
                        Log.d("kxd","使用谷歌api进行谷歌登录 -------");
                        JallaRenStatus.instance().sdkUserLoginType = "google";
                        // initGoogleLogin runs on every tap, before startGoogleLogin.
                        JallaRenGoogleLoginCtrl.instance().initGoogleLogin(activity);
                        JallaRenGoogleLoginCtrl.instance().startGoogleLogin(activity, new JallaRenCommonCallBack() {
                            @Override
                            public void onSuccess(JSONObject info) {
                                activity.finish();
                            }

                            @Override
                            public void onFailed(String errorCode, String errorMsg, String errorExt) {
                                JallaRenToast.showMsg(activity, errorMsg);
                            }
                        }, false, "", "");
                    }else{
                        Log.d("kxd","使用华为api进行谷歌登录 -------");
                        // The extension action is asked for a Google id token, which is then
                        // passed to startGoogleLogin with the flag set to true. A failure of the
                        // action is only logged and shows no toast.
                        JallaRenExtendsApi.instance().doExtendsAction("ACTION_HUAWEI_GOOGLE_LOGIN", null, new JallaRenCommonCallBack() {
                            @Override
                            public void onSuccess(JSONObject info) {
                                Log.d("kxd","使用华为api进行谷歌登录 onSuccess ------- info = " + info.toString());
                                // 使用华为返回的id_token进行谷歌登录
                                JallaRenGoogleLoginCtrl.instance().startGoogleLogin(activity, new JallaRenCommonCallBack() {
                                    @Override
                                    public void onSuccess(JSONObject info) {
                                        activity.finish();
                                    }

                                    @Override
                                    public void onFailed(String errorCode, String errorMsg, String errorExt) {
                                        JallaRenToast.showMsg(activity, errorMsg);
                                    }
                                }, true, "", info.optString("idToken"));
                            }
                            @Override
                            public void onFailed(String errorCode, String errorMsg, String errorExt) {
                                Log.d("kxd","使用华为api进行谷歌登录 onFailed ------- errorCode = " + errorCode);
                            }
                        });
                    }
                }else if(mList.get(position).type.equals("fb")){
                    JallaRenStatus.instance().sdkUserLoginType = "facebook";
                    // No per-tap initialisation here, because initFb already ran at the end of
                    // onCreate.
                    JallaRenFbCtrl.instance().startFbLogin(new JallaRenCommonCallBack() {
                        @Override
                        public void onSuccess(JSONObject info) {
                            activity.finish();
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMsg, String errorExt) {
                            JallaRenToast.showMsg(activity, errorMsg);
                        }
                    });
                }else if(mList.get(position).type.equals("quick")){
                    JallaRenStatus.instance().sdkUserLoginType = "游客";
                    JallaRenLoginController.instance().startQuickLogin(activity,new JallaRenCommonCallBack() {
                        @Override
                        public void onSuccess(JSONObject info) {
                            activity.finish();
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMsg, String errorExt) {
                            JallaRenToast.showMsg(activity, errorMsg);
                        }
                    });
                }else if(mList.get(position).type.equals("huawei")){
                    JallaRenStatus.instance().sdkUserLoginType = "huawei";
                    JallaRenExtendsApi.instance().doExtendsLogin(new JallaRenCommonCallBack() {
                        @Override
                        public void onSuccess(JSONObject info) {
                            activity.finish();
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMsg, String errorExt) {
                            JallaRenToast.showMsg(activity, errorMsg);
                        }
                    });
                }else if(mList.get(position).type.equals("naver")){
                    JallaRenStatus.instance().sdkUserLoginType = "naver";
                    // Naver is initialised on each tap before login starts.
                    JallaRenNaverLoginCtrl.instance().initNaverLogin(activity);

                    JallaRenNaverLoginCtrl.instance().startNaverLogin(new JallaRenCommonCallBack() {
                        @Override
                        public void onSuccess(JSONObject info) {
                            activity.finish();
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMsg, String errorExt) {
                            JallaRenToast.showMsg(activity, errorMsg);
                        }
                    });
                }else if(mList.get(position).type.equals("tiktok")){
                    JallaRenStatus.instance().sdkUserLoginType = "tiktok";
                    JallaRenTiktokApi.instance().startTiktokAuthInLoginView(activity, false, new JallaRenCommonCallBack() {
                        @Override
                        public void onSuccess(JSONObject info) {
                            activity.finish();
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMsg, String errorExt) {
                            JallaRenToast.showMsg(activity, errorMsg);
                        }
                    });
                }
                else{
                    JallaRenToast.showMsg(activity, JallaRenRes.getString(activity,"jallaren_not_support"));
                }
            }
        });

        // The list must be looked up before initAccountInfo, which sets its adapter and click
        // listener.
        this.default_login_userlist = findViewById(JallaRenRes.getId(this, "default_login_userlist"));

        // Fills the form from the first stored user after sorting.
        initAccountInfo();

        // Facebook is initialised once per screen, while Google and Naver are initialised on each
        // tap.
        JallaRenFbCtrl.instance().initFb(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwards intents delivered to this running activity to the TikTok API.
        JallaRenTiktokApi.instance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super keeps results for the registered launcher flowing; the rest routes legacy
        // request codes to the controller that started each flow.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("kxd","default login onActivityResult, requestCode = " + requestCode);
        if (requestCode == JallaRenSDKConstants.JallaRenSDK_GOOGLE_LOGIN_REQUEST_CODE) {
            JallaRenGoogleLoginCtrl.instance().onActivityResult(requestCode, resultCode, data);
        }else if(requestCode == JallaRenSDKConstants.JallaRenSDK_FB_LOGIN_REQUEST_CODE){
            JallaRenFbCtrl.instance().onActivityResult(requestCode, resultCode, data);
        }
        // A separate if, outside the chain above, so it is tested even after an earlier code
        // matched.
        if (requestCode == JallaRenSDKConstants.JallaRenSDK_HUAWEI_GOOGLE_LOGIN_REQUEST_CODE) {
            JallaRenExtendsApi.instance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("kxd","defaultlogin onRequestPermissionsResult");
        // Each permission request code maps to one controller; an unknown code only reaches super.
        if(requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_FB){
            JallaRenFbCtrl.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }else if(requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_GOOGLE){
            JallaRenGoogleLoginCtrl.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }else if(requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_DEFAULTLOGIN_VIEW){
            JallaRenLoginController.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }else if(requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_HuaWei){
            JallaRenExtendsApi.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }else if(requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_Naver){
            JallaRenNaverLoginCtrl.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }else if(requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_Tiktok){
            JallaRenTiktokApi.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initAccountInfo() {
        // A null result leaves the form and list untouched, and the arrow click then stays inert
        // too.
        userList = JallaRenUserDBManager.getInstance().getAllUserInfo();
        if(userList != null){
            // Uses JallaRenUserInfo's natural order; the first element after sorting is the one
            // filled into the form.
            Collections.sort(userList);
            firstUserInfo = userList.get(0);
            default_login_et_account.setTextColor(Color.BLACK);
            default_login_et_account.setText(firstUserInfo.getUserName());
            default_login_et_pwd.setTextColor(Color.BLACK);
            // A stored password of "0" means no saved password, so the field is cleared instead of
            // showing "0".
            if(!firstUserInfo.getPassword().equals("0")){
                default_login_et_pwd.setText(firstUserInfo.getPassword());
            }else{
                default_login_et_pwd.setText("");
            }
            // Each call sets a fresh adapter and listener, so a reload after a password change
            // replaces the old ones.
            default_login_userlist.setAdapter(new AccountBaseAdapter(this,userList));

            default_login_userlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The position indexes userList directly; the adapter's getItem is not used.
                    firstUserInfo = userList.get(position);
                    default_login_et_account.setTextColor(Color.BLACK);
                    default_login_et_account.setText(firstUserInfo.getUserName());
                    default_login_et_pwd.setTextColor(Color.BLACK);
                    if(!firstUserInfo.getPassword().equals("0")) {
                        default_login_et_pwd.setText(firstUserInfo.getPassword());
                    }else{
                        default_login_et_pwd.setText("");
                    }
                    // The list is open when an item is tapped, so is_clockwise is normally false
                    // and this branch hides the list and turns the arrow from 180 back to 0.
                    if(is_clockwise) {
                        default_login_userlist.setVisibility(View.VISIBLE);
                        fromRoate = 0;
                        toRoate = 180;
                    }else{
                        default_login_userlist.setVisibility(View.GONE);
                        fromRoate = 180;
                        toRoate = 0;
                    }
                    buttonAnimation();
                }
            });
        }
    }

    /**
     * Adapter over the stored users; each row shows the name, the last login time and a delete
     * button that removes the user from the store and from the shared list.
     */
    private class AccountBaseAdapter extends BaseAdapter {
        private Activity context;
        private List<JallaRenUserInfo> data;
        private LayoutInflater inflater;

        public AccountBaseAdapter(Activity context, List<JallaRenUserInfo> data) {
            this.context = context;
            this.data = data;
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return data.size();
        }

        /**
         * Item lookups return null and id 0; the item click reads userList by position instead.
         */
        public Object getItem(int position) {
            return null;
        }
        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ListItem listItem = null;
            // Rows are recycled: a new row caches its views in a ListItem stored as its tag, and a
            // recycled row reuses them.
            if (convertView == null) {
                convertView = inflater.inflate(JallaRenRes.getLayoutId(context,"jallaren_account_info"), null);
                listItem = new ListItem();
                listItem.name = convertView.findViewById(JallaRenRes.getId(context,"default_login_list_user_name"));
                listItem.lasttime = convertView.findViewById(JallaRenRes.getId(context,"default_login_list_lasttime"));
                listItem.delete = convertView.findViewById(JallaRenRes.getId(context,"default_login_list_delete_user"));
                convertView.setTag(listItem);
            } else {
                listItem = (ListItem) convertView.getTag();
            }
            JallaRenUserInfo userInfo = data.get(position);
            listItem.name.setTextColor(Color.rgb(115,115,115));
            listItem.name.setText(String.format(JallaRenRes.getString(context,"jallaren_userlist_name"),userInfo.getUserName()));
            listItem.lasttime.setTextColor(Color.rgb(115,115,115));
            // The stored login time is a numeric string, parsed as a long and formatted by the
            // time tool before it goes into the row's format string.
            listItem.lasttime.setText(String.format(JallaRenRes.getString(context,"jallaren_userlist_time"),JallaRenTimeTool.timeStampToDate(Long.parseLong(userInfo.getLoginTime()),null)));
            String username = userInfo.getUserName();
            // A new listener is attached on every bind, so the captured position and user match
            // the row as last shown.
            listItem.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is deleted from the store by name first, then from the in-memory
                    // list at this row's position.
                    JallaRenUserDBManager.getInstance().deleteUserInfo(userInfo.getUserName());
                    Log.d("kxd","username = " + username);
                    Log.d("kxd","et_user = " + default_login_et_account.getText().toString());
                    // Deleting the account shown in the form moves the form to the new first user,
                    // or clears it if none remain. Deleting any other account changes the form
                    // only when the list becomes empty.
                    if (username.equals(default_login_et_account.getText().toString())) {
                        data.remove(position);
                        if(data.size() > 0) {
                            firstUserInfo = data.get(0);
                            default_login_et_account.setTextColor(Color.BLACK);
                            default_login_et_account.setText(firstUserInfo.getUserName());
                            default_login_et_pwd.setTextColor(Color.BLACK);
                            if(!firstUserInfo.getPassword().equals("0")) {
                                default_login_et_pwd.setText(firstUserInfo.getPassword());
                            }else{
                                default_login_et_pwd.setText("");
                            }
                        }else{
                            default_login_et_account.setText("");
                            default_login_et_pwd.setText("");
                            // With no users left, the list hides and the arrow turns from 180 back
                            // to 0, which sets is_clockwise back to true when the rotation ends.
                            default_login_userlist.setVisibility(View.GONE);
                            fromRoate = 180;
                            toRoate = 0;
                            buttonAnimation();
                        }
                    }
                    else {
                        data.remove(position);
                        if(data.size() == 0) {
                            default_login_et_account.setText("");
                            default_login_et_pwd.setText("");
                            default_login_userlist.setVisibility(View.GONE);
                            fromRoate = 180;
                            toRoate = 0;
                            buttonAnimation();
                        }
                    }
                    // Redraws the rows so the removed user disappears and later positions shift
                    // down by one.
                    AccountBaseAdapter.this.notifyDataSetChanged();
                }
            });
            return convertView;
        }
        /**
         * Holder for one row's views, kept as the row's tag.
         */
        public final class ListItem {
            public TextView name, lasttime;
            public ImageView delete;
        }
    }

    private void buttonAnimation() {
        // Rotates the arrow about its centre over 500 ms, and fill-after keeps the end angle, so
        // the arrow stays turned after the animation.
        animation = new RotateAnimation(fromRoate, toRoate,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Arrow and list are disabled during the rotation, so a second tap cannot start
                // another animation before is_clockwise flips.
                default_login_arrow.setEnabled(false);
                default_login_userlist.setEnabled(false);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The state flips only here; example: opening rotates 0 to 180 with is_clockwise
                // true, and after 500 ms it becomes false.
                if (is_clockwise) {
                    is_clockwise = false;
                }else{
                    is_clockwise = true;
                }
                default_login_arrow.setEnabled( true);
                default_login_userlist.setEnabled(true);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        default_login_arrow.startAnimation(animation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("kxd","onKeyDown 1 ");
        // The back key is neither handled nor passed to super, so the default back handling in
        // super.onKeyDown is skipped; other keys go to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.d("kxd","onKeyDown KEYCODE_BACK 2 ");
            return false;
        } else{
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Builds the login buttons from the SDK's comma-separated type string, in the string's order:
     * "1" Google, "3" Facebook, "4" quick login, "5" Huawei, "6" Naver, "7" TikTok. Tokens are
     * compared exactly, without trimming, and any other token is skipped; a repeated token gives a
     * repeated button. Example: "1,4,5" yields Google, quick and Huawei buttons and sets
     * loginTypesContainHuaWei.
     */
    private List<JallaRenLoginTypeItem> getLoginTypes(){
        List<JallaRenLoginTypeItem> list = new ArrayList<>();

        List<String> items = Arrays.asList(JallaRenSDKImp.instance().getLoginTypes().split(","));
        Log.d("kxd","list = " + items);
        for (String item : items.toArray(new String[]{})) {
            Log.d("kxd","item = " + item);
            if(item.equals("1")){
                JallaRenLoginTypeItem googleLoginItem = new JallaRenLoginTypeItem();
                googleLoginItem.type = "google";
                googleLoginItem.name = "Google";
                googleLoginItem.drawable_id = JallaRenRes.getDrawableId(this, "jallaren_google_btn");
                list.add(googleLoginItem);
            }else if(item.equals("3")){
                JallaRenLoginTypeItem fbLoginItem = new JallaRenLoginTypeItem();
                fbLoginItem.type = "fb";
                fbLoginItem.name = "Facebook";
                fbLoginItem.drawable_id = JallaRenRes.getDrawableId(this, "jallaren_fb_btn");
                list.add(fbLoginItem);
            }else if(item.equals("4")){
                JallaRenLoginTypeItem quickLoginItem = new JallaRenLoginTypeItem();
                quickLoginItem.type = "quick";
                quickLoginItem.name = JallaRenRes.getString(this, "jallaren_user_tourist");
                quickLoginItem.drawable_id = JallaRenRes.getDrawableId(this, "jallaren_quicklogin_btn");
                list.add(quickLoginItem);
            }else if(item.equals("5")){
                // Side effect read by the Google branch of the button click listener.
                loginTypesContainHuaWei = true;
                JallaRenLoginTypeItem huaweiLoginItem = new JallaRenLoginTypeItem();
                huaweiLoginItem.type = "huawei";
                huaweiLoginItem.name = JallaRenRes.getString(this, "jallaren_user_huawei");
                huaweiLoginItem.drawable_id = JallaRenRes.getDrawableId(this, "jallaren_huawei_btn");
                list.add(huaweiLoginItem);
            }else if(item.equals("6")){
                JallaRenLoginTypeItem naverLoginItem = new JallaRenLoginTypeItem();
                naverLoginItem.type = "naver";
                naverLoginItem.name = JallaRenRes.getString(this, "jallaren_user_naver");
                naverLoginItem.drawable_id = JallaRenRes.getDrawableId(this, "jallaren_naver_btn");
                list.add(naverLoginItem);
            }else if(item.equals("7")){
                JallaRenLoginTypeItem tiktokLoginItem = new JallaRenLoginTypeItem();
                tiktokLoginItem.type = "tiktok";
                tiktokLoginItem.name = JallaRenRes.getString(this, "jallaren_user_tiktok");
                tiktokLoginItem.drawable_id = JallaRenRes.getDrawableId(this, "jallaren_tiktok_btn");
                list.add(tiktokLoginItem);
            }
        }

        return list;
    }

}
