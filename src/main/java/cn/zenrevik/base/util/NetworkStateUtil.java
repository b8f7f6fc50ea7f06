package cn.zenrevik.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IAppObserver;
import cn.zenrevik.kwmusiccap.App;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkStateUtil extends BroadcastReceiver {
	public static final int TYPE_2G = 1;
	public static final int TYPE_3G = 2;
	public static final int TYPE_4G = 3;
	public static final int TYPE_UNKNOWN = 0;

	public static final int OPERATOR_CMCC = 1;
	public static final int OPERATOR_CUCC = 2;
	public static final int OPERATOR_CT = 3;
	public static final int OPERATOR_UNKNOWN = 0;
	static volatile boolean isNetworkAvaliable;
	static volatile boolean isWifiAvaliable;
	private static final String[] TYPE_NAME = { "UNKNOWN", "2G", "3G", "4G" };
	private static final int[][] NETWORK_TYPES = { { 0, 0 }, { 1, 2 }, { 1, 1 },
			{ 2, 2 }, { 1, 3 }, { 2, 3 }, { 2, 3 }, { 0, 0 },{ 2, 2 }, { 0, 0 },
			{ 0, 0 }, { 0, 0 }, { 2, 3 }, { 3, 0 }, { 0, 0 }, { 0, 0 } };

	private static boolean attached;
	private static volatile String networkTypeName = "UNKNOWN";
	private static volatile int networkTypeID;
	private static NetworkStateUtil instance = new NetworkStateUtil();
	private static volatile String accessPointName = "None";
	private static volatile int networkOperatorID;

	/**
	 * Each byte becomes two lowercase hex digits plus a colon, trailing one included: {0x0A, 0xFF}
	 * gives "0a:ff:".
	 */
	private static String byte2hex(byte[] b) {
		StringBuffer sb = new StringBuffer(b.length);
		String sTmp;

		for (int i = 0; i < b.length; i++) {

			sTmp = Integer.toHexString(0xFF & b[i]);

			if (sTmp.length() < 2)
				sb.append(0);
			sb.append(sTmp).append(":");
		}
		return sb.toString();
	}

	public static String getAccessPoint() {
		return accessPointName;
	}

	/**
	 * Returns the first non-loopback IPv4 address found, or null when there is none or the
	 * interfaces cannot be listed.
	 */
	public static String getLocalIP() {
		String ipaddress = null;
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			// 遍历所用的网络接口
			while (en.hasMoreElements()) {
				// 得到每一个网络接口绑定的所有ip
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				// 遍历每一个接口绑定的所有ip
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
						return ip.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
		}
		return ipaddress;
	}

	// 获取本机IP对应网卡的MAC地址
	public static String getLocalMacAddressFromIp() {
		String mac_s = "";
		// Any failure, such as no interface for the address or no hardware address, leaves the
		// empty string.
		try {
			byte[] mac;
			NetworkInterface ne = NetworkInterface
					.getByInetAddress(InetAddress.getByName(getLocalIP()));
			mac = ne.getHardwareAddress();

			mac_s = byte2hex(mac);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mac_s;
	}

	public static int getNetWorkType() {
		return networkTypeID;
	}

	public static void getNetworkInfo(Context context) {

		// Both flags are cleared first, so every path that finds no connected network leaves them
		// false.
		isNetworkAvaliable = false;
		isWifiAvaliable = false;
		NetworkInfo networkInfo = null;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (mConnectivityManager != null) {
			try {
				networkInfo = mConnectivityManager.getActiveNetworkInfo();
			} catch (Exception e) {
			}

			if (networkInfo != null && networkInfo.isConnected()) {
				isNetworkAvaliable = true;
				accessPointName = networkInfo.getTypeName();
				// On Wi-Fi, networkTypeID and networkOperatorID are not reset and keep their last
				// mobile values.
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {// wifi
					isWifiAvaliable = true;
					networkTypeName = "WIFI";
				} else {
					if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {// 2G/3G/4G
						// The mobile subtype indexes NETWORK_TYPES. Column 0 is the type id, also
						// the index into TYPE_NAME, and column 1 is the operator id.
						int type = networkInfo.getSubtype();
						if (type < NETWORK_TYPES.length) {
							accessPointName = networkInfo.getExtraInfo();
							networkTypeID = NETWORK_TYPES[type][0];
							networkOperatorID = NETWORK_TYPES[type][1];
							networkTypeName = TYPE_NAME[networkTypeID];
						} else {
							// Subtypes past the table count as 3G; the operator id and access
							// point keep their earlier values.
							networkTypeID = TYPE_3G;
							networkTypeName = "3G";
						}
					} else {
						// Other transports change only the name; networkTypeID keeps its last
						// value.
						networkTypeName = "UNKNOWN";
					}
				}
			}
		}

	}

	public static String getNetworkTypeName() {
		return networkTypeName;
	}

	public static int getOperatorType() {
		return networkOperatorID;
	}

	public static void init() {
		// 第一次运行先去一下网络状态
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		try {
			App.getInstance().getApplicationContext()
					.registerReceiver(instance, mFilter);
			// attached is set only after a successful registration, so release() unregisters only
			// what was registered.
			attached = true;
		} catch (Exception e) {
		}
		// The first state is read synchronously instead of waiting for the first broadcast.
		getNetworkInfo(App.getInstance().getApplicationContext());
	}

	public static boolean is3G() {
		return isAvaliable() && getNetWorkType() == TYPE_3G;
	}

	public static boolean is3GOr4G() {
		boolean is3GOr4G = getNetWorkType() == TYPE_3G
				|| getNetWorkType() == TYPE_4G;
		return isAvaliable() && is3GOr4G;
	}

	public static boolean is4G() {
		return isAvaliable() && getNetWorkType() == TYPE_4G;
	}

	public static boolean isAvaliable() {
		return isNetworkAvaliable;
	}

	public static boolean isMobile() {
		return isAvaliable() && !isWifi();
	}

	/**
	 * 仅在wifi连接的情况下才允许播放。
	 */
	public static boolean isOnlyWifiConnect() {
		// Only a connected non-Wi-Fi network can block playback, and only when the setting is on.
		// With no network this returns false.
		if (isNetworkAvaliable && !isWifiAvaliable) {
			return ConfMgr.getBoolValue("", "audition_use_only_wifi_enable",
					false);
		} else {
			return false;
		}
	}

	public static boolean isWifi() {
		return isAvaliable() && isWifiAvaliable;
	}

	public static boolean isWifiOr3G() {
		return isWifi() || is3G();
	}

	public static boolean isWifiOr3GOr4G() {
		return isWifi() || is3GOr4G();
	}

	public static void release() {
		if (attached) {
			try {
				App.getInstance().getApplicationContext()
						.unregisterReceiver(instance);
			} catch (Exception e) {
			}
			attached = false;
		}
	}

	@Override
	public final void onReceive(final Context context, Intent intent) {
		// The lookup runs on the thread pool, and context is captured for that later call.
		KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, new Runnable() {

			@Override
			public void run() {
				// 获取网络连接管理的对象
				boolean isAvailable = false;
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				if (connectivityManager != null) {
					NetworkInfo info = connectivityManager
							.getActiveNetworkInfo();
					// This quick test uses isAvailable, while getNetworkInfo requires isConnected.
					if (info != null && info.isAvailable()) {
						String name = info.getTypeName();
						accessPointName = name;
						isAvailable = true;
					}

					// The full refresh runs only when availability flips. A switch between
					// networks that stays available is not re-read here, though accessPointName
					// has already been updated.
					if (isNetworkAvaliable == isAvailable)
						return;

					isNetworkAvaliable = isAvailable;

					getNetworkInfo(context);
					MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
						@Override
						public void call() {
							ob.IAppObserver_NetworkStateChanged(isAvaliable(), isWifi());
						}
					});
				}
			}
		});

	}
}
