package cn.zenrevik.mod.mobilead.vipdialogconfig;

/**
 * The settings of the VIP prompts (ModMgr.getVipDialogConfigMgr()): the expiry prompt comes at
 * most once a day.
 */
public class VipDialogConfigMgr {
    private static final long ONE_DAY = 24L * 3600L * 1000L;
    private final VipDialogInfo vipDialogInfo = new VipDialogInfo(ONE_DAY);

    public VipDialogInfo getVipDialogInfo() {
        return vipDialogInfo;
    }
}
