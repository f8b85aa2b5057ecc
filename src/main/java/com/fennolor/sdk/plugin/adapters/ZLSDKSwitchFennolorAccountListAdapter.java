/*
 * Backs a list of saved accounts. It shows one name per row and reports clicks and delete taps to
 * listeners set by the caller. The constructor keeps the caller's own lists, so deleteAccountData
 * removes entries from those lists too. It then calls notifyDataSetChanged so the rows are
 * redrawn.
 */
package com.fennolor.sdk.plugin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennolor.sdk.util.AccountKey;

import java.util.List;

/**
 * The saved-account drop-down of the login screen. Row i shows showNames[i] and stands for
 * accountKeys[i]; both lists shrink together when a row is deleted.
 */
public class ZLSDKSwitchFennolorAccountListAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mShowNames;
    private List<Object> mAccountKeys;
    private ItemClickListener mItemClickListener;
    private ItemDeleteClickListener mItemDeleteClickListener;

    public ZLSDKSwitchFennolorAccountListAdapter(Context context, List<String> showNames, List<Object> accountKeys) {
        mContext = context;
        mShowNames = showNames;
        mAccountKeys = accountKeys;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setItemDeleteClickListener(ItemDeleteClickListener itemDeleteClickListener) {
        mItemDeleteClickListener = itemDeleteClickListener;
    }

    /**
     * Out-of-range positions are ignored. The names are removed before the keys, so both lists
     * keep the same order.
     */
    public void deleteAccountData(int position) {
        if (position < 0 || position >= mAccountKeys.size()) {
            return;
        }
        mShowNames.remove(position);
        mAccountKeys.remove(position);
        notifyDataSetChanged();
    }

    /**
     * indexOf uses AccountKey.equals, so any key with the same type and user id matches. A key
     * that is not in the list gives -1, which the bounds check above ignores.
     */
    public void deleteAccountData(AccountKey accountKey) {
        deleteAccountData(mAccountKeys.indexOf(accountKey));
    }

    @Override
    public int getCount() {
        // The row count comes from the keys, so showNames needs at least that many entries, or
        // getView will fail on the name lookup.
        return mAccountKeys.size();
    }

    @Override
    public Object getItem(int position) {
        return mAccountKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids shift after a delete.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; only a null convertView inflates a new layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier(
                    "zl_sdk_switch_fennolor_account_list_item", "layout", mContext.getPackageName()), parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(mContext.getResources().getIdentifier(
                "zl_sdk_switch_fennolor_account_list_item_name", "id", mContext.getPackageName()));
        nameView.setText(mShowNames.get(position));

        // Listeners are set again on every bind, so a recycled row reports its current item and
        // position rather than those of an earlier row.
        final Object itemObj = mAccountKeys.get(position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.itemClick(itemObj);
                }
            }
        });
        convertView.findViewById(mContext.getResources().getIdentifier(
                "zl_sdk_switch_fennolor_account_list_item_delete", "id", mContext.getPackageName()))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemDeleteClickListener != null) {
                            // The position was captured when the row was bound;
                            // notifyDataSetChanged after a delete rebinds the rows, so the
                            // positions stay up to date.
                            mItemDeleteClickListener.itemDeleteClick(position, itemObj);
                        }
                    }
                });
        return convertView;
    }

    public interface ItemClickListener {
        void itemClick(Object itemObj);
    }

    public interface ItemDeleteClickListener {
        void itemDeleteClick(int position, Object itemObj);
    }
}
