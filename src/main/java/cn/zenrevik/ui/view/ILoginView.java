package cn.zenrevik.ui.view;

/**
 * The login page as LoginPresenter sees it: what was typed and what to show.
 */
public interface ILoginView {
    String getLoginName();

    String getLoginPsw();

    /** "Remember" is ticked: the login name is kept for the next time. */
    boolean remberPsw();

    String getPhoneNum();

    String getMsgCode();

    /** The user agreement is accepted. */
    boolean accept();

    /** Starts the wait before the next code can be asked for. */
    void startTimeCountDown();

    void showToast(String msg);

    void showProgress(String msg);

    void hideProgress();

    void showForgetPswDialog();
}
