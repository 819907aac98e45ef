/*
 * Wraps a RadialMenuWidget with a fixed look and a close button in its centre, and lets callers
 * add action entries before showing it on a view. The constructor applies the styling and the
 * centre item once. Each set...Menu method then builds a fresh item with a fixed name, no label
 * and its own icon, and hands it with the caller's listener to the widget's replaceOrAddMenuEntry.
 * A press on an entry runs the listener the caller gave for it, while the centre item's listener
 * dismisses the menu.
 */
package pl.jaldaria.utils.radial;

import android.content.Context;
import android.view.View;

import pl.jaldaria.app.acts.R;

public class JaldariaMenu {

    private final RadialMenuWidget pieMenu;

    public JaldariaMenu(Context mContext) {
        pieMenu = new RadialMenuWidget(mContext);

        setMenu();
    }

    /**
     * Colours are resolved from app resources through the widget's own context, so the menu takes
     * its theme from the Context given to the constructor.
     */
    private void setMenu(){
        pieMenu.setAnimationSpeed(200L);
        pieMenu.setCenterCircleRadius(25);
        pieMenu.setInnerRingRadius(25, 75);
        pieMenu.setIconSize(15, 30);
        pieMenu.setTextSize(13);
        pieMenu.setOutlineColor(pieMenu.getContext().getResources().getColor(R.color.round_menu_stroke), 225);
        pieMenu.setInnerRingColor(pieMenu.getContext().getResources().getColor(R.color.popup_bg_color), 225);
        pieMenu.setSelectedColor(pieMenu.getContext().getResources().getColor(R.color.pressed_example), 225);

        RadialMenuItem menuCloseItem = new RadialMenuItem(pieMenu.getContext().getString(R.string.close), null);
        menuCloseItem.setDisplayIcon(R.drawable.rm_ic_close);
        menuCloseItem.setOnMenuItemPressed(new RadialMenuItem.RadialMenuItemClickListener() {
            @Override
            public void execute() {
                pieMenu.dismiss();
            }
        });
        // The close item sits in the centre rather than in the ring, and its listener only
        // dismisses the widget.
        pieMenu.setCenterCircle(menuCloseItem);
    }


    public void setLikeMenu(boolean isLiked, RadialMenuItem.RadialMenuItemClickListener listener){
        RadialMenuItem menuLikeItem = new RadialMenuItem("like", null);
        // The icon shows what a press would do: the like icon while not yet liked, the dislike
        // icon once liked.
        if(!isLiked){
            menuLikeItem.setDisplayIcon(R.drawable.rm_ic_like);
        } else {
            menuLikeItem.setDisplayIcon(R.drawable.rm_ic_dislike);
        }
        menuLikeItem.setOnMenuItemPressed(listener);
        pieMenu.replaceOrAddMenuEntry(menuLikeItem);
    }

    /**
     * Edit, download, delete, repin and share follow the same pattern as like, each with one fixed
     * icon.
     */
    public void setEditMenu(RadialMenuItem.RadialMenuItemClickListener listener){
        RadialMenuItem menuEditItem = new RadialMenuItem("edit", null);
        menuEditItem.setDisplayIcon(R.drawable.rm_ic_edit);
        menuEditItem.setOnMenuItemPressed(listener);
        pieMenu.replaceOrAddMenuEntry(menuEditItem);
    }

    public void setDownloadMenu(RadialMenuItem.RadialMenuItemClickListener listener){
        RadialMenuItem menuDownloadItem = new RadialMenuItem("download", null);
        menuDownloadItem.setDisplayIcon(R.drawable.rm_ic_download);
        menuDownloadItem.setOnMenuItemPressed(listener);
        pieMenu.replaceOrAddMenuEntry(menuDownloadItem);
    }

    public void setDeleteMenu(RadialMenuItem.RadialMenuItemClickListener listener){
        RadialMenuItem menuDeleteItem = new RadialMenuItem("delete", null);
        menuDeleteItem.setDisplayIcon(R.drawable.rm_ic_delete);
        menuDeleteItem.setOnMenuItemPressed(listener);
        pieMenu.replaceOrAddMenuEntry(menuDeleteItem);
    }

    public void setRepinMenu(RadialMenuItem.RadialMenuItemClickListener listener){
        RadialMenuItem menuRepinItem = new RadialMenuItem("repin", null);
        menuRepinItem.setDisplayIcon(R.drawable.rm_ic_repin);
        menuRepinItem.setOnMenuItemPressed(listener);
        pieMenu.replaceOrAddMenuEntry(menuRepinItem);
    }

    public void setShareMenu(RadialMenuItem.RadialMenuItemClickListener listener){
        RadialMenuItem menuShareItem = new RadialMenuItem("share", null);
        menuShareItem.setDisplayIcon(R.drawable.rm_ic_share);
        menuShareItem.setOnMenuItemPressed(listener);
        pieMenu.replaceOrAddMenuEntry(menuShareItem);
    }

    public void show(View v){
        pieMenu.show(v);
    }

    public void dismiss(){
        pieMenu.dismiss();
    }
}
