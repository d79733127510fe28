/*
 * Backs a RecyclerView of photo cells followed by one trailing add cell: getItemCount reports one
 * more than the URI list, and the extra position shows a plus drawable that calls AddMyPhoto.
 * Photo cells load each string through Fresco, resized toward 500x500. Each cell except the first
 * has a cancel button that reports its position to MyRemove. The adapter holds the caller's list
 * itself, so add() and the caller see the same entries. A canclick flag is shared by the cancel
 * handler and remove(); both clear it and set it again after a Handler delay.
 */
package com.galvoza.b2b2c2016.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.galvoza.b2b2c2016.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MyPhotoAdapterNew extends RecyclerView.Adapter<MyPhotoAdapterNew.ViewHolder> {
    private Context mContext;

    /**
     * Assigned straight from the constructor argument, so inserts made by add() land in the
     * caller's list as well.
     */
    private ArrayList<String> myUrl;
    private AddMyPhoto myadd;
    private IsMax myMax;
    private MyRemove myremove;
    private int mtype = 1;
    private static boolean isremove = false;
    /**
     * Gate for cancel taps, cleared by a cancel tap or by remove() and set back to true by a
     * delayed Runnable.
     */
    private boolean canclick = true;



    static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView smp_phone;
        private RelativeLayout rl_cancle,all_view;
        public ViewHolder(View itemView) {
            super(itemView);
            smp_phone = (SimpleDraweeView) itemView.findViewById(R.id.iv_user_img);
            rl_cancle = (RelativeLayout) itemView.findViewById(R.id.rl_cancle);
            all_view = (RelativeLayout) itemView.findViewById(R.id.all_view);
        }
    }

    public MyPhotoAdapterNew(Context context, ArrayList<String> dataSet) {
        mContext = context;
        myUrl = dataSet;
        // Verbose FLog level plus the RequestLoggingListener below make Fresco log every image
        // request this pipeline handles.
        FLog.setMinimumLoggingLevel(FLog.VERBOSE);
        Set<RequestListener> listeners = new HashSet<>();
        listeners.add(new RequestLoggingListener());
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(mContext).setRequestListeners(listeners).setBitmapsConfig(Bitmap.Config.ARGB_8888).build();
        // Fresco.initialize runs again on every construction of this adapter. It comes before any
        // holder is created, so drawee views inflated later find the pipeline ready.
        Fresco.initialize(mContext, config);
    }

    public void setAddListener(AddMyPhoto myphoto) {
        this.myadd = myphoto;
    }

    public void setMyMax(IsMax max){
        this.myMax = max;
    }

    public void setMyRemove(MyRemove remove){
        this.myremove = remove;
    }

    @Override
    public MyPhotoAdapterNew.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.photo_item, parent, false);
        this.parent = parent;
        return new MyPhotoAdapterNew.ViewHolder(v);
    }
    private ViewGroup parent;
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Because getItemCount adds one, the index equal to the list size is the trailing add
        // cell. With three photos, positions 0 to 2 are photos and 3 is the add cell.
        if(position == myUrl.size()){
            holder.rl_cancle.setVisibility(View.GONE);
            holder.smp_phone.setImageURI(Uri.parse("res://" + mContext.getPackageName() + "/" + R.drawable
                    .add_plus));
            // Position 7 is reached only when the list holds seven entries; the whole add cell is
            // then hidden. The else branch is needed because recycled holders keep a visibility
            // set by an earlier bind.
            if(position == 7){
                holder.all_view.setVisibility(View.GONE);
            }else{
                holder.all_view.setVisibility(View.VISIBLE);
            }
            holder.smp_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // setAddListener must have been called before the first tap.
                        myadd.add();
                }
            });
        }else{
            String tmp = myUrl.get(position);
            // ResizeOptions lets Fresco downsample large images toward 500x500 before decoding.
            int width = 500, height = 500;
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(tmp))
                    .setResizeOptions(new ResizeOptions(width, height))
                    .build();
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.smp_phone.getController())
                    .setImageRequest(request)
                    .build();
            holder.smp_phone.setController(controller);
            holder.all_view.setVisibility(View.VISIBLE);
            // The first photo never shows a cancel button, so position 0 can't be removed from its
            // cell.
            if(position == 0){
                holder.rl_cancle.setVisibility(View.GONE);
            }else{
                holder.rl_cancle.setVisibility(View.VISIBLE);
            }
            // The empty listener replaces the add handler that a recycled view may still carry
            // from showing the add cell.
            holder.smp_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        // The remove listener takes the photo out of the data before the removal is reported.
        // canclick stays false for 400 ms so a second tap cannot start another removal.
        // setMyRemove must have been called first.
        holder.rl_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canclick){
                    myremove.remove(position);
                    notifyItemRemoved(position);
                    canclick = false;
                    /* 等待0.4秒后才能再删除 */
                    Handler h = new Handler ();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            canclick = true;
                        }
                    }, 400);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one item, the add cell.
        return myUrl.size() + 1;
    }

    /** 删除元素后延迟刷新列表 */
    public void remove(final int position) {
        // Blocks cancel taps for 500 ms, then redraws every cell. Rebinding attaches new listeners
        // whose captured positions match the current list.
        try{
            canclick = false;
            Handler h = new Handler ();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                    canclick = true;
                }
            }, 500);
        }catch(Exception e){

        }
    }

    /**
     * ArrayList.add needs 0 <= position <= size, or it throws IndexOutOfBoundsException. With two
     * photos, add(s, 2) puts the new photo at 2 and moves the add cell to 3.
     */
    public void add(String bean, int position){
        myUrl.add(position, bean);
        notifyItemInserted(position);
    }

    /**
     * Called from the add cell's click.
     */
    public interface AddMyPhoto{
        public void add();
    }

    public interface IsMax{
        public void isMax(int count);
    }

    /**
     * Receives the position of the cell whose cancel button was tapped.
     */
    public interface MyRemove{
        public void remove(int position);
    }
}
