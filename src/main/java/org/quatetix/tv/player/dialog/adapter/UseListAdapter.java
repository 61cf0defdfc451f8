/*
 * Shows a dialog's list of Tvcode cards in a vertical RecyclerView and maps a visible row back to
 * its card. show wraps the cards in Options, installs a new ViewAdapter and makes the right pane
 * visible; an empty list leaves the pane and any earlier adapter as they were. Each row's icon and
 * title come from UseBinding helpers. getChildAt reads through mViewAdapter, which stays null
 * until show has run with cards.
 */
package org.quatetix.tv.player.dialog.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.dialog.UseDialog;
import org.quatetix.tv.player.dialog.binding.UseBinding;
import org.quatetix.tv.player.model.data.Tvcode;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.type.Option;
import org.quatetix.tv.support.utils.Dates;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.widget.TextIconView;

public class UseListAdapter {
    private static final int ITEM_LAYOUT = R.layout.dialog_use_list_item;

    private UseDialog mDialog;
    private UseBinding mBinding;
    private RecyclerView mListView;
    /**
     * One Calendar per adapter, shared by every row bind when the expiry is formatted.
     */
    private Calendar cal = Calendar.getInstance();
    private ViewAdapter mViewAdapter;

    public UseListAdapter(UseDialog dialog, UseBinding binding) {
        mDialog = dialog;
        mBinding = binding;
        mListView = binding.list;
    }

    /**
     * Replaces the RecyclerView's layout manager and adapter on every call.
     */
    private void init(List<Option<Tvcode>> cards) {
        LinearLayoutManager layout = new LinearLayoutManager(mDialog.getContext(), LinearLayoutManager.VERTICAL, false);
        mViewAdapter = new ViewAdapter(cards);

        mListView.setLayoutManager(layout);
        mListView.setAdapter(mViewAdapter);
    }

    /**
     * Wraps each card in an Option holding it as data, in input order.
     */
    private List<Option<Tvcode>> toOptions(List<Tvcode> cards) {
        List<Option<Tvcode>> options = new ArrayList<>(Lists.size(cards));
        int size = Lists.size(cards);

        for (int i = 0; i < size; i++) {
            Tvcode tvcode = cards.get(i);

            Option<Tvcode> opt = new Option<>();
            opt.data = tvcode;

            options.add(opt);
        }

        return options;
    }

    public void show(List<Tvcode> cards) {
        // An empty list changes nothing here: the right pane keeps its current visibility and the
        // previous adapter stays attached.
        if (Lists.isEmpty(cards)) {
            return;
        }

        init(toOptions(cards));
        mBinding.right_layout.setVisibility(View.VISIBLE);
    }

    /**
     * The argument indexes the RecyclerView's attached children rather than adapter positions. The
     * child's adapter position is then looked up through getDataAt, and a null Option gives a null
     * card.
     */
    public Tvcode getChildAt(int keyCode) {
        View view = mListView.getChildAt(keyCode);
        int pos = mListView.getChildAdapterPosition(view);
        Option<Tvcode> opt = mViewAdapter.getDataAt(pos);

        return opt == null ? null : opt.data;
    }

    private class ViewAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<Option<Tvcode>> mCards;

        public ViewAdapter(List<Option<Tvcode>> cards) {
            mCards = cards;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ITEM_LAYOUT, parent, false);
            ViewHolder holder = new ViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // A null entry leaves the recycled row with its previous contents.
            Option<Tvcode> card = mCards.get(position);

            if (null != card) {
                bindingUIData(holder, card);
            }
        }

        @Override
        public int getItemCount() {
            return mCards == null ? 0 : mCards.size();
        }

        private void bindingUIData(ViewHolder holder, Option<Tvcode> card) {
            Tvcode tv = card.data;
            holder.use_tag.setText(I18nProperty.DIALOG_CARD_USE.getValue());
            holder.icon.setText(mBinding.getCardTypeIcon(tv.getType()));
            holder.title.setText(mBinding.getCardTypeTitle(tv));
            holder.exp_date.setText(Dates.format(cal, tv.getExpts(), "yyyy.MM.dd"));
            // The code text from Strs.def goes to Strs.insert with offset 4 and a space, and the
            // result follows the NO. prefix.
            holder.card_no.setText("NO. " + Strs.insert(Strs.def(tv.getCode()), 4, " "));
        }

        public Option<Tvcode> getDataAt(int position) {
            // Position checking is left to Lists.getWithSafe.
            return Lists.getWithSafe(position, mCards);
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView use_tag;
        private TextIconView icon;
        private TextView title;
        private TextView exp_date;
        private TextView card_no;

        public ViewHolder(@NonNull View view) {
            super(view);

            use_tag = (TextView) view.findViewById(R.id.use_tag);
            icon = (TextIconView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.title);
            exp_date = (TextView) view.findViewById(R.id.exp_date);
            card_no = (TextView) view.findViewById(R.id.card_no);
        }
    }

}
