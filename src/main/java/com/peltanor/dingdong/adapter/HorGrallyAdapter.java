/*
 * Supplies a RecyclerView of order pictures, loading each through PicassUtil with
 * R.dimen.detail_image_width passed for both size arguments. Clicking a cell stores its position
 * in clickPos, redraws, then reports the position to the OnItemClick listener if one is set.
 * setSelect stores a position from outside, and getSelectPos returns whichever was stored last.
 */
package com.peltanor.dingdong.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nz.baseutils.PicassUtil;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.mode.OrderPicInfo;

import java.util.ArrayList;

public class HorGrallyAdapter extends RecyclerView.Adapter<HorGrallyAdapter.ViewHolder> {
    ArrayList<OrderPicInfo> pics = new ArrayList<>();

    private OnItemClick onItemClick;

    private Activity context;
    private LayoutInflater layoutInflater;
    /**
     * Starts at 0, so getSelectPos returns 0 until a click or setSelect changes it.
     */
    private int clickPos = 0;


    public HorGrallyAdapter(Activity context, ArrayList<OrderPicInfo> pics) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.pics = pics;

    }

    public void update(ArrayList<OrderPicInfo> pics) {
        this.pics = pics;
        notifyDataSetChanged();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_pic;

        public ViewHolder(View view) {
            super(view);
            iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with the parent and false applies the parent's layout params while leaving
        // RecyclerView to attach the view itself.
        View view = layoutInflater.inflate(R.layout.pics_grally_item, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        PicassUtil.loadImg(context, pics.get(position).getImage_url(), viewHolder.iv_pic,R.dimen.detail_image_width,R.dimen.detail_image_width);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the one captured at this bind, and the listener is replaced on every
                // bind.
                clickPos = position;

                notifyDataSetChanged();
                // The listener is optional, so a click with none set only updates clickPos.
                if (onItemClick != null) {
                    onItemClick.onItemClickPos(position);
                }
            }
        });


    }



    @Override
    public int getItemCount() {
        return pics.size();
    }


    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setSelect(int pos) {
        this.clickPos = pos;
        notifyDataSetChanged();
    }

    public int getSelectPos(){
        return clickPos;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * Lets the host learn which picture position was clicked.
     */
    public interface OnItemClick {
        void onItemClickPos(int pos);
    }
}
