/*
 * Shows a dialog's list of Tvcode cards in a vertical RecyclerView and maps a visible row back to
 * its card. show wraps each Tvcode in an Option, builds a fresh ViewAdapter over that list and
 * reveals the right pane, or hides the right pane when the list is empty. The inner adapter fills
 * each row's tag, icon, title, expiry and number, using the ExtendBinding helpers for the icon and
 * title. getChildAt reads from that adapter, so show must first run with cards, since mViewAdapter
 * is null until then.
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
import org.quatetix.tv.player.dialog.ExtendDialog;
import org.quatetix.tv.player.dialog.binding.ExtendBinding;
import org.quatetix.tv.player.model.data.Tvcode;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.type.Option;
import org.quatetix.tv.support.utils.Dates;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.widget.TextIconView;

public class ExtendListAdapter {
    private static final int ITEM_LAYOUT = R.layout.dialog_extend_list_item;

    private ExtendDialog mDialog;
    private ExtendBinding mBinding;
    private RecyclerView mListView;
    /**
     * One Calendar per adapter, passed to Dates.format on every row bind.
     */
    private Calendar cal = Calendar.getInstance();
    private ViewAdapter mViewAdapter;

    public ExtendListAdapter(ExtendDialog dialog, ExtendBinding binding) {
        mDialog = dialog;
        mBinding = binding;
        mListView = binding.list;
    }

    /**
     * Each call installs a new layout manager and adapter, replacing whatever list the
     * RecyclerView showed before.
     */
    private void init(List<Option<Tvcode>> cards) {
        LinearLayoutManager layout = new LinearLayoutManager(mDialog.getContext(), LinearLayoutManager.VERTICAL, false);
        mViewAdapter = new ViewAdapter(cards);

        mListView.setLayoutManager(layout);
        mListView.setAdapter(mViewAdapter);
    }

    /**
     * Wraps each card in an Option whose data is the card, keeping input order; Lists.size gives
     * both the capacity and the loop bound.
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

    /**
     * Builds five sample cards with ids 0 to 4 that share the same code, amount, type and
     * duration, each expiring at the current time.
     */
    public List<Tvcode> createTestCodes() {
        List<Tvcode> tvcodes = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            Tvcode tvcode = new Tvcode();
            tvcode.setId((long) i);
            tvcode.setCode(123456789012L);
            tvcode.setExpts(System.currentTimeMillis());
            tvcode.setTrans(1);
            tvcode.setStats(0);
            tvcode.setDur(1);
            tvcode.setAmt(100l);
            tvcode.setType(20);

            tvcodes.add(tvcode);
        }

        return tvcodes;
    }

    /**
     * True both before show has installed an adapter and when the installed list has no rows.
     */
    public boolean isEmpty() {
        return mViewAdapter == null || mViewAdapter.getItemCount() == 0;
    }

    public void hidden() {
        mBinding.right_layout.setVisibility(View.GONE);
    }

    /**
     * With an empty list only the right pane is hidden; any earlier adapter stays attached, so
     * isEmpty keeps reporting that earlier list.
     */
    public void show(List<Tvcode> cards) {
        if (Lists.isEmpty(cards)) {
            hidden();
            return;
        }

        init(toOptions(cards));
        mBinding.left_layout.setBackgroundResource(R.drawable.dialog_extend_left_content_bg);
        mBinding.right_layout.setVisibility(View.VISIBLE);
    }

    /**
     * The argument is used as an index among the RecyclerView's currently attached children, not
     * as an adapter position; the child is translated to its adapter position and looked up, and
     * getDataAt gives null for an out-of-range position.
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
            // A null entry leaves the recycled row showing whatever it was last bound with.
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
            // The code text from Strs.def is passed to Strs.insert with offset 4 and a space, and
            // the result follows the NO. prefix.
            holder.card_no.setText("NO. " + Strs.insert(Strs.def(tv.getCode()), 4, " "));
        }

        /**
         * Bounds-checked lookup: negative positions, such as RecyclerView.NO_POSITION, and
         * positions past the end give null instead of throwing.
         */
        public Option<Tvcode> getDataAt(int position) {
            if (position < 0 || position >= getItemCount()) {
                return null;
            }

            return mCards.get(position);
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
