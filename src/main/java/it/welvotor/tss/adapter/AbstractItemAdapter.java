/*
 * Base RecyclerView adapter over a list of ListItem subtypes. It inflates one layout per row,
 * looks up the item by position and passes the view, position and item to the subclass's bind
 * method. Subclasses may override the layout, which defaults to the news list item, and the
 * long-click handling, which by default does not consume the event. The tap handler is only stored
 * for subclasses.
 */
package it.welvotor.tss.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import it.welvotor.tss.R;
import it.welvotor.tss.model.ListItem;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractItemAdapter<T extends ListItem> extends RecyclerView.Adapter<BaseViewHolder> {
    protected List<T> list;
    protected OnTapHandler<T> onTap;

    public interface OnTapHandler<T extends ListItem>{
        void onTap(View v, Integer position, T listItem);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(getItemLayoutId(), parent, false);
        // The long-click result comes from onItemLongClick. Returning true consumes the
        // event.
        view.setOnLongClickListener(v -> onItemLongClick(view));
        return new BaseViewHolder(view);
    }

    public AbstractItemAdapter(List<T> list, OnTapHandler<T> onTap){
        this.list = list;
        this.onTap = onTap;
    }

    /**
     * onTap stays null with this constructor and the one-list constructor, so subclasses must
     * check it before use.
     */
    public AbstractItemAdapter(){
        this.list = new ArrayList<>();
    }

    public AbstractItemAdapter(List<T> list){
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        onBindViewHolder(holder.view, position, list.get(position));
    }

    protected abstract void onBindViewHolder(View view, int position, T listItem);

    /**
     * Appends to the current list object itself, so a list shared with the caller grows as well.
     */
    public void add(List<T> list){
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list by reference, not a copy.
     */
    public void setList(List<T> list){
        this.list = list;
        notifyDataSetChanged();
    }


    public List<T> getList(){
        return list;
    }

    public int getItemLayoutId(){
        return R.layout.news_list_item;
    }

    protected boolean onItemLongClick(View view){
        return false;
    }
}
