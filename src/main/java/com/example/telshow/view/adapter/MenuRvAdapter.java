/*
 * Binds the rows of a menu list. Each item reports one of three MenuItemType values, and that
 * value picks both the layout and the branch in convert. Plain items show a local icon and text.
 * Selectable items add an on or off indicator taken from their choice flag. Ad items load a remote
 * icon through Glide into the same layout that plain items use. The caller hands in the item list,
 * and the base adapter keeps it.
 */
package com.example.telshow.view.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.telshow.R;
import com.example.telshow.bean.MenuItem;
import com.example.telshow.bean.MenuMyAdItem;
import com.example.telshow.bean.MenuSelectableItem;
import com.example.telshow.util.DisplayUtil;

import java.util.List;

public class MenuRvAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>{


    /**
     * TYPE_NO_CHOICE and TYPE_MY_AD share item_rv_menu, so both of their branches in convert
     * address the same icon and text view ids.
     */
    public MenuRvAdapter(List<MultiItemEntity> list) {
        super(list);
        addItemType(MenuItemType.TYPE_SELECTABLE,R.layout.item_rv_menu_selectable);
        addItemType(MenuItemType.TYPE_NO_CHOICE,R.layout.item_rv_menu);
        addItemType(MenuItemType.TYPE_MY_AD,R.layout.item_rv_menu);
    }

    /**
     * Type keys returned by the items' getItemType. The integers only need to be distinct and to
     * agree with the addItemType calls in the constructor.
     */
    public interface MenuItemType{
        int TYPE_NO_CHOICE = 0;
        int TYPE_SELECTABLE = 1;
        int TYPE_MY_AD = 2;

    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Switches on the holder's view type, which the base adapter takes from the item's type,
        // so each cast below must match the class that reports that type. A type not listed here
        // binds nothing.
        switch (helper.getItemViewType()){
            case MenuItemType.TYPE_NO_CHOICE:
                MenuItem menuItem = (MenuItem) item;
                helper.setImageResource(R.id.menu_item_icon_iv,menuItem.getImgId());
                helper.setText(R.id.menu_item_content_tv,menuItem.getContent());
                break;

            case MenuItemType.TYPE_SELECTABLE:
                MenuSelectableItem menuSelectableItem = (MenuSelectableItem) item;
                helper.setImageResource(R.id.menu_item_sel_icon_iv,menuSelectableItem.getImgId());
                helper.setText(R.id.menu_item_sel_content_tv,menuSelectableItem.getContent());

                // Both branches set the indicator, so a recycled row never keeps the previous
                // item's on or off image.
                if (menuSelectableItem.isChoice()){
                    helper.setImageResource(R.id.menu_item_sel_choice_iv,R.drawable.on);
                }else{
                    helper.setImageResource(R.id.menu_item_sel_choice_iv,R.drawable.off);
                }
                break;

            case MenuItemType.TYPE_MY_AD:
                MenuMyAdItem menuMyAdItem = (MenuMyAdItem) item;
                // The placeholder and the error image both fall back to the bundled icon. The
                // image is center-cropped first, then given corners of 5 dp converted to pixels
                // for the screen's density.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.icon)
                        .error(R.drawable.icon)
                        .transforms(
                                new CenterCrop(),
                                new RoundedCorners(DisplayUtil.dp2px(helper.itemView.getContext(),5))
                        );
                ImageView imageView = helper.getView(R.id.menu_item_icon_iv);
                Glide.with(helper.itemView.getContext())
                        .load(menuMyAdItem.getIcon())
                        .apply(options)
                        .into(imageView);

                helper.setText(R.id.menu_item_content_tv,menuMyAdItem.getContent());
                break;
        }
    }
}
