/*
 * Shows a list of strings with single selection and a confirm button, and hands the selected index
 * to OnSelectConfirmListener. The strings are wrapped in SelectModle items whose selected flag
 * drives each row's state, while selectPos tracks the chosen index. Construction inflates the
 * layout, wires the button and builds the list in one pass.
 */
package cn.zenrevik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.SelectListDialogAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectListDialog extends Dialog {

    SelectListDialogAdapter mAdapter;
    private RecyclerView listView;
    private TextView btnAdd;
    /**
     * The caller's strings. Every element is cast to String when the list is built.
     */
    private List mListStr;
    /**
     * Index of the selected row, or -1 when no row is selected. It is passed unchanged to the
     * listener.
     */
    int selectPos = -1;

    /**
     * SelectModle wrappers in the same order as mListStr, so a position maps back to the original
     * string. It stays null when no strings were given.
     */
    List mLists;
    OnSelectConfirmListener onSelectConfirmListener;

    /**
     * Sets an empty button label and no strings or listener, so the list stays empty and confirm
     * reports nothing.
     */
    public SelectListDialog(Context context, int themeResId) {
        super(context, themeResId);
        setView("");
    }

    public SelectListDialog(Context context, String content, List list, OnSelectConfirmListener onSelectConfirmListener) {
        super(context);
        this.onSelectConfirmListener = onSelectConfirmListener;
        this.mListStr = list;
        setView(content);
    }

    protected SelectListDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setView("");
    }


    /**
     * Builds mLists only from a non-empty source list. A null or empty source leaves it null, and
     * initList then skips the adapter update.
     */
    private void changeData() {
        if (mListStr != null && mListStr.size() > 0) {

            mLists = new ArrayList();
            for (Object obS : (List<Object>) mListStr
                    ) {
                SelectModle selectModle = new SelectModle((String) obS);

                mLists.add(selectModle);

            }
        }

    }

    private void initList() {
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new SelectListDialogAdapter(getContext());
        mAdapter.setOnItemClickListener(new BaseKuwoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseKuwoAdapter adapter, int position) {
                // Tapping a new row clears every flag and makes that row the only selected one;
                // tapping the selected row again resets selectPos to -1. With row 0 selected,
                // tapping row 3 sets selectPos to 3.
                if (!((SelectModle) mLists.get(position)).isSelected()) {
                    for (SelectModle ml : (List<SelectModle>) mLists) {
                        ml.setSelected(false);
                    }
                    ((SelectModle) mLists.get(position)).setSelected(true);
                    selectPos = position;
                } else {
                    ((SelectModle) mLists.get(position)).setSelected(false);
                    selectPos = -1;
                }

                mAdapter.notifyDataSetChanged();

            }
        });

        listView.setAdapter(mAdapter);
        changeData();
        if (mLists != null) {
            mAdapter.update(mLists);
        }
    }

    private void setView(String content) {
        Context context = getContext();
        View view = View.inflate(context, R.layout.layout_dialog_selectlist, null);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        int width = context.getResources().getDimensionPixelSize(R.dimen.dialog_add_list_height);
        int height = context.getResources().getDimensionPixelSize(R.dimen.list_dialog_height);
        setContentView(view, new ViewGroup.LayoutParams(width, height));
        btnAdd = (TextView) view.findViewById(R.id.btn_add);
        // Concatenating with an empty string turns a null content into the text "null" instead of
        // passing null.
        btnAdd.setText("" + content);
        btnAdd.setSelected(true);
        listView = (RecyclerView) view.findViewById(R.id.recycler_view);


        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The dialog closes before the tourist check, so a tourist sees the toast with the
                // dialog already gone, and the listener is not called.
                dismiss();

                if (DialogUtils.isTourist()) {
                    ToastUtil.showDefault("登录后才能使用");
                    return;
                } else {

                    if (onSelectConfirmListener != null) {
                        // May receive -1 when the button is pressed with nothing selected.
                        onSelectConfirmListener.onConfirm(selectPos);
                    }

                }


            }
        });
        initList();


    }

}
