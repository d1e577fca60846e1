/*
 * Login screen that offers one button per login method enabled in the SDK settings. In onCreate it
 * stores itself in the shared status object and shows the logo. It then turns a comma-separated
 * code string into button items and lays them out in a one-row grid. A click dispatches on the
 * item's type string to a provider controller, which finishes this screen on success or shows a
 * toast on failure. Activity results and permission results are forwarded to those controllers by
 * request code, and new intents go to the TikTok API. getLoginTypes must run before any click,
 * because it sets the flag that chooses how Google login is done.
 */
package com.jallaren.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallaren.adapters.GridSpaceItemDecoration;
import com.jallaren.adapters.JallaRenLoginTypeAdapter;
import com.jallaren.controller.JallaRenFbCtrl;
import com.jallaren.controller.JallaRenGoogleLoginCtrl;
import com.jallaren.controller.JallaRenLoginController;
import com.jallaren.controller.JallaRenNaverLoginCtrl;
import com.jallaren.controller.JallaRenTiktokApi;
import com.jallaren.imp.JallaRenExtendsApi;
import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenOnItemClickListener;
import com.jallaren.model.JallaRenLoginTypeItem;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenToast;
import com.jallaren.utils.JallaRenSDKConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class HYGlobaGeLeiLoginView extends JallaRenBaseActivity {

    /**
     * Same object as this, so the anonymous callbacks below can reach the activity.
     */
    private Activity activity;
    private ImageView gelei_login_view_logo;
    private RecyclerView gelei_login_recyclerview;
    /**
     * Set only by getLoginTypes when code 5 is present. When true, the Google button goes through
     * the Huawei extension instead of the Google controller.
     */
    private boolean loginTypesContainHuaWei = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        // Stored in the shared status singleton before any login flow starts.
        JallaRenStatus.instance().currentActivity = activity;
        setContentView(JallaRenRes.getLayoutId(this, "jallaren_gelei_login_view"));
        gelei_login_view_logo = findViewById(JallaRenRes.getId(this, "gelei_login_view_logo"));
        // A logo bitmap supplied to the SDK takes priority; otherwise the bundled jallaren_logo
        // drawable is shown.
        if (JallaRenSDKImp.instance().getJallaRenLogoBitmap() != null) {
            gelei_login_view_logo.setImageBitmap(JallaRenSDKImp.instance().getJallaRenLogoBitmap());
        } else {
            gelei_login_view_logo.setImageResource(JallaRenRes.getDrawableId(activity, "jallaren_logo"));
        }

        gelei_login_recyclerview = findViewById(JallaRenRes.getId(this, "gelei_login_recyclerview"));
        // Besides building the items, this call sets loginTypesContainHuaWei, which the click
        // listener below reads.
        List<JallaRenLoginTypeItem> mList = getLoginTypes();

        JallaRenLoginTypeAdapter adapter = new JallaRenLoginTypeAdapter(this, mList);
        gelei_login_recyclerview.setAdapter(adapter);
        gelei_login_recyclerview.addItemDecoration(new GridSpaceItemDecoration(15, 0, this));
        // The span count equals the number of types, so all buttons share one row; an empty list
        // still takes one span, as GridLayoutManager rejects 0.
        GridLayoutManager manager = new GridLayoutManager(this, Math.max(1, mList.size()));
        gelei_login_recyclerview.setLayoutManager(manager);

        // Dispatches on the type string that getLoginTypes set. Each branch finishes this screen
        // on success and toasts the message on failure, except a failed Huawei step, which is only
        // logged.
        adapter.setOnItemClickListener(new JallaRenOnItemClickListener() {
            @Override
            public void onClicked(int position) {
                Log.d("kxd", "position = " + position + ", type = " + mList.get(position).type);
                if (mList.get(position).type.equals("google")) {
                    // Direct route: the Google controller is initialised and then started. false
                    // and two empty strings fill the slots where the Huawei route passes true and
                    // a token.
                    if (!loginTypesContainHuaWei) {
                        Log.d("kxd", "使用谷歌api进行谷歌登录 -------");
                        JallaRenStatus.instance().sdkUserLoginType = "google";
                        JallaRenGoogleLoginCtrl.instance().initGoogleLogin(activity);
                        JallaRenGoogleLoginCtrl.instance().startGoogleLogin(activity, new JallaRenCommonCallBack() {
                            @Override
                            public void onSuccess(JSONObject info) {
                                activity.finish();
                            }

                            @Override
                            public void onFailed(String code, String msg, String extras) {
                                JallaRenToast.showMsg(activity, msg);
                            }
                        }, false, "", "");
                    } else {
                        //通过华为接口进行谷歌登录
                        Log.d("kxd", "使用华为api进行谷歌登录 -------");
                        // Two steps. The Huawei extension action runs first, and its JSON result's
                        // idToken is then passed to startGoogleLogin with true. If the first step
                        // fails, only a log line is written and the user sees nothing.
                        JallaRenExtendsApi.instance().doExtendsAction("ACTION_HUAWEI_GOOGLE_LOGIN", null, new JallaRenCommonCallBack() {
                            @Override
                            public void onSuccess(JSONObject info) {
                                Log.d("kxd", "使用华为api进行谷歌登录 onSuccess ------- info = " + info.toString());
                                JallaRenGoogleLoginCtrl.instance().startGoogleLogin(activity, new JallaRenCommonCallBack() {
                                    @Override
                                    public void onSuccess(JSONObject info) {
                                        activity.finish();
                                    }

                                    @Override
                                    public void onFailed(String code, String msg, String extras) {
                                        JallaRenToast.showMsg(activity, msg);
                                    }
                                }, true, "", info.optString("idToken"));
                            }
                            @Override
                            public void onFailed(String code, String msg, String extras) {
                                Log.d("kxd", "使用华为api进行谷歌登录 onFailed ------- errorCode = " + code);
                            }
                        });
                    }
                } else if (mList.get(position).type.equals("fb")) {
                    // The status records "facebook", while the list item's type is "fb".
                    JallaRenStatus.instance().sdkUserLoginType = "facebook";
                    JallaRenFbCtrl.instance().startFbLogin(new JallaRenCommonCallBack() {
                        @Override
                        public void onSuccess(JSONObject info) {
                            activity.finish();
                        }

                        @Override
                        public void onFailed(String code, String msg, String extras) {
                            JallaRenToast.showMsg(activity, msg);
                        }
                    });
                } else if (mList.get(position).type.equals("quick")) {
                    // The guest toast is shown on the status object's main activity, not on this
                    // screen, before quick login starts.
                    JallaRenStatus.instance().sdkUserLoginType = "游客";
                    JallaRenToast.showMsg(JallaRenStatus.instance().mainActivity, JallaRenRes.getString(activity, "jallaren_visitor_login_toast"));
                    JallaRenLoginController.instance().startQuickLogin(activity, new JallaRenCommonCallBack() {
                        @Override
                        public void onSuccess(JSONObject info) {
                            activity.finish();
                        }

                        @Override
                        public void onFailed(String code, String msg, String extras) {
                            JallaRenToast.showMsg(activity, msg);
                        }
                    });
                } else if (mList.get(position).type.equals("huawei")) {
                    JallaRenStatus.instance().sdkUserLoginType = "huawei";
                    // Huawei login is started through the extension API rather than a dedicated
                    // controller.
                    JallaRenExtendsApi.instance().doExtendsLogin(new JallaRenCommonCallBack() {
                        @Override
                        public void onSuccess(JSONObject info) {
                            activity.finish();
                        }

                        @Override
                        public void onFailed(String code, String msg, String extras) {
                            JallaRenToast.showMsg(activity, msg);
                        }
                    });
                } else if (mList.get(position).type.equals("naver")) {
                    // The Naver controller is initialised on every click, right before its login
                    // starts.
                    JallaRenNaverLoginCtrl.instance().initNaverLogin(activity);
                    JallaRenNaverLoginCtrl.instance().startNaverLogin(new JallaRenCommonCallBack() {
                        @Override
                        public void onSuccess(JSONObject info) {
                            activity.finish();
                        }

                        @Override
                        public void onFailed(String code, String msg, String extras) {
                            JallaRenToast.showMsg(activity, msg);
                        }
                    });
                } else if (mList.get(position).type.equals("tiktok")) {
                    JallaRenStatus.instance().sdkUserLoginType = "tiktok";
                    // onNewIntent below forwards incoming intents to this same TikTok API object.
                    JallaRenTiktokApi.instance().startTiktokAuthInLoginView(activity, true, new JallaRenCommonCallBack() {
                        @Override
                        public void onSuccess(JSONObject info) {
                            activity.finish();
                        }

                        @Override
                        public void onFailed(String code, String msg, String extras) {
                            JallaRenToast.showMsg(activity, msg);
                        }
                    });
                } else {
                    // Fallback for any type string that none of the branches above handles.
                    JallaRenToast.showMsg(activity, JallaRenRes.getString(activity, "jallaren_not_support"));
                }
            }
        });

        // Facebook is set up once when the screen is created; Google and Naver are set up inside
        // their click branches instead.
        JallaRenFbCtrl.instance().initFb(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the TikTok API gets new intents; no other provider is routed from here.
        JallaRenTiktokApi.instance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("kxd", "default login onActivityResult, requestCode = " + requestCode);
        // Only the Google login code and the Facebook login code are routed. For any other request
        // code, such as 52 or 53, nothing beyond super runs.
        if (requestCode == JallaRenSDKConstants.JallaRenSDK_GOOGLE_LOGIN_REQUEST_CODE) {
            JallaRenGoogleLoginCtrl.instance().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == JallaRenSDKConstants.JallaRenSDK_FB_LOGIN_REQUEST_CODE) {
            JallaRenFbCtrl.instance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Permission results are dispatched by the request codes in JallaRenSDKConstants; each code
     * must stay unique.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("kxd", "defaultlogin onRequestPermissionsResult");
        // Codes 30, 31, 33, 34, 35 and 36 each go to one controller. Code 32, the register-view
        // code, has no branch, so its results reach super only.
        if (requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_FB) {
            JallaRenFbCtrl.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_GOOGLE) {
            JallaRenGoogleLoginCtrl.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_DEFAULTLOGIN_VIEW) {
            JallaRenLoginController.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_HuaWei) {
            JallaRenExtendsApi.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_Naver) {
            JallaRenNaverLoginCtrl.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_Tiktok) {
            JallaRenTiktokApi.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("kxd", "onKeyDown 1 ");

        // For Back, super is not called, so Activity's default key-down handling for Back is
        // skipped. All other keys go to super.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            Log.d("kxd", "onKeyDown KEYCODE_BACK 2 ");
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps the SDK's comma-separated codes to button items in their given order; for example,
     * "4,1,9" yields quick then google, and 9 adds nothing. Codes must match exactly, so " 1" with
     * a space adds nothing, and a repeated code adds a repeated button. An empty string splits to
     * one empty code, which gives an empty list.
     */
    private List<JallaRenLoginTypeItem> getLoginTypes() {
        List<JallaRenLoginTypeItem> list = new ArrayList<JallaRenLoginTypeItem>();
        List<String> loginTypes = Arrays.asList(JallaRenSDKImp.instance().getLoginTypes().split(","));
        Log.d("kxd", "list = " + loginTypes);
        String[] types = loginTypes.toArray(new String[0]);
        //1是google,3是facebook,4是游客快速登录,5是华为,6是naver,7是tiktok
        for (String item : types) {
            Log.d("kxd", "item = " + item);
            if (item.equals("1")) {
                JallaRenLoginTypeItem type = new JallaRenLoginTypeItem();
                type.type = "google";
                type.name = "Google";
                type.drawable_id = JallaRenRes.getDrawableId(this, "jallaren_google_btn");
                list.add(type);
            }
            if (item.equals("3")) {
                JallaRenLoginTypeItem type = new JallaRenLoginTypeItem();
                type.type = "fb";
                type.name = "Facebook";
                type.drawable_id = JallaRenRes.getDrawableId(this, "jallaren_fb_btn");
                list.add(type);
            }
            if (item.equals("4")) {
                JallaRenLoginTypeItem type = new JallaRenLoginTypeItem();
                type.type = "quick";
                type.name = JallaRenRes.getString(this, "jallaren_user_tourist");
                type.drawable_id = JallaRenRes.getDrawableId(this, "jallaren_quicklogin_btn");
                list.add(type);
            }
            if (item.equals("5")) {
                // Raised while the items are built and never cleared, so one code 5 anywhere in
                // the string turns on the Huawei route for Google.
                loginTypesContainHuaWei = true;
                JallaRenLoginTypeItem type = new JallaRenLoginTypeItem();
                type.type = "huawei";
                type.name = JallaRenRes.getString(this, "jallaren_user_huawei");
                type.drawable_id = JallaRenRes.getDrawableId(this, "jallaren_huawei_btn");
                list.add(type);
            }
            if (item.equals("6")) {
                JallaRenLoginTypeItem type = new JallaRenLoginTypeItem();
                type.type = "naver";
                type.name = JallaRenRes.getString(this, "jallaren_user_naver");
                type.drawable_id = JallaRenRes.getDrawableId(this, "jallaren_naver_btn");
                list.add(type);
            }
            if (item.equals("7")) {
                JallaRenLoginTypeItem type = new JallaRenLoginTypeItem();
                type.type = "tiktok";
                type.name = JallaRenRes.getString(this, "jallaren_user_tiktok");
                type.drawable_id = JallaRenRes.getDrawableId(this, "jallaren_tiktok_btn");
                list.add(type);
            }
        }
        return list;
    }
}
