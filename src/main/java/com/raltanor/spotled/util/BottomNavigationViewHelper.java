/*
 * Changes the icons of a Material BottomNavigationView by walking its view tree: the first child
 * is cast to the menu view, each of its children to an item, and each item's icon is found by
 * R.id.icon. The methods resize icons, set their top margin, or load new images with Glide, either
 * for every item or for one position. Exceptions raised while handling the items are caught and
 * only printed, leaving the remaining icons as they were.
 */
package com.raltanor.spotled.util;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raltanor.spotled.R;

public class BottomNavigationViewHelper {
    /**
     * height and width go straight into the layout params, so they are pixels or a LayoutParams
     * constant such as MATCH_PARENT.
     */
    public static void setImageSize(BottomNavigationView view, int height, int width) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);

        try {
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                ImageView view1 = (ImageView) item.findViewById(R.id.icon);
                ViewGroup.LayoutParams layoutParams = view1.getLayoutParams();
                layoutParams.height = height;
                layoutParams.width = width;
                view1.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setImageMarginTop(BottomNavigationView view, int height) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);

        try {
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                ImageView imageView = (ImageView) item.findViewById(R.id.icon);
                // If the icon's params do not support margins, the cast throws and the loop stops
                // for all later items.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                layoutParams.topMargin = height;
                imageView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void replaceItemImage(BottomNavigationView view, int[] imageIds) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);

        try {
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                ImageView imageView = (ImageView) item.findViewById(R.id.icon);
                // imageIds is indexed by item position; with three items and two ids, the third
                // item throws and keeps its old icon.
                Glide.with(view.getContext()).load(imageIds[i]).into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void replaceItemImage(BottomNavigationView view, int position, int imageId) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);

        try {
            // An out-of-range position makes getChildAt return null, so the lookup throws and is
            // caught.
            BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(position);
            ImageView imageView = (ImageView) item.findViewById(R.id.icon);
            Glide.with(view.getContext()).load(imageId).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
