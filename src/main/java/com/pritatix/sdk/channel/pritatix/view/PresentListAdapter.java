package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.util.ResUtil;

/**
 * Builds the account panel's rows: an icon and the channel's name.
 */
public class PresentListAdapter {
    private final Activity mActivity;
    private final int mLayoutId;
    private final String[] mTexts;
    private final int[] mImageIds;

    public PresentListAdapter(Activity activity, int layoutId, String[] texts, int[] imageIds) {
        mActivity = activity;
        mLayoutId = layoutId;
        mTexts = texts;
        mImageIds = imageIds;
    }

    /**
     * Inflates row position with its parent's layout params, without adding it to the parent.
     * The row's tag is its ViewHolder.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(mLayoutId, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.imageView = view.findViewById(ResUtil.getResId(mActivity, "id", "bind_image"));
            holder.textView = view.findViewById(ResUtil.getResId(mActivity, "id", "bind_text"));
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.imageView.setImageResource(mImageIds[position]);
        holder.textView.setText(mTexts[position]);
        return view;
    }

    public static class ViewHolder {
        public ImageView imageView;
        public TextView textView;
    }
}
