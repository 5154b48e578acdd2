/*
 * Drives the real AppActivity under Robolectric and checks what the QuickSDK classes and Lua
 * receive, all by reading ShadowLog: the QuickSDK classes log under the tag QuickSDK, and lua()
 * reads what Lua got under Cocos2dxLuaJavaBridge. SdkHelper keeps static state that outlives a
 * test: its three flags, the permission text and the permission list. reset restores that state
 * before each test, and clearChannelConfig removes the channel system properties and paid billing
 * after it. Calls that Lua makes go through onGlThread on a thread with no Looper, and work posted
 * to the main looper runs only when a test idles it.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.garvadex.BaseApplication;
import com.garvadex.sdk.SdkHelper;
import com.quicksdk.Extend;
import com.quicksdk.PaidPayment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's jobs, through AppActivity as Robolectric starts it from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * These are the permissions SdkHelper.requestPermissions starts with, in the order they are
     * requested. Channel permissions are appended after them.
     */
    private static final String[] BASE = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Read when the class loads, before any test changes it, so it holds the default permission
     * text that reset puts back.
     */
    private static final String DESC = SdkHelper.permissionsDesc;
    /**
     * System properties last for the whole JVM, so every one a test may set is cleared after each
     * test.
     */
    private static final String[] PROPERTIES = {"quicksdk.Permissions", "quicksdk.channelType", "quicksdk.showExitDialog", "quicksdk.Server"};
    /**
     * A complete order in the lenient JSON that org.json accepts, with single quotes and unquoted
     * keys. The payment test removes Ext from it to build an incomplete order.
     */
    private static final String ORDER = "{serverIDStr:'s1',serverName:'S',gameRoleName:'R',gameRoleID:'r1',gameRoleLevelStr:'9',"
            + "vipLevelStr:'2',gameRoleBalanceStr:'100',partyName:'P',cpOrderID:'cp1',goodsName:'gem',count:2,amount:6.5,goodsIDStr:'g1',Ext:'ext'}";

    @Before
    public void reset() {
        SdkHelper.isSetParamDid = SdkHelper.isQuickInitDid = SdkHelper.isQuickParamOk = false;
        SdkHelper.permissionsDesc = DESC;
        // Clears only the entries past BASE.length, such as CAMERA and SYSTEM_ALERT_WINDOW
        // appended from quicksdk.Permissions, and keeps the three base permissions.
        SdkHelper.requestPermissions.subList(BASE.length, SdkHelper.requestPermissions.size()).clear();
    }

    @After
    public void clearChannelConfig() {
        for (String property : PROPERTIES)
            System.clearProperty(property);
        // Puts back billing that answers unpaid, so one test's paid billing never reaches the
        // next.
        PaidPayment.install(false);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static AppActivity start() {
        // setup() runs create, start, postCreate, resume and visible, so the activity has passed
        // every startup callback by the time it is returned.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Started with every permission held and the product parameters given, so the SDK is initialized. */
    private static AppActivity ready() {
        // Granting before start means that setParam alone completes the pair and initializes the
        // SDK.
        shadowOf(app()).grantPermissions(BASE);
        AppActivity activity = start();
        SdkHelper.setParam("code", "key");
        return activity;
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    /** What Lua got, one "event [args]" line per call. */
    private static List<String> lua() {
        return logs("Cocos2dxLuaJavaBridge");
    }

    private static String lastLua() {
        List<String> events = lua();
        // This throws if Lua received nothing, so tests that expect no call check lua().isEmpty()
        // instead.
        return events.get(events.size() - 1);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock, which runs delayed posts such as the init toast and
        // the later exit request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // AlertController delivers both the button's listener and the dismissal through the main
        // looper, so idle() runs them before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void deny(AppActivity activity) {
        activity.onRequestPermissionsResult(1, new String[]{BASE[0]}, new int[]{PackageManager.PERMISSION_DENIED});
    }

    private static void grant(AppActivity activity) {
        // This only delivers the callback. Tests call grantPermissions first so that the recheck
        // finds the permission held.
        activity.onRequestPermissionsResult(1, new String[]{BASE[0]}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Calls as Lua does, from the game's render thread, which has no Looper. */
    private static void onGlThread(final Runnable call) throws InterruptedException {
        // A one-element array carries the throwable out of the lambda, because a lambda can only
        // capture effectively final locals.
        final Throwable[] thrown = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        thread.start();
        // join waits for the call to finish, so anything it posted is already queued before the
        // test idles the looper.
        thread.join();
        // Fails the test if the call threw on the thread with no Looper.
        assertNull(thrown[0]);
    }

    private static String lastRequested(AppActivity activity) {
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
    }

    private static int inits() {
        int count = 0;
        for (String message : logs("QuickSDK"))
            if (message.startsWith("init "))
                count++;
        return count;
    }

    @Test
    public void startCreatesTheApplicationAndAsksForTheFirstMissingPermission() {
        AppActivity activity = start();
        // The application named in the manifest must already exist when the activity starts.
        assertTrue(app() instanceof BaseApplication);
        assertEquals(Manifest.permission.READ_PHONE_STATE, lastRequested(activity));
        assertTrue(logs("QuickSDK").contains("onCreate " + activity));
    }

    @Test
    public void channelPermissionsAreAppendedAndChooseTheSettingsText() throws Exception {
        // The spaces around the list and after the comma check that each entry is trimmed before
        // it is appended.
        System.setProperty("quicksdk.Permissions", " android.permission.CAMERA, android.permission.SYSTEM_ALERT_WINDOW ");
        start();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.SYSTEM_ALERT_WINDOW), SdkHelper.requestPermissions.subList(BASE.length, BASE.length + 2));
        assertEquals(SdkHelper.permissionsDesc2, SdkHelper.permissionsDesc);

        // reset only restores SdkHelper's fields, so the property is overwritten on the next line,
        // and no grants are undone.
        reset();
        System.setProperty("quicksdk.Permissions", Manifest.permission.SYSTEM_ALERT_WINDOW);
        shadowOf(app()).grantPermissions(BASE);
        // The base permissions are held and drawing over other apps is refused, so only the
        // overlay permission remains, checked through Settings.canDrawOverlays.
        ShadowSettings.setCanDrawOverlays(false);
        AppActivity activity = start();
        assertEquals(DESC, SdkHelper.permissionsDesc);
        // Drops the activities started during setup, so the next one read is the overlay settings
        // screen.
        shadowOf(activity).clearNextStartedActivities();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(SdkHelper.permissionsDesc3, shadowOf(dialog).getMessage());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals(SdkHelper.permissionCode, settings.requestCode);

        // A login while the overlay is still refused shows a new dialog with the same text. It is
        // posted from the render thread and appears once the looper idles.
        onGlThread(SdkHelper::login);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(SdkHelper.permissionsDesc3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void deniedPermissionOpensSettingsAndTheReturnRechecks() {
        AppActivity activity = start();
        // Even an empty result shows the permission dialog with the default text.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(DESC, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        deny(activity);
        shadowOf(activity).clearNextStartedActivities();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要权限", shadowOf(dialog).getTitle());
        assertEquals(DESC, shadowOf(dialog).getMessage());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.alnevel", settings.intent.getDataString());
        assertEquals(SdkHelper.permissionCode, settings.requestCode);

        shadowOf(app()).grantPermissions(BASE[0]);
        // On return from settings READ_PHONE_STATE is held, so the recheck requests the second
        // base permission.
        activity.onActivityResult(SdkHelper.permissionCode, 0, null);
        assertEquals(BASE[1], lastRequested(activity));
    }

    @Test
    public void sdkInitRunsOnceWhenPermissionsAndParametersMeetInEitherOrder() throws Exception {
        AppActivity activity = start();
        SdkHelper.setParam("code", "key");
        assertEquals(0, inits());
        shadowOf(app()).grantPermissions(BASE[0]);
        grant(activity);
        assertEquals(BASE[1], lastRequested(activity));
        shadowOf(app()).grantPermissions(BASE);
        // Whichever step completes the pair, the grant or the repeated setParam, init is logged
        // exactly once.
        grant(activity);
        SdkHelper.setParam("code", "key");
        assertEquals(1, inits());
        // The parameter toast appears only after a delay, so the clock is advanced 500 ms first.
        idle(500);
        assertEquals("母包参数ProductCode:code\nProductKey:key", ShadowToast.getTextOfLatestToast());

        reset();
        start();
        // reset cleared the flags, so a start with every permission still granted logs no new init
        // until parameters arrive.
        assertEquals(1, inits());
        onGlThread(() -> SdkHelper.setParam("code2", "key2"));
        assertEquals(2, inits());
        idle(500);
        assertEquals("母包参数ProductCode:code2\nProductKey:key2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedInitToastsThenAsksLuaToExit() throws Exception {
        shadowOf(app()).grantPermissions(BASE);
        start();
        onGlThread(() -> SdkHelper.setParam("", ""));
        // The failure toast appears within 300 ms, but the exit request reaches Lua only after 300
        // + 4700 = 5000 ms.
        idle(300);
        assertEquals("抱歉,初始化失败啦！", ShadowToast.getTextOfLatestToast());
        assertTrue(lua().isEmpty());
        idle(4700);
        assertEquals("sdk_self_exit []", lastLua());

        // After a failed init, login gets no account and Lua receives sdk_login_cancel at once.
        SdkHelper.login();
        assertEquals("sdk_login_cancel []", lastLua());
    }

    @Test
    public void loginWaitsForPermissionsThenHandsTheAccountToLua() throws Exception {
        AppActivity activity = ready();
        // With READ_EXTERNAL_STORAGE withdrawn, login requests it instead of signing in.
        shadowOf(app()).denyPermissions(BASE[2]);
        SdkHelper.login();
        assertEquals(BASE[2], lastRequested(activity));
        assertTrue(lua().isEmpty());

        System.setProperty("quicksdk.channelType", "8");
        shadowOf(app()).grantPermissions(BASE[2]);
        SdkHelper.login();
        assertTrue(lastLua().startsWith("sdk_login_ok "));
        JSONArray args = new JSONArray(lastLua().substring("sdk_login_ok ".length()));
        assertEquals(4, args.length());
        // The third argument joins the channel type and the key given to setParam, here 8 and key.
        assertEquals("8-key", args.getString(2));
        // The fourth argument is the user name: guest- followed by the first 8 characters of the
        // uid in the first argument.
        assertTrue(args.getString(3).startsWith("guest-" + args.getString(0).substring(0, 8)));
    }

    @Test
    public void logoutReachesLuaAndAFailedLogoutToasts() {
        ready();
        SdkHelper.login();
        SdkHelper.logout();
        assertEquals("sdk_logout []", lastLua());
        // No account is signed in after the first logout, so the second one toasts and sends Lua
        // nothing new.
        SdkHelper.logout();
        assertEquals("注销失败!", ShadowToast.getTextOfLatestToast());
        assertEquals("sdk_logout []", lastLua());
    }

    @Test
    public void switchingAccountLogsInTheNewAccount() throws Exception {
        ready();
        SdkHelper.login();
        String first = new JSONArray(lastLua().substring("sdk_login_ok ".length())).getString(0);
        // Switching account signs in a new uid, which reaches Lua as another sdk_login_ok.
        SdkHelper.callFunction(Extend.FUNC_SWITCH_ACCOUNT);
        assertTrue(lastLua().startsWith("sdk_login_ok "));
        assertNotEquals(first, new JSONArray(lastLua().substring("sdk_login_ok ".length())).getString(0));
    }

    @Test
    public void payReportsTheOutcomeAndAnIncompleteOrderSendsNothing() throws Exception {
        ready();
        SdkHelper.pay(ORDER);
        assertEquals("sdk_pay_failed [\"cp1\"]", lastLua());
        JSONObject incomplete = new JSONObject(ORDER);
        incomplete.remove("Ext");
        SdkHelper.pay(incomplete.toString());
        // An order without Ext is never paid, so Lua has still been called only once.
        assertEquals(1, lua().size());

        PaidPayment.install(true);
        SdkHelper.pay(ORDER);
        // The arguments are the SDK order id, the game's order id and the extras taken from Ext.
        assertEquals("sdk_pay_ok [\"sdk-cp1\",\"cp1\",\"ext\"]", lastLua());
    }

    @Test
    public void roleReportHandsOnEveryFieldAndAnIncompleteRoleSendsNothing() throws Exception {
        ready();
        // These are the role keys SdkHelper reads. Each value is the key plus -value, so the
        // report shows that each one was passed through.
        String[] keys = {"serverIDStr", "serverName", "gameRoleName", "gameRoleID", "gameRoleBalanceStr", "vipLevelStr", "gameRoleLevelStr", "partyName",
                "roleCreateTimeStr", "partyId", "gameRoleGender", "gameRolePowerStr", "partyRoleId", "partyRoleName", "professionId", "profession", "friendlist"};
        JSONObject role = new JSONObject();
        for (String key : keys)
            role.put(key, key + "-value");
        SdkHelper.setGameRoleInfo(role.toString(), true);
        List<String> reports = logs("QuickSDK");
        String report = reports.get(reports.size() - 1);
        assertTrue(report, report.startsWith("setGameRoleInfo ") && report.endsWith(" isCreateRole=true"));
        for (String key : keys)
            assertTrue(key, report.contains("=" + key + "-value"));

        role.remove("friendlist");
        SdkHelper.setGameRoleInfo(role.toString(), false);
        // Without friendlist the role is incomplete, so no new QuickSDK line is logged.
        assertEquals(reports.size(), logs("QuickSDK").size());
    }

    @Test
    public void exitGoesThroughTheChannelDialogOrTheLocalOne() throws Exception {
        AppActivity activity = ready();
        System.setProperty("quicksdk.showExitDialog", "true");
        SdkHelper.exit();
        // With the channel's own exit dialog, exit is confirmed at once and Lua is told to exit.
        assertEquals("sdk_self_exit []", lastLua());

        System.clearProperty("quicksdk.showExitDialog");
        onGlThread(SdkHelper::exit);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", shadowOf(dialog).getTitle());
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button closes the local dialog, keeps the activity running and adds no Lua
        // call.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(1, lua().size());
    }

    @Test
    public void channelFunctionsReachTheChannelWithTheActivity() {
        AppActivity activity = ready();
        System.setProperty("quicksdk.channelType", "3");
        System.setProperty("quicksdk.Server", "s1");
        assertEquals(3, SdkHelper.getChannelType());
        assertEquals("s1", SdkHelper.getExtrasConfig("Server"));
        assertNull(SdkHelper.getExtrasConfig("Missing"));
        assertTrue(SdkHelper.isFunctionSupported(Extend.FUNC_SWITCH_ACCOUNT));
        assertFalse(SdkHelper.isFunctionSupported(99));
        // An unsupported function is still passed to the channel, and the result is null.
        assertNull(SdkHelper.callFunction(99));
        SdkHelper.uploadNode("level", "{\"n\":2}");
        SdkHelper.callPlugin(7, "a", "b", "c", "d");
        SdkHelper.callFunctionWithParams(5);
        SdkHelper.callFunctionWithParams1(5, 1);
        SdkHelper.callFunctionWithParams2(5, 1, "b");
        SdkHelper.callFunctionWithParams3(5, 1, "b", 3);
        SdkHelper.callFunctionWithParams4(5, 1, "b", 3, "d");
        List<String> calls = logs("QuickSDK");
        // The fixed-arity wrappers pass 0 to 4 params, each call reaching the channel with the
        // activity.
        assertEquals(Arrays.asList("callFunction " + activity + " 99", "uploadNode " + activity + " level {\"n\":2}",
                "callPlugin " + activity + " 7 [a, b, c, d]", "callFunctionWithParams " + activity + " 5 []",
                "callFunctionWithParams " + activity + " 5 [1]", "callFunctionWithParams " + activity + " 5 [1, b]",
                "callFunctionWithParams " + activity + " 5 [1, b, 3]", "callFunctionWithParams " + activity + " 5 [1, b, 3, d]"),
                calls.subList(calls.size() - 8, calls.size()));
    }

    @Test
    public void lifecycleReachesTheSdk() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        // Only lines starting with "on" are kept, with the activity removed, so the list compares
        // callback names and arguments.
        controller.pause().stop().restart().resume().newIntent(new Intent("next"));
        activity.onActivityResult(4, 5, null);
        controller.pause().stop().destroy();
        List<String> calls = new ArrayList<String>();
        for (String message : logs("QuickSDK"))
            if (message.startsWith("on"))
                calls.add(message.replace(" " + activity, ""));
        // restart also runs onStart, so onStart follows onRestart before resume's onResume.
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart", "onResume",
                "onNewIntent Intent { act=next }", "onActivityResult 4 5", "onPause", "onStop", "onDestroy"), calls);
    }
}
