/*
 * Runs the push client on a Looper thread, driven by message codes. Code 1 loads the app version,
 * device context, last message id and cached messages. Code 2 starts a Timer that posts code 3
 * every 60 s. Code 3 polls the push server, stores a new message in pushMsgs and as an <id>.push
 * file, and shows a notification for one whose time window holds the server time. Removing a
 * cached message drops both the map entry and the file. A failed poll switches between UDP and
 * TCP, and busy keeps timer ticks from queuing while a poll runs.
 */
package cn.zenrevik.mod.push;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.base.config.KuwoUrl;
import cn.zenrevik.base.config.basic.PrefsUtils;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.KwDate;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.NotificationUtils;
import cn.zenrevik.kwmusiccap.WelcomeActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHandler extends Handler {
    private static String appVersion = "";
    /**
     * Together with bucketLimit, this gates reportAsync. Until code 1 runs they are 0 and 100, so
     * reports pass. After it, the bucket is 0–99 and the limit is 10, so only buckets 0–9 report.
     */
    private static int bucket = 0;
    private static int bucketLimit = 100;
    /**
     * Set when the class loads, so the first daily refresh in checkDailyUpdate comes 24 hours
     * after that, not after the first poll.
     */
    private static long lastDailyCheck = System.currentTimeMillis();

    public static long serverInterval = 60000L;
    /**
     * The server clock in milliseconds with the KwDate offset added. findActiveMsg and removeStale
     * compare message windows against this value, not against the device clock.
     */
    public static long serverTime = System.currentTimeMillis() + KwDate.getStandradDateDiff();
    /**
     * Volatile because the Timer thread reads it while the handler thread writes it.
     */
    volatile boolean busy = false;
    private boolean useUdp = true;

    private int errorCount = 0;

    private PushServiceUtils serviceUtils = null;
    @SuppressLint("UseSparseArrays")
    private HashMap<Long, PushMsgBody> pushMsgs = new HashMap<Long, PushMsgBody>();

    private Timer timer = null;
    /**
     * Runs on the Timer's own thread and only posts code 3 to this handler. A tick that comes
     * during a poll is dropped, not queued.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (!busy) {
                sendMessage(PushHandler.this.obtainMessage(3));
            }
        }
    };

    public PushHandler(Looper looper) {
        super(looper);
        serviceUtils = PushManager.getServiceUtils();
    }

    /**
     * Catches every Throwable, so one failing message is logged and the looper thread goes on
     * handling later ones.
     */
    @Override
    public void handleMessage(Message msg) {
        try {
            if (msg == null) {
                return;
            }

            switch (msg.what) {
            // Must run before the first code 3. computeBucket needs AppContext.deviceId, and the
            // heartbeat carries the persisted Config.lastMsgId.
            case 1: {
                LogMgr.e("Pushhandler", "DeviceUtils.VERSION_CODE: " + DeviceUtils.VERSION_CODE);
                Context c = PushManager.getInstance().getService();
                PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
                appVersion = info.versionName;

                AppContext.init(PushManager.getInstance().getService());
                Config.lastMsgId = PrefsUtils.getInt(PushManager.getInstance().getService(), "push_lastMsgId", 0);
                loadCachedFiles();
                refreshUserId();
                bucket = computeBucket();
                bucketLimit = getMaxCount();
                break;
            }
            case 2: {
                timer = new Timer();
                // The first poll comes 60 s after this, then every 60 s. serverInterval from the
                // replies does not change this period.
                timer.schedule(timerTask, 60000L, 60000L);
                break;
            }
            case 3: {
                checkDailyUpdate();

                LogMgr.d("ajh", "发消息");

                // Set before the poll and cleared after it. An exception escaping before the clear
                // goes to handleMessage's catch and leaves busy true.
                busy = true;
                refreshUserId();
                // Example: a UDP poll fails, so the next one uses TCP. If TCP then succeeds,
                // polling goes back to UDP.
                if (pollServer(useUdp)) {
                    useUdp = true;
                } else {
                    useUdp = !useUdp;
                }
                LogMgr.d("Pushhandler", "mPushMsgs.size(): " + pushMsgs.size());

                if (pushMsgs.size() > 0) {
                    processMsg();
                }
                busy = false;
                break;
            }
            default: {
                break;
            }
            }
        } catch (Throwable t) {
            LogMgr.e("Pushhandler", "EXCEPTION: " + t);
            PushLog.log("Pushhandler", stackTraceToString(t));
        }
    }

    /**
     * Sends one heartbeat and handles the reply. Returns true for any well-formed reply, with or
     * without a message. Returns false on a null or foreign reply, or on any exception.
     */
    private boolean pollServer(boolean isUDP) {
        boolean ret = false;
        Throwable t = null;
        try {
            byte[] sendData = buildHeartPacket(0);
            PushResponseData response = null;

            if (isUDP) {
                response = PushUDPClient.send(sendData, KuwoUrl.applySocketHost("push.server.example"), KuwoUrl.applySocketPort(7788));
            } else {
                response = PushTCPClient.send(sendData, KuwoUrl.applySocketHost("push.server.example"), KuwoUrl.applySocketPort(7788));
            }

            // The reply must carry the same constant that buildHeartPacket passes to header.setMagic.
            if (response == null || response.getHeader().getMagic() != 17305) {
                PushLog.log("Pushhandler", "收到非法数据");
                return false;
            }

            serverInterval = response.getInterval();
            // The reply gives server time in seconds, which is scaled to ms here.
            serverTime = (response.getServerTime() * 1000L) + KwDate.getStandradDateDiff();

            LogMgr.i(
                    "Pushhandler",
                    "recve msgid:" + response.getMsgId()
                            + " hasMsg:" + response.getHasMsg()
                            + " msgLen:" + response.getHeader().getLength() + " servTime:" + new Date(serverTime));

            if (response.getHasMsg() == 0) {
                // Even without a message body, a nonzero id moves lastMsgId forward, so the next
                // heartbeat tells the server about it.
                if (response.getMsgId() != 0) {
                    Config.lastMsgId = response.getMsgId();
                    PrefsUtils.setInt(PushManager.getInstance().getService(), "push_lastMsgId", Config.lastMsgId);
                }
            } else {
                // The id is saved before parsing. If parseMessage throws, this message id is
                // already recorded.
                Config.lastMsgId = response.getMsgId();
                PrefsUtils.setInt(PushManager.getInstance().getService(), "push_lastMsgId", Config.lastMsgId);
                PushMsgBody body = parseMessage(response);

                // Type -1 removes the cached message named by body.getCancelId() and deletes its file. It
                // never caches anything itself.
                if (body.getType() == -1) {
                    removeMsg(body.getCancelId(), true);
                    return true;
                }

                // A duplicate id ends the poll as a success without another "recv" report or file
                // write.
                if (containsMsg(body.getId())) {
                    return true;
                }

                reportAsync("recv", 0, body.getId(), null);

                // A body whose getMsgType() is above every cached one first evicts the cached bodies with a
                // lower one. In all three branches, a body is cached only if its window overlaps
                // no cached window.
                if (body.getMsgType() > maxMsgId()) {
                    // Evicts cached bodies whose getMsgType() is below the new one, each together
                    // with its file.
                    removeExpired(body.getMsgType());
                    if (findOverlapping(body).size() == 0) {
                        // The file is written before the body enters the map. If saveTo throws,
                        // the body is not cached and the poll returns false.
                        setDataPath(response, getMsgFile(body.getId()).getAbsolutePath());
                        addMsg(body);
                    }
                } else if (body.getMsgType() == maxMsgId()) {
                    if (findOverlapping(body).size() == 0) {
                        setDataPath(response, getMsgFile(body.getId()).getAbsolutePath());
                        addMsg(body);
                    }
                } else {
                    if (findOverlapping(body).size() == 0) {
                        setDataPath(response, getMsgFile(body.getId()).getAbsolutePath());
                        addMsg(body);
                    }
                }
            }
            ret = true;
        } catch (IOException e) {
            t = e;
            LogMgr.e("Pushhandler", "e: " + e);
            e.printStackTrace();
        } catch (Exception e) {
            t = e;
            LogMgr.e("Pushhandler", "e: " + e.getMessage());
            e.printStackTrace();
        } catch (Throwable th) {
            t = th;
            LogMgr.e("Pushhandler", "t: " + t);
            t.printStackTrace();
        }
        // errorCount caps the "excp" reports made here at 10 for this handler.
        if (t != null) {
            if (errorCount < 10 && "_test.apk".equalsIgnoreCase("_hw.apk")) {
                errorCount++;
                reportAsync("excp", 1, 0, stackTraceToString(t));
            }
        }
        return ret;
    }

    /**
     * Builds the heartbeat packet. The header magic, version and command are the fixed values
     * checked against the reply, and the header length is the fixed heartbeat size.
     */
    private byte[] buildHeartPacket(int state) throws IOException {
        PushHeaderData header = new PushHeaderData();
        PushHeartData heart = new PushHeartData();
        header.setMagic((short) 17305);
        header.setVersion((short) 0);
        header.setCommand((short) 2);
        header.setLength(PushHeartData.getLength());

        heart.setHeader(header);
        heart.setState(state);

        // Example: "12345" is sent as 12345, "abc" as 1 because it is not numeric, and "" or any
        // one-character id as 0.
        if (Config.userId.length() > 1) {
            try {
                heart.setUserId(Integer.valueOf(Config.userId).intValue());
            } catch (NumberFormatException e) {
                heart.setUserId(1);
            }
        } else {
            heart.setUserId(0);
        }

        heart.setOsType((short) 1);
        heart.setClientType((short) 2);
        heart.setFlag1((short) 0);
        heart.setFlag2((short) 0);
        heart.setLastMsgId(Config.lastMsgId);
        heart.setVersion("9.0.5.0".getBytes());
        // substring(1) drops the leading underscore, so "test.apk" is sent.
        heart.setApkName("_test.apk".substring(1).getBytes());
        heart.setProduct("kwplayer_ar".getBytes());
        heart.setModel(Build.MODEL.getBytes());

        LogMgr.i("Pushhandler",
                "send userID:" + Config.userId
                        + " LastmsgID:" + heart.getLastMsgId() + " msgLen:"
                        + PushHeartData.getLength());

        return heart.toBytes();
    }

    /**
     * Starts a new thread for each call that passes the bucket gate. The thread only builds and
     * logs the record in buildLogString.
     */
    public static void reportAsync(final String logType, final int code, final long pushId, final String errorDesc) {
        if (bucket < bucketLimit) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    buildLogString(logType, code, pushId, errorDesc);
                }
            }).start();
        }
    }

    private void setDataPath(PushResponseData res, String path) throws IOException {
        res.saveTo(path);
    }

    /**
     * Creates the cache directory on demand. Example: id 42 maps to <cacheDir>/42.push.
     */
    private File getMsgFile(long msgID) {
        File file = new File(PushServiceUtils.getCacheDir());
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file.getAbsolutePath() + File.separator + msgID + ".push");
    }

    private void checkDailyUpdate() {
        if (System.currentTimeMillis() - lastDailyCheck >= 86400000L) {
            try {
                // The timestamp is set first, so a failing refresh is not retried until another 24
                // hours pass.
                lastDailyCheck = System.currentTimeMillis();
                bucketLimit = getMaxCount();
                refreshUserId();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private String stackTraceToString(Throwable th) {
        if (th == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        th.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * MD5 of the device id makes the bucket the same across runs for one install. If hashing
     * fails, the bucket is 0, which passes the report gate.
     */
    private int computeBucket() {
        int ret = 0;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(AppContext.deviceId.getBytes());
            byte[] dst = md.digest();
            // The result is stable for a given AppContext.deviceId. % 100 spreads installs over 0–99.
            ret = (Math.abs(ByteUtil.toInt(dst)) % 100);
        } catch (Exception e) {
            ret = 0;
        }
        return ret;
    }

    private int getMaxCount() {
        return 10;
    }

    /**
     * The argument shadows the static serverTime and is compared against getMsgType(), not against a time.
     */
    private void removeExpired(int serverTime) {
        Iterator<PushMsgBody> iterator = pushMsgs.values().iterator();
        while (iterator.hasNext()) {
            PushMsgBody body = iterator.next();
            if (body.getMsgType() < serverTime) {
                getMsgFile(body.getId()).delete();
                iterator.remove();
            }
        }
    }

    /**
     * Rebuilds pushMsgs from the .push files. A file that fails to load or parse is deleted, and
     * loaded bodies go in through addMsg without the overlap checks that pollServer applies.
     */
    private void loadCachedFiles() {
        // With no usable storage, nothing can be cached, so the whole service is stopped.
        if (serviceUtils.isStorageReady()) {
            String dirPath = PushServiceUtils.getCacheDir();
            File dir = new File(dirPath);
            if (dir != null) {
                File[] files = dir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if (filename.toLowerCase().endsWith(".push")) {
                            return true;
                        }
                        return false;
                    }
                });
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        boolean result = false;
                        try {
                            PushResponseData response = PushResponseData.load(files[i].getAbsolutePath());
                            addMsg(parseMessage(response));
                            result = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (DataFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!result) {
                            files[i].delete();
                        }
                    }
                }
            }
        } else {
            PushService pushService = (PushService) PushManager.getInstance().getService();
            if (pushService != null) {
                pushService.stopPush();
            }
        }
    }

    /**
     * Shows at most one notification per poll: ended messages are dropped first, then the first
     * message in its window is shown.
     */
    private void processMsg() {
        try {
            removeStale();
            PushMsgBody msgBody = findActiveMsg();

            if (msgBody != null) {
                showNotification(msgBody);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            LogMgr.e("Pushhandler", t.getMessage());
        }
    }

    /**
     * A cached body with no end time throws here, and the catch in processMsg ends that pass.
     */
    private void removeStale() {
        Iterator<PushMsgBody> iterator = pushMsgs.values().iterator();
        while (iterator.hasNext()) {
            PushMsgBody body = iterator.next();
            // A message whose end time is already before serverTime is dropped together with its
            // file.
            if (serverTime > body.getEndTime().getTime()) {
                getMsgFile(body.getId()).delete();
                iterator.remove();
            }
        }
    }

    private boolean containsMsg(long msgId) {
        return (pushMsgs.containsKey(Long.valueOf(msgId))) ? true : false;
    }

    /**
     * The file is deleted whenever asked, even when the id is not in the map. The type -1 cancel
     * path relies on this.
     */
    private void removeMsg(long msgId, boolean deleteFile) {
        if (pushMsgs.containsKey(Long.valueOf(msgId))) {
            pushMsgs.remove(Long.valueOf(msgId));
        }
        if (deleteFile) {
            getMsgFile(msgId).delete();
        }
    }

    /**
     * The first body stored for an id wins, and later ones with the same id are ignored.
     */
    private void addMsg(PushMsgBody body) {
        if (!pushMsgs.containsKey(Long.valueOf(body.getId()))) {
            pushMsgs.put(Long.valueOf(body.getId()), body);
        }
    }

    private ArrayList findOverlapping(PushMsgBody body) {
        Iterator<PushMsgBody> iterator = pushMsgs.values().iterator();
        ArrayList<PushMsgBody> overlapMsg = new ArrayList<PushMsgBody>();
        while (iterator.hasNext()) {
            PushMsgBody msgBody = iterator.next();
            if (overlaps(msgBody, body)) {
                overlapMsg.add(msgBody);
            }
        }
        return overlapMsg;
    }

    /**
     * Windows are end-exclusive. Example: [10,20) and a window starting at 15 overlap. A window
     * starting at 25 and [10,30) overlap through the second clause. [10,20] and a start of 20 do
     * not overlap.
     */
    private boolean overlaps(PushMsgBody msgBody1, PushMsgBody msgBody2) {
        return (msgBody1.getStartTime().getTime() <= msgBody2.getStartTime().getTime()
                && (msgBody1.getEndTime().getTime() > msgBody2.getStartTime().getTime()))
                || ((msgBody1.getStartTime().getTime() > msgBody2.getStartTime().getTime()) && (msgBody1
                        .getStartTime().getTime() < msgBody2.getEndTime().getTime()));
    }

    /**
     * Returns the highest getMsgType() among cached bodies, or 0 when the map is empty or all
     * values are at most 0.
     */
    private int maxMsgId() {
        int max = 0;
        Iterator<PushMsgBody> iterator = pushMsgs.values().iterator();
        while (iterator.hasNext()) {
            PushMsgBody body = iterator.next();
            if (body.getMsgType() > max) {
                max = body.getMsgType();
            }
        }
        return max;
    }

    /**
     * Nothing happens outside the user's window. The message then stays cached and is tried again
     * on later polls until removeStale drops it.
     */
    private void showNotification(PushMsgBody body) {
        if (shouldShow(body)) {
            Context context = PushManager.getInstance().getService();
            Intent intent = new Intent(context, WelcomeActivity.class);
            // The timestamp in the action makes each Intent distinct, so notifications do not
            // collapse into one another's extras.
            intent.setAction("cn.zenrevik.kwmusiccap" + System.currentTimeMillis());
            intent.putExtra("cn.zenrevik.kwmusiccap.PushHandler", true);
            intent.putExtra("PushHandler.pushid", body.getId());
            intent.putExtra("PushHandler.type", body.getType());
            intent.putExtra("PushHandler.title", body.getTitle());
            intent.putExtra("PushHandler.text", body.getContent());
            intent.putExtra("PushHandler.content", body.getData());

            NotificationUtils.notifyPushMsg(context, PendingIntent.getActivity(context, 67337, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT), body, isSilentTime(context));
            reportAsync("show", 0, body.getId(), null);
            // The message is removed right after it is shown, so each one is shown at most once.
            removeMsg(body.getId(), true);
        }
    }

    /**
     * Quiet when the ringer is silent, or when the time is before 08:30 or after 22:30 today. This
     * flag only goes to notifyPushMsg and does not block the notification.
     */
    private boolean isSilentTime(Context context) {
        if (context == null) {
            return false;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                return true;
            }
        }

        Date startTime = parseTime("08:30");
        Date endTime = parseTime("22:30");
        Date now = new Date();

        if (startTime == null || endTime == null || now == null) {
            return false;
        }
        return now.before(startTime) || now.after(endTime);
    }

    /**
     * Allowed only when "need_push_msg" is true (true by default) and the time is within the
     * stored start and end times, ends included. Each time defaults to 08:30 or 22:30 when empty.
     * Example: at 23:00 with the defaults, the result is false.
     */
    private boolean shouldShow(PushMsgBody body) {
        Context context = PushManager.getInstance().getService();
        boolean showMsg = PrefsUtils.getBoolean(context, "need_push_msg", true);
        if (showMsg) {
            String tempStartTime = PrefsUtils.getString(context, "push_msg_start_time");
            String tempEndTime = PrefsUtils.getString(context, "push_msg_end_time ");
            if (TextUtils.isEmpty(tempStartTime)) {
                tempStartTime = "08:30";
            }
            if (TextUtils.isEmpty(tempEndTime)) {
                tempEndTime = "22:30";
            }
            Date startTime = parseTime(tempStartTime);
            Date endTime = parseTime(tempEndTime);
            Date now = new Date();

            if (startTime == null || endTime == null || now == null) {
                return false;
            }
            return !(now.before(startTime) || now.after(endTime));
        }
        return false;
    }

    /**
     * Formats today as "yyyy-MM-dd HH:mm", puts the given "HH:mm" in place of the first time-like
     * group, and parses that back. The result is that time on today's date. Returns null for empty
     * or unparsable input.
     */
    private Date parseTime(String time) {
        if (!TextUtils.isEmpty(time)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String nowYMD = sdf.format(new Date());
                String timeBeg = nowYMD.replaceFirst("\\d{1,2}:\\d{1,2}", time);
                return sdf.parse(timeBeg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns the first match in HashMap order, which is unspecified. Unlike overlaps, both window
     * ends count as inside.
     */
    private PushMsgBody findActiveMsg() {
        Iterator<PushMsgBody> iterator = pushMsgs.values().iterator();
        while (iterator.hasNext()) {
            PushMsgBody body = iterator.next();
            LogMgr.d("Pushhandler", "msgBody in server:" + serverTime);

            if (serverTime >= body.getStartTime().getTime() && serverTime <= body.getEndTime().getTime()) {
                LogMgr.d("Pushhandler", "msgBody: " + body);
                return body;
            }
        }
        LogMgr.d("Pushhandler", "msgBody out ");
        return null;
    }

    /**
     * Turns a reply body into a PushMsgBody. The body text is read with the platform charset as a
     * JSON object, and its start and end times are parsed from "t" and "e".
     */
    private PushMsgBody parseMessage(PushResponseData response) throws ParseException, DataFormatException, JSONException {
        String message = null;
        if (response.getCompressed() == 1) {
            Inflater decompresser = new Inflater();
            decompresser.setInput(response.getBody());
            // One inflate call fills at most this buffer, so 100 compressed bytes yield at most
            // 1,200 bytes of text. Any further output is not read.
            byte[] result = new byte[response.getBody().length * 12];
            int resultLength = decompresser.inflate(result);
            decompresser.end();

            message = new String(result, 0, resultLength);
        } else {
            byte[] data = response.getBody();
            message = new String(data, 0, data.length);
        }
        PushLog.log("Pushhandler", message);

        LogMgr.i("Pushhandler", message);

        JSONObject json = new JSONObject(message);

        long id = json.optLong("id");
        int type = json.optInt("type");

        String title = json.optString("title");
        String content = json.optString("text");// 描述
        String data = "";
        // Types 1–4 keep "url" as data, -1 keeps "cancelId", and every other type becomes 5 with
        // empty data.
        switch (type) {
        case 1:
        case 2:
        case 3:
        case 4:
            data = json.optString("url");
            break;
        default:
            type = 5;
            break;
        case -1:
            data = json.optString("cancelId");
            break;
        }

        int msgType = json.optInt("p");
        
        String beginTime = json.optString("t");
        String endTime = json.optString("e");
        PushMsgBody body = new PushMsgBody();
        body.setId(id);
        body.setType(type);
        body.setTitle(title);
        body.setContent(content);
        body.setData(data);
        body.setMsgType(msgType);

        // A missing or empty "t" or "e" leaves that time unset, and a malformed one throws
        // ParseException to the caller.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        if (beginTime.length() > 0) {
            Date begin = format.parse(beginTime);
            body.setStartTime(begin);
        }
        if (endTime.length() > 0) {
            Date end = format.parse(endTime);
            body.setEndTime(end);
        }

        return body;
    }

    /**
     * Reloads Config.userId from "personal_id" and writes it back unchanged when it is non-empty
     * and at most 516 characters. If the read throws, the previous Config.userId is kept.
     */
    private String refreshUserId() {
        try {
            Config.userId = PrefsUtils.getString(PushManager.getInstance().getService(), "personal_id", "");
            String uid = Config.userId;
            PushLog.debug("Pushhandler", "uid: " + uid);
            if (!TextUtils.isEmpty(uid) && uid.length() <= 516) {
                Config.userId = uid;
                PrefsUtils.setString(PushManager.getInstance().getService(), "personal_id", Config.userId);
            }
        } catch (Exception e) {
        }
        return Config.userId;
    }

    /**
     * Builds one "2<KEY:value|...>" trace record from device, network and user fields. ACT is PUSH
     * when code is 0 and ERROR_LOG otherwise. The record is written to the Android log under
     * "PushTrace" and returned.
     */
    static String buildLogString(String logType, int code, long pushId, String errorDesc) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS Z");
        Date now = new Date(System.currentTimeMillis());
        PushService service = (PushService) PushManager.getInstance().getService();
        StringBuilder builder = new StringBuilder(2048);

        builder.append("2");
        builder.append("<").append("SRC:").append(AppContext.installSource);
        if (code == 0) {
            builder.append("|").append("ACT:").append("PUSH");
        } else {
            builder.append("|").append("ACT:").append("ERROR_LOG");
        }
        builder.append("|").append("PROD:").append("kwplayer");
        builder.append("|").append("VER:").append(appVersion);
        builder.append("|").append("PLAT:").append("ar");
        builder.append("|").append("FROM:").append(AppContext.from);
        builder.append("|").append("{").append(AppContext.from).append("}");
        builder.append("|").append("ERR:").append("PUSH");
        builder.append("|").append("SUBERR:").append(code);
        builder.append("|").append("UI:").append(999);
        builder.append("|").append("UDID:").append("");
        builder.append("|").append("DEVID:").append(AppContext.deviceId);
        builder.append("|").append("U:").append(Config.userId);
        builder.append("|").append("IMEI:").append(AppContext.imei);
        builder.append("|").append("MACADDR:").append(AppContext.mac);
        builder.append("|").append("UUID:").append("");
        builder.append("|").append("DEV:").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append(" ").append(Build.DEVICE);
        builder.append("|").append("OSV:").append(Build.VERSION.RELEASE);
        builder.append("|").append("NE:").append(NetworkStateUtil.getAccessPoint());
        builder.append("|").append("NE_TYPE:").append(NetworkStateUtil.getNetworkTypeName());
        builder.append("|").append("CT:").append(sdf.format(now));
        builder.append("|").append("PUSHID:").append(pushId);
        builder.append("|").append("LTYPE:").append(logType);
        builder.append("|").append("BD:").append(1);
        builder.append("|").append("PU:").append(Config.userId);
        builder.append("|").append("PID:").append(android.os.Process.myPid());
        builder.append("|").append("DES:").append(errorDesc == null ? "" : errorDesc);
        builder.append(">");
        
        Log.i("PushTrace", builder.toString());
        
        return builder.toString();
    }

    /**
     * Stops future ticks only. A code 3 message already posted still runs. Does nothing if code 2
     * never ran.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

}
