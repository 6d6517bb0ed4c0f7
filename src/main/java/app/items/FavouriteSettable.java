/*
 * Implemented by items whose favourite state can be set, optionally with a toast.
 */
package app.items;

public interface FavouriteSettable {

	void setFavourite(boolean isFavourite, boolean showToast);
}
