/*
 * Drives a TV search screen entirely by remote-control keys. It builds a fixed grid of 60
 * on-screen key cells, fills them with the characters of a chosen keyboard layout followed by
 * control icons, and sends typed keywords and category choices to a stream list adapter that shows
 * the results. Layouts come from the ApiContext cache or from a service request, and the keyboard
 * icon cycles between them. Key handlers for the back button, category tags, page bar, keyboard
 * grid and result list are linked by direction so focus can move between them. The grid cells are
 * created first in init because every later layout step reads them by child index.
 */
package org.quatetix.tv.player.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.adapter.SearchStreamListAdapter;
import org.quatetix.tv.player.activity.support.TVCompatActivity;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.model.binding.SearchBinding;
import org.quatetix.tv.player.model.data.Keyboard;
import org.quatetix.tv.player.support.GridLayoutKeyHandler;
import org.quatetix.tv.player.support.GroupViewKeyHandler;
import org.quatetix.tv.player.support.RecyclerViewKeyHandler;
import org.quatetix.tv.player.support.TextViewKeyHandler;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Orientation;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.I18nSelector;
import org.quatetix.tv.support.utils.Trys;

public class SearchActivity extends TVCompatActivity {
    private static final String TAG = "【Search】";

    @Override
    public String TAG() {
        return TAG;
    }

    private SearchBinding mBinding;
    private SearchStreamListAdapter mStreamListAdapter;
    /**
     * Replaced as a whole by selectAndSetKeyboards, which always leaves one or two layouts here.
     */
    private List<Keyboard> mKeyboardList = new ArrayList<>();
    /**
     * Position in mKeyboardList of the layout chosen by the keyboard-switch key; it advances
     * modulo the list size.
     */
    private int mKB_index = 0;
    /**
     * Layout currently drawn; setKeyboard compares its id with the new one to skip a redraw of the
     * same layout.
     */
    private Keyboard mKeyboard;

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        mBinding = Bindings.init(this, new SearchBinding());
        init();
        // Runs after init so the key handlers are registered before focus is placed.
        mKeyNavigator.requestFocus(getCurrentFocus(), null);
    }

    private void init() {
        initKeyboard_60();
        mStreamListAdapter = new SearchStreamListAdapter(this, mBinding);
        registerKeyHandlers();
        // Shows an empty keyword and a zero count until the first search runs.
        mBinding.setResult("", 0L);
        loadKeyboards();
    }


    /**
     * Uses the cached layout list when it is non-empty and otherwise requests it. The reply is
     * stored back in ApiContext, so later screens skip the request.
     */
    private void loadKeyboards() {
        List<Keyboard> keyboards = ApiContext.getInstance().getKeyboards();
        if (keyboards == null || keyboards.isEmpty()) {
            requestServiceOnUiThread(Service.KEYBOARDS, ApiParams.create_keyboard_params(), (Result<List<Keyboard>> result) -> {
                if (result.nok()) {
                    mBinding.showErrTips(result.getMsg());
                    // A null list leaves no type-1 layout, so the selection falls back to the
                    // default English keyboard unless getBestKeyboard returns one.
                    selectAndSetKeyboards(null);
                } else {
                    List<Keyboard> list = result.getData();
                    ApiContext.getInstance().setKeyboards(list);
                    selectAndSetKeyboards(list);
                }
            });
        } else {
            selectAndSetKeyboards(keyboards);
        }
    }

    /**
     * Keeps the language-matched layout first and adds the first type-1 layout as a second choice
     * when it is a different object. For example, if A matches the language and B is type 1, the
     * list is [A, B]. If B is also the match, it is [B]. If nothing matches, it is [B], or the
     * default English layout when there is no type-1 layout.
     */
    private void selectAndSetKeyboards(List<Keyboard> list) {
        List<Keyboard> keyboardList = new ArrayList<>();
        Keyboard typeOne = null;
        Keyboard best = null;
        int size = list == null ? 0 : list.size();
        for (int i = 0; i < size; i++) {
            Keyboard keyboard = list.get(i);
            if (keyboard.getType() != null && keyboard.getType() == 1) {
                typeOne = keyboard;
                break;
            }
        }
        best = I18nSelector.getBestKeyboard(list, ApiContext.getLanguage());
        if (best != null) {
            keyboardList.add(best);
            if (typeOne != null && typeOne != best) {
                keyboardList.add(typeOne);
            }
        } else {
            best = typeOne != null ? typeOne : Keyboard.defaultEnKeyboard();
            keyboardList.add(best);
        }
        // Must be assigned before setKeyboard, which reads the list size to decide the control
        // icons.
        mKeyboardList = keyboardList;

        setKeyboard(best);
    }

    private void registerKeyHandlers() {
        TextViewKeyHandler back_button_handler = (TextViewKeyHandler)
                mKeyNavigator.handle(mBinding.back_btn)
                        .onEnter((view, event, keyHandler) ->
                                Trys.run(this::finish));

        // Focusing a tag switches the result type at once, so no Enter press is needed.
        GroupViewKeyHandler categoryTagHandler = (GroupViewKeyHandler)
                mKeyNavigator.handle(mBinding.category_tag_layout).up(true,
                                back_button_handler)
                        .onFocus((view, event, keyHandler) -> {
                            if (view.getId() == R.id.live_category_tag) {
                                mStreamListAdapter.switchType(StreamType.LIVE);
                            } else if (view.getId() == R.id.movie_category_tag) {
                                mStreamListAdapter.switchType(StreamType.VOD);
                            } else if (view.getId() == R.id.series_category_tag) {
                                mStreamListAdapter.switchType(StreamType.SERIES);
                            }
                        });

        // Paging, preloading, load-more and refresh on the result list are all delegated to the
        // adapter.
        RecyclerViewKeyHandler result_handler = new RecyclerViewKeyHandler(mBinding.result_list)
                .setOnMovedItem(() -> mStreamListAdapter.onItemScroll())
                .setPreloadDistance(mStreamListAdapter.getPreloadDistance())
                .setLoadMore((p, callback) -> mStreamListAdapter.onLoadMore(p, callback))
                .setRefresh((c) -> mStreamListAdapter.onRefresh(c));

        ((GroupViewKeyHandler) mKeyNavigator.handle(mBinding.page_bar)).orientation(Orientation.HORIZONTAL)
                        .down(true, result_handler)
                        .left(true, categoryTagHandler)
                        .onEnter((view, event, keyHandler) -> {
                            int id = view.getId();
                            if (id == R.id.page_down) {
                                result_handler.pageDown();
                            } else if (id == R.id.page_up) {
                                result_handler.pageUp();
                            }
                        });

        // Each cell is read by its first character, lowercased, and compared with the icon glyphs
        // held in the binding. Any character that matches no icon is typed as a letter and
        // triggers a new search.
        GridLayoutKeyHandler keyboardHandler = (GridLayoutKeyHandler)
                mKeyNavigator.handle(mBinding.keyboard).up(true, categoryTagHandler)
                        .onEnter((view, event, keyHandler) ->
                                Trys.run(() -> {
                                    TextView textView = (TextView) view;
                                    char ch = textView.getText().charAt(0);
                                    ch = Character.toLowerCase(ch);
                                    // Both delete glyphs are checked because right-to-left layouts
                                    // show the mirrored one.
                                    if (ch == mBinding.font_delete.charAt(0)
                                            || ch == mBinding.font_delr2l.charAt(0)) {
                                        mBinding.deleteKeywords();
                                        mStreamListAdapter.onSearch(mBinding.getKeywords());
                                    } else if (ch == mBinding.font_live.charAt(0)) {
                                        mStreamListAdapter.switchType(StreamType.LIVE);
                                    } else if (ch == mBinding.font_movie.charAt(0)) {
                                        mStreamListAdapter.switchType(StreamType.VOD);
                                    } else if (ch == mBinding.font_series.charAt(0)) {
                                        mStreamListAdapter.switchType(StreamType.SERIES);
                                    } else if (ch == mBinding.font_lt.charAt(0)) {
                                        result_handler.pageUp();
                                    } else if (ch == mBinding.font_gt.charAt(0)) {
                                        result_handler.pageDown();
                                    } else if (ch == mBinding.font_kb.charAt(0)) {
                                        if (mKeyboardList != null && !mKeyboardList.isEmpty()) {
                                            // With two layouts the index goes 0, 1, 0, and so on.
                                            // With one layout it stays 0, and setKeyboard then
                                            // skips the redraw because the id is unchanged.
                                            mKB_index = (++mKB_index) % mKeyboardList.size();
                                            Keyboard keyboard = mKeyboardList.get(mKB_index);
                                            setKeyboard(keyboard);
                                        }
                                    } else if (ch == mBinding.font_space.charAt(0)) {
                                        // Unlike a typed letter, a space does not start a search.
                                        mBinding.appendKeywords(' ');
                                    } else if (ch == mBinding.font_search_history.charAt(0)) {
                                        // Runs the current keywords again without changing the
                                        // text.
                                        mStreamListAdapter.onSearch(mBinding.getKeywords());
                                    } else {
                                        mBinding.appendKeywords(ch);
                                        mStreamListAdapter.onSearch(mBinding.getKeywords());
                                    }
                                }));

        mKeyNavigator.add(result_handler)
                .left(true, keyboardHandler, categoryTagHandler)
                .onEnter((view, event, keyHandler) -> Trys.run(() -> {
                    // Finds which child of the result list was pressed. A negative index means the
                    // view is not among its children, and the press is ignored.
                    int index = Views.getChildViewAt(view, mBinding.result_list);
                    if (index >= 0) {
                        mStreamListAdapter.onClicked(index);
                    }
                }));

        // When no handler holds focus, key events start at the category tags.
        mKeyNavigator.setDefaultHandlerSelector((e) -> {
            return categoryTagHandler;
        });

        mKeyNavigator.setDefaultBack(() -> {
            View focus = getCurrentFocus();
            // Inside the keyboard, Back deletes a character while text remains, as the delete key
            // does, and leaves the screen only when the text is empty.
            if (Views.isFocusIn(mBinding.keyboard, focus) && !mBinding.isEmptyKeywords()) {
                mBinding.deleteKeywords();
                mStreamListAdapter.onSearch(mBinding.getKeywords());
            } else {
                finish();
            }
        });

    }

    private View getKeyboardItemView() {
        return getLayoutInflater().inflate(R.layout.keyboard_search_item, null);
    }


    /**
     * Creates 60 cells up front, all hidden, with each id equal to its child index. The cell size
     * is measured on the first cell showing "0" and measured again on later cells while the width
     * is still zero. Every cell gets that size, so the grid stays even whatever characters are
     * placed in it later.
     */
    private void initKeyboard_60() {
        int w = 0;
        int h = 0;
        for (int i = 0; i < 60; i++) {
            TextView item = (TextView) getKeyboardItemView();
            item.setId(i);
            item.setText(Integer.toString(i));
            if (w == 0) {
                w = Views.getTextWidth(item);
                h = Views.getTextHeight(item);
            }

            item.setPadding(0, 0, 0, 0);
            item.setWidth(w);
            item.setHeight(h);
            item.setVisibility(View.INVISIBLE);
            mBinding.keyboard.addView(item);
        }
    }

    /**
     * A layout is drawn right-to-left when its direction is not 1 or its type is 6. A missing type
     * counts as 0 and a missing direction counts as 1, which is left-to-right. The space key
     * applies only when getSpace() is exactly 1.
     */
    private void setKeyboard(Keyboard keyboard) {
        if (keyboard == null) {
            return;
        }
        if (mKeyboard != null && mKeyboard.getId() != null && mKeyboard.getId().equals(keyboard.getId())) {
            return;
        }
        mKeyboard = keyboard;
        int type = mKeyboard.getType() == null ? 0 : mKeyboard.getType();
        int dir = mKeyboard.getDir() == null ? 1 : mKeyboard.getDir();
        boolean hasSpace = (keyboard.getSpace() == null || keyboard.getSpace() != 1) ? false : true;
        // Passes whether the layout has a space and whether more than one layout exists, so the
        // icon row depends on both.
        String ctrlChars = mBinding.getIconStrings(hasSpace, mKeyboardList.size() > 1);
        if (dir == 1 && type != 6) {
            mBinding.keywords.setTextDirection(View.TEXT_DIRECTION_LTR);
            setL2RKeyboard(keyboard.getLower_cases(), ctrlChars);
        } else {
            mBinding.keywords.setTextDirection(View.TEXT_DIRECTION_RTL);
            setR2LKeyboard(keyboard.getLower_cases(), ctrlChars);
        }
    }

    /**
     * Checks whether this cell holds focus while showing the keyboard-switch icon, so focus can
     * follow that icon to its new cell after a redraw.
     */
    private boolean isKBFocused(TextView item) {
        return item.isFocused() && item.getText().charAt(0) == mBinding.font_kb.charAt(0);
    }

    /**
     * Places characters in cells 0 to n-1 in order, so the control icons start right after the
     * last character.
     */
    private void setL2RKeyboard(String cases, String icons) {
        int chars = cases.length();
        int itemCount = chars;
        boolean focusInKB = false;
        for (int i = 0; i < itemCount; i++) {
            TextView item = (TextView) mBinding.keyboard.getChildAt(i);
            if (!focusInKB && isKBFocused(item)) {
                focusInKB = true;
            }
            item.setVisibility(View.VISIBLE);
            char ch = cases.charAt(i);
            item.setText(Character.toString(ch));
        }

        setCtrlCases(icons, itemCount, false, focusInKB);
    }

    /**
     * Fills each row from its right end. The character count is padded up to whole rows so the
     * icons start on a fresh row.
     */
    private void setR2LKeyboard(String cases, String icons) {
        int chars = cases.length();
        int rowCharCount = mBinding.keyboard.getColumnCount();
        // let's complete the last line
        int itemCount = (chars % rowCharCount == 0) ? chars : (chars / rowCharCount + 1) * rowCharCount;
        boolean focusInKB = false;
        for (int i = 0; i < itemCount; i++) {
            // Mirrors the position inside each row. With 10 columns, i = 0 maps to cell 9, i = 9
            // to cell 0, and i = 10 to cell 19.
            int index = (i / rowCharCount) * rowCharCount + (rowCharCount - i % rowCharCount - 1);
            TextView item = (TextView) mBinding.keyboard.getChildAt(index);
            if (!focusInKB && isKBFocused(item)) {
                focusInKB = true;
            }

            if(i < chars) {
                item.setVisibility(View.VISIBLE);
                char ch = cases.charAt(i);
                item.setText(Character.toString(ch));
            } else {
                // Padding cells stay INVISIBLE rather than GONE, so they keep their grid space and
                // the mirrored rows stay aligned.
                item.setText(" ");
                item.setVisibility(View.INVISIBLE);
            }
        }

        setCtrlCases(icons, itemCount, true, focusInKB);
    }

    /**
     * Writes the icon glyphs in order into the cells from startIndex onward and sets every
     * remaining cell to GONE. Both delete glyphs are swapped for the one that matches the layout
     * direction.
     */
    private void setCtrlCases(String icons, int startIndex, boolean isRtl, boolean focusInKB) {
        int chars = icons.length();
        int startChar = 0;
        int itemCount = mBinding.keyboard.getChildCount();

        TextView kb = null;
        for (int i = startIndex; i < itemCount; i++) {
            TextView item = (TextView) mBinding.keyboard.getChildAt(i);
            // Cells past the characters may still show the old switch icon, so focus is checked
            // here too.
            if (isKBFocused(item)) {
                focusInKB = true;
            }
            if (startChar < chars) {
                char ch = icons.charAt(startChar++);
                if (ch == mBinding.font_kb.charAt(0)) {
                    kb = item;
                }
                if (ch == mBinding.font_delete.charAt(0) || ch == mBinding.font_delr2l.charAt(0)) {
                    ch = (isRtl? mBinding.font_delr2l : mBinding.font_delete).charAt(0);
                }
                item.setVisibility(View.VISIBLE);
                item.setText(Character.toString(ch));
            } else {
                // GONE removes surplus cells from the layout entirely, unlike the INVISIBLE
                // padding cells.
                item.setVisibility(View.GONE);
            }
        }

        // If the switch icon had focus before the redraw, focus moves to the cell that shows it
        // now.
        if (focusInKB && kb != null) {
            Views.requestFocus(kb);
        }

    }

}
