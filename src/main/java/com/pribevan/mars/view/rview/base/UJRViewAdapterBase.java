/*
 * Generic RecyclerView adapter over a caller-supplied list that leaves layout choice and binding
 * to a UJRViewDelegateManager. getItemViewType asks the manager for a type once delegates are
 * registered; onCreateViewHolder asks it for that type's layout id, inflates a UJRViewHolder, runs
 * the creation hook, wires the item click and may resize the item; onBindViewHolder passes the
 * list element to the manager's fillItem. Creation fetches a delegate for every type it gets, so
 * delegates go in before the adapter is attached.
 */
package com.pribevan.mars.view.rview.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class UJRViewAdapterBase<T> extends RecyclerView.Adapter<UJRViewHolder> {
    private UJRViewDelegateManager delegateManager;
    private OnItemClickListener onItemClickListener;
    /**
     * Same list object given to the constructor and read on every call; changes made to it show
     * only after the usual notify calls.
     */
    private List datas;
    private Context context;
    private LayoutInflater inflater;
    private float itemHeightPercent = 0.0F;//0~1.0
    private float itemWidthPercent = 0.0F;//0~1.0
    /**
     * 0 turns row or column sizing off, and either takes effect only after setRecyclerView.
     */
    private int rowSize=0;
    private int columnSize=0;
    private RecyclerView recyclerView;


    public UJRViewAdapterBase(Context context, List<T> datas) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.datas = datas;
        delegateManager = new UJRViewDelegateManager<T>();
    }
    /**
     * Set how much percentage the item height be. 0F ~ 1F.
     * @param percent
     */
    public void setItemHeightPercent(float percent){
        itemHeightPercent=percent;
    }
    /**
     * Set how much percentage the item width be. 0F ~ 1F.
     * @param percent
     */
    public void setItemWidthPercent(float percent){
        itemWidthPercent=percent;

    }
    /**
     * Set how many rows share the parent's height, used once a RecyclerView is set. 0 = unused.
     * @param rowSize
     */
    public void setRowSize(int rowSize){
        this.rowSize=rowSize;
    }
    /**
     * Set how many columns share the parent's width, used once a RecyclerView is set. 0 = unused.
     * @param columnSize
     */
    public void setCloumnSize(int columnSize){
        this.columnSize=columnSize;
    }
    public void setRecyclerView(RecyclerView recyclerView){
        this.recyclerView=recyclerView;
    }
    /**
     * Returns this so registrations can be chained.
     */
    public UJRViewAdapterBase addItemViewDelegate(UJRViewItemDelegateBase<T> delegate) {
        delegateManager.addDelegate(delegate);
        return this;
    }

    public UJRViewAdapterBase addItemViewDelegate(int viewType, UJRViewItemDelegateBase<T> delegate) {
        delegateManager.addDelegate(viewType, delegate);
        return this;
    }

    protected void setItemClickListener(final ViewGroup viewGroup, final UJRViewHolder holder, int viewType) {
        if(!isItemClickable(viewType)) {
            return;
        }

        // The listener field is read at click time, so setOnItemClickListener may be called after
        // holders exist, but clickability is decided once, at creation. The position is read on
        // click and can be RecyclerView.NO_POSITION if the item was removed before the next
        // layout.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    int position = holder.getBindingAdapterPosition();
                    onItemClickListener.onItemClick(v, holder, position);
                }
            }
        });
    }

    protected boolean hasItemViewDelegates() {
        return delegateManager.getItemViewDelegateCount() > 0;
    }

    /**
     * Hook for subclasses: returning false for a view type leaves its items without a click
     * handler.
     */
    protected boolean isItemClickable(int viewType){

        return true;
    }

    public void fillItem(UJRViewHolder holder, T item) {
        // The position comes from getBindingAdapterPosition, not from the one passed to
        // onBindViewHolder.
        delegateManager.fillItem(holder, item, holder.getBindingAdapterPosition());
    }

    public List<T> getDatas() {
        return datas;
    }

    public T getItem(int position) {
        return (T) datas.get(position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so with stable ids an item's id changes whenever items before it
        // are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With no delegates every item gets the default type from RecyclerView.Adapter, which is
        // 0.
        if (!hasItemViewDelegates()) return super.getItemViewType(position);
        return delegateManager.getItemViewType(datas.get(position), position);
    }

    @Override
    public void onBindViewHolder(UJRViewHolder holder, int position) {
        fillItem(holder, (T) datas.get(position));
    }

    @Override
    public UJRViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = delegateManager.getItemViewDelegate(viewType).getItemViewLayoutId();
       UJRViewHolder holder = UJRViewHolder.create(context, parent, layoutId);
        onViewHolderCreated(parent, holder, viewType);
        setItemClickListener(parent,holder, viewType);
        // Width percent wins: when it is above 0 the height percent is ignored. A parent measured
        // at 1080 px with 0.25 gives 270 px; a parent not yet measured reports 0, giving size 0.
        if(itemWidthPercent>0){
            int itemWidth = (int)(((float)parent.getMeasuredWidth())*itemWidthPercent);
            holder.getItemView().getLayoutParams().width = itemWidth;
        }else {
            if (itemHeightPercent > 0) {
                int itemHeight = (int) (((float) parent.getMeasuredHeight()) * itemHeightPercent);
                holder.getItemView().getLayoutParams().height = itemHeight;
            }
        }
        // Row and column sizing runs after percent sizing and overrides it, using integer
        // division: a 900 px parent with rowSize 4 gives items 225 px high, and 1000 px with 3
        // columns gives 333.
        if(recyclerView!=null) {
            if (rowSize > 0) {
                 int itemHeight = (int)(parent.getMeasuredHeight()/rowSize);
                 holder.getItemView().getLayoutParams().height = itemHeight;
            }
            if (columnSize > 0) {
                int itemWidth = (int) (parent.getMeasuredWidth() / columnSize);
                holder.getItemView().getLayoutParams().width = itemWidth;
            }
            int count = recyclerView.getChildCount();
            // Span count and orientation are read only when the layout manager is a GridLayoutManager.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                int colSizeGrid = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
                int orientation = ((GridLayoutManager) recyclerView.getLayoutManager()).getOrientation();
            }
            if(recyclerView.getLayoutManager().getClass().getSimpleName().equals("GridLayoutManager")) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager)recyclerView.getLayoutManager() ;
                gridLayoutManager.getOrientation();
            }
        }
        return holder;
    }

    /**
     * when the View Holder created
     *
     * @param parent
     * @param holder
     * @param viewType
     */
    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder holder, int viewType) {
        delegateManager.onViewHolderCreated(parent, holder, viewType);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, UJRViewHolder holder, int position);
    }
}
