/*
 * Shows one gift entry full screen, with its icon, title, details and an action button, plus a row
 * of suggested gifts taken from a second list. A caller goes through start, which parks the
 * callback in a static map under a string key, because a listener object cannot travel in an
 * Intent; onCreate reads the key back and looks the callback up. Clicking the main gift or a
 * suggestion marks the matching stored gift as clicked, closes the screen and asks GiftManager to
 * open that gift. The callback hears onAdOpened on success, onAdResult(false) when there is no
 * gift, and onAdClosed once on exit.
 */
package com.prisario.appwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.adv.ResColor;
import com.prisario.adv.ResDrawable;
import com.prisario.adv.ResId;
import com.prisario.adv.ResLayout;
import com.prisario.adv.listener.AdvListener;
import com.prisario.appwall.data.GiftStore;
import com.prisario.appwall.image.ImageLoader;
import com.prisario.appwall.util.TextUtil;
import util.DensityUtil;
import util.DrawableUtil;
import util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GiftDisplayActivity extends Activity implements View.OnClickListener {
	/**
	 * Static so the entry outlives the caller and can be read by the new instance; each entry is
	 * keyed by the start time in milliseconds, as text.
	 */
	private static final Map listenerMap = new HashMap();
	private GiftEntity gift;
	private ArrayList giftList;
	private AdvListener listener;
	private String listenerKey;

	/**
	 * Removes this screen's map entry and drops the reference. Because listener becomes null,
	 * whichever of finish and onDestroy runs second skips its onAdClosed call, so the close is
	 * reported once.
	 */
	private void clearListener() {
		if (listenerKey != null) {
			listenerMap.remove(listenerKey);
		}
		listener = null;
	}

	/**
	 * With no gift the screen is never started and the listener is told the ad failed; otherwise
	 * the gift, the suggestion list and the listener key all travel in the Intent.
	 */
	public static void start(Context context, GiftEntity giftEntity, ArrayList gifts,
	        AdvListener listener) {
		Intent intent = new Intent(context, GiftDisplayActivity.class);
		if (giftEntity != null) {
			intent.putExtra("KEY_GIFT", giftEntity);
			if (listener != null) {
				String key = String.valueOf(System.currentTimeMillis());
				listenerMap.put(key, listener);
				intent.putExtra("KEY_LISTENER", key);
			}
			intent.putParcelableArrayListExtra("KEY_GIFT_LIST", gifts);
			// Starting an activity from a context that is not an Activity, such as a service or
			// the application, needs a new task.
			if (!(context instanceof Activity)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return;
		}
		if (listener != null) {
			listener.onAdResult(false);
		}
	}

	/**
	 * Finds the stored gift equal to the given one and flags only the first match as clicked;
	 * returns without doing anything when either the gift or the store is missing.
	 */
	private static void markGiftRead(GiftEntity gift) {
		GiftStore store = GiftManager.getInstance().getGiftStore();
		if (gift == null || store == null) {
			return;
		}
		Iterator it = store.getGiftList().iterator();
		while (it.hasNext()) {
			GiftEntity storedGift = (GiftEntity) it.next();
			if (storedGift.equals(gift)) {
				storedGift.setClicked(true);
				return;
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (listener != null) {
			listener.onAdClosed();
			clearListener();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == ResId.gift_pass) {
			finish();
		} else if (view.getId() == ResId.gift_action || view.getId() == ResId.gift_icon
		        || view.getId() == ResId.gift_name || view.getId() == ResId.gift_details
		        || view.getId() == ResId.gift_content) {
			// finish runs before openGift, so the listener hears onAdClosed before the gift is
			// opened.
			markGiftRead(gift);
			finish();
			GiftManager.getInstance().openGift(gift);
		} else {
			// Any other clicked view is a suggestion item, whose gift was placed in its tag in
			// onCreate.
			GiftEntity suggestGift = (GiftEntity) view.getTag();
			markGiftRead(suggestGift);
			finish();
			GiftManager.getInstance().openGift(suggestGift);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		boolean hasGift = false;
		// Window features must be requested before any content is set, so this runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			gift = intent.getParcelableExtra("KEY_GIFT");
			giftList = intent.getParcelableArrayListExtra("KEY_GIFT_LIST");
			listenerKey = intent.getStringExtra("KEY_LISTENER");
			if (listenerKey != null) {
				listener = (AdvListener) listenerMap.get(listenerKey);
			}
		}
		if (this.gift != null) {
			hasGift = true;
		}
		if (hasGift) {
			setContentView(ResLayout.activity_gift_display);
			ImageView icon = findViewById(ResId.gift_icon);
			TextView name = findViewById(ResId.gift_name);
			TextView desc = findViewById(ResId.gift_details);
			name.setText(this.gift.getTitle());
			desc.setText(TextUtil.formatDetails(this, this.gift.getDetails()));
			ImageLoader.load(icon, this.gift.getIconPath());
			icon.setOnClickListener(this);
			name.setOnClickListener(this);
			desc.setOnClickListener(this);
			findViewById(ResId.gift_content).setOnClickListener(this);
			TextView actionBtn = findViewById(ResId.gift_action);
			ViewUtil.setBackground(actionBtn,
			        DrawableUtil.createRoundDrawable(DensityUtil.dpToPx(this, 100.0f), getResources().getColor(ResColor.gift_action_color)));
			actionBtn.setOnClickListener(this);
			// The action icon is a square as tall as the button text plus 4sp, so it scales with
			// the font size.
			int size = ((int) actionBtn.getTextSize()) + DensityUtil.spToPx(this, 4.0f);
			Drawable drawable = getResources().getDrawable(ResDrawable.gift_action_icon);
			drawable.setBounds(0, 0, size, size);
			actionBtn.setCompoundDrawables(drawable, null, null, null);
			TextView passBtn = findViewById(ResId.gift_pass);
			passBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			passBtn.setOnClickListener(this);
			ViewGroup suggestLayout = findViewById(ResId.gift_suggest_layout);
			int dataSize = this.giftList.size();
			int viewCount = suggestLayout.getChildCount();
			// Children past the end of the list are hidden but keep their space; with three slots
			// and two suggestions, the third slot stays blank.
			for (int i = 0; i < viewCount; i++) {
				if (i >= dataSize) {
					suggestLayout.getChildAt(i).setVisibility(View.INVISIBLE);
				} else {
					GiftEntity suggestGift = (GiftEntity) this.giftList.get(i);
					View suggestItem = suggestLayout.getChildAt(i);
					ImageLoader.load(suggestItem.findViewById(ResId.suggest_item_icon),
					        suggestGift.getIconPath());
					((TextView) suggestItem.findViewById(ResId.suggest_item_name))
					        .setText(suggestGift.getTitle());
					suggestItem.setTag(suggestGift);
					suggestItem.setOnClickListener(this);
				}
			}
			if (this.listener != null) {
				this.listener.onAdOpened();
				return;
			}
			return;
		}
		// No gift arrived: report the failure and clear the listener first, so the finish below
		// does not also report a close.
		if (this.listener != null) {
			this.listener.onAdResult(false);
			clearListener();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		if (this.listener != null) {
			this.listener.onAdClosed();
			clearListener();
		}
		super.onDestroy();
	}
}
