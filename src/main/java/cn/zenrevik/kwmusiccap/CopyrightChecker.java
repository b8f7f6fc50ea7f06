package cn.zenrevik.kwmusiccap;

import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.util.KwDate;
import cn.zenrevik.base.util.SettingsUtils;
import cn.zenrevik.base.util.UrlManagerUtils;

public class CopyrightChecker {

    public void init() {

        String lastCheckSetting = SettingsUtils.getStringSettings("last_check_copyright");
        if (lastCheckSetting != null && !lastCheckSetting.isEmpty()) {
            KwDate lastChecked = new KwDate(lastCheckSetting);
            // 最近一次没过最近1天
            lastChecked.increase(86400, 1);
            // If the stored time plus the offset is still later than now, the last check is recent
            // enough.
            if (lastChecked.after(new KwDate())) {
                // 不检查
                return;
            }
        }

        // The time is saved before the request runs, so a null or failed reply still counts as a
        // check.
        SettingsUtils.setStringSettings("last_check_copyright", new KwDate().toDateTimeString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpSession.getString(UrlManagerUtils.getCheckCopyrightRequest());
                // Only a reply longer than RESULT=0 that starts with it gives no. For example,
                // RESULT=01 gives no, while null, a shorter reply or exactly RESULT=0 gives yes.
                boolean hasCopyright = !(result != null
                        && result.length() > "RESULT=0".length()
                        && result.substring(0, "RESULT=0".length()).equals("RESULT=0"));
                SettingsUtils.setStringSettings("hascopyright", hasCopyright ? "yes" : "no");
            }
        }).start();
    }

}
