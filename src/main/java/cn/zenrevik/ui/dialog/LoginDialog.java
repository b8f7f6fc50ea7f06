/*
 * Collects a user name and password, checks that both are filled in, shows a progress dialog and
 * starts a login through UserInfoHelper. The login button and the keyboard's done action both go
 * through the same login method. The outcome comes back through userInfoMgrObserver, which closes
 * the progress dialog. It closes this dialog only when the login succeeds and a session id is
 * present.
 */
package cn.zenrevik.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.userinfo.UserInfoHelper;

/**
 * Login dialog. The result arrives asynchronously through the user info observer, which is
 * attached when the window is attached and detached when the window goes away.
 */
public class LoginDialog extends Dialog {

    private TextView tvLogin;
    private TextView tvUsername, tvPassword;

    /**
     * Created on each accepted login attempt and dismissed by the observer. It stays null until
     * the first attempt.
     */
    ProgressDialog progressDialog = null;

    public LoginDialog(Context context) {
        super(context);
        setView();
    }

    /**
     * These constructors are private, so outside code can only use the context-only constructor.
     */
    private LoginDialog(Context context, int themeResId) {
        super(context, themeResId);
        setView();
    }

    private LoginDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setView();
    }

    /**
     * Returns false when validation fails and true once a request has been sent. The keyboard is
     * hidden first, so it closes even when a field is empty. The return value says nothing about
     * whether the login succeeded; that result arrives later through the observer.
     */
    final boolean login() {
        String userName = tvUsername.getEditableText().toString();
        String password = tvPassword.getEditableText().toString();
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);


        if (imm != null) {
            imm.hideSoftInputFromWindow(tvPassword.getWindowToken(), 0);
        }
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.showDefault("用户名不能为空");
            return false;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.showDefault("密码不能为空");
            return false;
        } else {
            // 登陆
            progressDialog = new ProgressDialog(getContext(), ProgressDialog.THEME_TRADITIONAL);
            progressDialog.setMessage("正在登录...");
            progressDialog.show();
            UserInfoHelper.login(userName, password);
            return true;

        }
    }

    private void setView() {
        Context context = getContext();
        View view = View.inflate(context, R.layout.dialog_login_right, null);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        int width = context.getResources().getDimensionPixelSize(R.dimen.dialog_add_list_height);
        int height = context.getResources().getDimensionPixelSize(R.dimen.dialog_login_height);
        setContentView(view, new ViewGroup.LayoutParams(width, height));
        tvLogin = (TextView) view.findViewById(R.id.btn_login);


        tvUsername = (TextView) view.findViewById(R.id.tv_username);
        tvPassword = (TextView) view.findViewById(R.id.tv_password);


        tvPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Returning true consumes the done action, so a failed validation stops the
                    // default done handling from running. After a request has been sent, the event
                    // is left unhandled.
                    return !login();
                }

                return false;
            }
        });

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The result is ignored here, because login already shows the validation messages
                // and the progress dialog.
                if (!login()) {

                    return;
                }


            }
        });


    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to the window, so this dialog only receives login results while it
        // is attached.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERINFO, this.userInfoMgrObserver);
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERINFO, this.userInfoMgrObserver);
    }


    /**
     * Runs for every login result dispatched under OBSERVER_USERINFO while the dialog is attached;
     * it does not check that the result belongs to a request made here. The progress dialog is
     * dismissed first in every case. A success without a session id leaves this dialog open and
     * shows no message.
     */
    private UserInfoMgrObserver userInfoMgrObserver = new UserInfoMgrObserver() {
        @Override
        public void IUserInfoMgrObserver_OnLogin(boolean success, String message, String code) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (success) {
                if (!TextUtils.isEmpty(ModMgr.getUserInfoMgr().getUserInfo().getSessionId())) {

                    LoginDialog.this.dismiss();
                }

            } else {
                ToastUtil.showDefault("密码错误,请重新输入");
            }
        }
    };
}
