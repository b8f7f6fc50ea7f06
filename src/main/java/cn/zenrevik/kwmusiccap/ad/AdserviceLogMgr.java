/*
 * Sends ad report requests, each a URL with an optional body, from one looper thread, and keeps
 * the ones it cannot send as files for a later retry. cgiReport only queues a FLAG_SEND_LOG
 * message; the thread's handler sends it with logSender when the network is up and otherwise
 * writes it with saveLog. A FLAG_CHECK reads the stored files back and queues them as one
 * FLAG_SEND_OFFLINE_LOG batch, deleting each file once it is sent. It is queued when the thread
 * starts and whenever the network observer reports connectivity. init must run before cgiReport,
 * since cgiReport reads serviceLogThread without creating it.
 */
package cn.zenrevik.kwmusiccap.ad;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.ext.AppObserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 广告日志上报类
 */
public class AdserviceLogMgr
{

    /**
     * Seven days in milliseconds, the unit of the wall-clock time that saveLog puts in a file's
     * name.
     */
    private static final long OUT_DATE_TIME = 24 * 60 * 60 * 1000L * 7;// 7天
    private static final String LOG_SAVE_PATH = DirUtils.getDirectory(23);
    /**
     * Created and started by init; its handler stays null until run() has prepared the looper, so
     * reports made before that return false.
     */
    static ServiceLogThread serviceLogThread;
    private static AppObserver appObserver;

    private static FileFilter validFileFilter = new FileFilter()
    {

        @Override
        public boolean accept(File file)
        {
            return !isOutDate(file);
        }
    };
    /**
     * Matches everything isOutDate rejects, including directories and names without a numeric
     * prefix, so cleanOutTimeLog removes those too.
     */
    private static FileFilter invalidFileFilter = new FileFilter()
    {

        @Override
        public boolean accept(File file)
        {
            return isOutDate(file);
        }
    };

    /**
     * Message codes for ServiceLogThread's handler; FLAG_CHECK is also posted by the network
     * observer and re-posted by the handler itself on a ten-minute delay.
     */
    private static final int FLAG_EXIT = -1;
    private static final int FLAG_SEND_LOG = 1;
    private static final int FLAG_SEND_OFFLINE_LOG = 2;
    private static final int FLAG_CHECK = 3;
    private static final int FLAG_CLEAN_OUT_DATE_FILE = 4;

    /**
     * 上报日志
     */
    public static boolean cgiReport(String url)
    {
        return cgiReport(url, null);
    }

    /**
     * 上报日志
     */
    public static boolean cgiReport(String url, String param)
    {
        // Returns true as soon as the message is queued, not when it is delivered; false means the
        // report was dropped (empty url or no handler yet) and nothing is written to disk.
        boolean rst = true;
        if (serviceLogThread.handler != null && !TextUtils.isEmpty(url))
        {
            Handler handler =  serviceLogThread.handler;
            Message msg = handler.obtainMessage();
            msg.what = FLAG_SEND_LOG;
            msg.obj = new AdLogBean("", url, param);
            serviceLogThread.handler.sendMessage(msg);
        }
        else
        {
            // 不排除handler创建出现异常，则这个时候不在此cgi上报
            rst = false;
        }
        return rst;
    }

    /**
     * 清除"过期"日志
     */
    static boolean cleanOutTimeLog()
    {
        // Returns true whenever the directory could be listed, even if it held no old files or a
        // delete failed; false only when listFiles returned null.
        boolean rst = false;
        File logFileDir = new File(LOG_SAVE_PATH);
        File[] logFiles = logFileDir.listFiles(invalidFileFilter);
        if (logFiles != null)
        {
            rst = true;
            for (File file : logFiles)
            {
                KwFileUtils.deleteFile(file.getAbsolutePath());
            }
        }

        return rst;
    }

    /**
     * 删除离线日志
     */
    static boolean deleteOffLineLog(AdLogBean log)
    {
        // Joins directory and file name with no separator, the same way saveLog builds its path,
        // so both rely on LOG_SAVE_PATH ending in one.
        boolean rst = KwFileUtils.deleteFile(LOG_SAVE_PATH + log.fileName);
        return rst;
    }

    /**
     * 获取本地的保存的日志列表
     */
    private static List getOffLineLogs()
    {
        // Each file still within its age limit becomes an AdLogBean carrying the file's name; a
        // file that fails to read is skipped and left on disk for a later check.
        List<File> logFiles = getOfflineFiles();
        List<AdLogBean> xmlLogs = new ArrayList<>();
        BufferedInputStream is = null;

        for (File file : logFiles)
        {
            try
            {
                is = new BufferedInputStream(new FileInputStream(file));
                byte[] def = new byte[256];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                for (int i; (i = is.read(def)) != -1; )
                {
                    bos.write(def, 0, i);
                }
                // Decodes with the platform default charset, the same one saveLog encodes with
                // through getBytes().
                String reportStr = bos.toString();
                // 上报cgi与xml标识符为\n;
                // Only the first "\n" separates them: the body may hold more lines.
                String[] reports = reportStr.split("\n", 2);
                String url = "";
                String xml = "";
                StringBuilder sb = new StringBuilder();
                // With limit 2 the split yields one or two parts, so the loop below appends only
                // reports[0]. Example: content "u\na=1\nb=2" gives url "u" and param "a=1\nb=2";
                // content "u" gives url "u" and param "".
                if (reports.length == 1)
                {
                    sb.append(reportStr);
                }
                else if (reports.length > 1)
                {
                    for (int i = 0; i < reports.length - 1; i++)
                    {
                        sb.append(reports[i]);
                    }
                    xml = reports[reports.length - 1];
                }
                url = sb.toString();
                AdLogBean logBean = new AdLogBean(file.getName(), url, xml);
                xmlLogs.add(logBean);
            }
            catch (Exception e)
            {
                // 读取失败，不处理
            }
            finally
            {
                try
                {
                    if (is != null)
                    {
                        is.close();
                    }
                }
                catch (Exception e1)
                {
                }
            }
        }
        // Returns null instead of an empty list, which sendOfflineLog checks before posting.
        return xmlLogs.size() > 0 ? (List) xmlLogs : null;
    }

    /**
     * listFiles returns null when the directory is missing or unreadable; this is reached only
     * through sendOfflineLog after hasOfflineFiles saw a non-empty listing.
     */
    private static List getOfflineFiles()
    {
        File logFileDir = new File(LOG_SAVE_PATH);
        return Arrays.asList(logFileDir.listFiles(validFileFilter));
    }

    private static boolean hasOfflineFiles()
    {
        File logFileDir = new File(LOG_SAVE_PATH);
        File[] logFiles = logFileDir.listFiles(validFileFilter);
        return logFiles != null && logFiles.length > 0;
    }

    /**
     * The null check means repeated calls neither start a second thread nor register a second
     * observer. The observer only posts FLAG_CHECK when the network becomes available; the thread
     * posts its own first check and cleanup when it starts.
     */
    public static void init()
    {
        if (serviceLogThread == null)
        {
            serviceLogThread = new ServiceLogThread();
            serviceLogThread.start();
            appObserver = new AppObserver()
            {
                @Override
                public void IAppObserver_NetworkStateChanged(boolean available, boolean flux)
                {
                    if (available && serviceLogThread.handler != null)
                    {
                        serviceLogThread.handler.sendEmptyMessage(FLAG_CHECK);
                    }
                }
            };
            MessageManager.getInstance().attachMessage(MessageID.OBSERVER_APP, appObserver);
        }

    }

    /**
     * A file counts as current only if it is a regular file whose name starts with digits before
     * the first "_" and now is before local midnight starting the day of save time plus seven
     * days; anything else counts as out of date. Example: a file saved at 15:00 expires at 00:00
     * seven days later, a life of 6 days 9 hours.
     */
    static boolean isOutDate(File file)
    {
        boolean rst = true;
        if (file != null && file.isFile())
        {
            String name = file.getName();
            if (name.contains("_"))
            {
                String savedTime = name.split("_")[0];
                if (TextUtils.isDigitsOnly(savedTime))
                {
                    long fileTime = Long.parseLong(savedTime);
                    long currenttime = System.currentTimeMillis();
                    Date fileDate = new Date(currenttime);
                    Date outDateDate = new Date(fileTime + OUT_DATE_TIME);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(outDateDate);
                    GregorianCalendar outDate = new GregorianCalendar(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    if (fileDate.before(outDate.getTime()))
                    {
                        rst = false;
                    }
                }
            }
        }
        return rst;
    }

    /**
     * Runs on ServiceLogThread from handleMessage and returns only with the result, so later
     * queued messages wait behind a slow request.
     */
    static boolean logSender(String url, String param)
    {
        LogMgr.e("adLog_logSender", "url=" + url + " param=" + param);
        HttpSession hs = new HttpSession(3000);
        HttpResult hr;
        // A non-empty param is sent as a UTF-8 request body through hs.post. Otherwise the url is
        // fetched with a plain GET, using a 3000 ms timeout.
        if (param != null && param.length() > 0)
        {
            byte postdata[];
            try
            {
                postdata = param.getBytes("utf-8");
            }
            catch (UnsupportedEncodingException e1)
            {
                postdata = param.getBytes();
            }
            hr = hs.post(url, postdata);
        }
        else
        {
            hr = hs.get(url);
        }
        // Whatever hr.isOk() returns decides whether the log counts as sent or gets saved for retry.
        return hr.isOk();
    }

    /**
     * FLAG_EXIT stops no thread: the looper keeps running, queued sends and cleanup are still
     * handled, and only pending FLAG_CHECK retries are dropped. serviceLogThread stays set, so a
     * later init neither restarts the thread nor reattaches the observer.
     */
    public static void release()
    {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_APP, appObserver);
        if (serviceLogThread != null && serviceLogThread.handler != null)
        {
            serviceLogThread.handler.sendEmptyMessage(FLAG_EXIT);

        }
    }

    /**
     * Writes url, plus "\n" and param when param is not empty, to a file named <current
     * millis>_<hash of that text>; isOutDate parses the millis back and getOffLineLogs splits at
     * the first "\n". A failed write is ignored and the report is lost.
     */
    static void saveLog(String url, String param)
    {
        String value = url;
        if (!TextUtils.isEmpty(param))
        {
            value = value + "\n" + param;
        }
        String fileName = LOG_SAVE_PATH + System.currentTimeMillis() + "_" + value.hashCode();
        BufferedOutputStream bos = null;
        try
        {
            bos = new BufferedOutputStream(new FileOutputStream(fileName));
            byte[] output = value.getBytes();
            bos.write(output);
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                if (bos != null)
                {
                    bos.close();
                }
            }
            catch (Exception e1)
            {
            }
        }

    }

    /**
     * 发送离线日志
     */
    static void sendOfflineLog()
    {
        // Called on the service thread when FLAG_CHECK finds a network; it reads all stored files
        // now and posts them as one batch, and the files stay on disk until each one is sent.
        if (hasOfflineFiles())
        {
            if (serviceLogThread.handler != null)
            {
                List offLogs = getOffLineLogs();
                if (offLogs != null)
                {
                    Message msg = serviceLogThread.handler.obtainMessage();
                    msg.what = FLAG_SEND_OFFLINE_LOG;
                    msg.obj = offLogs;
                    serviceLogThread.handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Owns the looper on which all queued sends, saves, resends and cleanups run one at a time.
     */
    static class ServiceLogThread extends Thread
    {
        Handler handler = null;

        ServiceLogThread()
        {
            super("AdServiceLogThread");
        }

        @SuppressLint("HandlerLeak")
        @Override
        public void run()
        {
            // Looper.prepare must come before the Handler is created so the handler binds to this
            // thread's queue.
            Looper.prepare();
            handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    boolean flag = false;
                    switch (msg.what)
                    {
                        case FLAG_EXIT:
                            //只移除检测可能因为离线日志多而发送不完的消息，其余的必须发送完毕
                            this.removeMessages(FLAG_CHECK);
                            break;
                        case FLAG_SEND_LOG:
                            // 获取日志上报内容，如果有网络发送成功则不处理。无网络或发送异常则保存到日志文件
                            AdLogBean log = (AdLogBean) msg.obj;
                            if (NetworkStateUtil.isAvaliable())
                            {
                                flag = logSender(log.url, log.param);
                            }
                            if (!flag)
                            {
                                saveLog(log.url, log.param);
                            }
                            break;
                        case FLAG_SEND_OFFLINE_LOG:
                            List<AdLogBean> logs = null;
                            try
                            {
                                logs = (List<AdLogBean>) msg.obj;
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            // Beans that fail to send keep their files, so a later FLAG_CHECK
                            // retries them; sent ones are deleted by file name.
                            if (logs != null)
                            {
                                for (AdLogBean bean : logs)
                                {
                                    boolean isSend = false;
                                    if (NetworkStateUtil.isAvaliable())
                                    {
                                        isSend = logSender(bean.url, bean.param);
                                    }
                                    if (isSend)
                                    {
                                        deleteOffLineLog(bean);
                                    }
                                }
                            }
                            break;
                        case FLAG_CHECK:
                            //检查到离线日志则发送
                            if (NetworkStateUtil.isAvaliable())
                            {
                                // With a network no further check is scheduled here; the next one
                                // comes from the network observer.
                                sendOfflineLog();
                            }
                            else
                            {
                                //10分钟后尝试上传离线日志
                                this.sendEmptyMessageDelayed(FLAG_CHECK, 10 * 60 * 1000);
                            }
                            break;
                        case FLAG_CLEAN_OUT_DATE_FILE:
                            cleanOutTimeLog();
                            break;

                    }
                }

            };
            // Queued in this order, a check that finds a network posts its batch behind the
            // cleanup message, so old files are deleted between reading the batch and sending it.
            handler.sendEmptyMessage(FLAG_CHECK);
            handler.sendEmptyMessage(FLAG_CLEAN_OUT_DATE_FILE);
            Looper.loop();
        }
    }

    /**
     * fileName is empty for live reports from cgiReport and holds the stored file's name for ones
     * read back, which deleteOffLineLog needs.
     */
    static class AdLogBean
    {
        String fileName;
        String url;
        String param;

        public AdLogBean(String fileName, String url, String param)
        {
            this.fileName = fileName;
            this.url = url;
            this.param = param;
        }
    }

}
