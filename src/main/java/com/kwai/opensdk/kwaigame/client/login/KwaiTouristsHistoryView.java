/*
 * Shows a list of saved tourist accounts and reports taps and deletions to a
 * KwaiHistoryAccountListener. The view and its adapter share one LinkedList, so edits made through
 * datas appear after notifyDataSetChanged without copying. Each row's delete icon carries its
 * current position as a tag. The delete handler uses that tag to remove the entry and hand the
 * remaining list to the listener.
 */
package com.kwai.opensdk.kwaigame.client.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.opensdk.data.KwaiTouristsHistoryBean;

import java.util.LinkedList;
import java.util.List;

public class KwaiTouristsHistoryView extends FrameLayout {

    private ListView historyLV;
    private AccountAdapter adapter;
    /**
     * The same instance is given to the adapter and returned by getData, so outside changes alter
     * the shown list once the adapter is notified.
     */
    private LinkedList<KwaiTouristsHistoryBean> datas;
    private KwaiHistoryAccountListener accountListener;

    public KwaiTouristsHistoryView(Context context) {
        this(context, null);
    }

    public KwaiTouristsHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, ResourceManager.findLayoutByName(context, "kwai_tourists_history_view"), this);
        datas = new LinkedList<>();
        initView();
    }

    private void initView() {
        historyLV = findViewById(ResourceManager.findIdByName(getContext(), "lv_history"));
        adapter = new AccountAdapter(datas);
        adapter.setDeleteListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion only happens when a listener is set; without one, tapping the delete
                // icon changes nothing.
                if (accountListener != null) {
                    // The tag is the row position written in getView each time the row is bound.
                    int position = (int) v.getTag();
                    datas.remove(position);
                    adapter.notifyDataSetChanged();
                    // The listener receives the position the item had before removal and the
                    // already-shortened list.
                    accountListener.itemDelete(position, datas);
                }
            }
        });
        historyLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (accountListener != null) {
                    accountListener.itemClick(datas.get(position));
                }
            }
        });
        historyLV.setAdapter(adapter);
    }

    public void setAccountListener(KwaiHistoryAccountListener accountListener) {
        this.accountListener = accountListener;
    }

    /**
     * Appends rather than replaces: calling it twice with the same two items shows four rows; null
     * is ignored.
     */
    public void setData(List<KwaiTouristsHistoryBean> data) {
        if (data != null) {
            datas.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    public LinkedList<KwaiTouristsHistoryBean> getData() {
        return datas;
    }

    private static class ViewHolder {
        TextView nameTV;
        ImageView deleteIV;
    }

    private static class AccountAdapter extends BaseAdapter {
        private List<KwaiTouristsHistoryBean> datas;
        private OnClickListener deleteListener;

        /**
         * A null list is replaced by an empty one, which is then no longer shared with the view.
         */
        public AccountAdapter(List<KwaiTouristsHistoryBean> datas) {
            this.datas = datas;
            if (this.datas == null) {
                this.datas = new LinkedList<>();
            }
        }

        public void setDeleteListener(OnClickListener deleteListener) {
            this.deleteListener = deleteListener;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across deletions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(ResourceManager.findLayoutByName(parent.getContext(), "kwai_tourists_history_item_view"), null);
                viewHolder = new ViewHolder();
                viewHolder.nameTV = convertView.findViewById(ResourceManager.findIdByName(parent.getContext(), "tv_name"));
                viewHolder.deleteIV = convertView.findViewById(ResourceManager.findIdByName(parent.getContext(), "iv_delete"));
                // The listener is attached only when a row is first inflated, so it has to be set
                // before rows are created, as initView does before setAdapter.
                if (deleteListener != null){
                    viewHolder.deleteIV.setOnClickListener(deleteListener);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Rewritten on every bind because a recycled row can move to another position.
            viewHolder.deleteIV.setTag(position);
            viewHolder.nameTV.setText(datas.get(position).getName());
            return convertView;
        }
    }

    public interface KwaiHistoryAccountListener {
        void itemClick(KwaiTouristsHistoryBean accountBean);

        void itemDelete(int position, List<KwaiTouristsHistoryBean> datas);
    }

}
