/*
 * Implemented by objects that can supply an IItemsPresenter on request.
 */
package app.items;

import com.lanvilor.views.items.IItemsPresenter;

public interface ItemsPresenterProvider {

	IItemsPresenter getItemsPresenter();

}
