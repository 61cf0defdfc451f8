/*
 * Holds two ListView fields tagged with @Binding resource ids for the two left-side lists; it has
 * no behavior.
 */
package org.quatetix.tv.player.model.binding;

import android.widget.ListView;

import org.quatetix.tv.player.R;
import org.quatetix.tv.support.annotation.Binding;

public class TestViewBinding {
  @Binding(id = R.id.left_menu_list)
  public ListView left_menu_view;
  @Binding(id = R.id.left_src_list)
  public ListView left_src_view;
}
