/*
 * Binds only the menu list and the source list, the two side lists, by their layout ids.
 */
package org.quatetix.tv.player.model.binding;

import androidx.recyclerview.widget.RecyclerView;

import org.quatetix.tv.player.R;
import org.quatetix.tv.support.annotation.Binding;

public class RecyclerViewBinding {

	@Binding(id = R.id.left_menu_list)
	public RecyclerView left_menu_view;
	@Binding(id = R.id.left_src_list)
	public RecyclerView left_src_view;
}
