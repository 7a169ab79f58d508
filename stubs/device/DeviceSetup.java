package device;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import server.SyncServer;
import server.WebServer;

/**
 * Stand-in for the phone the app runs on: registers the contacts provider stand-in with the
 * phone's accounts, grants the manifest's permissions as the installer does, presents a connected
 * Wi-Fi network and starts the server stand-ins on 127.0.0.1. Tests and the start call it before
 * the app's code runs.
 */
public final class DeviceSetup {
    /** The phone's own account, listed in the provider's settings. */
    public static final String PHONE_ACCOUNT = "Phone";
    public static final String PHONE_ACCOUNT_TYPE = "com.android.localphone";
    /** A mail account synced on the phone, listed in the provider's sync state only. */
    public static final String MAIL_ACCOUNT = "user@163.com";
    public static final String MAIL_ACCOUNT_TYPE = "com.android.exchange";

    /** The sync server and the web endpoints, on 127.0.0.1. */
    public static SyncServer server;
    public static WebServer web;

    private DeviceSetup() {
    }

    /** The app's singletons, which a new boot of the phone starts anew. */
    private static final String[][] SINGLETONS = {
        {"com.netease.ca.account.AccountManager", "instance"},
        {"com.netease.ca.transaction.ContactService", "instance"},
        {"com.netease.ca.transaction.SyncManager", "instance"},
        {"com.netease.ca.log.TimeoutTimer", "instance"},
        {"com.netease.ca.activity.ActivityStack", "instance"},
    };

    public static void setUp() throws Exception {
        // the app that ran before stops its work, as on a reboot
        com.netease.ca.account.AccountManager.shutdown();
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        Shadows.shadowOf(app).grantPermissions(info.requestedPermissions);

        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        addAccount(ContactsContract.Settings.CONTENT_URI.toString(), PHONE_ACCOUNT, PHONE_ACCOUNT_TYPE);
        addAccount(ContactsContract.SyncState.CONTENT_URI.toString(), MAIL_ACCOUNT, MAIL_ACCOUNT_TYPE);

        // a connected Wi-Fi network, so that the app asks the balancer for the sync server
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ShadowConnectivityManager shadow = Shadows.shadowOf(connectivity);
        shadow.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.DISCONNECTED));
        shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadow.setActiveNetworkInfo(wifi);

        server = SyncServer.get();
        server.reset();
        web = WebServer.get(server.getPort());
    }

    private static void addAccount(String uri, String name, String type) {
        ContentValues values = new ContentValues();
        values.put("account_name", name);
        values.put("account_type", type);
        RuntimeEnvironment.getApplication().getContentResolver().insert(android.net.Uri.parse(uri), values);
    }
}
