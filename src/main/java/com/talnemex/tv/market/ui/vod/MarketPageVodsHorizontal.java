/*
 * Fragment that shows one category's VOD items in an AdapterView, whose layout ids and logo size
 * travel in the argument Bundle and are copied into fields by setArguments(Bundle). onAttach wraps
 * the shared mData list in an adapter and asks the host activity, which must implement
 * VodListEventListener, to load videos. onNewVodVideos later replaces mData, refreshes the adapter
 * and restores the remembered selection. Clicks are forwarded to the host, and on stop the
 * selected video id is stored against the category held in the list view's tag.
 */
package com.talnemex.tv.market.ui.vod;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.tv.market.items.ItemsUtils;
import com.talnemex.tv.market.items.VodVideo;
import com.talnemex.tv.market.items.interfaces.ItemBase;
import com.talnemex.tv.market.items.interfaces.ItemBrowsable;
import com.talnemex.tv.market.items.interfaces.ItemUi;
import com.talnemex.utils.LogTv;

import java.util.ArrayList;
import java.util.List;

public class MarketPageVodsHorizontal extends MarketPageVodsBase implements AdapterView.OnItemClickListener {
	/**
	 * Интерфейс для взаимодействия с клиентами фрагмента-листа видео
	 */
	public static interface VodListEventListener {
		public void onVODRequest();

		public void onVODItemClick(ItemBrowsable item);
	}

	/**
	 * Indexed by the KEY_* constants below, and setArguments(Bundle) switches on the array index,
	 * so the order here must match those constants.
	 */
	final static public String[] BUNDLE_KEY_ID = new String[] { "List", "Item", "Width", "Height" };
	final static public int KEY_LIST = 0;
	final static public int KEY_ITEM = 1;
	final static public int KEY_WIDTH = 2;
	final static public int KEY_HEIGHT = 3;
	final static public String INTENT_KEY_ITEM_ID = "itemId";
	final static public String INTENT_KEY_VIDEO_ID = "vidId";
	final private static String TAG = "VodListFragment";

	/**
	 * The adapter created in onAttach wraps this same list, so changing it and calling
	 * notifyDataSetChanged is how new videos reach the screen.
	 */
	private final ArrayList<ItemUi> mData = new ArrayList<ItemUi>(64);
	private int mIdList, mIdItem;
	private int mLogoWidth, mLogoHeight;
	private VODListAdapter mAdapter;
	private VodListEventListener mVODRequestListener;
	private ItemBase mParent;
	/**
	 * Kept as a field so onCreateView can reapply a selection that was computed when data arrived
	 * before the view existed.
	 */
	private int mSelectedIndex;
	private AdapterView<VODListAdapter> mListView;

	/**
	 * Конструктор фрагмента-листа видео
	 */
	public MarketPageVodsHorizontal() {
		// Заданные по умолчанию параметры
		setArguments(R.layout.main_vod_list, R.layout.vod_item, Application.getAppResources().getDimensionPixelSize(R.dimen.vod_width),
				Application.getAppResources().getDimensionPixelSize(R.dimen.vod_height));
	}

	static public MarketPageVodsHorizontal newInstance() {
		return new MarketPageVodsHorizontal();
	}

	/**
	 * Конструктор с установкой параметров
	 * 
	 * @param idList
	 *            - ресурс разметки фрагмента
	 * @param idItem
	 *            - ресурс разметки элемента листа
	 * @param LogoWidth
	 *            - желаемая ширина логотипа
	 * @param LogoHeight
	 *            - желаемая высота логотипа
	 */
	static public MarketPageVodsHorizontal newInstance(int idList, int idItem, int LogoWidth, int LogoHeight) {
		MarketPageVodsHorizontal vf = new MarketPageVodsHorizontal();
		vf.setArguments(idList, idItem, LogoWidth, LogoHeight);
		return vf;
	}

	/**
	 * Установка параметров
	 * 
	 * @param idList
	 *            - ресурс разметки фрагмента
	 * @param idItem
	 *            - ресурс разметки элемента листа
	 * @param LogoWidth
	 *            - желаемая ширина логотипа
	 * @param LogoHeight
	 *            - желаемая высота логотипа
	 */
	public void setArguments(int idList, int idItem, int LogoWidth, int LogoHeight) {
		// Each value goes through setArguments(Bundle), which is overridden below, so the fields
		// are filled at the same moment the Bundle is stored.
		Bundle bundle = new Bundle(4);
		bundle.putInt(BUNDLE_KEY_ID[KEY_LIST], idList);
		bundle.putInt(BUNDLE_KEY_ID[KEY_ITEM], idItem);
		bundle.putInt(BUNDLE_KEY_ID[KEY_WIDTH], LogoWidth);
		bundle.putInt(BUNDLE_KEY_ID[KEY_HEIGHT], LogoHeight);
		setArguments(bundle);
	}

	@Override
	public void onNewVodVideos(List<? extends ItemUi> videos, ItemBase parent) {
		mData.clear();
		mSelectedIndex = 0;
		mParent = parent;
		if (videos != null) {
			mData.addAll(videos);
			// The starting index comes from getPreferedVideoPosition, keyed by the parent's id, so
			// the previously chosen video can be reselected.
			mSelectedIndex = getPreferedVideoPosition(ItemsUtils.getId(parent), videos);
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			if (mListView != null) {
				mListView.setSelection(mSelectedIndex);
				// The parent is stored as the list's tag because savePreferences reads the
				// category back from it.
				mListView.setTag(parent);
			}
		}
		notifyProgress(isWaiting());
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		int value;
		// Only keys present in the Bundle overwrite a field, so a partial Bundle keeps the earlier
		// values for the other keys.
		for (int i = 0; i < BUNDLE_KEY_ID.length; i++)
			if (args.containsKey(BUNDLE_KEY_ID[i])) {
				value = args.getInt(BUNDLE_KEY_ID[i]);
				switch (i) {
				case KEY_LIST:
					mIdList = value;
					break;
				case KEY_ITEM:
					mIdItem = value;
					break;
				case KEY_WIDTH:
					mLogoWidth = value;
					break;
				case KEY_HEIGHT:
					mLogoHeight = value;
					break;
				default:
					break;
				}
			}
	}

	/**
	 * Инициализация View фрагмента вызывается после onAttach, setArguments, конструктора
	 * 
	 * @param inflater
	 * @param container
	 *            Родительский контейнер для вида фрагмента
	 * @param savedInstanceState
	 * @return вид фрагмента
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(mIdList, container, false);
		View tempView = view.findViewById(R.id.vod_list);
		// The list layout must contain R.id.vod_list as an AdapterView, or this cast throws.
		mListView = (AdapterView<VODListAdapter>) tempView;
		savePreferences(mListView);
		mListView.setTag(mParent);
		// mAdapter already exists here because onAttach runs before onCreateView.
		mListView.setAdapter(mAdapter);
		// The loading indicator is the empty view, so it stays visible while mData has no items.
		mListView.setEmptyView(view.findViewById(R.id.market_loading_indicator));
		mListView.setOnItemClickListener(this);
		mListView.setSelection(mSelectedIndex);
		return view;
	}

	/**
	 * Первый вызываемый метод создания фрагмента, содержит ссылку на владельца фрагмента
	 * 
	 * @param activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAdapter = new VODListAdapter(activity, mData);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the OnVODRequestListener so it can send events to the host
			mVODRequestListener = (VodListEventListener) activity;
			// The request is sent right away, so the host may deliver data before the view is
			// created. If the cast fails, the listener stays null, and both click forwarding and
			// Reload's new request are skipped.
			mVODRequestListener.onVODRequest();
		} catch (ClassCastException e) {
			// The hosting activity didn't implement the interface.
			mVODRequestListener = null;
			LogTv.e(TAG, activity.toString() + " must implement OnVODRequestListener");
		}
	}

	/**
	 * Обработчик выбора видео - оповещает вышестоящий объект об этом
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (mVODRequestListener != null) {
			// pos indexes mData directly, which is valid because the adapter is backed by this
			// same list.
			ItemUi video = mData.get(pos);
			Activity activity = getActivity();
			if (activity != null) {
				// The title is stored in the host's intent before the callback, so the host can
				// read it while handling the click.
				activity.getIntent().putExtra("itemTitle", video.getName());
			}
			mVODRequestListener.onVODItemClick(video);
		}
	}

	@Override
	public void onPause() {
		notifyProgress(false);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		notifyProgress(isWaiting());
	}

	@Override
	public void onStop() {
		// Saves the selection before stopping, so the same video can be reselected the next time
		// this category is shown.
		savePreferences(mListView);
		super.onStop();
	}

	private void savePreferences(AdapterView list) {
		if (list != null) {
			// Сохраняем название категории и выбранное видео в шаредпрефс
			ItemBase category = (ItemBase) list.getTag();
			if (category != null) {
				ItemBase item = (ItemBase) list.getSelectedItem();
				savePreferedVideoId(category.getId(), ItemsUtils.getId(item));
			}
		}
	}

	/**
	 * Обновляет список
	 */
	public void Reload() {
		// Clearing first makes isWaiting true and shows the empty view until the host answers the
		// new request.
		onNewVodVideos(null, null);
		if (mVODRequestListener != null)
			mVODRequestListener.onVODRequest();
	}

	/**
	 * Возвращает состояние - загрузка данных или нет
	 * 
	 * @return - true - загрузка, false - данные уже загружены
	 */
	public boolean isWaiting() {
		// Returns true exactly when mData is empty, for example right after Reload.
		return mData.size() > 0 ? false : true;
	}

	/**
	 * Индикатор загрузки сейчас не отображается
	 * 
	 * @param isWaiting
	 */
	private void notifyProgress(boolean isWaiting) {
	}

	/**
	 * Структура данных списка
	 */
	final private class ItemViewHolder {
		private final ImageView mLogo;
		private final TextView mTitle;
		private final TextView mTime, mDuration;

		private ItemViewHolder(View itemView) {
			mLogo = (ImageView) itemView.findViewById(R.id.logo);
			mTitle = (TextView) itemView.findViewById(R.id.title);
			mTime = (TextView) itemView.findViewById(R.id.time);
			mDuration = (TextView) itemView.findViewById(R.id.duration);
			// Storing the holder on the row view lets getView reuse it for a recycled convertView
			// without searching for the child views again.
			itemView.setTag(this);
		}

		private void setData(ItemUi item) {
			// The logo is requested at the width and height taken from the arguments, with two
			// system notification drawables passed along with the request.
			mLogo.setImageDrawable(Application.getInstance().getImageManager().getDrawable(item.getLogoUrl(mLogoWidth), mLogoWidth, mLogoHeight,
					android.R.drawable.stat_notify_sync, android.R.drawable.stat_notify_error, 1));
			mTitle.setText(item.getName());
			if (item instanceof VodVideo) {
				VodVideo vid = (VodVideo) item;
				// The time and duration views may be missing from the item layout, so each one is
				// checked before it is filled.
				if (mTime != null)
					mTime.setText(DateUtils.formatDateTime(mTime.getContext(), vid.mDate, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_NUMERIC_DATE));
				if (mDuration != null)
					mDuration.setText(vid.mDuration);
			}
		}
	}

	/**
	 * Адаптер для листа
	 */
	final private class VODListAdapter extends ArrayAdapter<ItemUi> {
		private final LayoutInflater mInflater;

		private VODListAdapter(Activity ctx, ArrayList<ItemUi> data) {
			// Both resource ids are 0 because getView inflates mIdItem itself and never relies on
			// ArrayAdapter's own inflation.
			super(ctx, 0, 0, data);
			mInflater = ctx.getLayoutInflater();
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			final ItemViewHolder itemViewHolder;
			// A new row is inflated only when nothing can be recycled. Otherwise the holder is
			// taken from the recycled view's tag.
			if (convertView == null) {
				convertView = mInflater.inflate(mIdItem, parent, false);
				itemViewHolder = new ItemViewHolder(convertView);
			} else {
				itemViewHolder = (ItemViewHolder) convertView.getTag();
			}

			itemViewHolder.setData(getItem(pos));
			return convertView;
		}
	}
}
