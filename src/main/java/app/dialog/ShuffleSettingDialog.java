/*
 * Lists six shuffle sources, each with a mode id and a selected flag that starts from
 * SettingsManager. Taps toggle the flag only in memory. OK dismisses the dialog, writes just the
 * flags that differ from the stored ones, and posts ShuffleSettingChangedEvent once if any did.
 * The in-memory list survives recreation through ArgumentStore under "DialogShuffleSettingItems":
 * it is stored in onSaveInstanceState and read back only when a saved bundle exists.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseDialog;

import helper.SettingsManager;

import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import music.mp3.audioplayer.R;

import util.ArgumentStore;
import util.DensityUtil;
import util.ScreenUtil;

public class ShuffleSettingDialog extends BaseDialog implements View.OnClickListener {
  private ShuffleItemAdapter adapter;

  public static ShuffleSettingDialog newInstance() {
    return new ShuffleSettingDialog();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
    View view = inflater.inflate(R.layout.dialog_shuffle_setting, null);
    RecyclerView recyclerView = view.findViewById(R.id.shuffle_setting_recycler);
    recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
    recyclerView.setAdapter(adapter = new ShuffleItemAdapter(inflater, loadItems(saved)));
    view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
    return view;
  }

  private List<ShuffleItem> loadItems(Bundle bundle) {
    List<ShuffleItem> items =
        bundle != null ? (List) ArgumentStore.get("DialogShuffleSettingItems", true) : null;
    // A missing or wrongly sized stored list is discarded and rebuilt, so the adapter always holds
    // exactly these six entries.
    if (items == null || items.size() != 6) {
      items = new ArrayList<ShuffleItem>(6);
      items.add(new ShuffleItem(R.string.playlists, 1));
      items.add(new ShuffleItem(R.string.tracks, -1));
      items.add(new ShuffleItem(R.string.albums, -5));
      items.add(new ShuffleItem(R.string.artists, -4));
      items.add(new ShuffleItem(R.string.genres, -8));
      items.add(new ShuffleItem(R.string.folders, -6));
    }
    return items;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    ArgumentStore.put("DialogShuffleSettingItems", adapter.items);
  }

  private class ShuffleItemAdapter extends RecyclerView.Adapter<ShuffleItemViewHolder> {
    LayoutInflater inflater;
    List<ShuffleItem> items;

    ShuffleItemAdapter(LayoutInflater inflater, List<ShuffleItem> items) {
      this.items = items;
      this.inflater = inflater;
    }

    @Override
    public void onBindViewHolder(ShuffleItemViewHolder viewHolder, int index) {
      // Registration happens on every bind, including rebinds of recycled holders.
      ThemeManager.getInstance().register(viewHolder.itemView, ShuffleSettingDialog.this);
      viewHolder.bind(items.get(index));
    }

    @Override
    public ShuffleItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new ShuffleItemViewHolder(
          inflater.inflate(R.layout.dialog_shuffle_setting_item, parent, false));
    }

    @Override
    public int getItemCount() {
      return items.size();
    }
  }

  private class ShuffleItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView imageView;
    TextView textView;
    ShuffleItem item;

    ShuffleItemViewHolder(View itemView) {
      super(itemView);
      imageView = itemView.findViewById(R.id.shuffle_setting_item_image);
      textView = itemView.findViewById(R.id.shuffle_setting_item_text);
      itemView.setOnClickListener(this);
    }

    void bind(ShuffleItem item) {
      // The holder keeps its item so that a click writes to the model; state then survives
      // recycling, since each bind reads item.selected back.
      this.item = item;
      textView.setText(item.titleRes);
      imageView.setSelected(item.selected);
    }

    @Override
    public void onClick(View v) {
      // The new state is the inverse of what the image shows, stored in the item first so a later
      // rebind shows the same state.
      item.selected = !imageView.isSelected();
      imageView.setSelected(item.selected);
    }
  }

  private static class ShuffleItem {
    int titleRes;
    int mode;
    boolean selected;

    public ShuffleItem(int titleRes, int mode) {
      this.titleRes = titleRes;
      this.mode = mode;
      // Each item starts from its stored setting; saveSettings later compares against the same
      // call to find changes.
      this.selected = SettingsManager.getInstance().isShuffleItemSelected(mode);
    }
  }

  @Override
  protected int calculateDialogHeight(Configuration newConfig) {
    // On phones the height is 408dp plus DensityUtil.dpOffset(20), with 20 more px added, and is
    // capped at two thirds of the screen height. For a screen height of 1800 the cap is 1200 (2 *
    // 1800 / 3, multiplied first so integer division loses less), so any larger total returns
    // 1200. Otherwise, and on tablets, the base height is used.
    if (!ScreenUtil.isTablet(activity)) {
     int height= DensityUtil.dpToPx(activity, 408)
              + DensityUtil.dpOffset(activity, 20);
        int maxHeight=20+height;
        int screenHeight=2*ScreenUtil.getScreenHeight(activity)/3;
        if(maxHeight>screenHeight){
            return screenHeight;
        }
    }
      return super.calculateDialogHeight(newConfig);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.dialog_button_ok) {
      // Saving after dismissal still works, since it reads only adapter.items, SettingsManager and
      // activity.
      dismiss();
      saveSettings();
    }
  }

  private void saveSettings() {
    boolean changed = false;
    for (ShuffleItem item : adapter.items) {
      // Only entries that differ from the stored value are written; unchanged ones are skipped.
      if (item.selected != SettingsManager.getInstance().isShuffleItemSelected(item.mode)) {
        if (!changed) {
          changed = true;
        }
        SettingsManager.getInstance().setShuffleItemSelected(item.mode, item.selected);
      }
    }
    // The event is posted at most once, however many entries changed.
    if (changed) {
      activity.postEvent(new ShuffleSettingChangedEvent());
    }
  }

  public static class ShuffleSettingChangedEvent {}
}
