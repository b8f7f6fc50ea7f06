/*
 * Android service that hosts the push client. onCreate hands the service to the service utils and
 * PushManager. onStartCommand applies the open and close actions to the saved "push_setting_state"
 * flag and stops the service when that flag is false or the stop extra is set. onDestroy starts
 * the service again unless stopPush ran first.
 */
package cn.zenrevik.mod.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.zenrevik.base.config.basic.PrefsUtils;

public class PushService extends Service {
    /**
     * Set only by stopPush. It tells onDestroy that the stop was on purpose, so the service is not
     * started again.
     */
    private boolean stopped = false;

    @Override
    public void onCreate() {
        PushLog.init();
        PushLog.log("PushService", "service启动：" + System.currentTimeMillis());

        PushServiceUtils service = PushManager.getServiceUtils();
        if (service != null) {
            service.onServiceCreate(this);
        }

        // Attaching comes after onServiceCreate, so PushManager only sees the service once the
        // utils have set it up.
        PushManager.getInstance().attachService(this);
    }

    /**
     * The detach and the flag come before stopSelf, so the onDestroy that follows sees stopped
     * true and does not restart. Any exception is swallowed.
     */
    public void stopPush(){
        try {
            PushManager.getInstance().detachService();
            stopped = true;
            PushServiceUtils service = PushManager.getServiceUtils();
            if (service != null) {
                service.onServiceDestroy(this);
            }
            
            stopSelf();
        }catch (Exception e){}
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        try {
            // A null intent skips the action checks, and the saved flag then decides alone.
            if(intent != null){
                PushLog.log("PushService", "action:"+intent.getAction());
                String action=intent.getAction();
                if (action!=null && action.equalsIgnoreCase("setting.open.push")){
                    PrefsUtils.setBoolean(this, "push_setting_state", true);
                }
                else if (action!=null && action.equalsIgnoreCase("setting.close.push")){
                    PrefsUtils.setBoolean(this, "push_setting_state", false);
                }
            }
            
            // Defaults to true, so push runs until a close action has been received.
            boolean real_push_state=PrefsUtils.getBoolean(this,"push_setting_state", true);
            PushLog.log("PushService", "real_push_state启动状态："+real_push_state);
            if (!real_push_state) {
                stopPush();
                return START_NOT_STICKY;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The stop extra is honoured even when push is enabled.
            if (intent != null && intent.getBooleanExtra("PushHandler.stop", false)){
                stopPush();
                return START_NOT_STICKY;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed. The stop paths
        // return START_NOT_STICKY instead.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and works only through start commands.
        return null;
    }

    @Override
    public void onDestroy() {
        // A destroy not caused by stopPush starts the service again at once.
        if(!stopped){
            try {
                Intent service = new Intent();
                service.setClass(this, PushService.class);
                startService(service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        PushLog.log("PushService", "重新启动");
    }

}
