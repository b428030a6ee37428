/*
 * Shows the widget items from WidgetHelper in a grid, and on a tap asks the launcher to pin the
 * chosen widget. A tap acts only once PermissionUtil reports the permission granted. Pinning is
 * tried only on Android 8.0 or later, with launcher support, on a maker not listed in
 * restrictedManufacturers. Otherwise, or when the request is not sent, a tips dialog is shown. A
 * receiver registered from initViews to onDestroy catches the success broadcast the pin request
 * carries and shows a toast.
 */
package com.prisario.music.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;

import com.prisario.music.view.SpaceItemDecoration;

import app.dialog.WidgetTipsDialog;

import java.util.List;

import music.mp3.audioplayer.R;

import provider.WidgetHelper;

import theme.Theme;
import app.theme.ThemeManager;

import helper.ToolbarHelper;

import util.ArgumentStore;
import util.DensityUtil;
import util.DrawableUtil;
import util.PermissionUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import widget.WidgetItem;

public class ActivityWidget extends BaseActivity {
    // Manufacturers whose launchers do not reliably support pinning widgets
    private final String[] restrictedManufacturers = {"xiaomi", "Meizu", "vivo", "coolpad"};

    /**
     * Returns true only when the pin request was sent. Its PendingIntent broadcasts
     * action_widget_add_success, which WidgetAddReceiver turns into a toast. A false result sends
     * the caller to the tips dialog.
     */
    private boolean requestPinWidget(Context context, Class clazz) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appWidgetManager.isRequestPinAppWidgetSupported()) {
            ComponentName componentName = new ComponentName(context, clazz);
            PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, new Intent("action_widget_add_success"), ArgumentStore.getPendingFlags());
            return appWidgetManager.requestPinAppWidget(componentName, null, successCallback);
        }
        return false;
    }

    /**
     * Registered in initViews and unregistered in onDestroy.
     */
    private static class WidgetAddReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and null actions are ignored, and only the pin success action shows the
            // toast.
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("action_widget_add_success")) {
                        ToastUtil.show(context, R.string.dlg_add_widget_success, Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    }

    /**
     * An empty manufacturer counts as restricted. Both sides are lower-cased before comparing, so
     * "Meizu" also matches "MEIZU".
     */
    private boolean isRestrictedDevice() {
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer)) {
            return true;
        }

        for (String restrictedManufacturer : restrictedManufacturers) {
            if (restrictedManufacturer.toLowerCase().equals(manufacturer.toLowerCase()))
                return true;
        }
        return false;
    }


    /**
     * Set when the receiver is registered. onDestroy unregisters it only if registration has
     * happened.
     */
    private WidgetAddReceiver addReceiver;

    /**
     * true registers a new receiver for the pin success action. false unregisters the current
     * receiver, if there is one.
     */
    private void registerAddReceiver(boolean register) {
        if (register) {
            addReceiver = new WidgetAddReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_widget_add_success");
            registerReceiver(addReceiver, filter);
        } else {
            if (addReceiver != null) {
                unregisterReceiver(addReceiver);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerAddReceiver(false);
    }


    private RecyclerView recyclerView;


    private void updateLayoutManager(boolean land) {
        // Uses three columns in landscape and two in portrait.
        GridLayoutManager layoutManager = new GridLayoutManager(this, land ? 3 : 2);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.adjustStatusBarSpace(rootView.findViewById(R.id.status_bar_space));

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.widget);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_setting);
        ToolbarHelper.setupToolbar(toolbar);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dpToPx(this, 8)));
        updateLayoutManager(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        // Item ids are positions, so the ids stay stable only while the order of the list from
        // WidgetHelper stays fixed.
        WidgetAdapter adapter = new WidgetAdapter(getLayoutInflater());
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        adapter.setItems(WidgetHelper.getWidgets());
        registerAddReceiver(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateLayoutManager(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Keeps the bound WidgetItem, so a tap knows which widget class to pin.
     */
    private class WidgetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView titleView;
        WidgetItem item;

         WidgetViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.widget_image);
            titleView = itemView.findViewById(R.id.widget_title);
            itemView.setOnClickListener(this);
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            // The card background uses the theme current when the holder is created: a cover of
            // 0x1a alpha (about 10%) black on light themes or white on dark ones, over the theme
            // background, with 6dp corners.
            int coverColor = theme.isLightTheme() ? 0x1a000000 : 0x1affffff;
            int backgroundColor = theme.getBackgroundColor();
            int radius = DensityUtil.dpToPx(ActivityWidget.this, 6);
            ViewUtil.setBackground(itemView.findViewById(R.id.widget_item), DrawableUtil.createBackgroundDrawable(coverColor, backgroundColor, radius));
        }

        public void bind(WidgetItem item) {
            this.item = item;
            imageView.setImageResource(this.item.getImageRes());
            titleView.setText(this.item.getTitle());
        }

        @Override
        public void onClick(View view) {
            // Restricted makers skip straight to the dialog. The dialog also shows when the pin
            // request is not sent.
            if (PermissionUtil.isGranted()) {
                if (!isRestrictedDevice()) {
                    if (requestPinWidget(ActivityWidget.this, item.getTargetClass()))
                        return;
                }
                new WidgetTipsDialog().show(getSupportFragmentManager(), null);
            }
        }
    }

    private class WidgetAdapter extends RecyclerView.Adapter<WidgetViewHolder> {
        private List<WidgetItem> items;
        private final LayoutInflater inflater;

        WidgetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WidgetViewHolder(inflater.inflate(R.layout.activity_widget_item, parent, false));
        }

        @Override
        public void onBindViewHolder(WidgetViewHolder holder, int position) {
            // The current theme is applied on every bind, before the item data is set.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            // getItemCount dereferences items, so setItems must run before the first layout, as
            // initViews does.
            return items.size();
        }

        public void setItems(List<WidgetItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
