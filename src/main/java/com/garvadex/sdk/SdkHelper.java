/*
 * Static bridge between the Cocos2d-x Lua game and the QuickSDK. The host activity forwards its
 * lifecycle and permission callbacks here, and Lua calls the static methods for login, payment,
 * role reporting and extension functions. SDK initialization waits on two independent conditions:
 * product parameters from setParam, and granted runtime permissions. Whichever arrives last
 * triggers tryInitQKParam, which runs at most once. Permissions are requested one at a time, and
 * each result re-enters checkPermissions until the list is satisfied. SDK outcomes go back to Lua
 * through ReflectionHelper.callLua with event names such as sdk_login_ok and sdk_pay_ok.
 */
package com.garvadex.sdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.garvadex.ReflectionHelper;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkHelper {

    /**
     * Set in onCreate and used by almost every SDK call, so onCreate must run before any other
     * method here; until then it is null.
     */
    public static AppActivity appActivity = null;

    /**
     * Filled by setParam and passed to Sdk.init; ProductKey is also appended to the login payload
     * sent to Lua.
     */
    public static String ProductCode = "";
    public static String ProductKey = "";
    /**
     * True once setParam has run; one of the two conditions tryInitQKParam waits for.
     */
    public static boolean isSetParamDid = false;

    /**
     * Request code for the settings screens opened from the dialogs, so onActivityResult can
     * recognise the return and recheck permissions; runtime permission prompts use request code 1
     * instead.
     */
    public static int permissionCode = 95270;
    /**
     * isQuickInitDid means permissions were confirmed and init was attempted from the permission
     * side; isQuickParamOk means Sdk.init has already been called, which blocks any second init.
     */
    public static boolean isQuickInitDid = false;
    public static boolean isQuickParamOk = false;
    public static String Tag = "SdkHelper";
    /**
     * Message shown by gotoSeting; onCreate may swap it for permissionsDesc2 when channel config
     * adds extra permissions, and permissionsDesc3 is only used for the overlay prompt.
     */
    public static String permissionsDesc = "游戏需要设备信息及存储权限，请前往设置开启！";
    public static String permissionsDesc2 = "游戏需要权限，请前往设置开启！";
    public static String permissionsDesc3 = "游戏需要悬浮窗权限，请前往设置开启！";

    /**
     * Base permissions, checked in list order; onCreate appends channel-specific ones, so an entry
     * can repeat if the config lists a base permission again.
     */
    public static List<String> requestPermissions = new ArrayList<String>(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE));

    public static void onCreate(AppActivity _appActivity, Bundle savedInstanceState) {
        appActivity = _appActivity;
        // Orientation is set before the SDK is created or initialized below.
        QuickSDK.getInstance().setIsLandScape(true);
        // 渠道配置中额外申请的权限，以逗号分隔
        String Permissions = getExtrasConfig("Permissions");
        if (null != Permissions) {
            Permissions = Permissions.trim();
            if (Permissions.length() > 0) {
                // Example: a config of " android.permission.CAMERA,
                // android.permission.SYSTEM_ALERT_WINDOW " adds two trimmed entries after the base
                // three. Because the first one is not the overlay permission, the settings dialog
                // then uses permissionsDesc2.
                String[] spPer = Permissions.split(",");
                for (String per : spPer) {
                    requestPermissions.add(per.trim());
                }
                if (spPer.length > 0 && !spPer[0].equals(Manifest.permission.SYSTEM_ALERT_WINDOW))
                    permissionsDesc = permissionsDesc2;
            }
        }
        // With isTryRequest true, an incomplete set starts the request for the first missing
        // permission. Initialization then continues later from onRequestPermissionsResult or
        // onActivityResult instead of here.
        if (checkPermissions(true) && !isQuickInitDid) {
            isQuickInitDid = true;
            tryInitQKParam();
        }
        // Runs on every create, whether or not initialization has happened yet.
        Sdk.getInstance().onCreate(appActivity);

    }

    // 参数已设置且权限已就绪时才初始化SDK，且只初始化一次
    private static void tryInitQKParam() {
        // The three flags make this idempotent and order independent. If setParam comes first, it
        // returns early until permissions pass; if permissions pass first, it waits for setParam.
        if (!isQuickParamOk && isSetParamDid && isQuickInitDid) {
            // Listeners are registered before init so the init success or failure callback reaches
            // them.
            setQuickNotifier();
            Sdk.getInstance().init(appActivity, ProductCode, ProductKey);
            isQuickParamOk = true;
            // When the channel type is 0, the product parameters are shown in a toast after 500
            // ms. The Handler posts to the UI thread, as Lua calls setParam from the GL thread.
            if (Extend.getInstance().getChannelType() == 0) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        Toast.makeText(Cocos2dxActivity.getContext(), "母包参数ProductCode:" + ProductCode + "\nProductKey:" + ProductKey, Toast.LENGTH_LONG).show();
                    }
                }, 500);
            }
        }
    }

    /**
     * May be called before or after permissions are granted. Once init has run, it only overwrites
     * the fields without reinitializing, though the new ProductKey still changes later login
     * payloads.
     */
    public static void setParam(String pCode, String pKey) {
        ProductCode = pCode;
        ProductKey = pKey;
        isSetParamDid = true;
        tryInitQKParam();
    }

    /**
     * Offers the app details settings page; its return comes back through onActivityResult with
     * permissionCode, which rechecks permissions. The negative button just closes the dialog,
     * leaving init pending until something calls checkPermissions again.
     */
    public static void gotoSeting() {
        new AlertDialog.Builder(Cocos2dxActivity.getContext())
                .setTitle("需要权限")
                .setMessage(permissionsDesc)
                .setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", appActivity.getPackageName(), null));
                        appActivity.startActivityForResult(intent, permissionCode);
                    }
                })
                .setNegativeButton("残忍拒绝",null)
                .show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean ckPer(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    return Settings.canDrawOverlays(appActivity);
                }
                if (ContextCompat.checkSelfPermission(appActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            } catch (Throwable e) {

            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void tryRequestPermissions() {
        for (String per : requestPermissions) {
            if (ckPer(per))
                continue;
            try {
                Log.d(Tag, "requestPermissions:" + per);
                // Overlay access cannot be asked for through the runtime dialog, so the user is
                // sent to the overlay settings screen; its return is handled by onActivityResult.
                if (per.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    new AlertDialog.Builder(Cocos2dxActivity.getContext())
                            .setTitle("需要权限")
                            .setMessage(permissionsDesc3)
                            .setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + appActivity.getPackageName()));
                                    appActivity.startActivityForResult(intent, permissionCode);
                                }
                            })
                            .setNegativeButton("残忍拒绝",null)
                            .show();
                } else {
                    ActivityCompat.requestPermissions(appActivity, new String[]{per}, 1);
                }
            } catch (Exception e) {
                // If starting the request fails, the general settings dialog is offered instead.
                gotoSeting();
            }
            break;
        }
    }

    // 检测权限
    public static boolean checkPermissions(boolean isTryRequest) {
        // Android 6.0以下，不需要动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Stops at the first missing permission, optionally starts a request for it, and
            // reports false. True means every listed permission is held or the device is below
            // Android 6.0.
            for (String per : requestPermissions) {
                if (!ckPer(per)) {
                    if (isTryRequest) {
                        tryRequestPermissions();
                    }
                    return false;
                }
            }
        }
        Log.d(Tag, "permission ok.");
        return true;
    }

    /**
     * Only the first grant result is examined, and requestCode is ignored; an interrupted prompt
     * delivers no results and counts as a denial. A grant leads to a silent recheck that either
     * starts init once everything is held or asks for the next missing permission; a denial shows
     * the settings dialog.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (checkPermissions(false)) {
                if (!isQuickInitDid) {
                    isQuickInitDid = true;
                    tryInitQKParam();
                }
            } else {
                tryRequestPermissions();
            }
        } else {
            gotoSeting();
        }
    }

    /**
     * Registers every QuickSDK listener, each forwarding its outcome to Lua; several failure paths
     * only show a toast or do nothing.
     */
    public static void setQuickNotifier() {
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(String message, String trace) {
                // On init failure, a toast appears after 300 ms and the Lua exit event fires after
                // 5000 ms, so the message is visible before the game closes.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Cocos2dxActivity.getContext(), "抱歉,初始化失败啦！", Toast.LENGTH_LONG).show();
                    }
                }, 300);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ReflectionHelper.callLua("sdk_self_exit");
                    }
                }, 5000);
            }

        });

        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {

            @Override
            public void onSuccess(UserInfo userInfo) {
                if (null != userInfo) {
                    // The third argument joins channel type and product key with a dash; channel
                    // type 8 with key abc sends the string 8-abc.
                    ReflectionHelper.callLua("sdk_login_ok", userInfo.getUID(), userInfo.getToken(), "" + Extend.getInstance().getChannelType() + "-" + ProductKey, userInfo.getUserName());
                }
            }

            @Override
            public void onFailed(String message, String trace) {
                // Failure and cancel send the same Lua event, so Lua cannot tell them apart.
                ReflectionHelper.callLua("sdk_login_cancel");
            }

            @Override
            public void onCancel() {
                ReflectionHelper.callLua("sdk_login_cancel");
            }
        });

        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {

            @Override
            public void onSuccess() {
                ReflectionHelper.callLua("sdk_logout");
            }

            @Override
            public void onFailed(String message, String trace) {
                Toast.makeText(Cocos2dxActivity.getContext(), "注销失败!", Toast.LENGTH_LONG).show();
            }

        });

        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {

            @Override
            public void onSuccess(UserInfo userInfo) {
                // A switched account is reported with the same event and payload as a normal
                // login.
                if (null != userInfo)
                    ReflectionHelper.callLua("sdk_login_ok", userInfo.getUID(), userInfo.getToken(), "" + Extend.getInstance().getChannelType() + "-" + ProductKey, userInfo.getUserName());
            }

            @Override
            public void onFailed(String message, String trace) {

            }

            @Override
            public void onCancel() {

            }
        });

        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                // Lua receives both the SDK order ID and the game's own order ID, plus the extras
                // string passed in through pay.
                ReflectionHelper.callLua("sdk_pay_ok", sdkOrderID, cpOrderID, extrasParams);
            }

            @Override
            public void onFailed(String cpOrderID, String message, String trace) {

                ReflectionHelper.callLua("sdk_pay_failed", cpOrderID);
            }

            @Override
            public void onCancel(String cpOrderID) {
                ReflectionHelper.callLua("sdk_pay_cancel", cpOrderID);
            }

        });

        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {

            @Override
            public void onFailed(String message, String trace) {

            }

            @Override
            public void onSuccess() {
                // Success from the SDK's own exit dialog asks Lua to shut the game down.
                ReflectionHelper.callLua("sdk_self_exit");
            }

        });
    }

    public static void login() {
        // If permissions are incomplete, this starts a request and skips login, so Lua must call
        // login again once permissions are granted. It runs on the UI thread, which the
        // permission dialogs need, as Lua calls from the GL thread.
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (checkPermissions(true))
                    User.getInstance().login(appActivity);
            }
        });
    }

    public static void logout() {
        User.getInstance().logout(appActivity);
    }

    public static void exit() {
        // When the channel provides its own exit dialog, the SDK handles exit and reports through
        // the exit listener. Otherwise a local dialog, shown on the UI thread, ends the process
        // directly with System.exit, without notifying Lua.
        if (QuickSDK.getInstance().isShowExitDialog()) {
            Sdk.getInstance().exit(appActivity);
        } else {
            appActivity.runOnUiThread(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(Cocos2dxActivity.getContext())
                            .setTitle("退出")
                            .setMessage("确定退出吗？")
                            .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    System.exit(0);
                                }
                            })
                            .setNegativeButton("再玩会",null)
                            .show();
                }
            });
        }
    }

    public static int getChannelType() {
        return Extend.getInstance().getChannelType();
    }

    /**
     * These Extend wrappers pass calls through unchanged, supplying appActivity where an activity
     * is needed.
     */
    public static void uploadNode(String eventCode, String eventParams) {
        Extend.getInstance().uploadNode(appActivity, eventCode, eventParams);
    }

    public static String getExtrasConfig(String key) {
        return Extend.getInstance().getExtrasConfig(key);
    }

    public static boolean isFunctionSupported(int functionType) {
        return Extend.getInstance().isFunctionSupported(functionType);
    }

    public static String callFunction(int functionType) {
        return Extend.getInstance().callFunction(appActivity, functionType);
    }

    /**
     * Every key is read with getString, so a missing key throws JSONException, which is only
     * printed, and the role info is then not sent at all. Several values are expected under names
     * ending in Str.
     */
    public static void setGameRoleInfo(String jsonDataRole, boolean isCreateRole) {
        try {
            JSONObject jsonObjectRole = new JSONObject(jsonDataRole);
            // 设置数据
            GameRoleInfo myGameRoleInfo = new GameRoleInfo();
            myGameRoleInfo.setServerID(jsonObjectRole.getString("serverIDStr"));
            myGameRoleInfo.setServerName(jsonObjectRole.getString("serverName"));
            myGameRoleInfo.setGameRoleName(jsonObjectRole.getString("gameRoleName"));
            myGameRoleInfo.setGameRoleID(jsonObjectRole.getString("gameRoleID"));
            myGameRoleInfo.setGameBalance(jsonObjectRole.getString("gameRoleBalanceStr"));
            myGameRoleInfo.setVipLevel(jsonObjectRole.getString("vipLevelStr"));
            myGameRoleInfo.setGameUserLevel(jsonObjectRole.getString("gameRoleLevelStr"));
            myGameRoleInfo.setPartyName(jsonObjectRole.getString("partyName"));
            myGameRoleInfo.setRoleCreateTime(jsonObjectRole.getString("roleCreateTimeStr"));
            myGameRoleInfo.setPartyId(jsonObjectRole.getString("partyId"));
            myGameRoleInfo.setGameRoleGender(jsonObjectRole.getString("gameRoleGender"));
            myGameRoleInfo.setGameRolePower(jsonObjectRole.getString("gameRolePowerStr"));
            myGameRoleInfo.setPartyRoleId(jsonObjectRole.getString("partyRoleId"));
            myGameRoleInfo.setPartyRoleName(jsonObjectRole.getString("partyRoleName"));
            myGameRoleInfo.setProfessionId(jsonObjectRole.getString("professionId"));
            myGameRoleInfo.setProfession(jsonObjectRole.getString("profession"));
            myGameRoleInfo.setFriendlist(jsonObjectRole.getString("friendlist"));
            User.getInstance().setGameRoleInfo(appActivity, myGameRoleInfo, isCreateRole);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the order JSON from Lua into role and order objects. count must be readable as an int
     * and amount as a double. Any missing key aborts the payment with only a printed stack trace,
     * so no pay listener fires and Lua hears nothing.
     */
    public static void pay(String jsonDataOrder) {
        try {
            JSONObject jsonObjectOrder = new JSONObject(jsonDataOrder);
            // 设置数据
            GameRoleInfo gameRoleInfo = new GameRoleInfo();
            gameRoleInfo.setServerID(jsonObjectOrder.getString("serverIDStr"));
            gameRoleInfo.setServerName(jsonObjectOrder.getString("serverName"));
            gameRoleInfo.setGameRoleName(jsonObjectOrder.getString("gameRoleName"));
            gameRoleInfo.setGameRoleID(jsonObjectOrder.getString("gameRoleID"));
            gameRoleInfo.setGameUserLevel(jsonObjectOrder.getString("gameRoleLevelStr"));
            gameRoleInfo.setVipLevel(jsonObjectOrder.getString("vipLevelStr"));
            gameRoleInfo.setGameBalance(jsonObjectOrder.getString("gameRoleBalanceStr"));
            gameRoleInfo.setPartyName(jsonObjectOrder.getString("partyName"));

            // 设置数据
            OrderInfo myOrderInfo = new OrderInfo();
            // 游戏订单号
            myOrderInfo.setCpOrderID(jsonObjectOrder.getString("cpOrderID"));
            // 商品名
            myOrderInfo.setGoodsName(jsonObjectOrder.getString("goodsName"));
            // 购买数量
            myOrderInfo.setCount(jsonObjectOrder.getInt("count"));
            // 支付金额
            myOrderInfo.setAmount(jsonObjectOrder.getDouble("amount"));
            // 游戏侧的商品id
            myOrderInfo.setGoodsID(jsonObjectOrder.getString("goodsIDStr"));
            // 扩展字段
            myOrderInfo.setExtrasParams(jsonObjectOrder.getString("Ext"));

            Payment.getInstance().pay(appActivity, myOrderInfo, gameRoleInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void callPlugin(int command, String param1, String param2, String param3, String param4) {
        // These plugin and function calls take the activity from Cocos2dxActivity.getContext
        // rather than appActivity, so that context must be an Activity or the cast throws
        // ClassCastException.
        Extend.getInstance().callPlugin(((Activity) Cocos2dxActivity.getContext()), command, param1, param2, param3, param4);
    }

    public static void callFunctionWithParams(int functionType) {
        Extend.getInstance().callFunctionWithParams(((Activity) Cocos2dxActivity.getContext()), functionType);
    }

    public static void callFunctionWithParams1(int functionType, Object param1) {
        Extend.getInstance().callFunctionWithParams(((Activity) Cocos2dxActivity.getContext()), functionType, param1);
    }

    public static void callFunctionWithParams2(int functionType, Object param1, Object param2) {
        Extend.getInstance().callFunctionWithParams(((Activity) Cocos2dxActivity.getContext()), functionType, param1, param2);
    }

    public static void callFunctionWithParams3(int functionType, Object param1, Object param2, Object param3) {
        Extend.getInstance().callFunctionWithParams(((Activity) Cocos2dxActivity.getContext()), functionType, param1, param2, param3);
    }

    public static void callFunctionWithParams4(int functionType, Object param1, Object param2, Object param3, Object param4) {
        Extend.getInstance().callFunctionWithParams(((Activity) Cocos2dxActivity.getContext()), functionType, param1, param2, param3, param4);
    }

    public static void onStart() {
        // Lifecycle forwarders; the host activity must call each one from its matching callback so
        // the SDK sees the same sequence.
        Sdk.getInstance().onStart(appActivity);
    }

    public static void onRestart() {
        Sdk.getInstance().onRestart(appActivity);
    }

    public static void onPause() {
        Sdk.getInstance().onPause(appActivity);
    }

    public static void onResume() {
        Sdk.getInstance().onResume(appActivity);
    }

    public static void onStop() {
        Sdk.getInstance().onStop(appActivity);
    }

    public static void onDestroy() {
        Sdk.getInstance().onDestroy(appActivity);
    }

    public static void onNewIntent(Intent intent) {
        Sdk.getInstance().onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Sdk.getInstance().onActivityResult(appActivity, requestCode, resultCode, data);
        // Returning from either settings screen rechecks permissions and, if still incomplete,
        // requests the next missing one. Init runs only if it has not been attempted before.
        if (requestCode == permissionCode) {
            if (checkPermissions(true) && !isQuickInitDid) {
                isQuickInitDid = true;
                tryInitQKParam();
            }
        }
    }
}
