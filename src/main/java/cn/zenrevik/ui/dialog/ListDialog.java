/*
 * Shows a titled dialog holding a RecyclerView whose adapter the caller supplies, for example one
 * built by createListDialogAdapter. The view is inflated in the constructor, but the list is wired
 * in onCreate. setBaseKuwoAdapter must therefore be called before the dialog is first shown, or
 * the list stays hidden.
 */
package cn.zenrevik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.ListDialogAdapter;

import java.util.List;

public class ListDialog extends Dialog {


    private RecyclerView recyclerView;
    private BaseKuwoAdapter adapter;
    private View rootView;
    private String title;
    private TextView tvTitle;

    public ListDialog(Context context, String title) {
        super(context);

        this.title = title;
        setView();
    }

    /**
     * Builds a ListDialogAdapter with the highlighted id, the items and the click handler in a
     * single call.
     */
    public static ListDialogAdapter createListDialogAdapter(Context context, List list, int selectedId, BaseKuwoAdapter.OnItemClickListener click) {

        ListDialogAdapter adapter = new ListDialogAdapter(context);

        adapter.setSelected(selectedId);
        adapter.setList(list);
        adapter.setOnItemClickListener(click);
        return adapter;


    }


    private void setView() {

        int width = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_base_width);
        int height = getContext().getResources().getDimensionPixelSize(R.dimen.list_dialog_height);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        this.rootView = View.inflate(getContext(), R.layout.dialog_list_right, null);
        setContentView(rootView, params);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }


    /**
     * Returns the index of the first item whose id matches, or 0 when nothing matches or the list
     * is null. Every element must be a ListDialogAdapter.ListDialogItem, or the cast fails. For
     * ids 5, 7, 9, id 7 gives 1 and id 8 gives 0.
     */
    protected int id2Postion(List list, int id) {

        int position = 0;

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ListDialogAdapter.ListDialogItem item = ((ListDialogAdapter.ListDialogItem) list.get(i));
                if (item.getId() == id) {
                    position = i;
                    return position;
                }
            }
        }
        return position;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvTitle.setText(title);


        // With no adapter, or an empty one, the list is hidden rather than left blank. An adapter
        // set after this point is never attached.
        if (adapter != null && adapter.getItemCount() > 0) {

            recyclerView.setAdapter(adapter);
        } else {

            recyclerView.setVisibility(View.GONE);
        }


    }

    public void setBaseKuwoAdapter(BaseKuwoAdapter adapter) {
        this.adapter = adapter;
    }
}
