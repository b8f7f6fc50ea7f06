package cn.zenrevik.ui.fragment;

import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;

class MineUserInfoObserver extends UserInfoMgrObserver
{

    final MineFragment fragment;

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
        if(fragment.adapter != null)
        {
            fragment.update();
        }
    }

    MineUserInfoObserver(MineFragment fragment)
    {
        this.fragment = fragment;
    }
}
