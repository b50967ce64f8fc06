/*
 * Manages ten menu buttons and shows only some of them at a time, depending on the current mode
 * and on feature flags. Each show*Items method picks an activeItems array from the flags, then
 * calls refreshItems, which hides all buttons and shows the active ones again if the menu is
 * marked visible. The flag setters and setRootVisible only store state, so they take effect on the
 * next show*Items or refreshItems call. The count item's icon follows the sweep count, and the
 * scan and area modes switch its enabled state.
 */
package com.qihoo.smarthome.sweeper.ui.panels;

import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.smarthome.sweeper2.R;

public class SweepMenu {
    private View root;
    public ControlButton strategyItem;
    public ControlButton saveMapItem;
    public ControlButton countItem;
    public ControlButton addAreaItem;
    public ControlButton editAreaItem;
    public ControlButton virtualWallItem;
    public ControlButton mopForbidItem;
    public ControlButton forbidItem;
    public ControlButton setForbidItem;
    public ControlButton scanItem;
    /**
     * Every button the menu owns; refreshItems hides each of these before showing the active
     * subset.
     */
    private ControlButton[] allItems;
    private String model;

    private boolean forbidAreaEnabled = false;
    private boolean saveMapEnabled = false;
    private boolean countEnabled = false;
    private boolean wallEnabled = false;
    private boolean scanEnabled = false;
    private boolean visible = true;
    /**
     * The subset meant to be shown; it is replaced wholesale by each show*Items call.
     */
    private ControlButton[] activeItems = new ControlButton[0];

    public SweepMenu(View root, ControlButtonBase.OnItemClickListener listener) {
        this.root = root;

        strategyItem = createItem(R.id.layout_set_sweep_attribute, R.drawable.icon_button_sweep_strategy,
                R.string.sweep_strategy, listener);
        saveMapItem = createItem(R.id.layout_save_map, R.drawable.icon_button_save_map,
                R.string.save_map, listener);
        countItem = createItem(R.id.layout_set_sweep_count, R.drawable.icon_button_sweep_count_1_selector,
                R.string.sweep_count, listener);
        addAreaItem = createItem(R.id.layout_add_sweep_area, R.drawable.icon_button_add_sweep_area,
                R.string.add_sweep_region, listener);
        editAreaItem = createItem(R.id.layout_edit_sweep_area, R.drawable.icon_button_edit_sweep_area,
                R.string.adjustment_area, listener);
        scanItem = createItem(R.id.layout_ar_fun_scan, R.drawable.icon_button_ar_fun_scan,
                R.string.ar_fun_scan, listener);
        virtualWallItem = createItem(R.id.layout_add_virtual_wall, R.drawable.icon_button_virtual_wall,
                R.string.virtual_wall, listener);
        mopForbidItem = createItem(R.id.layout_add_mop_forbid_area, R.drawable.icon_button_mop_forbid_area,
                R.string.mop_off_limit_area, listener);
        forbidItem = createItem(R.id.layout_add_forbid_area, R.drawable.icon_button_forbid_area,
                R.string.sweep_off_limit_area, listener);
        setForbidItem = createItem(R.id.layout_edit_forbid_area, R.drawable.icon_button_set_forbidden_area,
                R.string.set_forbid_area, listener);

        allItems = new ControlButton[] {
                strategyItem, saveMapItem, countItem, addAreaItem,
                editAreaItem, virtualWallItem, mopForbidItem,
                forbidItem, setForbidItem, scanItem
        };
        // Hides every item, so the menu is empty until a mode-specific show call.
        showDefaultItems();
    }

    private ControlButton createItem(int id, int icon, int title, ControlButtonBase.OnItemClickListener listener) {
        return new ControlButton(root.findViewById(id), icon, title, listener);
    }

    /**
     * The stored model is read only by setForbidAreaEnabled, so set it before that call if the
     * title choice should take it into account.
     */
    public void setTitle(String model) {
        this.model = model;
    }

    public void setRootVisible(boolean visible) {
        // Does not refresh by itself; it applies on the next refreshItems or show call.
        this.visible = visible;
    }

    // Hides every item, then shows the active ones while the menu is visible.
    public void refreshItems() {
        for (ControlButton item : allItems) {
            item.setVisible(false);
        }
        if (visible) {
            for (ControlButton item : activeItems) {
                item.setVisible(true);
            }
        }
    }

    public void showDefaultItems() {
        activeItems = new ControlButton[0];
        refreshItems();
    }

    public void showCountItems() {
        if (countEnabled) {
            activeItems = new ControlButton[] { strategyItem, setForbidItem };
        } else {
            activeItems = new ControlButton[] { setForbidItem };
        }
        refreshItems();
    }

    public void showSaveMapItems() {
        if (saveMapEnabled) {
            activeItems = new ControlButton[] { saveMapItem, setForbidItem };
        } else {
            activeItems = new ControlButton[] { setForbidItem };
        }
        refreshItems();
    }

    public void showWallItems() {
        // There are four cases. With both flags set, the wall, mop and forbid items show. With
        // only forbidAreaEnabled, the wall item is dropped. With only wallEnabled, the mop item is
        // dropped. With neither flag, only the forbid item shows.
        if (forbidAreaEnabled && wallEnabled) {
            activeItems = new ControlButton[] { virtualWallItem, mopForbidItem, forbidItem };
        } else if (forbidAreaEnabled) {
            activeItems = new ControlButton[] { mopForbidItem, forbidItem };
        } else if (wallEnabled) {
            activeItems = new ControlButton[] { virtualWallItem, forbidItem };
        } else {
            activeItems = new ControlButton[] { forbidItem };
        }
        refreshItems();
    }

    public void showScanItems() {
        if (scanEnabled) {
            activeItems = new ControlButton[] { scanItem, countItem, editAreaItem, setForbidItem };
        } else {
            activeItems = new ControlButton[] { countItem, editAreaItem, setForbidItem };
        }
        // The count item stays disabled until showAreaItems enables it again, because the other
        // show calls leave that setting as it is.
        countItem.setEnabled(false);
        refreshItems();
    }

    public void showAreaItems() {
        if (scanEnabled) {
            activeItems = new ControlButton[] { scanItem, countItem, addAreaItem };
        } else {
            activeItems = new ControlButton[] { countItem, addAreaItem };
        }
        countItem.setEnabled(true);
        refreshItems();
    }

    // Off the main thread, the icon update is posted to the item's view.
    public void setSweepCount(int count) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applySweepCount(count);
        } else {
            countItem.getView().post(() -> applySweepCount(count));
        }
    }

    private void applySweepCount(int count) {
        // Odd counts pick the first icon and even counts the second. Count 1 gives 0 and selects
        // icon 1; count 2 gives 1 and selects icon 2; count 3 gives 2%2=0 and selects icon 1.
        // Java's remainder keeps the sign, so count 0 gives -1 and selects icon 2.
        int res = (count - 1) % 2 == 0 ? R.drawable.icon_button_sweep_count_1_selector
                : R.drawable.icon_button_sweep_count_2_selector;
        countItem.setIcon(res);
    }

    public void setForbidAreaEnabled(boolean enabled) {
        forbidAreaEnabled = enabled;
        // The short title is used when forbid areas are enabled or the stored model equals "S6";
        // TextUtils.equals treats a null model as no match.
        int res = enabled || TextUtils.equals(model, "S6") ? R.string.sweep_off_limit_area :
                R.string.add_sweep_off_limit_area;
        forbidItem.setTitle(res);
    }

    public void setSaveMapEnabled(boolean enabled) {
        saveMapEnabled = enabled;
    }

    public void setCountEnabled(boolean enabled) {
        countEnabled = enabled;
    }

    public void setWallEnabled(boolean enabled) {
        wallEnabled = enabled;
    }

    public void setScanEnabled(boolean enable) {
        scanEnabled = enable;
    }
}
