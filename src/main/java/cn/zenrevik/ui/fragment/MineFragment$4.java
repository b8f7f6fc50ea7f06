package cn.zenrevik.ui.fragment;

import cn.zenrevik.core.observers.IConfigMgrObserver;

class MineFragment$4
    implements IConfigMgrObserver
{

    final MineFragment this$0;

    @Override
    public void IConfigMgrObserver_ItemChanged(String section, String key)
    {
        // A changed setting (saving while listening, the setting_* entries) may change the
        // entries.
        if(this$0.adapter != null)
        {
            this$0.update();
        }
    }

    @Override
    public void IConfigMgrObserver_UpdateFinish(boolean success)
    {
    }

    MineFragment$4(MineFragment fragment)
    {
        this$0 = fragment;
    }
}
