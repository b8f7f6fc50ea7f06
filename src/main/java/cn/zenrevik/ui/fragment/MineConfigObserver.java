package cn.zenrevik.ui.fragment;

import cn.zenrevik.core.observers.IConfigMgrObserver;

class MineConfigObserver
    implements IConfigMgrObserver
{

    final MineFragment fragment;

    @Override
    public void IConfigMgrObserver_ItemChanged(String section, String key)
    {
        // A changed setting (saving while listening, the setting_* entries) may change the
        // entries.
        if(fragment.adapter != null)
        {
            fragment.update();
        }
    }

    @Override
    public void IConfigMgrObserver_UpdateFinish(boolean success)
    {
    }

    MineConfigObserver(MineFragment fragment)
    {
        this.fragment = fragment;
    }
}
