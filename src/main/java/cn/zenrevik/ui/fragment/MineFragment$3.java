package cn.zenrevik.ui.fragment;

import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;

class MineFragment$3 extends UserInfoMgrObserver
{

    final MineFragment this$0;

    // Logging in or out changes the login tile and the user's lists.

    @Override
    public void IUserInfoMgrObserver_OnLogin(boolean success, String msg, String errorNo)
    {
        update();
    }

    @Override
    public void IUserInfoMgrObserver_OnLogout(boolean success, String msg, int type)
    {
        update();
    }

    private void update()
    {
        if(this$0.adapter != null)
        {
            this$0.update();
        }
    }

    MineFragment$3(MineFragment fragment)
    {
        this$0 = fragment;
    }
}
