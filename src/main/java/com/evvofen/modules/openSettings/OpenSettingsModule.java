/*
 * Lets JavaScript open Android system settings pages by short key through the bridge module
 * OpenSettings. open maps each key to an intent action string and hands it to handleJumpToSetting.
 * That method builds the intent, attaches this app's package for three actions, adds the new-task
 * flag and starts it from the application context. The promise resolves true once the start
 * returns, and rejects with an IllegalArgumentException for an unknown key. No state is kept
 * between calls.
 */
package com.evvofen.modules.openSettings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = OpenSettingsModule.NAME)
public class OpenSettingsModule extends ReactContextBaseJavaModule {
    public static final String NAME = "OpenSettings";

    public OpenSettingsModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Maps a JavaScript key to a settings intent action. Keys match exactly and are
     * case-sensitive, so spellings such as "voice_controll_airplane_mode" and "nfcsharings" must
     * be sent as written. Resolving true means the key was recognised and its page was started.
     */
    @ReactMethod
    public void open(String setting, Promise promise) {
        // Switching on a null String throws NullPointerException, so a null key fails before the
        // promise is settled.
        switch (setting) {
            // Actions are literal strings. handleJumpToSetting compares them by value with
            // Settings constants, so a page gets this app's package only while its literal equals
            // that constant's string.
            case "ignore_background_data_restrictions":
                handleJumpToSetting("android.settings.IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS");
                break;
            // channel_notification and app_notification_bubble match none of the constants checked
            // in handleJumpToSetting, so their intents carry no package or channel extra.
            case "channel_notification":
                handleJumpToSetting("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
                break;
            case "app_notification_bubble":
                handleJumpToSetting("android.settings.APP_NOTIFICATION_BUBBLE_SETTINGS");
                break;
            case "show_regulatory_info":
                handleJumpToSetting("android.settings.SHOW_REGULATORY_INFO");
                break;
            case "device_info":
                handleJumpToSetting("android.settings.DEVICE_INFO_SETTINGS");
                break;
            case "voice_controll_battery_saver_mode":
                handleJumpToSetting("android.settings.VOICE_CONTROL_BATTERY_SAVER_MODE");
                break;
            case "hard_keyboard":
                handleJumpToSetting("android.settings.HARD_KEYBOARD_SETTINGS");
                break;
            case "show_work_policy_info":
                handleJumpToSetting("android.settings.SHOW_WORK_POLICY_INFO");
                break;
            case "request_set_autofill_service":
                handleJumpToSetting("android.settings.REQUEST_SET_AUTOFILL_SERVICE");
                break;
            case "notification_assistant":
                handleJumpToSetting("android.settings.NOTIFICATION_ASSISTANT_SETTINGS");
                break;
            case "locale":
                handleJumpToSetting("android.settings.LOCALE_SETTINGS");
                break;
            case "vr_listener":
                handleJumpToSetting("android.settings.VR_LISTENER_SETTINGS");
                break;
            case "wireless":
                handleJumpToSetting("android.settings.WIRELESS_SETTINGS");
                break;
            case "quick_launch":
                handleJumpToSetting("android.settings.QUICK_LAUNCH_SETTINGS");
                break;
            // The only action in this switch outside the android.settings prefix.
            case "search":
                handleJumpToSetting("android.search.action.SEARCH_SETTINGS");
                break;
            case "captioning":
                handleJumpToSetting("android.settings.CAPTIONING_SETTINGS");
                break;
            case "wifi_add_networks":
                handleJumpToSetting("android.settings.WIFI_ADD_NETWORKS");
                break;
            // battery_saver, ignore_battery_optimization and request_ignore_battery_optimizations
            // are distinct keys with distinct actions; the last one reaches the else branch and
            // gets no package URI.
            case "battery_saver":
                handleJumpToSetting("android.settings.BATTERY_SAVER_SETTINGS");
                break;
            case "manage_default_apps":
                handleJumpToSetting("android.settings.MANAGE_DEFAULT_APPS_SETTINGS");
                break;
            case "notification_policy_access":
                handleJumpToSetting("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
                break;
            case "action_condition_provider":
                handleJumpToSetting("android.settings.ACTION_CONDITION_PROVIDER_SETTINGS");
                break;
            case "notification_listener_detail":
                handleJumpToSetting("android.settings.NOTIFICATION_LISTENER_DETAIL_SETTINGS");
                break;
            case "usage_access":
                handleJumpToSetting("android.settings.USAGE_ACCESS_SETTINGS");
                break;
            case "night_display":
                handleJumpToSetting("android.settings.NIGHT_DISPLAY_SETTINGS");
                break;
            case "privacy":
                handleJumpToSetting("android.settings.PRIVACY_SETTINGS");
                break;
            case "accessibility":
                handleJumpToSetting("android.settings.ACCESSIBILITY_SETTINGS");
                break;
            case "input_method_subtype":
                handleJumpToSetting("android.settings.INPUT_METHOD_SUBTYPE_SETTINGS");
                break;
            case "apn":
                handleJumpToSetting("android.settings.APN_SETTINGS");
                break;
            case "nfc":
                handleJumpToSetting("android.settings.NFC_SETTINGS");
                break;
            case "vpn":
                handleJumpToSetting("android.settings.VPN_SETTINGS");
                break;
            case "cast":
                handleJumpToSetting("android.settings.CAST_SETTINGS");
                break;
            case "date":
                handleJumpToSetting("android.settings.DATE_SETTINGS");
                break;
            case "home":
                handleJumpToSetting("android.settings.HOME_SETTINGS");
                break;
            case "sync":
                handleJumpToSetting("android.settings.SYNC_SETTINGS");
                break;
            case "wifi":
                handleJumpToSetting("android.settings.WIFI_SETTINGS");
                break;
            case "location_source":
                // This literal equals Settings.ACTION_LOCATION_SOURCE_SETTINGS, so the intent gets
                // EXTRA_APP_PACKAGE set to this app's package.
                handleJumpToSetting("android.settings.LOCATION_SOURCE_SETTINGS");
                break;
            case "nfc_payment":
                handleJumpToSetting("android.settings.NFC_PAYMENT_SETTINGS");
                break;
            case "dream":
                handleJumpToSetting("android.settings.DREAM_SETTINGS");
                break;
            case "sound":
                handleJumpToSetting("android.settings.SOUND_SETTINGS");
                break;
            // Two near-identical keys: this one maps to MANAGE_ALL_FILES_ACCESS_PERMISSION, and
            // manage_app_all_files_access_permission below maps to
            // MANAGE_APP_ALL_FILES_ACCESS_PERMISSION; neither gets a package URI in
            // handleJumpToSetting.
            case "manage_all_files_access_permission":
                handleJumpToSetting("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                break;
            case "add_account":
                handleJumpToSetting("android.settings.ADD_ACCOUNT_SETTINGS");
                break;
            case "zen_mode_priority":
                handleJumpToSetting("android.settings.ZEN_MODE_PRIORITY_SETTINGS");
                break;
            case "airplane_mode":
                handleJumpToSetting("android.settings.AIRPLANE_MODE_SETTINGS");
                break;
            case "application_details":
                // Matches Settings.ACTION_APPLICATION_DETAILS_SETTINGS, the one action that is
                // given a package: data URI, so the page opens on this app.
                handleJumpToSetting("android.settings.APPLICATION_DETAILS_SETTINGS");
                break;
            case "voice_input":
                handleJumpToSetting("android.settings.VOICE_INPUT_SETTINGS");
                break;
            case "storage_volume_access":
                handleJumpToSetting("android.settings.STORAGE_VOLUME_ACCESS_SETTINGS");
                break;
            case "notification":
                handleJumpToSetting("android.settings.NOTIFICATION_SETTINGS");
                break;
            case "data_roaming":
                handleJumpToSetting("android.settings.DATA_ROAMING_SETTINGS");
                break;
            // manage_write, manage_overlay_permission and manage_unknown_app_source pass through
            // the else branch with no data URI, so their intents name no package.
            case "manage_write":
                handleJumpToSetting("android.settings.MANAGE_WRITE_SETTINGS");
                break;
            case "manage_app_all_files_access_permission":
                handleJumpToSetting("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                break;
            case "internal_storage":
                handleJumpToSetting("android.settings.INTERNAL_STORAGE_SETTINGS");
                break;
            case "security":
                handleJumpToSetting("android.settings.SECURITY_SETTINGS");
                break;
            case "input_method":
                handleJumpToSetting("android.settings.INPUT_METHOD_SETTINGS");
                break;
            case "network_operator":
                handleJumpToSetting("android.settings.NETWORK_OPERATOR_SETTINGS");
                break;
            case "app_notification":
                // Equals Settings.ACTION_APP_NOTIFICATION_SETTINGS and so gets EXTRA_APP_PACKAGE
                // set to this app's package.
                handleJumpToSetting("android.settings.APP_NOTIFICATION_SETTINGS");
                break;
            case "manage_overlay_permission":
                handleJumpToSetting("android.settings.MANAGE_OVERLAY_PERMISSION");
                break;
            case "action_notification_listener":
                handleJumpToSetting("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                break;
            case "webview":
                handleJumpToSetting("android.settings.WEBVIEW_SETTINGS");
                break;
            // Keys do not always repeat the action's words: app_settings opens
            // APPLICATION_SETTINGS, and manage_application below opens the plural
            // MANAGE_APPLICATIONS_SETTINGS.
            case "app_settings":
                handleJumpToSetting("android.settings.APPLICATION_SETTINGS");
                break;
            case "biometric_enroll":
                handleJumpToSetting("android.settings.BIOMETRIC_ENROLL");
                break;
            case "wifi_ip":
                handleJumpToSetting("android.settings.WIFI_IP_SETTINGS");
                break;
            case "voice_controll_do_not_disturb_mode":
                handleJumpToSetting("android.settings.VOICE_CONTROL_DO_NOT_DISTURB_MODE");
                break;
            case "memory_card":
                handleJumpToSetting("android.settings.MEMORY_CARD_SETTINGS");
                break;
            case "settings":
                handleJumpToSetting("android.settings.SETTINGS");
                break;
            case "quick_access_wallet":
                handleJumpToSetting("android.settings.QUICK_ACCESS_WALLET_SETTINGS");
                break;
            case "voice_controll_airplane_mode":
                handleJumpToSetting("android.settings.VOICE_CONTROL_AIRPLANE_MODE");
                break;
            case "process_wifi_easy_connect_uri":
                handleJumpToSetting("android.settings.PROCESS_WIFI_EASY_CONNECT_URI");
                break;
            case "ignore_battery_optimization":
                handleJumpToSetting("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                break;
            case "manage_all_applications":
                handleJumpToSetting("android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS");
                break;
            case "data_usage":
                handleJumpToSetting("android.settings.DATA_USAGE_SETTINGS");
                break;
            case "display":
                handleJumpToSetting("android.settings.DISPLAY_SETTINGS");
                break;
            case "user_dictionary":
                handleJumpToSetting("android.settings.USER_DICTIONARY_SETTINGS");
                break;
            case "application_development":
                handleJumpToSetting("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                break;
            // The key is singular while the action is plural.
            case "manage_application":
                handleJumpToSetting("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                break;
            case "action_print":
                handleJumpToSetting("android.settings.ACTION_PRINT_SETTINGS");
                break;
            case "request_ignore_battery_optimizations":
                handleJumpToSetting("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                break;
            case "manage_unknown_app_source":
                handleJumpToSetting("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                break;
            case "bluetooth":
                handleJumpToSetting("android.settings.BLUETOOTH_SETTINGS");
                break;
            // The key ends in s while the action is NFCSHARING_SETTINGS.
            case "nfcsharings":
                handleJumpToSetting("android.settings.NFCSHARING_SETTINGS");
                break;
            default:
                // Returning here skips the resolve below, so an unknown key settles the promise
                // once, as a rejection.
                promise.reject(new IllegalArgumentException("not support"));
                return;
        }
        // Reached only after a case's handleJumpToSetting returns. If startActivity throws, for
        // example ActivityNotFoundException when no app handles the action, the exception leaves
        // open before this line.
        promise.resolve(true);
    }

    // The app notification, location source and app details pages get this app's package; every
    // page is started.
    private void handleJumpToSetting(String settingName) {
        // The intent carries only an action, and the system chooses the handling activity when it
        // is started.
        Intent intent = new Intent(settingName);
        // This is an application context, not an activity. Android throws AndroidRuntimeException
        // when such a context starts an activity without FLAG_ACTIVITY_NEW_TASK, which is why both
        // branches set that flag.
        Context context = getReactApplicationContext();
        // Both branches end with the new-task flag and startActivity; they differ only in what
        // package information the intent carries.
        if (settingName.equals(Settings.ACTION_APP_NOTIFICATION_SETTINGS) || settingName.equals(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) {
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            // setFlags replaces any existing flags, and on a new intent this has the same effect
            // as the addFlags call in the other branch.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Starts the page at once; open resolves only after this returns.
            context.startActivity(intent);
        } else {
            if(settingName.equals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)){
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Uri.fromParts with a null fragment gives package:<name>; for a package named a.b
                // the data is package:a.b.
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            }
            // Applies to the details page and to every action that gets no special handling.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Declared native, so a call links to a native library that must already be loaded, or the
     * runtime throws UnsatisfiedLinkError. Neither open nor handleJumpToSetting calls it.
     */
    public native static int nativeMultiply(int first, int second);
}
